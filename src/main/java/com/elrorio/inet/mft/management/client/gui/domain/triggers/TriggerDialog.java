/*
 * Builds a modal dialog with a name field, a value field and OK and Cancel buttons, and reports
 * the user's choice to a TriggerAddListener. The constructor creates the components and then runs
 * initialize, which lays out the three panels, attaches handlers and key bindings, and applies the
 * localized labels and mnemonics from a Resources bundle. show stores the listener and makes the
 * dialog visible; because the dialog is modal, the call blocks while it is open. The dialog never
 * hides itself: onOk, onCancel and onClose only forward to the listener, and the listener reads
 * the two fields and calls close when it is done.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class TriggerDialog {

    /**
     * Fixed dialog size in pixels (400 wide, 250 high), applied before the dialog is positioned.
     */
    private static final Dimension DIALOG_SIZE = new Dimension(400, 250);

    /**
     * STRINGS is static, so it is fully built before this instance initializer runs, even though
     * it is declared further down.
     */
    private final Resources resources = new Resources(TriggerDialog.STRINGS[2]);
    private final JDialog dialog;
    private final JLabel messageLabel;
    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JLabel valueLabel;
    private final JTextField valueField;
    private final JButton okButton;
    private final JButton cancelButton;
    /**
     * Set only in show. The callback methods dereference it, so show must run before any of them
     * can be reached.
     */
    private TriggerAddListener listener;
    private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars(""))};

    public TriggerDialog(Component parent) {
        dialog = UITools.createDialog(parent);
        messageLabel = new JLabel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        valueLabel = new JLabel();
        valueField = new JTextField();
        okButton = new JButton();
        cancelButton = new JButton();

        // Every component is created before initialize runs, because the layout, handler and text
        // steps all use them.
        initialize();
    }

    private void initialize() {
        configureDialog();
        attachListeners();
        applyLocalizedText();
    }

    private void configureDialog() {
        dialog.setContentPane(createContentPane());
        // The close button does not hide the window. Closing is routed through the window handler
        // to onClose, and the dialog stays until close is called.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // Modal, so setVisible(true) in show blocks the caller until the dialog is hidden or
        // disposed.
        dialog.setModal(true);
        dialog.setSize(DIALOG_SIZE);
        // Positioning comes after setSize, so placement relative to the parent uses the final 400
        // by 250 size.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private JComponent createContentPane() {
        // Header, fields and buttons each go into a BorderLayout region named by a constraint
        // string from STRINGS.
        JPanel contentPanel = new JPanel(new BorderLayout(0, 0));
        contentPanel.add(createHeaderPanel(), STRINGS[15]);
        contentPanel.add(createFieldPanel(), STRINGS[16]);
        contentPanel.add(createButtonPanel(), STRINGS[17]);
        return contentPanel;
    }

    private JPanel createHeaderPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(messageLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel createFieldPanel() {
        // MigLayout takes layout, column and row constraints in that order. The name field gets
        // its own component constraint, and the value field uses the defaults.
        JPanel panel = new JPanel(new MigLayout(STRINGS[13], STRINGS[14], STRINGS[12]));
        panel.add(nameLabel);
        panel.add(nameField, STRINGS[11]);
        panel.add(valueLabel);
        panel.add(valueField);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(STRINGS[20], STRINGS[19], ""));
        panel.add(okButton, STRINGS[18]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void attachListeners() {
        dialog.addWindowListener(new WindowCloseHandler(this));
        okButton.addActionListener(new OkActionListener(this));
        cancelButton.addActionListener(new CancelActionListener(this));
        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(valueField);
        // Key strokes are registered after the button listeners, on the content pane the dialog
        // already holds.
        setupKeyStrokes();
    }

    /**
     * onOk, onCancel and onClose all forward to the listener; none of them closes or validates the
     * dialog itself.
     */
    protected void onOk() {
        listener.onAddSubmitted(this);
    }

    protected void onCancel() {
        listener.onAddCancelled(this);
    }

    /**
     * A window close is treated the same as pressing Cancel.
     */
    protected void onClose() {
        onCancel();
    }

    private void setupKeyStrokes() {
        // Binds Enter and Escape on the content pane under the action-map keys from STRINGS,
        // pointing them at the buttons' Action objects.
        UITools.setupStroke((JComponent)dialog.getContentPane(), KeyEvent.VK_ENTER, STRINGS[0], okButton.getAction());
        UITools.setupStroke((JComponent)dialog.getContentPane(), KeyEvent.VK_ESCAPE, STRINGS[1], cancelButton.getAction());
    }

    private void applyLocalizedText() {
        dialog.setTitle(resources.getString(STRINGS[4]));

        messageLabel.setText(resources.getString(STRINGS[8]));
        nameLabel.setText(resources.getString(STRINGS[7]));
        valueLabel.setText(resources.getString(STRINGS[5]));

        okButton.setText(resources.getString(STRINGS[9]));
        okButton.setMnemonic(resources.getChar(STRINGS[3]));

        cancelButton.setText(resources.getString(STRINGS[10]));
        cancelButton.setMnemonic(resources.getChar(STRINGS[6]));

        // Widths are equalized after the texts are set, because the preferred widths depend on the
        // localized text.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    public void show(TriggerAddListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    public void close() {
        dialog.dispose();
    }

    /**
     * getFieldValue and setFieldValue read and write the name field; getValue and setValue read
     * and write the value field.
     */
    public String getFieldValue() {
        return nameField.getText();
    }

    public void setFieldValue(String fieldValue) {
        nameField.setText(fieldValue);
    }

    public String getValue() {
        return valueField.getText();
    }

    public void setValue(String value) {
        valueField.setText(value);
    }

    // Decoding of the masked string constants
    private static char[] toChars(String s) {
        // A one-character input has its first character XORed with a further value before the
        // cycling keys are applied.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x34;
        }
        return chars;
    }

    /**
     * XORs each character with a key picked by index modulo 5, repeating every five characters,
     * and interns the result.
     */
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 52;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
