/*
 * Defines the menu entry for disconnecting. It decodes its two text constants from a static table
 * at class load and passes them, with the accelerator and handler, to MenuEntry. It also holds a
 * public static counter that DisconnectController reads and increments.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.disconnect;

import com.elrorio.inet.mft.subsystems.gui.MenuActionHandler;
import com.elrorio.inet.mft.subsystems.gui.MenuEntry;

import javax.swing.KeyStroke;

public class DisconnectAction extends MenuEntry {
    /**
     * Starts at zero. DisconnectController's constructor increments it when AbstractEvent.flipped
     * is set, and any nonzero value changes how handleAction and notifyListeners behave.
     */
    public static int pending;
    private static final String[] strings = { decode(encode("")),
            decode(encode("")) };

    public DisconnectAction(KeyStroke accelerator, MenuActionHandler handler) {
        // As in the connect entry, index 1 is passed first and index 0 second.
        super(strings[1], strings[0], accelerator, handler);
    }


    private static char[] encode(String user) {
        char[] chars = user.toCharArray();
        if (chars.length < 2) chars[0] ^= 0x39;
        return chars;
    }


    // Reverses the position-dependent XOR applied to the string constants
    private static String decode(char[] chars) {
        // Each char's key depends on its index modulo 5; for example, index 4 uses 0x39 and index
        // 5 wraps back to 0x12.
        for (int idx = 0; idx < chars.length; idx++) {
            int key;
            switch (idx % 5) {
                case 0:
                    key = 0x12;
                    break;
                case 1:
                    key = 0x38;
                    break;
                case 2:
                    key = 0x1f;
                    break;
                case 3:
                    key = 0x03;
                    break;
                default:
                    key = 0x39;
                    break;
            }
            chars[idx] = (char) (chars[idx] ^ key);
        }
        return new String(chars).intern();
    }


}
