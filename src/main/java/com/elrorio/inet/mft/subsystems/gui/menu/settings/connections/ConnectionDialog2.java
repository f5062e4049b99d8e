/*
 * Builds a modal Swing dialog where the user enters one connection's host, user name, port,
 * timeout, directory and password (typed twice). The constructor creates every component and then
 * calls init, which builds the layout, sets the localized texts and wires the listeners. show
 * stores a ConnectionFormListener and blocks while the dialog is visible. The OK button, the
 * Cancel button and the window close box each hand this dialog back to that listener, which reads
 * the values through the getters and calls close when it is done. The timeout is shown in seconds
 * but is read and written in milliseconds.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class ConnectionDialog2 {

    /**
     * Fixed size that configureDialog applies after installing the content pane, so it replaces
     * any size the layout would prefer.
     */
    private static final Dimension DIALOG_SIZE = new Dimension(400, 420);

    /**
     * Converts between the seconds shown in the timeout spinner and the milliseconds passed
     * through getTimeout and setTimeout; it is also passed to the spinner's constructor.
     */
    private static final long MILLIS_PER_SECOND = 1000;
    /**
     * Port and timeout (in seconds) that reset restores.
     */
    private static final int DEFAULT_PORT = 10880;
    private static final long DEFAULT_TIMEOUT = 30;

    private final Resources resources;

    private final JDialog dialog;

    private final JLabel headerLabel;
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel timeoutLabel;
    private final IntegerSpinner timeoutSpinner;
    private final JLabel directoryLabel;
    private final JTextField directoryField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmLabel;
    private final JPasswordField confirmField;
    private final JButton okButton;
    private final JButton cancelButton;

    /**
     * Assigned in show just before the dialog is made visible; the action handlers call it without
     * a null check.
     */
    private ConnectionFormListener presenter;

    // region Construction

    public ConnectionDialog2(Component parent) {
        int state = ConnectionController.state;
        resources = new Resources(encodedStrings[5]);

        dialog = UITools.createDialog(parent);

        headerLabel = new JLabel();
        hostLabel = new JLabel();
        hostField = new JTextField();
        usernameLabel = new JLabel();
        usernameField = new JTextField();
        portLabel = new JLabel();
        portSpinner = new PortSpinner();
        timeoutLabel = new JLabel();
        timeoutSpinner = new IntegerSpinner(1, MILLIS_PER_SECOND, 1, DEFAULT_TIMEOUT);
        directoryLabel = new JLabel();
        directoryField = new JTextField();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        confirmLabel = new JLabel();
        confirmField = new JPasswordField();
        okButton = new JButton();
        cancelButton = new JButton();

        // Must run after every final component field is assigned, because layout, localization and
        // listener binding all use them.
        init();
        if (state != 0) {
            AbstractEvent.flag = !AbstractEvent.flag;
        }
    }

    // endregion

    // region Presentation methods

    public void show(ConnectionFormListener presenter) {
        // Rejects a null listener before the modal dialog starts blocking.
        Assert.notNull(presenter);
        this.presenter = presenter;
        // The dialog is modal (see configureDialog), so this call does not return until the dialog
        // is hidden or disposed, normally through close.
        dialog.setVisible(true);
    }

    public void close() {
        // Disposing the modal dialog lets the blocked setVisible call in show return.
        dialog.dispose();
    }

    public JDialog getDialog() {
        return dialog;
    }

    // endregion

    // region Data access methods

    public String getHost() {
        return hostField.getText();
    }

    public void setHost(String host) {
        hostField.setText(host);
    }

    public String getUsername() {
        return usernameField.getText();
    }

    public void setUsername(String username) {
        usernameField.setText(username);
    }

    public int getPort() {
        return portSpinner.getIntValue();
    }

    public void setPort(int port) {
        portSpinner.setIntValue(port);
    }

    public long getTimeout() {
        // The spinner holds seconds, so 30 becomes 30000 milliseconds.
        return timeoutSpinner.getLongValue()*MILLIS_PER_SECOND;
    }

    public void setTimeout(long timeout) {
        // Integer division drops the sub-second part: 45500 ms shows as 45 seconds, and getTimeout
        // then returns 45000.
        timeoutSpinner.setLongValue(timeout/MILLIS_PER_SECOND);
    }

    public String getDirectory() {
        return directoryField.getText();
    }

    public void setDirectory(String directory) {
        directoryField.setText(directory);
    }

    public String getPassword() {
        // getPassword returns a char array, so a new String is built on each call.
        return new String(passwordField.getPassword());
    }

    public void setPassword(String password) {
        // Both fields get the same text, so a loaded password already matches getConfirmPassword.
        passwordField.setText(password);
        confirmField.setText(password);
    }

    public String getConfirmPassword() {
        return new String(confirmField.getPassword());
    }

    /**
     * Restores the defaults for host, directory, port, timeout and both password fields; the user
     * name field keeps its current text.
     */
    public void reset() {
        hostField.setText("");
        directoryField.setText("");
        portSpinner.setIntValue(DEFAULT_PORT);
        timeoutSpinner.setLongValue(DEFAULT_TIMEOUT);
        passwordField.setText("");
        confirmField.setText("");
    }

    // endregion

    // region Actions handling methods

    protected void onConfirm() {
        //noinspection ConstantConditions
        presenter.save(this);
    }

    /**
     * Reached from the Cancel button and from the window close box. Like onConfirm, it does not
     * close the dialog itself; the listener decides and calls close.
     */
    protected void onCancel() {
        //noinspection ConstantConditions
        presenter.cancel(this);
    }

    // endregion

    // region Initialization

    private void init() {
        // bindListeners must come after configureDialog, because setupShortcuts casts the content
        // pane that createContentPane installs.
        configureDialog();
        localize();
        bindListeners();
    }

    private void configureDialog() {
        dialog.setContentPane(createContentPane());
        // Closing the window does not hide it; the windowClosing listener sends the close to
        // onCancel instead, so the listener decides.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(DIALOG_SIZE);
        // Centers on the parent that createDialog attached; when there is no parent, Swing centers
        // the dialog on the screen.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private JComponent createContentPane() {
        // Header, form and button panels go to three BorderLayout positions given by the
        // constraint strings.
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(createHeaderPanel(), encodedStrings[6]);
        panel.add(createFormPanel(), encodedStrings[8]);
        panel.add(createButtonPanel(), encodedStrings[7]);
        return panel;
    }

    private JPanel createHeaderPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(headerLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel createFormPanel() {
        // Each label is added just before its field, so the order of the add calls decides how
        // label/field pairs are placed under the layout constraints.
        JPanel panel = new JPanel(new MigLayout(encodedStrings[4], encodedStrings[3], encodedStrings[0]));
        panel.add(hostLabel);
        panel.add(hostField, encodedStrings[2]);
        panel.add(usernameLabel);
        panel.add(usernameField, encodedStrings[2]);
        panel.add(portLabel);
        panel.add(portSpinner, encodedStrings[1]);
        panel.add(timeoutLabel);
        panel.add(timeoutSpinner, encodedStrings[1]);
        panel.add(directoryLabel);
        panel.add(directoryField, encodedStrings[2]);
        panel.add(passwordLabel);
        panel.add(passwordField, encodedStrings[2]);
        panel.add(confirmLabel);
        panel.add(confirmField, encodedStrings[2]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(encodedStrings[4], encodedStrings[25], ""));
        panel.add(okButton, encodedStrings[24]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void bindListeners() {
        // Routes the window close box through the same cancel path as the Cancel button.
        dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				onCancel();
			}
		});
        
        okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onConfirm();
			}
		});
        
        cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onCancel();
			}
		});
        
        setupShortcuts();
        // Every free-text and password field gets the clipboard context menu; the two spinners do
        // not.
        Registry.getClipboardMenuController().bind(hostField);
        Registry.getClipboardMenuController().bind(usernameField);
        Registry.getClipboardMenuController().bind(directoryField);
        Registry.getClipboardMenuController().bind(passwordField);
        Registry.getClipboardMenuController().bind(confirmField);
    }

    private void setupShortcuts() {
        // The cast holds because configureDialog installed the JPanel from createContentPane
        // before bindListeners runs.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, encodedStrings[9], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, encodedStrings[10], cancelButton.getAction());
    }

    private void localize() {
        dialog.setTitle(resources.getString(encodedStrings[21]));
        headerLabel.setText(resources.getString(encodedStrings[22]));
        hostLabel.setText(resources.getString(encodedStrings[15]));
        usernameLabel.setText(resources.getString(encodedStrings[19]));
        portLabel.setText(resources.getString(encodedStrings[13]));
        timeoutLabel.setText(resources.getString(encodedStrings[14]));
        directoryLabel.setText(resources.getString(encodedStrings[20]));
        passwordLabel.setText(resources.getString(encodedStrings[23]));
        confirmLabel.setText(resources.getString(encodedStrings[16]));
        okButton.setText(resources.getString(encodedStrings[17]));
        // Mnemonic characters come from the same resource bundle as the labels.
        okButton.setMnemonic(resources.getChar(encodedStrings[12]));
        cancelButton.setText(resources.getString(encodedStrings[18]));
        cancelButton.setMnemonic(resources.getChar(encodedStrings[11]));
        // Runs after both button texts are set, so the common width is based on the final
        // localized labels.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    // endregion

    // String constants are stored XOR-encoded and decoded once at class initialisation
    private static final String[] encodedStrings = new String[] {
        decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars(""))
    };

    private static char[] prepareChars(String encodedString) {
        char[] chars = encodedString.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= 'R';
        }

        return chars;
    }

    /**
     * Each character is XORed with a mask chosen by its index modulo 5: indexes 0 to 3 of each
     * group of five use the switch masks, and index 4 keeps the default mask.
     */
    private static String decodeString(char[] chars) {
        int count = chars.length;

        for (int i = 0; i < count; i++) {
        	char mask = 'R';

            switch (i % 5) {
                case 0:
                    mask = 'N';
                    break;
                case 1:
                    mask = '^';
                    break;
                case 2:
                    mask = '\u0016';
                    break;
                case 3:
                    mask = 'i';
                    break;
            }

            chars[i] ^= mask;
        }

        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
