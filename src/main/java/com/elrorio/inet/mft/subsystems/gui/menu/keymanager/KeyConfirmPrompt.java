/*
 * Shows a modal yes/no confirmation for a key identity and sends the answer to a
 * KeyEntryCallback2: accept or decline on yes, cancel otherwise. The dialog texts come from a
 * Resources bundle whose name and keys sit in the static strings table. Class initialisation fills
 * that table before any constructor can run.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class KeyConfirmPrompt {
    
    /**
     * Component the confirmation dialogs are shown relative to.
     */
    private final Component parent;
    private final Resources resources;

    public KeyConfirmPrompt(Component parent) {
        this.parent = parent;
        resources = new Resources(strings[2]);
    }

    /**
     * showConfirmDialog blocks until the user answers. A "no" or a closed dialog is not
     * YES_OPTION, so it goes straight to cancel. After accept, the method returns only when
     * KeyManagerPanel.flag is zero; with a non-zero flag, cancel is called as well.
     */
    public void confirmAndAccept(final KeyEntryCallback2 callback, final String keyIdentity) {
        if (JOptionPane.showConfirmDialog(parent, resources.getString(strings[0], keyIdentity), resources.getString(strings[1]), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            callback.accept(keyIdentity);
            if (KeyManagerPanel.flag == 0) {
                return;
            }
        }
        callback.cancel();
    }

    /**
     * Same flow as confirmAndAccept, with decline in place of accept. It uses the same message and
     * title keys, so the dialog shown is identical.
     */
    public void confirmAndDecline(final KeyEntryCallback2 callback, final String keyIdentity) {
        if (JOptionPane.showConfirmDialog(parent, resources.getString(strings[0], keyIdentity), resources.getString(strings[1]), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            callback.decline(keyIdentity);
            if (KeyManagerPanel.flag == 0) {
                return;
            }
        }
        callback.cancel();
    }

    /**
     * Filled once at class load: index 2 names the bundle, 0 is the message key formatted with the
     * identity, and 1 is the title key.
     */
    private static final String[] strings = new String[]{xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars(""))};

    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x4b;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String xorToString(char[] chars) {
        // Each char is XORed with a key picked by its position modulo 5, so the key pattern
        // repeats every five chars. intern returns the canonical String instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 75;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
