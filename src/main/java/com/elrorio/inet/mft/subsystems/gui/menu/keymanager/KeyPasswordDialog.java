/*
 * Builds a modal Swing dialog and hands its events to a ListenerCallbacksB. It has user id, email,
 * password, confirm and old-password fields plus browse, OK and cancel buttons. The constructor
 * creates every component, then initialize lays them out, sets texts from a Resources bundle and
 * attaches listeners. A caller fills the fields through the setters, calls show with a listener
 * and reads values back through the getters. Because the dialog is modal, show does not return
 * until the dialog is hidden or disposed. Every resource key and layout constraint comes from a
 * static table decoded at class load.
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

public class KeyPasswordDialog {

    /**
     * Applied in configureDialog as 450 by 350 pixels, before the dialog is centered.
     */
    private static final Dimension size = new Dimension(450, 350);

    /**
     * This instance initializer reads slot 5. The static table is filled when the class loads,
     * before any instance exists, so the slot is already set even though the table is declared
     * further down.
     */
    private final Resources            resources           = new Resources(KeyPasswordDialog.strings[5]);
    private final JDialog              dialog;
    private final JLabel               headerLabel;
    private final JLabel               userIdLabel;
    private final JTextField           userIdField;
    private final JLabel               emailLabel;
    private final JTextField           emailField;
    private final JButton              browseButton;
    private final JLabel               passwordLabel;
    private final JPasswordField       passwordField;
    private final JLabel               confirmLabel;
    private final JTextField           confirmField;
    private final JLabel oldPasswordLabel;
    private final JPasswordField       oldPasswordField;
    private final JButton              okButton;
    private final JButton              cancelButton;
    /**
     * Null until show is called; the on* hooks dereference it, so none of them may run before
     * show.
     */
    private       ListenerCallbacksB   listener;


    /**
     * Every final component is created before initialize, because layout, texts and listeners all
     * touch them.
     */
    public KeyPasswordDialog(Component parent) {
        dialog = UITools.createDialog(parent);
        headerLabel = new JLabel();
        userIdLabel = new JLabel();
        userIdField = new JTextField();
        emailLabel = new JLabel();
        emailField = new JTextField();
        browseButton = new JButton();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        confirmLabel = new JLabel();
        confirmField = new JTextField();
        oldPasswordLabel = new JLabel();
        oldPasswordField = new JPasswordField();
        okButton = new JButton();
        cancelButton = new JButton();

        initialize();
    }

    /**
     * The listener is stored before setVisible because a modal dialog blocks inside setVisible,
     * and the hooks can fire during that call.
     */
    public void show(ListenerCallbacksB listener) {
        Assert.notNull(listener);
        this.listener = listener;

        dialog.setVisible(true);
    }

    /**
     * Releases the dialog's window resources; for a modal dialog this also lets a pending show
     * call return.
     */
    public void close() {
        dialog.dispose();
    }

    public JDialog getDialog() {
        return dialog;
    }

    public String getUserId() {
        return userIdField.getText();
    }

    public void setUserId(String userId) {
        userIdField.setText(userId);
    }

    public String getEmail() {
        return emailField.getText();
    }

    public void setEmail(String email) {
        emailField.setText(email);
    }

    /**
     * The field hands back a char array, which is turned into a String here; getOldPassword does
     * the same.
     */
    public String getPassword() {
        return new String(passwordField.getPassword());
    }

    public void setPassword(String password) {
        passwordField.setText(password);
    }

    public String getConfirmPassword() {
        return confirmField.getText();
    }

    public void setConfirmPassword(String password) {
        confirmField.setText(password);
    }

    public String getOldPassword() {
        return new String(oldPasswordField.getPassword());
    }

    public void setOldPassword(String password) {
        oldPasswordField.setText(password);
    }

    /**
     * Empties the five input fields only; labels, texts and the stored listener stay as they are.
     */
    public void clearFields() {
        userIdField.setText("");
        emailField.setText("");
        passwordField.setText("");
        confirmField.setText("");
        oldPasswordField.setText("");
    }

    /**
     * Routes to listener.onShow; like the other hooks, it needs show to have set the listener
     * first.
     */
    protected void onAccept() {
        listener.onShow(this);
    }

    protected void onSubmit() {
        listener.onSubmit(this);
    }

    protected void onCancel() {
        listener.onCancel(this);
    }

    /**
     * Reports onCancel just as onCancel does, so closing the window and pressing cancel look the
     * same to the listener.
     */
    protected void onClose() {
        listener.onCancel(this);
    }

    /**
     * Order matters: the content pane must exist before setupKeyStrokes casts it and binds keys on
     * it, and the button texts must be set before makeSameWidth works on the buttons.
     */
    private void initialize() {
        configureDialog();
        applyTexts();
        bindListeners();
    }

    private void configureDialog() {
        dialog.setContentPane(buildContentPane());
        // Closing the frame does not hide the dialog by itself; the window listener added in
        // bindListeners receives the close.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(KeyPasswordDialog.size);
        // Centered after setSize so that placement uses the final size.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void applyTexts() {
        dialog.setTitle(resources.getString(KeyPasswordDialog.strings[20]));
        headerLabel.setText(resources.getString(KeyPasswordDialog.strings[25]));
        userIdLabel.setText(resources.getString(KeyPasswordDialog.strings[21]));
        emailLabel.setText(resources.getString(KeyPasswordDialog.strings[15]));
        passwordLabel.setText(resources.getString(KeyPasswordDialog.strings[19]));
        confirmLabel.setText(resources.getString(KeyPasswordDialog.strings[18]));
        oldPasswordLabel.setText(resources.getString(KeyPasswordDialog.strings[13]));
        browseButton.setText(resources.getString(KeyPasswordDialog.strings[24]));
        // Mnemonics come from resources.getChar under keys separate from the text keys; the same
        // holds for OK and cancel.
        browseButton.setMnemonic(resources.getChar(KeyPasswordDialog.strings[17]));
        okButton.setText(resources.getString(KeyPasswordDialog.strings[14]));
        okButton.setMnemonic(resources.getChar(KeyPasswordDialog.strings[22]));
        cancelButton.setText(resources.getString(KeyPasswordDialog.strings[23]));
        cancelButton.setMnemonic(resources.getChar(KeyPasswordDialog.strings[16]));
        // Runs after both button texts are set, so it works with the final texts.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    private void bindListeners() {
        dialog.addWindowListener(new MainWindowCloseListener(this));
        browseButton.addActionListener(new DialogOkListener(this));
        okButton.addActionListener(new PresenterActionAdapterB(this));
        cancelButton.addActionListener(new PresenterActionAdapterF(this));
        // Each of the five input fields is registered with the shared clipboard menu controller
        // from Registry.
        Registry.getClipboardMenuController().bind(userIdField);
        Registry.getClipboardMenuController().bind(emailField);
        Registry.getClipboardMenuController().bind(passwordField);
        Registry.getClipboardMenuController().bind(confirmField);
        Registry.getClipboardMenuController().bind(oldPasswordField);
        setupKeyStrokes();
    }

    private JComponent buildContentPane() {
        // Header, fields and buttons go into three BorderLayout regions named by table slots 8 to
        // 10, with no gaps between them.
        BorderLayout layout = new BorderLayout(0, 0);
        JPanel content = new JPanel(layout);
        content.add(buildHeaderPanel(), KeyPasswordDialog.strings[8]);
        content.add(buildFieldPanel(), KeyPasswordDialog.strings[9]);
        content.add(buildButtonPanel(), KeyPasswordDialog.strings[10]);
        return content;
    }

    private JPanel buildHeaderPanel() {
        // A white header strip, left-aligned with 12-pixel gaps and closed off below by the etched
        // bottom border.
        FlowLayout layout = new FlowLayout(FlowLayout.LEFT, 12, 12);
        JPanel panel = new JPanel(layout);
        panel.setBackground(Color.WHITE);
        panel.add(headerLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel buildFieldPanel() {
        // MigLayout's three arguments are the layout, column and row constraints, taken here from
        // slots 4, 2 and 3.
        MigLayout layout = new MigLayout(KeyPasswordDialog.strings[4], KeyPasswordDialog.strings[2], KeyPasswordDialog.strings[3]);
        JPanel panel = new JPanel(layout);
        panel.add(userIdLabel);
        // Slot 1 is the constraint for the single-field rows; in the email row the field gets
        // none, and browseButton gets slot 0.
        panel.add(userIdField, KeyPasswordDialog.strings[1]);
        panel.add(emailLabel);
        panel.add(emailField);
        panel.add(browseButton, KeyPasswordDialog.strings[0]);
        panel.add(passwordLabel);
        panel.add(passwordField, KeyPasswordDialog.strings[1]);
        panel.add(confirmLabel);
        panel.add(confirmField, KeyPasswordDialog.strings[1]);
        panel.add(oldPasswordLabel);
        panel.add(oldPasswordField, KeyPasswordDialog.strings[1]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel buildButtonPanel() {
        // Shares layout constraints (slot 4) with the field panel but uses slot 6 for columns and
        // no row constraints.
        MigLayout layout = new MigLayout(KeyPasswordDialog.strings[4], KeyPasswordDialog.strings[6], "");
        JPanel panel = new JPanel(layout);
        // Only the OK button gets a constraint (slot 7); cancel follows with the default.
        panel.add(okButton, KeyPasswordDialog.strings[7]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    private void setupKeyStrokes() {
        // The cast holds because buildContentPane installed a JPanel. Slots 12 and 11 name the two
        // key bindings, and both bindings take their action from okButton.getAction.
        UITools.setupStroke((JComponent)dialog.getContentPane(), KeyEvent.VK_ENTER, KeyPasswordDialog.strings[12], okButton.getAction());
        UITools.setupStroke((JComponent)dialog.getContentPane(), KeyEvent.VK_ESCAPE, KeyPasswordDialog.strings[11], okButton.getAction());
    }

    /**
     * Holds 26 decoded resource keys and layout constraints, each written once in the static
     * block.
     */
    private static final String[] strings = new String[26];
    static {
        strings[0] = decodeString(decodeChars(""));
        strings[1] = decodeString(decodeChars(""));
        strings[2] = decodeString(decodeChars(""));
        strings[3] = decodeString(decodeChars(""));
        strings[4] = decodeString(decodeChars(""));
        strings[5] = decodeString(decodeChars(""));
        strings[6] = decodeString(decodeChars(""));
        strings[7] = decodeString(decodeChars(""));
        strings[8] = decodeString(decodeChars(""));
        strings[9] = decodeString(decodeChars(""));
        strings[10] = decodeString(decodeChars(""));
        strings[11] = decodeString(decodeChars(""));
        strings[12] = decodeString(decodeChars(""));
        strings[13] = decodeString(decodeChars(""));
        strings[14] = decodeString(decodeChars(""));
        strings[15] = decodeString(decodeChars(""));
        strings[16] = decodeString(decodeChars(""));
        strings[17] = decodeString(decodeChars(""));
        strings[18] = decodeString(decodeChars(""));
        strings[19] = decodeString(decodeChars(""));
        strings[20] = decodeString(decodeChars(""));
        strings[21] = decodeString(decodeChars(""));
        strings[22] = decodeString(decodeChars(""));
        strings[23] = decodeString(decodeChars(""));
        strings[24] = decodeString(decodeChars(""));
        strings[25] = decodeString(decodeChars(""));
    }

    // Single-character strings get an extra XOR before the main decoding pass
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            // A single character gets 10 here and 126 in the pass below, a net mask of 10 ^ 126 =
            // 116.
            chars[0] = (char)(chars[0] ^ (char)10);
        }
        return chars;
    }

    // XORs each character with a five-value repeating key
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            // i % 5 picks the key, and cases 3 and 4 are both 10, so index 8 and index 9 use the
            // same key.
            chars[i] = (char) (chars[i] ^ (char)
                    switch (i % 5) {
                        case 0 -> 126;
                        case 1 -> 7;
                        case 2 -> 31;
                        case 3 -> 10;
                        default -> 10;
                    });
        }
        // Interning makes equal decoded results share one String instance.
        return (new String(chars)).intern();
    }

}
