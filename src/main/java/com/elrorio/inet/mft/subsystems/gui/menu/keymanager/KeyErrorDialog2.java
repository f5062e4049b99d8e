/*
 * Shows an error through DetailedErrorDialog, with every visible text taken from a Resources
 * bundle. The static block fills a table of seven keys: index 3 names the bundle, and the other
 * indexes name its entries. Each getter override reads one entry, so the title, button texts,
 * mnemonic and detail toggles all come from that bundle.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.Resources;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;

public class KeyErrorDialog2 extends DetailedErrorDialog {

    /**
     * Seven keys built once at class load, before any constructor can read index 3.
     */
    private static final String[] encodedStrings;

    public KeyErrorDialog2(Component dialogContext) {
        super(dialogContext, new Resources(encodedStrings[3]));
    }

    /**
     * The message is the same for every error; only the details change with the throwable passed
     * in.
     */
    public void showError(Throwable error) {
        setMessage(resources.getString(encodedStrings[5]));
        setDetails(error);
    }

    @Override
    protected String getTitle() {
        return resources.getString(encodedStrings[6]);
    }

    @Override
    protected String getCloseButtonText() {
        return resources.getString(encodedStrings[0]);
    }

    @Override
    protected char getCloseButtonMnemonic() {
        // The mnemonic comes from the bundle as a single char through getChar, not from the button
        // text.
        return resources.getChar(encodedStrings[2]);
    }

    @Override
    protected String getHideDetailsText() {
        return resources.getString(encodedStrings[1]);
    }

    @Override
    protected String getShowDetailsText() {
        return resources.getString(encodedStrings[4]);
    }

    /**
     * Rewrites the array in place, XOR-ing each char with one of five values chosen by its index
     * modulo 5, then returns the interned string.
     */
    private static String decodeString(char[] arr) {
      int i = arr.length;
      for (int j = 0; i > j; j++) {
        char c = arr[j];
        int i1;
        switch (j % 5) {

          case 0:
            i1 = 123;
            break;

          case 1:
            i1 = 33;
            break;

          case 2:
            i1 = 54;
            break;

          case 3:
            i1 = 63;
            break;

          default:
            i1 = 87;
            break;
        }
        arr[j] = (char)(c ^ i1);
      }
      return new String(arr).intern();
    }

    private static char[] obfuscate(String str) {
        char[] charArr = str.toCharArray();
        if (charArr.length < 2) {
            charArr[0] ^= 87;
        }
        return charArr;
    }

    static {
        encodedStrings = new String[] {
                decodeString(obfuscate("")), decodeString(obfuscate("")), decodeString(obfuscate("")), decodeString(obfuscate("")),
                decodeString(obfuscate("")), decodeString(obfuscate("")), decodeString(obfuscate(""))
        };
    }

}
