/*
 * Builds a modal Swing dialog that collects an alias and a password and passes the user's button
 * choices to a PasswordDialogListener. The constructor creates the widgets, then initialize lays
 * out a header, data and button area, applies localized texts and mnemonics, and wires the
 * listeners. Callers may prefill through setAlias and setPassword before showDialog, which stores
 * the listener and blocks until the dialog is hidden. The onAccept, onAlternate and onCancel hooks
 * hand this dialog to that listener, so showDialog has to run first.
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
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class KeyPasswordDialog3 {

    /**
     * Index-addressed table of resource keys, the bundle name and layout constraint strings, each
     * passed through toChars and decode once during class initialization.
     */
    private static final String[] strings = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    private static final Dimension dialogSize = new Dimension(450, 250);

    /**
     * The bundle name is at index 3; it is built per instance before the constructor body runs.
     */
    private final Resources resources =
            new Resources(strings[3]);

    private final JDialog dialog;

    private final JLabel messageLabel;

    private final JLabel aliasLabel;

    private final JTextField aliasField;

    private final JButton acceptButton;

    private final JLabel passwordLabel;

    private final JPasswordField passwordField;

    private final JButton confirmButton;

    private final JButton cancelButton;

    /**
     * Null until showDialog assigns it; the on* hooks call it without a check.
     */
    private PasswordDialogListener listener;

    public KeyPasswordDialog3(Component parent) {
        this.dialog = UITools.createDialog(parent);
        this.messageLabel = new JLabel();
        this.aliasLabel = new JLabel();
        this.aliasField = new JTextField();
        this.acceptButton = new JButton();
        this.passwordLabel = new JLabel();
        this.passwordField = new JPasswordField();
        this.confirmButton = new JButton();
        this.cancelButton = new JButton();
        // Runs last, once every widget field is assigned.
        initialize();
    }

    public void showDialog(PasswordDialogListener listener) {
        Assert.notNull(listener);

        this.listener = listener;
        // The listener is stored before this call because a modal setVisible does not return until
        // the dialog is hidden.
        dialog.setVisible(true);
    }

    public void close() {
        dialog.dispose();
    }

    public JDialog getDialog() {
        return dialog;
    }

    public String getAlias() {
        return aliasField.getText();
    }

    public void setAlias(String alias) {
        aliasField.setText(alias);
    }

    /**
     * Builds a new String from the field's char array on each call.
     */
    public String getPassword() {
        return new String(passwordField.getPassword());
    }

    public void setPassword(String password) {
        passwordField.setText(password);
    }

    /**
     * Empties both the alias and password fields.
     */
    public void clear() {
        aliasField.setText("");
        passwordField.setText("");
    }

    /**
     * Each hook passes this dialog so the listener can read the alias and password and call close.
     */
    protected void onAccept() {
        listener.onAccept(this);
    }

    protected void onAlternate() {
        listener.onAlternate(this);
    }

    protected void onCancel() {
        listener.onCancel(this);
    }

    /**
     * configureDialog must precede bindListeners because setupKeyboardShortcuts reads the content
     * pane installed there.
     */
    private void initialize() {
        configureDialog();
        applyTexts();
        bindListeners();
    }

    private void configureDialog() {
        dialog.setContentPane(createContentPane());
        // Title-bar close does not dispose the dialog itself; handling is left to
        // WindowCloseListener2.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        // Centers on the parent using the size set on the line before.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void applyTexts() {
        dialog.setTitle(resources.getString(strings[10]));

        messageLabel.setText(resources.getString(strings[7]));
        aliasLabel.setText(resources.getString(strings[13]));
        passwordLabel.setText(resources.getString(strings[14]));
        acceptButton.setText(resources.getString(strings[15]));
        acceptButton.setMnemonic(resources.getChar(strings[16]));
        confirmButton.setText(resources.getString(strings[12]));
        confirmButton.setMnemonic(resources.getChar(strings[9]));
        cancelButton.setText(resources.getString(strings[11]));
        cancelButton.setMnemonic(resources.getChar(strings[8]));
        // Runs after the labels are set so the shared width fits both texts.
        UITools.makeSameWidth(confirmButton, cancelButton);
    }

    private void bindListeners() {
        dialog.addWindowListener(new WindowCloseListener2(this));
        acceptButton.addActionListener(new PasswordDialogAcceptListener(this));
        confirmButton.addActionListener(new PasswordDialogConfirmListener(this));
        cancelButton.addActionListener(new AlternatePasswordListener(this));

        Registry.getClipboardMenuController().bind(aliasField);
        // Both input fields get the shared clipboard context menu.
        Registry.getClipboardMenuController().bind(passwordField);

        setupKeyboardShortcuts();
    }

    private JComponent createContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));

        // The header, data and button panels fill BorderLayout regions named by strings 6, 4 and
        // 5.
        panel.add(createHeaderPanel(), strings[6]);
        panel.add(createDataPanel(), strings[4]);
        panel.add(createButtonPanel(), strings[5]);

        return panel;
    }

    private JPanel createHeaderPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(messageLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel createDataPanel() {
        // MigLayout takes its layout, column and row constraints from strings 2, 21 and 20; the
        // accept button and password field get their own cell constraints.
        JPanel panel = new JPanel(new MigLayout(strings[2], strings[21], strings[20]));

        panel.add(aliasLabel);
        panel.add(aliasField);
        panel.add(acceptButton, strings[19]);
        panel.add(passwordLabel);
        panel.add(passwordField, strings[22]);

        panel.setBorder(UITools.createDataBorder());

        return panel;
    }

    private JPanel createButtonPanel() {
        // Reuses layout constraint strings[2] from the data panel, with its own column constraint
        // and no row constraints.
        JPanel panel = new JPanel(new MigLayout(strings[2], strings[1], ""));

        panel.add(confirmButton, strings[0]);
        panel.add(cancelButton);

        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    private void setupKeyboardShortcuts() {
        // Binds Enter and Escape on the content pane, under action keys 17 and 18, to the Action
        // held by confirmButton.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, strings[17], confirmButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[18], confirmButton.getAction());
    }

    // Decodes the obfuscated string constants.
    private static char[] toChars(String s) {
        // Copies the input; when its length is below 2, chars[0] is also XORed with 0x71.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x71;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key cycling by index % 5 (index 9 gives 9 % 5 = 4, the
     * default key 113), then interns the result.
     */
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int index = 0; length > index; index++) {
            char current = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars[index] = (char) (current ^ key);
        }
        return new String(chars).intern();
    }

}
