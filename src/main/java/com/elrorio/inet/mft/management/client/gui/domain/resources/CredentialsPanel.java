/*
 * Collects a username and password as one wizard step and hands them back as plain strings. The
 * constructor lays out the two labelled fields, attaches the shared clipboard menu to both and
 * fills in localized texts, in that order. isCorrect is the step's check: it accepts any non-empty
 * username, shows an error notification and focuses the field otherwise, and never looks at the
 * password.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources;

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
     * These constants are resource keys, not display text; each is put through scramble then
     * unscramble once at class load, and localizeTexts resolves them against the context.
     */
    private static final String  sectionTitle         = unscramble(scramble(""));
    private static final String  sectionDescription   = unscramble(scramble(""));
    private static final String  usernameLabelText    = unscramble(scramble(""));
    private static final String  passwordLabelText    = unscramble(scramble(""));
    private static final String  errorTitle           = unscramble(scramble(""));
    private static final String  usernameRequiredMessage = unscramble(scramble(""));
    /**
     * Column count for both text fields, so the two fields share the same preferred width.
     */
    private static final int     fieldColumns = 20;

    private final JLabel         usernameLabel = new MarkedLabel();
    private final JTextField     usernameField = new JTextField(fieldColumns);
    private final JLabel         passwordLabel = new JLabel();
    private final JPasswordField passwordField = new JPasswordField(fieldColumns);

    public CredentialsPanel(EventContext context) {
        super(context, new StandardPanel());
        initialize();
    }

    /**
     * Only the username must be non-empty, so an empty password passes; on failure the user sees
     * the verifier's message and focus moves to the component the exception names before false is
     * returned.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(usernameField, usernameRequiredMessage);
            return true;
        } catch (VerificationException ex) {
            new Notification(context, errorTitle, ex.getMessage()).show();
            ex.getComponent().requestFocus();
        }
        return false;
    }

    public String getUsername() {
        return usernameField.getText();
    }

    /**
     * A new String is built from the field's char array on each call; an empty field yields an
     * empty string.
     */
    public String getPassword() {
        return new String(passwordField.getPassword());
    }

    /**
     * The header used here is inherited from the wizard step superclass and gets both a localized
     * title and a description.
     */
    private void localizeTexts() {
        usernameLabel.setText(new StringResource(context, usernameLabelText).toString());
        passwordLabel.setText(new StringResource(context, passwordLabelText).toString());
        header.setMessage(
            new StringResource(context, sectionTitle).toString(),
            new StringResource(context, sectionDescription).toString()
        );
    }

    private void initialize() {
        layoutFields();
        bindClipboard();
        localizeTexts();
    }

    private void bindClipboard() {
        Registry.getClipboardMenuController().bind(usernameField);
        Registry.getClipboardMenuController().bind(passwordField);
    }

    private void layoutFields() {
        // The constructor passes a new StandardPanel to the superclass, and this cast relies on
        // body being that panel.
        StandardPanel panel = (StandardPanel)body;

        panel.addTextField(usernameLabel, usernameField);
        panel.addTextField(passwordLabel, passwordField);
        panel.finish();
    }

    // First step of decoding the encoded string constants
    private static char[] scramble(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) chars[0] ^= ']';
        return chars;
    }

    // Second step of decoding: XOR with a repeating five-value key
    private static String unscramble(char[] chars) {

        char key;

        // The key repeats every five characters and is chosen by i % 5; for example index 7 gives
        // 7 % 5 = 2, so that character is XORed with 109, changing the scrambled array in place.
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0: key = 127; break;
                case 1: key =  39; break;
                case 2: key = 109; break;
                case 3: key =  52; break;
                default: key = 93; break;
            }
            chars[i] ^= key;
        }

        // Interning makes equal decoded constants share one String instance.
        return new String(chars).intern();
    }

}
