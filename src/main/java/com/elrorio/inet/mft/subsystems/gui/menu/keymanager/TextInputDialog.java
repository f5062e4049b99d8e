/*
 * Shows a modal, fixed-size dialog with a header message, a labelled text field with an OK button
 * beside it, and two buttons below, all texts taken from one resource bundle. onOk, onCancel and
 * onHelp forward to the KeyEntryCallback given to show, and closing is left to close. getText,
 * setText and clearText read and write the field.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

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

public class TextInputDialog {

    private final Resources resources = new Resources(strings[11]);

    /**
     * One 450 by 200 pixel size shared by all instances and applied in configureDialog.
     */
    private final static Dimension size = new Dimension(450, 200);

    private final JDialog dialog;
    private final JLabel messageLabel;
    private final JLabel promptLabel;
    private final JTextField textField;
    private final JButton okButton;
    private final JButton cancelButton;
    private final JButton helpButton;

    /**
     * Set by show; the on* handlers call it, so they assume show has run.
     */
    private KeyEntryCallback listener;

    public TextInputDialog(Component parent) {
        dialog = UITools.createDialog(parent);
        messageLabel = new JLabel();
        promptLabel = new JLabel();
        textField = new JTextField();
        okButton = new JButton();
        cancelButton = new JButton();
        helpButton = new JButton();

        initialize();
    }

    /**
     * The callback is stored before setVisible because the dialog is modal: setVisible does not
     * return until the dialog is hidden or disposed, and handlers fire during that call.
     */
    public void show(KeyEntryCallback callback) {
        Assert.notNull(callback);
        listener = callback;
        dialog.setVisible(true);
    }

    /**
     * Disposing also ends the blocking setVisible call in show.
     */
    public void close() {
        dialog.dispose();
    }

    public JDialog getDialog() {
        return dialog;
    }

    public String getText() {
        return textField.getText();
    }

    public void setText(String value) {
        textField.setText(value);
    }

    /**
     * Resets the field to empty without touching the callback.
     */
    public void clearText() {
        textField.setText("");
    }

    protected void onOk() {
        listener.handleConfirm(this);
    }

    protected void onCancel() {
        listener.handleCancel(this);
    }

    /**
     * Forwards to the callback's handleBrowse.
     */
    protected void onHelp() {
        listener.handleBrowse(this);
    }

    /**
     * The content is built before labels are set, and listeners come last.
     */
    private void initialize() {
        configureDialog();
        setLabels();
        addListeners();
    }

    private void configureDialog() {
        dialog.setContentPane(createContentPanel());
        // Closing the window does not dispose it; the window listener added in addListeners
        // receives the event instead.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // Modal, so show blocks the caller until close is called.
        dialog.setModal(true);
        dialog.setSize(size);
        // Centred over the dialog's parent window.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void setLabels() {
        dialog.setTitle(resources.getString(strings[13]));
        messageLabel.setText(resources.getString(strings[12]));
        promptLabel.setText(resources.getString(strings[15]));
        okButton.setText(resources.getString(strings[20]));
        // Mnemonics are read as single characters from the bundle, separately from the button
        // texts.
        okButton.setMnemonic(resources.getChar(strings[14]));
        cancelButton.setText(resources.getString(strings[17]));
        cancelButton.setMnemonic(resources.getChar(strings[16]));
        helpButton.setText(resources.getString(strings[19]));
        helpButton.setMnemonic(resources.getChar(strings[18]));

        // Only cancel and help are matched in width; OK sits in the input row and keeps its own
        // size.
        UITools.makeSameWidth(cancelButton, helpButton);
    }

    private void addListeners() {
        dialog.addWindowListener(new DialogCloseListener2(this));
        okButton.addActionListener(new TextInputConfirmListener(this));
        cancelButton.addActionListener(new DialogButtonActionAdapter(this));
        helpButton.addActionListener(new CancelActionListener(this));

        // Attaches the application's shared clipboard menu to the text field.
        Registry.getClipboardMenuController().bind(textField);

        setupShortcuts();
    }

    /**
     * Header, input and button panels go into three BorderLayout regions named by the string
     * table.
     */
    private JComponent createContentPanel() {
        JPanel result = new JPanel(new BorderLayout(0, 0));
        result.add(createHeaderPanel(), strings[2]);
        result.add(createInputPanel(), strings[1]);
        result.add(createButtonPanel(), strings[0]);
        return result;
    }

    private JPanel createHeaderPanel() {
        // Left-aligned with 12-pixel gaps on a white background, set apart from the input area by
        // the etched bottom border.
        JPanel result = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        result.setBackground(Color.WHITE);
        result.add(messageLabel);
        result.setBorder(new ButtomEtchedBorder());
        return result;
    }

    private JPanel createInputPanel() {
        JPanel result = new JPanel(new MigLayout(strings[4], strings[5], strings[6]));
        result.add(promptLabel);
        result.add(textField);
        result.add(okButton, strings[3]);
        result.setBorder(UITools.createDataBorder());
        return result;
    }

    private JPanel createButtonPanel() {
        // Uses an empty row constraint, unlike the input panel.
        JPanel result = new JPanel(new MigLayout(strings[4], strings[8], ""));
        result.add(cancelButton, strings[7]);
        result.add(helpButton);
        result.setBorder(UITools.createRecommendedBorder());
        return result;
    }

    /**
     * Binds Enter and Escape on the content pane through UITools, each under its own action key
     * from the string table.
     */
    private void setupShortcuts() {
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER,
                strings[9], cancelButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE,
                strings[10], cancelButton.getAction());
    }

    private static final String[] strings = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), // 2
            decode(toChars("")), // 3
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), // 7
            decode(toChars("")), // 8
            decode(toChars("")), // 9
            decode(toChars("")), // 10
            decode(toChars("")), // 11
            decode(toChars("")), // 12
            decode(toChars("")), // 13
            decode(toChars("")), // 14
            decode(toChars("")), // 15
            decode(toChars("")), // 16
            decode(toChars("")), // 17
            decode(toChars("")), // 18
            decode(toChars("")), // 19
            decode(toChars("")), // 20
    };

    private static char[] toChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) chars[0] ^= 0x6a;
        return chars;
    }

    /**
     * XORs each character in place with one of five keys chosen by its index modulo 5, then
     * interns the string.
     */
    private static String decode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= (char) switch (i % 5) {
                case 0  -> 0x17;
                case 1  -> 0x6d;
                case 2  -> 0x27;
                case 3  -> 0x3a;
                default -> 0x6a;
            };
        }

        return new String(chars).intern();
    }
}
