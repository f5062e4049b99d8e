/*
 * A wizard step that asks for a new password twice. The constructor creates two label-and-field
 * pairs, then initialize lays them out, sets the label texts and header, and binds the clipboard
 * menu to both fields. isCorrect compares the two entries character by character. On a mismatch it
 * shows a notification, moves focus and returns false. getPassword returns the first field's
 * characters.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.WizardStepPanel;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPasswordField;

public final class PasswordEntryPanel extends WizardStepPanel {
    
    protected static final String newPasswordLabelText = xorToString(xorChars(""));
    protected static final String confirmPasswordLabelText = xorToString(xorChars(""));
    protected static final String mismatchTitle = xorToString(xorChars(""));
    protected static final String mismatchMessage = xorToString(xorChars(""));
    /**
     * Preferred width of each password field, in columns.
     */
    protected static final int PASSWORD_FIELD_COLUMNS = 15;
    
    private final EventContext context;
    private final JLabel newPasswordLabel;
    private final JPasswordField newPasswordField;
    private final JLabel confirmPasswordLabel;
    private final JPasswordField confirmPasswordField;
    /**
     * Shown in the header and returned by toString.
     */
    private final String displayName;
    private final String identifier;
    
    public PasswordEntryPanel(EventContext context, String userName, String identifier) {
        super(context, new StandardPanel());
        Assert.notNull(context);
        this.context = context;
        newPasswordLabel = new MarkedLabel();
        newPasswordField = new JPasswordField(PASSWORD_FIELD_COLUMNS);
        confirmPasswordLabel = new MarkedLabel();
        confirmPasswordField = new JPasswordField(PASSWORD_FIELD_COLUMNS);
        this.displayName = userName;
        this.identifier = identifier;
        initialize();
    }
    
    /**
     * JPasswordField.getPassword returns a new array on each call, so the caller may clear it
     * without affecting the field.
     */
    public char [] getPassword() {
        return newPasswordField.getPassword();
    }
    
    public boolean isCorrect() {
        try {
            // Arrays.equals needs equal length and equal characters, so two empty fields count as
            // a match and pass.
            ComponentVerifier.isTrue(Arrays.equals(
                    getPassword(), confirmPasswordField.getPassword()),
                    newPasswordField, mismatchMessage);
        } catch (VerificationException e) {
            new Notification(context, mismatchTitle, e.getMessage()).show();
            // Focus moves to the component carried by the exception so the user can retype.
            e.getComponent().requestFocus();
            return false;
        }
        return true;
    }
    
    public String getIdentifier() {
        return identifier;
    }

    public String toString() {
        return displayName;
    }

    private void populateFields() {
        newPasswordLabel.setText(new StringResource(context, newPasswordLabelText).toString());
        confirmPasswordLabel.setText(new StringResource(context, confirmPasswordLabelText).toString());
        // header is inherited from WizardStepPanel; it shows the display name and identifier.
        header.setMessage(displayName, identifier);
    }

    private void initialize() {
        layoutFields();
        populateFields();
        bindClipboard();
    }

    private void bindClipboard() {
        Registry.getClipboardMenuController().bind(newPasswordField);
        Registry.getClipboardMenuController().bind(confirmPasswordField);
    }
    
    private void layoutFields() {
        // body is the StandardPanel passed to super in the constructor, so this cast holds.
        StandardPanel panel = (StandardPanel) body;
        panel.addTextField(newPasswordLabel, newPasswordField);
        panel.addTextField(confirmPasswordLabel, confirmPasswordField);
        // Called after both fields are added.
        panel.finish();
        panel.setBorder(UITools.createRecommendedBorder());
    }

    // Decoding helpers for the obfuscated string constants.
    private static char[] xorChars(String str) {
        // For a single-character input, that character is XORed with 43 here before xorToString
        // runs.
        char [] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 43;
        }
        return chars;
    }

    private static String xorToString(char [] chars) {
        // Index mod 5 picks the key: index 0 uses 62, so 'A' (65) becomes 65^62 = 127. The result
        // is interned.
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^ (
                    i % 5 == 0 ? 62 :
                    i % 5 == 1 ? 5 :
                    i % 5 == 2 ? 98 :
                    i % 5 == 3 ? 121 : 43
            ));
        }
        return new String(chars).intern();
    }
}
