/*
 * Shows two modal yes/no prompts over a parent component and reports the answer to a
 * KeyEventCallback. Each prompt takes its title and message from a Resources bundle, using keys
 * from the static messages table, and puts the alias into the message. A yes answer calls the
 * callback's alias method. A no answer, a closed window, or a yes while KeyManagerPanel.flag is
 * nonzero all end in onClear.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class ConfirmationDialogs {

    private final Component parent;
    private final Resources resources;

    /**
     * Filled once by the static initializer. Indices 0 and 1 are the overwrite prompt's title and
     * message, 2 and 3 are the delete prompt's title and message, and 4 names the resource bundle.
     */
    private static final String[] messages;

    public ConfirmationDialogs(Component parent) {
        this.parent = parent;
        // The static initializer has already run by the time any constructor executes, so
        // messages[4] is available here.
        this.resources = new Resources(messages[4]);
    }

    public void confirmDelete(KeyEventCallback callback, String alias) {
        // showConfirmDialog returns YES_OPTION only for an explicit yes; closing the window
        // returns CLOSED_OPTION, which is handled like no.
        if (JOptionPane.showConfirmDialog(parent, resources.getString(messages[3], alias), resources.getString(messages[2]),
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            callback.onAdd(alias);
            // With the flag at zero the confirmed path stops here; otherwise control falls
            // through, so onClear runs after onAdd.
            if (KeyManagerPanel.flag == 0) {
                return;
            }
        }
        callback.onClear();
    }

    public void confirmOverwrite(KeyEventCallback callback, String alias) {
        if (JOptionPane.showConfirmDialog(parent, resources.getString(messages[1], alias), resources.getString(messages[0]),
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            callback.onRemove(alias);
            // Same flag rule as the delete prompt: a nonzero flag lets a confirmed onRemove be
            // followed by onClear.
            if (KeyManagerPanel.flag == 0) {
                return;
            }
        }
        callback.onClear();
    }

    // Helpers that decode the obfuscated string constants.
    private static char[] prepareChars(String s) {
        // A one-character input gets one extra XOR on its only char before decodeChars applies the
        // cyclic keys.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x5b;
        }
        return chars;
    }

    private static String decodeChars(char[] chars) {
        // Each char is XORed with one of five keys, chosen by its index modulo 5, so index 7 uses
        // the case 2 key; the resulting string is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 91;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // Runs once at class load and fills every slot before any instance reads messages[4].
        messages = new String[]{decodeChars(prepareChars("")),
                decodeChars(prepareChars("")),
                decodeChars(prepareChars("")),
                decodeChars(prepareChars("")),
                decodeChars(prepareChars("")),
        };
    }
}
