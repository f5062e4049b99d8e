/*
 * Builds the modal Swing form for entering a new administrator: display name, username, password
 * with confirmation, and an enabled flag. The constructor creates every widget first, then lays
 * the widgets out, wires the listeners and loads localized text from a Resources bundle. The
 * controller in this package calls clearFields and then show with an AdministratorDialogListener.
 * Because the dialog is modal, show blocks until close disposes it. The OK button, the Cancel
 * button and the window close button all report back to that listener, which reads the typed
 * values through the getters and decides whether the dialog closes.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class AdministratorDialog {

    private final Resources resources;
    private final JDialog dialog;
    private final JLabel headerLabel;
    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmLabel;
    private final JPasswordField confirmField;
    private final JCheckBox enabledCheckBox;
    private final JButton okButton;
    private final JButton cancelButton;

    /**
     * Set by show. onOk and onCancel dereference it, so they only work once show has been called.
     */
    private AdministratorDialogListener listener;

    /**
     * Lookup keys and layout constraints, each built at class load by passing a literal through
     * scramble and then unscramble. Index 0 names the resource bundle. The other entries serve the
     * setup methods below as message keys, BorderLayout regions, MigLayout constraints and
     * key-stroke names.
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
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
    };

    /**
     * Fixed starting width and height in pixels. setupDialog applies it before centring the
     * dialog, so the centring uses this size.
     */
    private static final Dimension dialogSize = new Dimension(400, 330);

    /**
     * Every widget is created before initialize runs, because setupDialog, setupListeners and
     * setupText all read these final fields.
     */
    public AdministratorDialog(Component parent) {
        int flag = AdministratorPanel.flowState;
        resources = new Resources(strings[0]);
        dialog = UITools.createDialog(parent);
        headerLabel = new JLabel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        usernameLabel = new JLabel();
        usernameField = new JTextField();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        confirmLabel = new JLabel();
        confirmField = new JPasswordField();
        enabledCheckBox = new JCheckBox();
        okButton = new JButton();
        cancelButton = new JButton();

        initialize();
        if (flag != 0) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    /**
     * Stores the listener before making the dialog visible. Since the dialog is modal, setVisible
     * does not return until close disposes it, and all button and window events in between go to
     * this listener.
     */
    public void show(AdministratorDialogListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    public void close() {
        dialog.dispose();
    }

    public JDialog getDialog() {
        return dialog;
    }

    public String getName() {
        return nameField.getText();
    }

    public String getUsername() {
        return usernameField.getText();
    }

    /**
     * Copies the field's char array into a String, so the controller can compare it with equals
     * and pass it to the Administrator constructor.
     */
    public String getPassword() {
        return new String(passwordField.getPassword());
    }

    public String getConfirmPassword() {
        return new String(confirmField.getPassword());
    }

    public boolean isEnabled() {
        return enabledCheckBox.isSelected();
    }

    public void setEnabled(boolean enabled) {
        enabledCheckBox.setSelected(enabled);
    }

    /**
     * Resets the form for reuse: all text fields are emptied and the check box is ticked, so a new
     * administrator starts out enabled unless the user unticks it.
     */
    public void clearFields() {
        nameField.setText("");
        usernameField.setText("");
        passwordField.setText("");
        confirmField.setText("");
        enabledCheckBox.setSelected(true);
    }

    /**
     * Treats closing the window as Cancel. setupDialog sets DO_NOTHING_ON_CLOSE, so the dialog
     * only goes away if the listener's onAddCancel calls close.
     */
    protected void onWindowClosing() {
        onCancel();
    }

    /**
     * Hands over the whole dialog rather than its values. The controller's addAdministrator
     * validates first and calls close only on success, so after an error the form stays open with
     * its input intact.
     */
    protected void onOk() {
        listener.addAdministrator(this);
    }

    protected void onCancel() {
        listener.onAddCancel(this);
    }

    /**
     * setupDialog must run first, because setupListeners casts the content pane it installs and
     * registers key strokes on it.
     */
    private void initialize() {
        setupDialog();
        setupListeners();
        setupText();
    }

    /**
     * setSize comes before setLocationRelativeTo, so the dialog is centred over its parent at its
     * final size.
     */
    private void setupDialog() {
        dialog.setContentPane(createContent());
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    /**
     * Besides the button listeners, this registers two key strokes on the content pane (codes 10
     * and 27, named by strings[21] and strings[22]) for the OK and Cancel button actions. It also
     * binds the shared clipboard menu from Registry to all four text fields.
     */
    private void setupListeners() {
        dialog.addWindowListener(new DialogWindowListener(this));
        okButton.addActionListener(new AdministratorDialogOkListener(this));
        cancelButton.addActionListener(new AdministratorDialogCancelListener(this));
        UITools.setupStroke((JComponent) dialog.getContentPane(), 10, strings[21], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), 27, strings[22], cancelButton.getAction());

        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(usernameField);
        Registry.getClipboardMenuController().bind(passwordField);
        Registry.getClipboardMenuController().bind(confirmField);
    }

    /**
     * All visible text comes from the bundle. makeSameWidth is called only after both button
     * labels are set, since a button's preferred width follows its text.
     */
    private void setupText() {
        dialog.setTitle(resources.getString(strings[8]));
        headerLabel.setText(resources.getString(strings[15]));

        nameLabel.setText(resources.getString(strings[9]));
        usernameLabel.setText(resources.getString(strings[12]));
        passwordLabel.setText(resources.getString(strings[14]));
        confirmLabel.setText(resources.getString(strings[13]));
        enabledCheckBox.setText(resources.getString(strings[10]));

        okButton.setText(resources.getString(strings[17]));
        okButton.setMnemonic(resources.getChar(strings[18]));
        cancelButton.setText(resources.getString(strings[11]));
        cancelButton.setMnemonic(resources.getChar(strings[16]));

        UITools.makeSameWidth(okButton, cancelButton);
    }

    /**
     * A BorderLayout with three regions (header, fields and buttons), each placed by a region name
     * taken from strings.
     */
    private JComponent createContent() {
        JPanel content = new JPanel(new BorderLayout(0, 0));
        content.add(createHeaderPanel(), strings[1]);
        content.add(createFieldsPanel(), strings[3]);
        content.add(createButtonPanel(), strings[2]);

        return content;
    }

    /**
     * A white strip with 12-pixel gaps around the header label, edged with a ButtomEtchedBorder.
     */
    private JPanel createHeaderPanel() {
        JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        headerPanel.setBackground(Color.WHITE);
        headerPanel.add(headerLabel);

        headerPanel.setBorder(new ButtomEtchedBorder());

        return headerPanel;
    }

    /**
     * Labels and fields are added alternately, so MigLayout places each label followed by its
     * field with constraint strings[5]. The check box gets the same constraint and has no label
     * before it.
     */
    private JPanel createFieldsPanel() {
        JPanel fieldsPanel = new JPanel(new MigLayout(strings[4], strings[7], strings[6]));
        fieldsPanel.add(nameLabel);
        fieldsPanel.add(nameField, strings[5]);
        fieldsPanel.add(usernameLabel);
        fieldsPanel.add(usernameField, strings[5]);
        fieldsPanel.add(passwordLabel);
        fieldsPanel.add(passwordField, strings[5]);
        fieldsPanel.add(confirmLabel);
        fieldsPanel.add(confirmField, strings[5]);
        fieldsPanel.add(enabledCheckBox, strings[5]);

        fieldsPanel.setBorder(UITools.createDataBorder());

        return fieldsPanel;
    }

    /**
     * OK is added with constraint strings[19] and Cancel with none; both sit in a MigLayout row
     * using strings[4] and strings[20].
     */
    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel(new MigLayout(strings[4], strings[20], ""));
        buttonPanel.add(okButton, strings[19]);
        buttonPanel.add(cancelButton);
        buttonPanel.setBorder(UITools.createRecommendedBorder());

        return buttonPanel;
    }

    /**
     * Changes only the first character, and only when the input is shorter than two characters;
     * longer inputs come back unchanged as a char array.
     */
    private static char[] scramble(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 88);
        }
        return chars;
    }

    /**
     * XORs each character with the five-entry key table, cycling through it by index modulo 5. It
     * writes into the array it is given, then returns the result as an interned String.
     */
    private static String unscramble(char[] chars) {
        char[] keys = {98, 49, 2, 20, 88};
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^ keys[i % keys.length]);
        }
        return new String(chars).intern();
    }

}
