/*
 * Builds a modal dialog that asks for a name and a value, with a message header, two labelled text
 * fields and OK and Cancel buttons. The constructor creates every widget first, then initialize
 * lays out the content pane, fills in localized text and wires listeners, in that order. A caller
 * passes a FailoverDialogListener to show. Because the dialog is modal, show blocks while it is
 * open. onAccept and onCancel report the outcome to that listener, which can read the trimmed
 * field values through getName and getValue.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class FailoverDialog {

    /**
     * Text constants built once when the class loads, by running each entry through toChars and
     * decode. The rest of the class uses them only by index: as the bundle name, BorderLayout
     * positions, MigLayout constraints, keystroke names and resource keys.
     */
    private static final String[] strings = {
        decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };

    /**
     * The bundle is named by strings[7]. applyText reads every title, label, button text and
     * mnemonic from it.
     */
    private final Resources resources;

    /**
     * configureDialog applies this fixed 300 by 250 pixel size and never calls pack, so the
     * contents must fit inside it.
     */
    private static final Dimension DEFAULT_SIZE = new Dimension(300, 250);

    private final JDialog dialog;
    private final JLabel messageLabel;
    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JLabel valueLabel;
    private final JTextField valueField;
    private final JButton okButton;
    private final JButton cancelButton;

    /**
     * Assigned only in show. onAccept and onCancel dereference it, so they must not run before
     * show has been called.
     */
    private FailoverDialogListener listener;

    /**
     * The widgets are created before initialize because layout, text setup and listener wiring all
     * reference them. state holds the value of FailoverPanel.initState read at entry, not a fresh
     * read after initialize.
     */
    public FailoverDialog(Component parent) {
        int state = FailoverPanel.initState;
        resources = new Resources(strings[7]);
        dialog = UITools.createDialog(parent);
        messageLabel = new JLabel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        valueLabel = new JLabel();
        valueField = new JTextField();
        okButton = new JButton();
        cancelButton = new JButton();
        initialize();
        // advances the shared state read by FailoverMessages
        if (AbstractEvent.active) {
            state++;
            FailoverPanel.initState = state;
        }
    }

    /**
     * The listener is stored before setVisible because, on a modal dialog, setVisible(true) blocks
     * until the dialog is hidden, and the button handlers need the listener during that time.
     */
    public void show(FailoverDialogListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    /**
     * Hiding returns control from the blocking setVisible call in show. dispose then releases the
     * window's native resources.
     */
    public void hide() {
        dialog.setVisible(false);
        dialog.dispose();
    }

    public void clearName() {
        nameField.setText("");
    }

    /**
     * Leading and trailing whitespace is trimmed, so a field holding only spaces comes back as an
     * empty string.
     */
    public String getName() {
        return nameField.getText().trim();
    }

    public void setName(String name) {
        nameField.setText(name);
    }

    public String getValue() {
        return valueField.getText().trim();
    }

    public void setValue(String value) {
        valueField.setText(value);
    }

    /**
     * Passes this dialog to the listener, so one listener can tell its dialogs apart and read the
     * field values.
     */
    protected void onAccept() {
        listener.dialogAccepted(this);
    }

    protected void onCancel() {
        listener.dialogCancelled(this);
    }

    private void initialize() {
        configureDialog();
        applyText();
        attachListeners();
    }

    private void configureDialog() {
        dialog.setContentPane(buildContentPane());
        // Clicking the window's close button has no built-in effect. The window listener added in
        // attachListeners decides what happens.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(DEFAULT_SIZE);
        // Centres the dialog over the component passed to UITools.createDialog. This runs after
        // setSize, because the final size is needed to compute the centred position.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private Container buildContentPane() {
        // The header, field and button sections go into the BorderLayout positions named by
        // strings[10], strings[8] and strings[9].
        JPanel content = new JPanel(new BorderLayout(0, 0));
        content.add(buildHeaderPanel(), strings[10]);
        content.add(buildFieldsPanel(), strings[8]);
        content.add(buildButtonPanel(), strings[9]);
        return content;
    }

    private JComponent buildHeaderPanel() {
        // Left-aligned flow with 12-pixel gaps on a white background. The bottom etched border
        // separates the message from the fields below it.
        JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        headerPanel.setBackground(Color.WHITE);
        headerPanel.add(messageLabel);
        headerPanel.setBorder(new ButtomEtchedBorder());
        return headerPanel;
    }

    private Component buildFieldsPanel() {
        // The MigLayout layout, column and row constraints come from strings[2], strings[0] and
        // strings[3]. Each label is added with constraint strings[4] and each field with
        // strings[1], so both rows are laid out alike.
        JPanel fieldsPanel = new JPanel(new MigLayout(strings[2], strings[0], strings[3]));
        fieldsPanel.add(nameLabel, strings[4]);
        fieldsPanel.add(nameField, strings[1]);
        fieldsPanel.add(valueLabel, strings[4]);
        fieldsPanel.add(valueField, strings[1]);
        fieldsPanel.setBorder(UITools.createDataBorder());
        return fieldsPanel;
    }

    private JPanel buildButtonPanel() {
        // Uses the same layout constraint as the fields panel, strings[2]. Only the OK button gets
        // its own cell constraint, strings[11]; Cancel simply follows it.
        JPanel buttonPanel = new JPanel(new MigLayout(strings[2], strings[12], ""));
        buttonPanel.add(okButton, strings[11]);
        buttonPanel.add(cancelButton);
        buttonPanel.setBorder(UITools.createRecommendedBorder());
        return buttonPanel;
    }

    private void attachListeners() {
        dialog.addWindowListener(new CloseListener(this));
        okButton.addActionListener(new OkListener(this));
        cancelButton.addActionListener(new CancelListener(this));
        setupKeyStrokes();
        // Attaches the shared clipboard menu controller to both text fields.
        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(valueField);
    }

    private void setupKeyStrokes() {
        // Enter and Escape are bound on the content pane, so they work whichever child has focus.
        // Each key is registered under a named entry and triggers the Action object of its button.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, strings[5], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[6], cancelButton.getAction());
    }

    /**
     * Text must be set before makeSameWidth, because each button's preferred width depends on its
     * label.
     */
    private void applyText() {
        dialog.setTitle(resources.getString(strings[20]));
        messageLabel.setText(resources.getString(strings[19]));
        nameLabel.setText(resources.getString(strings[17]));
        valueLabel.setText(resources.getString(strings[15]));

        okButton.setText(resources.getString(strings[14]));
        okButton.setMnemonic(resources.getChar(strings[18]));

        cancelButton.setText(resources.getString(strings[16]));
        cancelButton.setMnemonic(resources.getChar(strings[13]));

        UITools.makeSameWidth(okButton, cancelButton);
    }

    // decoding of the obfuscated string constants
    private static char[] toChars(String s) {
        // Input shorter than two characters has its first character XORed with 0xe before decode
        // processes it.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0xe;
        }
        return chars;
    }

    /**
     * Each character is XORed with one of five keys chosen by its index modulo 5, so indices 0, 5,
     * 10 and so on share a key. intern lets equal results share one String instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 14;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
