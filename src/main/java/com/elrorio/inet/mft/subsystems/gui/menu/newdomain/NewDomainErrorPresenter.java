/*
 * Shows modal error messages for a failed new-domain request and then notifies a DialogCloser.
 * Each of the three methods uses the same title key, a message key plus the values to show, and
 * the JOptionPane error style. close is called only after the user dismisses the message, because
 * showMessageDialog blocks until then. Texts come from a resource bundle named by the first string
 * constant.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.newdomain;

import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class NewDomainErrorPresenter {

    private final Component component;
    private final Resources resources;

    /**
     * Built once, when the class loads; index 1 is the title key shared by all three messages.
     */
    private static final String[] strings = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };

    public NewDomainErrorPresenter(Component parentComponent) {
        this.component = parentComponent;
        this.resources = new Resources(strings[0]);
    }

    public void showDomainExists(DialogCloser closer, String domainName) {
        // The domain name is passed together with the message key so the text can include it.
        JOptionPane.showMessageDialog(component, resources.getString(strings[4], domainName),
                resources.getString(strings[1]), JOptionPane.ERROR_MESSAGE);
        closer.close();
    }

    public void showLicenseError(DialogCloser closer, String message, String licenseType) {
        // Both the exception message and the license type are passed with the message key.
        JOptionPane.showMessageDialog(component, resources.getString(strings[2], message, licenseType),
                resources.getString(strings[1]), JOptionPane.ERROR_MESSAGE);
        closer.close();
    }

    public void showPermissionError(DialogCloser closer, String message) {
        // Only the exception message, which is the denied service's text, is passed with the key.
        JOptionPane.showMessageDialog(component, resources.getString(strings[3], message),
                resources.getString(strings[1]), JOptionPane.ERROR_MESSAGE);
        closer.close();
    }

    private static char[] toChars(String encodedValue) {
        char[] chars = encodedValue.toCharArray();
        // A value of fewer than two characters gets an extra XOR of its first char with 'i'.
        if (chars.length < 2) chars[0] ^= 'i';
        return chars;
    }

    // Reverses the XOR encoding of the string constants.
    private static String decode(char[] chars) {
        char[] result = chars;
        final char[] chars1 = result;
        for (int i = 0, chars1Length = chars1.length; i < chars1Length; i++) {
            char c = chars1[i];
            // Uses the same five-key cycle by position as the other string tables, with this
            // class's own keys.
            result[i] = (char) (c ^ switch (i % 5) {
                case 0:
                    yield 32;
                case 1:
                    yield 107;
                case 2:
                    yield 52;
                case 3:
                    yield 82;
                default:
                    yield 105;
            });
        }
        return String.valueOf(result).intern();
    }
}
