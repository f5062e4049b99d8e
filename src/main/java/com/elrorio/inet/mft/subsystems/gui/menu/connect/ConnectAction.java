/*
 * Defines the menu entry that starts a connection. Its label-like text values come from a static
 * table that is built once at class load by running each constant through encode and then decode,
 * and are handed to the MenuEntry superclass together with the accelerator and handler.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.connect;

import com.elrorio.inet.mft.subsystems.gui.MenuActionHandler;
import com.elrorio.inet.mft.subsystems.gui.MenuEntry;

import javax.swing.KeyStroke;

public class ConnectAction extends MenuEntry {
    /**
     * Filled during static initialisation, so both entries already exist before any constructor
     * runs.
     */
    private static final String[] strings = { decode(encode("")),
            decode(encode("")) };

    public ConnectAction(KeyStroke accelerator, MenuActionHandler controller) {
        // Passes the entries in reverse of their array order, so index 1 goes first and index 0
        // second.
        super(strings[1], strings[0], accelerator, controller);
    }


    private static char[] encode(String user) {
        char[] chars = user.toCharArray();
        if (chars.length < 2) chars[0] ^= 0x0a;
        return chars;
    }


    // Reverses the position-dependent XOR applied to the string constants
    private static String decode(char[] chars) {
        // Each char is XORed with one of five keys chosen by its position modulo 5; for example,
        // index 7 gives 7 % 5 = 2 and uses key 0x54. The array passed in is overwritten in place.
        for (int idx = 0; idx < chars.length; idx++) {
            int key;
            switch (idx % 5) {
                case 0:
                    key = 0x6f;
                    break;
                case 1:
                    key = 0x52;
                    break;
                case 2:
                    key = 0x54;
                    break;
                case 3:
                    key = 0x1a;
                    break;
                default:
                    key = 0x0a;
                    break;
            }
            chars[idx] = (char) (chars[idx] ^ key);
        }
        // Interning makes equal decoded constants share one String instance.
        return new String(chars).intern();
    }


}
