/*
 * Error dialog that shows a fixed message and the details of a Throwable, with its title and
 * button texts read from a resource bundle. All of its text comes from a string table built once
 * at class initialization. The bundle name is read from the same table in the constructor.
 * showError fills in the message and the details. The overridden getters supply the title, the
 * close button's text and mnemonic, and the show/hide-details labels that the base dialog asks
 * for.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.Resources;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;

public class KeyErrorDialog extends DetailedErrorDialog {
    /**
     * Table indices: 6 is the bundle name, 0 the message key, 5 the title key, 4 and 3 the close
     * text and mnemonic keys, 1 and 2 the hide and show details keys.
     */
    private static final String[] strings = new String[]{unscramble(scrambleChars(""))
            , unscramble(scrambleChars(""))
            , unscramble(scrambleChars(""))
            , unscramble(scrambleChars(""))
            , unscramble(scrambleChars(""))
            , unscramble(scrambleChars(""))
            , unscramble(scrambleChars(""))

    };

    public KeyErrorDialog(Component parent) {
        super(parent, new Resources(strings[6]));
    }

    public void showError(Throwable throwable) {
        // The message comes from the bundle first, then setDetails takes the throwable's own
        // information for the expandable section.
        setMessage(resources.getString(strings[0]));
        setDetails(throwable);
    }

    @Override
    protected String getTitle() {
        return resources.getString(strings[5]);
    }

    @Override
    protected String getCloseButtonText() {
        return resources.getString(strings[4]);
    }

    @Override
    protected char getCloseButtonMnemonic() {
        return resources.getChar(strings[3]);
    }

    @Override
    protected String getHideDetailsText() {
        return resources.getString(strings[1]);
    }

    @Override
    protected String getShowDetailsText() {
        return resources.getString(strings[2]);
    }

    /**
     * Only arrays shorter than two chars change: the first char is XORed with 0x47. Longer inputs
     * are returned unchanged.
     */
    private static char[] scrambleChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x47;
        }
        return chars;
    }

    /**
     * XORs each char with one of five keys picked by i % 5, so positions 0, 5, 10 share a key. The
     * result is interned, so equal table entries share one String instance.
     */
    private static String unscramble(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x30;
                    break;
                case 1:
                    chars[i] ^= 0xB;
                    break;
                case 2:
                    chars[i] ^= 0x76;
                    break;
                case 3:
                    chars[i] ^= 0xC;
                    break;
                default:
                    chars[i] ^= 0x47;
            }
        }
        return new String(chars).intern();
    }
}
