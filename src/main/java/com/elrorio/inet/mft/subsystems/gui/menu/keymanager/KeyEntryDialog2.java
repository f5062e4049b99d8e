/*
 * Builds a modal dialog for entering a key name and a password, laid out as a white header strip,
 * an input area and a button row. It relays button presses to a KeyImportListener controller. The
 * constructor creates every component and then lays out, labels and wires them. Callers must then
 * pass a non-null controller to show, which stores it before making the dialog visible. The browse
 * button reaches onAccept, and onAccept, onCancel and onBrowse each hand the dialog itself to a
 * controller method. That controller can then read or clear the fields, or dispose the dialog.
 * Texts, mnemonics and layout constraints are looked up by index in a static string table.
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

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class KeyEntryDialog2 {

    /**
     * Resource keys and layout constraint strings, indexed by position and built once in the
     * static initializer.
     */
    private static final String[] strings;
    /**
     * Fixed 450 by 250 pixel size applied in configureDialog.
     */
    private static final Dimension dialogSize;

    private final Resources resources;
    private final JDialog dialog;
    private final JLabel headerLabel;
    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JLabel passwordLabel;
    private final JTextField passwordField;
    private final JButton browseButton;
    private final JButton okButton;
    private final JButton cancelButton;
    /**
     * Set only by show and read by onAccept, onCancel and onBrowse; it stays null until show runs,
     * so those callbacks need show to have been called first.
     */
    private KeyImportListener controller;

    /**
     * Every component is created before initialize, because the builders, text setup and wiring
     * all use these final fields.
     */
    public KeyEntryDialog2(Component owner) {
        resources = new Resources(strings[7]);
        dialog = UITools.createDialog(owner);
        headerLabel = new JLabel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        passwordLabel = new JLabel();
        passwordField = new JTextField();
        browseButton = new JButton();
        okButton = new JButton();
        cancelButton = new JButton();
        initialize();
    }

    /**
     * The dialog is modal, so setVisible blocks here until it is hidden or disposed; the
     * controller must be stored first, since callbacks fire during that wait.
     */
    public void show(KeyImportListener controller) {
        Assert.notNull(controller);
        this.controller = controller;
        dialog.setVisible(true);
    }

    public void dispose() {
        dialog.dispose();
    }

    public JDialog getDialog() {
        return dialog;
    }

    public String getKeyName() {
        return nameField.getText();
    }

    public void setKeyName(String value) {
        nameField.setText(value);
    }

    public String getPassword() {
        return passwordField.getText();
    }

    public void setPassword(String value) {
        passwordField.setText(value);
    }

    public void clearFields() {
        nameField.setText("");
        passwordField.setText("");
    }

    /**
     * Reached through AcceptActionListener, which is attached to the browse button, and passes
     * this dialog to controller.onStart.
     */
    protected void onAccept() {
        controller.onStart(this);
    }

    /**
     * Passes this dialog to controller.onSuccess, leaving what happens next to the controller.
     */
    protected void onCancel() {
        controller.onSuccess(this);
    }

    /**
     * Passes this dialog to controller.onFailure, leaving what happens next to the controller.
     */
    protected void onBrowse() {
        controller.onFailure(this);
    }

    /**
     * Order matters: configureDialog installs the content pane that setupKeyboardShortcuts later
     * casts to JComponent and binds keystrokes on.
     */
    private void initialize() {
        configureDialog();
        applyTexts();
        attachListeners();
    }

    private void configureDialog() {
        dialog.setContentPane(buildContentPane());
        // Clicking the window's close box does nothing by itself, so closing depends on the
        // WindowCloseAdapter2 added in attachListeners.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        // Centres on the owner given to createDialog, and runs after setSize so that centring uses
        // the final size.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void applyTexts() {
        dialog.setTitle(resources.getString(strings[20]));
        headerLabel.setText(resources.getString(strings[14]));
        nameLabel.setText(resources.getString(strings[17]));
        passwordLabel.setText(resources.getString(strings[13]));
        browseButton.setText(resources.getString(strings[18]));
        browseButton.setMnemonic(resources.getChar(strings[19]));
        okButton.setText(resources.getString(strings[22]));
        okButton.setMnemonic(resources.getChar(strings[15]));
        cancelButton.setText(resources.getString(strings[16]));
        cancelButton.setMnemonic(resources.getChar(strings[21]));
        UITools.makeSameWidth(okButton, cancelButton);
    }

    private void attachListeners() {
        // Browse goes to AcceptActionListener and so to onAccept, while ok and cancel each get
        // their own listener class.
        dialog.addWindowListener(new  WindowCloseAdapter2(this));
        browseButton.addActionListener(new  AcceptActionListener(this));
        okButton.addActionListener(new  ImportActionListener(this));
        cancelButton.addActionListener(new  DirectoryActionListener(this));

        // Both text fields are bound to the application-wide clipboard menu controller obtained
        // from Registry.
        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(passwordField);

        setupKeyboardShortcuts();
    }

    private JComponent buildContentPane() {
        JPanel contentPane = new JPanel(new BorderLayout(0, 0));
        contentPane.add(buildHeaderPanel(), strings[11]);
        contentPane.add(buildInputPanel(), strings[12]);
        contentPane.add(buildButtonPanel(), strings[10]);
        return contentPane;
    }

    private JPanel buildHeaderPanel() {
        // Left-aligned strip with 12-pixel gaps on a white background, marked off from the inputs
        // by a bottom etched border.
        JPanel result = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        result.setBackground(Color.WHITE);
        result.add(headerLabel);
        result.setBorder(new ButtomEtchedBorder());
        return result;
    }

    private JPanel buildInputPanel() {
        JPanel result = new JPanel(new MigLayout(strings[4], strings[3], strings[6]));
        result.add(nameLabel);
        result.add(nameField, strings[2]);
        result.add(passwordLabel);
        result.add(passwordField);
        result.add(browseButton, strings[5]);
        result.setBorder(UITools.createDataBorder());
        return result;
    }

    private JPanel buildButtonPanel() {
        // Uses the same first constraint string as the input panel, so both panels share those
        // layout-wide settings.
        JPanel result = new JPanel(new MigLayout(strings[4], strings[8], ""));
        result.add(okButton, strings[9]);
        result.add(cancelButton);
        result.setBorder(UITools.createRecommendedBorder());
        return result;
    }

    private void setupKeyboardShortcuts() {
        UITools.setupStroke((JComponent) dialog.getContentPane(), 10, strings[1], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), 27, strings[0], okButton.getAction());
    }

    static {
        // Runs when the class loads, before any constructor reads strings[7] for the bundle name.
        strings = new String[]{
                decode(xorChars("")),
                decode(xorChars("")),
                decode(xorChars("")),
                decode(xorChars("")),
                decode(xorChars("")),
                decode(xorChars("")),
                decode(xorChars("")),
                decode(xorChars("")),
                decode(xorChars("")),
                decode(xorChars("")),
                decode(xorChars("")),
                decode(xorChars("")),
                decode(xorChars("")),
                decode(xorChars("")),
                decode(xorChars("")),
                decode(xorChars("")),
                decode(xorChars("")),
                decode(xorChars("")),
                decode(xorChars("")),
                decode(xorChars("")),
                decode(xorChars("")),
                decode(xorChars("")),
                decode(xorChars(""))
        };
        dialogSize = new Dimension(450, 250);
    }

    private static char[] xorChars(String chars) {
        char[] chars1 = chars.toCharArray();
        // Only arrays with fewer than two characters get their first character XORed with 76;
        // longer arrays come back unchanged.
        if (chars1.length < 2) {
            chars1[0] = (char) ((int) chars1[0] ^ 76);
        }
        return chars1;
    }

    // XORs each character with a repeating five-value key
    private static String decode(char[] chars) {
        char[] chars1 = chars;
        int chars1Length = chars1.length;


        for (int i = 0; chars1Length > i; i++) {
            // The key repeats every five characters, so index 7 uses key value 88 (7 % 5 = 2).
            chars1[i] ^= new char[]{18, 64, 88, 2, 76}[i % 5];
        }
        // Interned so that equal keys share one String instance.
        return (new String(chars1)).intern();
    }
}
