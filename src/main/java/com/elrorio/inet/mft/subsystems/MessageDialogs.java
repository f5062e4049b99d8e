/*
 * Shows modal JOptionPane boxes whose texts come from a Resources bundle, then reports to a
 * ConfigurationListener with one callback per dialog kind. Because the option pane calls block
 * until the user dismisses the box, each callback runs only after that, on the same thread. Every
 * method passes this object to the callback so the listener can tell which helper raised it.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class MessageDialogs {

    private final Component parent;
    private final Resources resources;

    public MessageDialogs(Component parent) {
        this.parent = parent;
        resources = new Resources(messageKeys[4]);
    }

    public void showSuccess(ConfigurationListener cb) {
        // Message type 0 is JOptionPane.ERROR_MESSAGE, and messageKeys[0] is the title key shared
        // by the plain message methods.
        JOptionPane.showMessageDialog(parent, resources.getString(messageKeys[9]), resources.getString(messageKeys[0]), 0);
        cb.onAdded(this);
    }

    public void showFailure(ConfigurationListener cb, String name) {
        JOptionPane.showMessageDialog(parent, resources.getString(messageKeys[8], name), resources.getString(messageKeys[0]), 0);
        cb.onRemoved(this);
    }

    public void showNotFound(ConfigurationListener cb) {
        JOptionPane.showMessageDialog(parent, resources.getString(messageKeys[7]), resources.getString(messageKeys[0]), 0);
        cb.onChanged(this);
    }

    public void confirmAction(ConfigurationListener cb, String name) {
        // Option type 0 is YES_NO_OPTION, message type 3 is QUESTION_MESSAGE, and a result of 0 is
        // YES_OPTION. Closing the box returns CLOSED_OPTION (-1), which is handled like No and
        // reaches onSelected.
        if (JOptionPane.showConfirmDialog(parent, resources.getString(messageKeys[3], name), resources.getString(messageKeys[2]), 0, 3) == 0) {
            cb.onRenamed(this, name);
            // With TradingPartnersPanel.verbose set, a Yes answer calls onRenamed and then
            // onSelected as well.
            if (!TradingPartnersPanel.verbose)
                return;
        }
        cb.onSelected(this);
    }

    public void showMessage(ConfigurationListener cb, String name) {
        JOptionPane.showMessageDialog(parent, resources.getString(messageKeys[1], name), resources.getString(messageKeys[0]), 0);
        cb.onOpened(this);
    }

    public void showError(ConfigurationListener cb) {
        // Type 1 is INFORMATION_MESSAGE, and this box uses its own title key, 6, instead of the
        // shared one.
        JOptionPane.showMessageDialog(parent, resources.getString(messageKeys[5]), resources.getString(messageKeys[6]), 1);
        cb.onClosed(this);
    }

    private static final String messageKeys[] = {
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
    };

    // First stage of decoding the obfuscated string constants.
    private static char[] decodeChars(String s) {
        char[] chars1 = s.toCharArray();
        if (chars1.length < 2)
            chars1[0] ^= 45;
        return chars1;
    }

    // Second stage: XORs each character with a rotating five-value key.
    private static String decodeString(char chars1[]) {
        for (int i = 0; i < chars1.length; i++) {
            int j;
            switch (i % 5) {
            case 0:
                j = 20;
                break;

            case 1:
                j = 91;
                break;

            case 2:
                j = 69;
                break;

            case 3:
                j = 60;
                break;

            default:
                j = 45;
                break;
            }
            chars1[i] = (char) (chars1[i] ^ j);
        }
        return (new String(chars1)).intern();
    }
}
