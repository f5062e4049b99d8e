/*
 * Builds the modal form for entering a new password twice; the controller opens it from the edit
 * dialog. The constructor creates the widgets, then lays them out, localizes them and wires them.
 * A caller clears the fields and calls show with a PasswordDialogListener, and show blocks until
 * close disposes the dialog. OK, Cancel and the window close button report to that listener, which
 * reads both fields and decides whether to close.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators;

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

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import net.miginfocom.swing.MigLayout;

public class ChangePasswordDialog {

    /**
     * Initialized in the field declaration. Static initialization has already filled strings by
     * then, so strings[0] is available as the bundle name.
     */
    private final Resources resources = new Resources(ChangePasswordDialog.strings[0]);
    private final JDialog dialog;
    private final JLabel headerLabel;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmLabel;
    private final JPasswordField confirmField;
    private final JButton okButton;
    private final JButton cancelButton;

    /**
     * Set by show. onOk and onCancel dereference it, so they only work after show.
     */
    private PasswordDialogListener listener;

    /**
     * Keys and layout constraints built at class load. Index 0 names the bundle, and the other
     * entries serve as message keys, BorderLayout regions, MigLayout constraints and key-stroke
     * names.
     */
    private static final String[] strings = {
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
    };

    /**
     * 350 by 250 pixels, applied before the dialog is centred over its parent.
     */
    private static final Dimension dialogSize = new Dimension(350, 250);

    public ChangePasswordDialog(Component parent) {
        dialog = UITools.createDialog(parent);
        headerLabel = new JLabel();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        confirmLabel = new JLabel();
        confirmField = new JPasswordField();
        okButton = new JButton();
        cancelButton = new JButton();

        initialize();
    }

    public void show(PasswordDialogListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    public void close() {
        dialog.dispose();
    }

    public String getPassword() {
        return new String(passwordField.getPassword());
    }

    public String getConfirmPassword() {
        return new String(confirmField.getPassword());
    }

    /**
     * Empties both fields. The controller calls this before each show, so an earlier entry never
     * reappears.
     */
    public void clearFields() {
        passwordField.setText("");
        confirmField.setText("");
    }

    /**
     * Closing the window counts as Cancel. With DO_NOTHING_ON_CLOSE set, only the listener's
     * onPasswordCancel actually closes the dialog.
     */
    void onWindowClosing() {
        onCancel();
    }

    /**
     * Passes the dialog itself to the listener. The controller validates and closes only on
     * success, so an empty or mismatched entry keeps the dialog open.
     */
    void onOk() {
        listener.changePassword(this);
    }

    void onCancel() {
        listener.onPasswordCancel(this);
    }

    /**
     * setupDialog must come first, because setupListeners casts the content pane that setupDialog
     * installs.
     */
    private void initialize() {
        setupDialog();
        setupText();
        setupListeners();
    }

    /**
     * The size is set before setLocationRelativeTo, so the centring over the parent uses the final
     * dimensions.
     */
    private void setupDialog() {
        dialog.setContentPane(createContent());
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    /**
     * Binds key strokes with codes 10 and 27 (named by strings[19] and strings[18]) on the content
     * pane to the OK and Cancel button actions. Both password fields get the shared clipboard
     * menu.
     */
    private void setupListeners() {
        dialog.addWindowListener(new CloseWindowListener(this));
        okButton.addActionListener(new OkActionListener(this));
        cancelButton.addActionListener(new ChangePasswordCancelListener(this));
        UITools.setupStroke((JComponent) dialog.getContentPane(), 10, strings[19], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), 27, strings[18], cancelButton.getAction());

        Registry.getClipboardMenuController().bind(passwordField);
        Registry.getClipboardMenuController().bind(confirmField);
    }

    /**
     * Every visible text comes from the bundle. makeSameWidth runs after both button labels are
     * set, since preferred widths follow the text.
     */
    private void setupText() {
        dialog.setTitle(resources.getString(strings[2]));

        headerLabel.setText(resources.getString(strings[6]));

        passwordLabel.setText(resources.getString(strings[1]));
        confirmLabel.setText(resources.getString(strings[4]));

        okButton.setText(resources.getString(strings[5]));
        okButton.setMnemonic(resources.getChar(strings[3]));
        cancelButton.setText(resources.getString(strings[7]));
        cancelButton.setMnemonic(resources.getChar(strings[8]));

        UITools.makeSameWidth(okButton, cancelButton);
    }

    /**
     * A BorderLayout with header, fields and button regions, placed by names taken from strings.
     */
    private JComponent createContent() {
        JPanel content = new JPanel(new BorderLayout(0, 0));
        content.add(createHeaderPanel(), strings[17]);
        content.add(createFieldsPanel(), strings[15]);
        content.add(createButtonPanel(), strings[16]);

        return content;
    }

    private JPanel createHeaderPanel() {
        JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        headerPanel.setBackground(Color.WHITE);
        headerPanel.add(headerLabel);

        headerPanel.setBorder(new ButtomEtchedBorder());

        return headerPanel;
    }

    /**
     * Two label-and-field pairs added alternately. Both fields use constraint strings[11] inside a
     * MigLayout built from strings[9], strings[10] and strings[12].
     */
    private JPanel createFieldsPanel() {
        JPanel fieldsPanel = new JPanel(new MigLayout(strings[9], strings[10], strings[12]));
        fieldsPanel.add(passwordLabel);
        fieldsPanel.add(passwordField, strings[11]);
        fieldsPanel.add(confirmLabel);
        fieldsPanel.add(confirmField, strings[11]);

        fieldsPanel.setBorder(UITools.createDataBorder());

        return fieldsPanel;
    }

    /**
     * Shares the strings[9] layout constraint with the fields panel. OK gets strings[13] and
     * Cancel gets none.
     */
    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel(new MigLayout(strings[9], strings[14], ""));
        buttonPanel.add(okButton, strings[13]);
        buttonPanel.add(cancelButton);
        buttonPanel.setBorder(UITools.createRecommendedBorder());

        return buttonPanel;
    }

    /**
     * Changes only the first character, and only for inputs shorter than two characters; longer
     * inputs come back unchanged.
     */
    private static char[] scramble(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 1);
        }
        return chars;
    }

    /**
     * XORs each character with the five-entry key table, cycling through it by index modulo 5. It
     * modifies the array in place and returns an interned String.
     */
    private static String unscramble(char[] chars) {
        char[] keys = {127, 86, 17, 39, 1};
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^ keys[i % keys.length]);
        }
        return new String(chars).intern();
    }

}
