/*
 * Builds and runs a modal Swing form for a connection's name, port, timeout, user and password.
 * The form has a white header strip, a MigLayout field grid and an OK/Cancel row. Label texts,
 * layout constraints and key-binding names come from the STRINGS table built at class load, and
 * labels are resolved through a Resources bundle. open stores the listener and shows the dialog.
 * onOk and onCancel forward to that listener's save and cancel, and the listener decides when to
 * call close. The getters and setters convert between field contents and plain values, and the
 * timeout moves between seconds on screen and milliseconds in code.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.PortSpinner;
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

public class ConnectionDialog {

    private static final Dimension DIALOG_SIZE = new Dimension(400, 400);
    /**
     * Converts between the spinner's whole seconds and the milliseconds used by getTimeout and
     * setTimeout.
     */
    private static final long MILLIS_PER_SECOND = 1000L;

    private final Resources resources;

    private final JDialog dialog;

    private final JLabel headerLabel;
    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JLabel hostLabel;
    private final PortSpinner portSpinner;
    private final JLabel timeoutLabel;
    private final IntegerSpinner timeoutSpinner;
    private final JLabel userLabel;
    private final JTextField userField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmPasswordLabel;
    private final JPasswordField confirmPasswordField;
    private final JButton okButton;
    private final JButton cancelButton;

    /**
     * Set by open and null until then, so onOk and onCancel must not fire before open.
     */
    private ConnectionDialogListener listener;

    /**
     * Built once at class load. One entry names the Resources bundle. The others serve as resource
     * keys, BorderLayout regions, MigLayout constraints and input-map names, always by fixed
     * index.
     */
    private static final String[] STRINGS = {
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars(""))
    };

    /**
     * Every component is created before initialize, so configureDialog can place them and
     * applyTexts can label them. initialize must stay last.
     */
    public ConnectionDialog(Component parent) {
        resources = new Resources(STRINGS[1]);
        dialog = UITools.createDialog(parent);
        headerLabel = new JLabel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        hostLabel = new JLabel();
        portSpinner = new PortSpinner();
        timeoutLabel = new JLabel();
        timeoutSpinner = new IntegerSpinner(1L, 1000L, 1L, 30L);
        userLabel = new JLabel();
        userField = new JTextField();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        confirmPasswordLabel = new JLabel();
        confirmPasswordField = new JPasswordField();
        okButton = new JButton();
        cancelButton = new JButton();
        initialize();
    }

    /**
     * The listener is stored before setVisible because the dialog is modal. setVisible(true)
     * blocks until the dialog is hidden or disposed, and button events during that time already
     * need the listener.
     */
    public void open(ConnectionDialogListener l) {
        Assert.notNull(l);

        listener = l;
        dialog.setVisible(true);
    }

    /**
     * dispose releases the window. Callers such as the controller decide when this happens.
     */
    public void close() {
        dialog.dispose();
    }

    public JDialog getDialog() {
        return dialog;
    }

    /**
     * Uses the same resource key as the default title in applyTexts, passing text as an argument
     * to the lookup.
     */
    public void setTitle(String text) {
        dialog.setTitle(resources.getString(STRINGS[0], text));
    }

    public String getName() {
        return nameField.getText();
    }

    public void setName(String name) {
        nameField.setText(name);
    }

    public int getPort() {
        return portSpinner.getIntValue();
    }

    public void setPort(int port) {
        portSpinner.setIntValue(port);
    }

    /**
     * A spinner value of 30 returns 30000.
     */
    public long getTimeout() {
        return timeoutSpinner.getLongValue() * MILLIS_PER_SECOND;
    }

    public void setTimeout(long timeout) {
        // Integer division drops the remainder, so setting 1500 shows 1, and a later getTimeout
        // returns 1000.
        timeoutSpinner.setLongValue(timeout / MILLIS_PER_SECOND);
    }

    public String getUser() {
        return userField.getText();
    }

    public void setUser(String user) {
        userField.setText(user);
    }

    public String getPassword() {
        // Builds a new String from the field's character array on every call.
        return new String(passwordField.getPassword());
    }

    public void setPassword(String password) {
        // Both fields get the same value, so a preset password already matches its confirmation.
        passwordField.setText(password);
        confirmPasswordField.setText(password);
    }

    public String getConfirmPassword() {
        return new String(confirmPasswordField.getPassword());
    }

    protected void onOk() {
        listener.save(this);
    }

    protected void onCancel() {
        listener.cancel(this);
    }

    private void initialize() {
        // The content pane must exist before the key strokes are bound in addListeners, so
        // configureDialog runs first.
        configureDialog();
        applyTexts();
        addListeners();
    }

    private void configureDialog() {
        dialog.setContentPane(createContentPane());
        // Closing the window does not dispose it by itself. The CloseWindowListener added in
        // addListeners receives that event instead.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(DIALOG_SIZE);
        // Follows setSize, so the position is computed from the final 400 by 400 size.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private JComponent createContentPane() {
        // Header, form and buttons go into three BorderLayout regions named by STRINGS[14], [13]
        // and [15].
        JPanel contentPane = new JPanel((new BorderLayout(0, 0)));
        contentPane.add(createHeaderPanel(), STRINGS[14]);
        contentPane.add(createFormPanel(), STRINGS[13]);
        contentPane.add(createButtonPanel(), STRINGS[15]);
        return contentPane;
    }

    private JPanel createHeaderPanel() {
        JPanel headerPanel = new JPanel((new FlowLayout(FlowLayout.LEFT, 12, 12)));
        headerPanel.setBackground(Color.WHITE);
        headerPanel.add(headerLabel);
        headerPanel.setBorder(new ButtomEtchedBorder());
        return headerPanel;
    }

    private JPanel createFormPanel() {
        // The three arguments are MigLayout's layout, column and row constraints, in that order.
        JPanel formPanel = new JPanel((new MigLayout(STRINGS[18],
                STRINGS[24],
                STRINGS[23])));
        // Each label is added directly before its field, so the grid pairs them row by row. The
        // host label sits before the port spinner.
        formPanel.add(nameLabel);
        formPanel.add(nameField, STRINGS[22]);
        formPanel.add(hostLabel);
        // Both spinners use STRINGS[21] and the text fields use STRINGS[22], so the two kinds of
        // input get different constraints.
        formPanel.add(portSpinner, STRINGS[21]);
        formPanel.add(timeoutLabel);
        formPanel.add(timeoutSpinner, STRINGS[21]);
        formPanel.add(userLabel);
        formPanel.add(userField, STRINGS[22]);
        formPanel.add(passwordLabel);
        formPanel.add(passwordField, STRINGS[22]);
        formPanel.add(confirmPasswordLabel);
        formPanel.add(confirmPasswordField, STRINGS[22]);
        formPanel.setBorder(UITools.createDataBorder());
        return formPanel;
    }

    private JPanel createButtonPanel() {
        // Row constraints are empty, so only the layout and column strings shape this row.
        JPanel buttonPanel = new JPanel(new MigLayout(STRINGS[18],
                STRINGS[20],
                ""));
        // Only the OK button carries a component constraint.
        buttonPanel.add(okButton, STRINGS[19]);
        buttonPanel.add(cancelButton);
        buttonPanel.setBorder(UITools.createRecommendedBorder());
        return buttonPanel;
    }

    private void addListeners() {
        dialog.addWindowListener(new CloseWindowListener(this));
        okButton.addActionListener(new OkActionListener(this));
        cancelButton.addActionListener(new CancelActionListener(this));
        setupKeyStrokes();

        // The clipboard menu is bound to the four text fields but not to the spinners.
        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(userField);
        Registry.getClipboardMenuController().bind(passwordField);
        Registry.getClipboardMenuController().bind(confirmPasswordField);
    }

    /**
     * The cast holds because configureDialog installed the JPanel from createContentPane before
     * addListeners runs.
     */
    private void setupKeyStrokes() {
        UITools.setupStroke((JComponent) dialog.getContentPane(),
                KeyEvent.VK_ENTER,
                STRINGS[16],
                okButton.getAction());

        UITools.setupStroke((JComponent) dialog.getContentPane(),
                KeyEvent.VK_ESCAPE,
                STRINGS[17],
                cancelButton.getAction());
    }

    private void applyTexts() {
        dialog.setTitle(resources.getString(STRINGS[0]));
        headerLabel.setText(resources.getString(STRINGS[8]));
        nameLabel.setText(resources.getString(STRINGS[3]));
        hostLabel.setText(resources.getString(STRINGS[10]));
        timeoutLabel.setText(resources.getString(STRINGS[12]));
        userLabel.setText(resources.getString(STRINGS[4]));
        passwordLabel.setText(resources.getString(STRINGS[11]));
        confirmPasswordLabel.setText(resources.getString(STRINGS[2]));
        okButton.setText(resources.getString(STRINGS[9]));
        okButton.setMnemonic(resources.getChar(STRINGS[6]));
        cancelButton.setText(resources.getString(STRINGS[5]));
        cancelButton.setMnemonic(resources.getChar(STRINGS[7]));
        // Called after both buttons have their texts.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    /**
     * Returns the characters of value. For input shorter than two characters, the first character
     * is first XORed with 0x50 in place, so a one-character entry passes through two XORs at index
     * 0.
     */
    private static char[] stringToChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ (char) 0x50);
        }

        return chars;
    }

    // Decodes an XOR-obfuscated string with a five-character key.
    private static String decodeString(char[] chars) {
        // Changes the array in place. The key repeats every five positions, so index 7 uses the
        // same key as index 2. Interning makes equal results share one instance.
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            if (i % 5 == 0) {
                chars[i] = (char) (chars[i] ^ (char) 0x33);
            } else if (i % 5 == 1) {
                chars[i] = (char) (chars[i] ^ (char) 0x50);
            } else if (i % 5 == 2) {
                chars[i] = (char) (chars[i] ^ (char) 0x68);
            } else if (i % 5 == 3) {
                chars[i] = (char) (chars[i] ^ (char) 0x71);
            } else {
                chars[i] = (char) (chars[i] ^ (char) 0x50);
            }
        }
        return (new String(chars)).intern();
    }

}
