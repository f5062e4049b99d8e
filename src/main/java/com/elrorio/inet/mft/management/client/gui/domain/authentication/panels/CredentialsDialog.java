package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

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

public class CredentialsDialog {

    private final Resources resources = new Resources(resourceKeys[0]);

    private static final Dimension DIALOG_SIZE = new Dimension(400, 250);

    private final JDialog dialog;
    private final JLabel headerLabel;
    private final JLabel userNameLabel;
    private final JTextField userNameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel domainLabel;
    private final JTextField domainField;
    private final JButton okButton;
    private final JButton cancelButton;

    private CredentialsListener listener;

    public CredentialsDialog(final Component parent) {
        dialog = UITools.createDialog(parent);
        headerLabel = new JLabel();
        userNameLabel = new JLabel();
        userNameField = new JTextField();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        domainLabel = new JLabel();
        domainField = new JTextField();
        okButton = new JButton();
        cancelButton = new JButton();

        initialize();
    }

    public void show(final CredentialsListener listener) {
        Assert.notNull(listener);

        this.listener = listener;
        dialog.setVisible(true);
    }

    public String getUserName() {
        return userNameField.getText();
    }

    public void setUserName(final String userName) {
        userNameField.setText(userName);
    }

    public String getPassword() {
        return new String(passwordField.getPassword());
    }

    public void setPassword(final String password) {
        passwordField.setText(password);
    }

    public String getDomain() {
        return domainField.getText();
    }

    public void setDomain(final String domain) {
        domainField.setText(domain);
    }

    public void close() {
        dialog.dispose();
    }

    public void handleOk() {
        fireOk();
    }

    public void handleCancel() {
        listener.cancel(this);
    }

    public void fireOk() {
        listener.execute(this);
    }

    private void initialize() {
        configureDialog();
        bindListeners();
        applyTexts();
    }

    private void configureDialog() {
        dialog.setContentPane(createContentPane());
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(DIALOG_SIZE);
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private JComponent createContentPane() {
        final JPanel panel = new JPanel(new BorderLayout(0, 0));

        panel.add(createHeaderPanel(), resourceKeys[19]);
        panel.add(createFormPanel(), resourceKeys[20]);
        panel.add(createButtonPanel(), resourceKeys[18]);

        return panel;
    }

    private JPanel createHeaderPanel() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));

        panel.setBackground(Color.WHITE);
        panel.add(headerLabel);
        panel.setBorder(new ButtomEtchedBorder());

        return panel;
    }

    private JPanel createFormPanel() {
        final JPanel panel = new JPanel(new MigLayout(resourceKeys[6], resourceKeys[5], resourceKeys[3]));

        panel.add(userNameLabel);
        panel.add(userNameField, resourceKeys[4]);
        panel.add(passwordLabel);
        panel.add(passwordField, resourceKeys[4]);
        panel.add(domainLabel);
        panel.add(domainField, resourceKeys[4]);
        panel.setBorder(UITools.createDataBorder());

        return panel;
    }

    private JPanel createButtonPanel() {
        final JPanel panel = new JPanel(new MigLayout(resourceKeys[6], resourceKeys[7], ""));

        panel.add(okButton, resourceKeys[8]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    private void bindListeners() {
        dialog.addWindowListener(new DialogWindowListener(this));
        okButton.addActionListener(new OkButtonListener(this));
        cancelButton.addActionListener(new CancelButtonListener(this));

        Registry.getClipboardMenuController().bind(userNameField);
        Registry.getClipboardMenuController().bind(domainField);
        Registry.getClipboardMenuController().bind(passwordField);

        setupKeyStrokes();
    }

    private void setupKeyStrokes() {
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, resourceKeys[2], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, resourceKeys[1], cancelButton.getAction());
    }

    private void applyTexts() {
        dialog.setTitle(resources.getString(resourceKeys[9]));
        headerLabel.setText(resources.getString(resourceKeys[16]));
        userNameLabel.setText(resources.getString(resourceKeys[11]));
        passwordLabel.setText(resources.getString(resourceKeys[10]));
        domainLabel.setText(resources.getString(resourceKeys[13]));
        okButton.setText(resources.getString(resourceKeys[15]));
        okButton.setMnemonic(resources.getChar(resourceKeys[17]));
        cancelButton.setText(resources.getString(resourceKeys[14]));
        cancelButton.setMnemonic(resources.getChar(resourceKeys[12]));

        UITools.makeSameWidth(okButton, cancelButton);
    }

    private static final String[] resourceKeys = {decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};

    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= '^';
        }
        return chars;
    }

    // Decodes an entry of the string table with a repeating five-character key.
    private static String decode(char[] chars) {
        for (int i = 0; chars.length > i; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ '\u0019');
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ '\t');
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ '\u0003');
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ '\u0038');
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ '^');
            }
        }
        return new String(chars).intern();
    }
}
