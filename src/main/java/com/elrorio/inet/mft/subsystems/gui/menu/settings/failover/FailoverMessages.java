/*
 * Shows the error notices and the yes/no question used by the failover settings, each as a modal
 * JOptionPane centred on the parent component given at construction. All text comes from a
 * Resources bundle. Each method blocks until the user closes its dialog and then reports to the
 * MessageListener passed in, so callers continue from those callbacks. confirmSubstitution also
 * reads FailoverPanel.initState, the static counter that FailoverDialog's constructor can advance.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

import com.elrorio.inet.mft.IPRuleSubstitutor;
import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class FailoverMessages {

    /**
     * Text constants decoded once when the class loads. Index 0 names the bundle; the other
     * indices are resource keys.
     */
    private static final String[] strings = {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))};

    private final Resources resources;

    private final Component parent;

    /**
     * parent is kept only for positioning the option panes. It is passed to JOptionPane as given.
     */
    public FailoverMessages(Component parent) {
        this.parent = parent;
        resources = new Resources(strings[0]);
    }

    /**
     * Both notices use error styling and share the title key strings[3]. The listener is called
     * only after the user dismisses the blocking dialog.
     */
    public void showFirstNotice(MessageListener listener) {
        JOptionPane.showMessageDialog(parent, resources.getString(strings[4]),
                resources.getString(strings[3]), JOptionPane.ERROR_MESSAGE);
        listener.firstNoticeShown(this);
    }

    public void showSecondNotice(MessageListener listener) {
        JOptionPane.showMessageDialog(parent, resources.getString(strings[5]),
                resources.getString(strings[3]), JOptionPane.ERROR_MESSAGE);
        listener.secondNoticeShown(this);
    }

    /**
     * Only an ExactSubstitutionRule produces a message, with its IP passed as the format argument
     * of resource key strings[1]. Any other rule type gets an empty message. Only YES_OPTION
     * counts as a confirmation. Choosing No, or closing the dialog (CLOSED_OPTION), goes straight
     * to substitutionDeclined.
     */
    public void confirmSubstitution(MessageListener listener, IPRuleSubstitutor.SubstitutionRule rule) {
        String message = (rule instanceof IPRuleSubstitutor.ExactSubstitutionRule)
                ? resources.getString(strings[1], ((IPRuleSubstitutor.ExactSubstitutionRule) rule).getIp())
                : "";
        int selection = JOptionPane.showConfirmDialog(parent, message, resources.getString(strings[2]),
                JOptionPane.YES_NO_OPTION);
        if (selection == JOptionPane.YES_OPTION) {
            listener.substitutionConfirmed(this);
            // only a zero shared state stops here; otherwise the declined callback follows too
            if (FailoverPanel.initState == 0) {
                return;
            }
        }
        listener.substitutionDeclined(this);
    }

    // decoding of the obfuscated string constants
    private static char[] toChars(String s) {
        // Input shorter than two characters has its first character XORed with 0x45 before decode
        // processes it.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x45;
        }
        return chars;
    }

    /**
     * Each character is XORed with one of five keys chosen by its index modulo 5, and the result
     * is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 55;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
