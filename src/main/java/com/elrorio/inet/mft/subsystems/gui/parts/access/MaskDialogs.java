/*
 * Shows the two option-pane dialogs the mask editor needs: an error message for invalid input and
 * a yes/no confirmation before a rule is deleted. Both calls block until the user answers, then
 * report back through the MaskDialogsListener passed in. The presenter's reaction therefore runs
 * after the pane has closed. The texts come from a resource bundle, and the confirmation also
 * receives the mask text.
 */
package com.elrorio.inet.mft.subsystems.gui.parts.access;

import com.elrorio.inet.mft.MaskIPAccessVerifier.IPMask;
import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class MaskDialogs {
    private final Component parent;
    private final Resources resources;

    private static final String[] strings = new String[]{
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
    };

    public MaskDialogs(Component parent) {
        this.parent = parent;
        resources = new Resources(strings[2]);
    }

    public void showMessage(MaskDialogsListener listener) {
        JOptionPane.showMessageDialog(
            parent,
            resources.getString(strings[0]), resources.getString(strings[1]), JOptionPane.ERROR_MESSAGE
        );

        // Runs only after the user dismisses the error pane, since showMessageDialog blocks.
        listener.onMessageClosed(this);
    }

    public void confirmDelete(MaskDialogsListener listener, IPMask mask) {
        // Passes the rule's mask text along with the message key, so the question can name the
        // rule to be removed.
        int result = JOptionPane.showConfirmDialog(
            parent,
            resources.getString(strings[4], mask.getMask()),
            resources.getString(strings[3]), JOptionPane.YES_NO_OPTION
        );

        // Only an explicit Yes counts as confirmation; No or closing the pane (CLOSED_OPTION) goes
        // straight to onDeleteCancelled.
        if (result == JOptionPane.YES_OPTION) {
            listener.onDeleteConfirmed(this);
            if (IpMaskPanel.counter == 0) {
                return;
            }
        }
        listener.onDeleteCancelled(this);
    }

    /**
     * Turns the text into a char array; for exactly one character, that character is XORed with
     * 0x57 before xorDecode.
     */
    private static char[] toXorChars(String obfuscatedString) {
        char[] chars = obfuscatedString.toCharArray();

        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x57);
        }

        return chars;
    }

    // Decodes the XOR-obfuscated resource keys with a five-value cycling key.
    private static String xorDecode(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            char encoded = chars[i];
            int key;
            // The constant is chosen by position modulo 5; positions 3 and 4 share 87, so index 3
            // and index 4 both use 87.
            switch (i % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars[i] = (char) (encoded ^ key);
        }

        return new String(chars).intern();
    }

}
