/*
 * Implements a wizard step that collects a username and a password in two text fields on a
 * StandardPanel body. The constructor creates the components, adds them to the body, binds them to
 * the shared clipboard menu controller and then sets label and header texts. Texts come from
 * resource keys resolved through the step's EventContext. isCorrect requires a non-empty username,
 * while the password may be empty; when the check fails it shows a notification and moves focus to
 * the field that failed.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.WizardStepPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

class CredentialsPanel extends WizardStepPanel {

    /**
     * These constants are assigned once in the static block below. VALIDATION_TITLE is declared
     * earlier and is set by its own initializer, which runs first in textual order.
     */
    private static final String SAVE_TITLE;
    private static final String SAVE_MESSAGE;
    private static final String USERNAME_LABEL_TEXT;
    private static final String PASSWORD_LABEL_TEXT;
    private static final String VALIDATION_TITLE = xorToString(xorChars(""));
    private static final String USERNAME_REQUIRED_MESSAGE;
    /**
     * Width hint in columns for both text fields.
     */
    private static final int COLUMNS = 20;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;

    static {
        SAVE_MESSAGE = xorToString(xorChars(""));
        USERNAME_LABEL_TEXT = xorToString(xorChars(""));
        USERNAME_REQUIRED_MESSAGE = xorToString(xorChars(""));
        PASSWORD_LABEL_TEXT = xorToString(xorChars(""));
        SAVE_TITLE = xorToString(xorChars(""));
    }

    public CredentialsPanel(EventContext context) {
        super(context, new StandardPanel());
        this.usernameLabel = new MarkedLabel();
        this.usernameField = new JTextField(COLUMNS);
        this.passwordLabel = new JLabel();
        this.passwordField = new JPasswordField(COLUMNS);
        initialize();
    }

    public String getUsername() {
        return usernameField.getText();
    }

    public String getPassword() {
        // Builds a new String from the field's char array on each call.
        return new String(passwordField.getPassword());
    }

    public boolean isCorrect() {
        try {
            // ComponentVerifier signals an empty username by throwing VerificationException, which
            // carries both the message and the component that failed.
            ComponentVerifier.notEmpty(usernameField, new StringResource(context, USERNAME_REQUIRED_MESSAGE).toString());
            return true;
        } catch (VerificationException e) {
            new Notification(context, VALIDATION_TITLE, e.getMessage()).show();
            // Moves focus to the component named in the exception, so the user lands on the field
            // to fix.
            e.getComponent().requestFocus();
        }
        return false;
    }

    /**
     * buildFields adds the fields to the body before the clipboard binding and text loading act on
     * them.
     */
    private void initialize() {
        buildFields();
        bindClipboard();
        loadTexts();
    }

    private void buildFields() {
        // The cast holds because the constructor passes a StandardPanel to the superclass as the
        // body.
        StandardPanel body = (StandardPanel) this.body;
        body.addTextField(usernameLabel, usernameField);
        body.addTextField(passwordLabel, passwordField);
        // finish is called after both rows are added, so all rows are in place when it runs.
        body.finish();
    }

    private void bindClipboard() {
        Registry.getClipboardMenuController().bind(usernameField);
        Registry.getClipboardMenuController().bind(passwordField);
    }

    private void loadTexts() {
        usernameLabel.setText(new StringResource(context, USERNAME_LABEL_TEXT).toString());
        passwordLabel.setText(new StringResource(context, PASSWORD_LABEL_TEXT).toString());
        // The header takes both a title and a message, each resolved from its own resource key.
        header.setMessage(new StringResource(context, SAVE_TITLE).toString(), new StringResource(context, SAVE_MESSAGE).toString());
    }

    // XOR-decodes the string constants.
    private static char[] xorChars(String input) {
        // Only a one-character input is changed, by XOR with a fixed mask; a longer input passes
        // through unchanged.
        char chars[] = input.toCharArray();
        if (chars.length < 2)
            chars[0] = (char) (chars[0] ^ 0x3f);
        return chars;
    }

    private static String xorToString(char input[]) {
        int length = input.length;
        char chars[] = input;
        // Each character is XORed in place with one of five keys chosen by index modulo 5, so
        // positions 0, 5, 10 and so on share the first key.
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key = 0;
            switch (i % 5) {
                case 0:
                    key = 16;
                    break;

                case 1:
                    key = 120;
                    break;

                case 2:
                    key = 35;
                    break;

                case 3:
                    key = 92;
                    break;

                default:
                    key = 63;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        // Interned so that equal results share one canonical String.
        return new String(chars).intern();
    }

}
