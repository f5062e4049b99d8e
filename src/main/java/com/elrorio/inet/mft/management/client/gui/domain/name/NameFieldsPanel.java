/*
 * Form panel holding a one-line name field and a multi-line detail area, and the body of the name
 * wizard step. The constructor lays out the components, binds both fields to the application's
 * clipboard menu, and only then sets the label texts. isCorrect checks the name and the detail in
 * a fixed order and reports the first failure. The layout constraints, label keys and messages are
 * built when the class loads. The constructor also reads NamePanel.initFlag and may toggle
 * AbstractEvent.flipped, and NamePanel reads both right after this constructor returns.
 */
package com.elrorio.inet.mft.management.client.gui.domain.name;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class NameFieldsPanel extends ContextPanel implements Verifiable {

    private static final String detailError;
    private static final String nameLabelText;
    private static final String errorTitle;
    private static final String nameError;
    private static final String detailLabelText;
    private static final int FIELD_COLUMNS = 20;
    private static final int AREA_ROWS = 3;

    private final JLabel nameLabel = new MarkedLabel();
    private final JTextField nameField = new JTextField(FIELD_COLUMNS);
    private final JLabel detailLabel = new JLabel();
    private final JTextArea detailArea = new JTextArea(AREA_ROWS, FIELD_COLUMNS);

    public NameFieldsPanel(EventContext context) {
        super(context);
        // Read before initComponents runs; if it was set, flipped is toggled once the components
        // exist.
        boolean flag = NamePanel.initFlag;
        initComponents();
        if (flag) AbstractEvent.flipped = !AbstractEvent.flipped;
    }

    public void clear() {
        nameField.setText(""); //$NON-NLS-1$
        detailArea.setText(""); //$NON-NLS-1$
    }

    public String getText() {
        return nameField.getText();
    }

    public void setText(String text) {
        nameField.setText(text);
    }

    public String getDetailText() {
        return detailArea.getText();
    }

    public void setDetailText(String text) {
        detailArea.setText(text);
    }

    /**
     * Checks run in order, and the first failure throws VerificationException carrying its
     * component, so later checks are skipped. Limits are strict: a 99-character name passes, a
     * 100-character one fails, and an empty name fails first.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(nameField, nameError);
            ComponentVerifier.isTrue(nameField.getText().length() < 100, nameField, nameError);
            ComponentVerifier.isTrue(detailArea.getText().length() < 100, detailArea, detailError);
            return true;
        } catch (VerificationException error) {
            // Shows the message, then moves focus to the offending field so the user lands on it.
            new Notification(context, errorTitle, error.getMessage()).show();
            error.getComponent().requestFocus();
            return false;
        }
    }

    public String toString() {
        // NamePanel.toString returns this value through body.toString().
        return labels[6];
    }

    private void initLabels() {
        nameLabel.setText(new StringResource(context, nameLabelText).toString());
        detailLabel.setText(new StringResource(context, detailLabelText).toString());
    }

    private void initComponents() {
        // Labels are filled only after the components have been added and bound.
        layoutComponents();
        bindClipboard();
        initLabels();
    }

    private void bindClipboard() {
        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(detailArea);
    }

    private void layoutComponents() {
        // MigLayout takes layout, column and row constraints in that order, here labels 5, 4 and
        // 3.
        setLayout(new MigLayout(labels[5], labels[4], labels[3]));
        add(nameLabel);
        add(nameField, labels[0]);
        add(detailLabel, labels[1]);
        // The area goes inside a scroll pane, so text beyond AREA_ROWS scrolls instead of resizing
        // the form.
        add(new JScrollPane(detailArea), labels[2]);
    }

    static {
        // Static initializers run in textual order, so these fields are set before the labels
        // array below is built.
        detailError = decode(toChars(""));
        nameLabelText = decode(toChars(""));
        errorTitle = decode(toChars(""));
        nameError = decode(toChars(""));
        detailLabelText = decode(toChars(""));
    }

    private static final String[] labels = new String[]{
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };

    /**
     * Same pattern as in the table model, but with 39 as the single-character key.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) chars[0] ^= 39;
        return chars;
    }

    /**
     * Overwrites the argument in place, using a key that repeats every five characters, and
     * interns the result.
     */
    private static String decode(char[] encoded) {
        for (int i = 0, n = encoded.length; i < n; i++) {
            char mask;
            switch (i % 5) {
                case 0: {
                    mask = 38;
                    break;
                }
                case 1: {
                    mask = 52;
                    break;
                }
                case 2: {
                    mask = 91;
                    break;
                }
                case 3: {
                    mask = 20;
                    break;
                }
                default: {
                    mask = 39;
                }
            }
            encoded[i] ^= mask;
        }
        return new String(encoded).intern();
    }
}
