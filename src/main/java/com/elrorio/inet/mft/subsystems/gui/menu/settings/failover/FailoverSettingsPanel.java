/*
 * Swing form for the failover connection settings: host, port, timeout, username and password
 * fields, enabled and force-start boxes, and a test button, all placed in MigLayout panels. Its
 * getters and setters read and write widget state directly and do no validation of their own.
 * Texts, the bundle name and layout constraints come from the labels array through Resources.
 * fireTestRequested forwards to the listener's saveSettings, so setListener must be called before
 * it is used.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.TabContent;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.UITools;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class FailoverSettingsPanel
        implements TabContent {

    private static final long MILLIS_PER_SECOND = 1000;
    private final Resources resources;
    private final JPanel panel;
    /**
     * Created with an empty title and given its title in applyLabels. The field panel's compound
     * border holds this same instance, so the later title still shows.
     */
    private final TitledBorder border;
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel timeoutLabel;
    private final IntegerSpinner timeoutSpinner;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JCheckBox enabledCheckBox;
    private final JCheckBox forceStartCheckBox;
    private final JButton testButton;
    /**
     * Null until setListener is called, and fireTestRequested dereferences it.
     */
    private FailoverSettingsListener listener;

    /**
     * Twenty keys: index 16 names the bundle, and indices 11, 12 and 14 are MigLayout constraints.
     * Indices 10, 13, 15, 18 and 19 are cell constraints, and the rest are text keys read in
     * applyLabels and getTitle.
     */
    private static final String[] labels = new String[]{
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars(""))
    };

    public FailoverSettingsPanel() {
        // Every widget is created before initView, because layoutPanel and applyLabels use all of
        // them.
        resources = new Resources(labels[16]);

        panel = new JPanel();
        border = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "");
        hostLabel = new JLabel();
        hostField = new JTextField();
        portLabel = new JLabel();
        portSpinner = new PortSpinner();
        timeoutLabel = new JLabel();
        // The timeout spinner runs from 1 to 999 seconds in steps of 1.
        timeoutSpinner = new IntegerSpinner(1L, 999L, 1L);
        usernameLabel = new JLabel();
        usernameField = new JTextField();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        enabledCheckBox = new JCheckBox();
        forceStartCheckBox = new JCheckBox();
        testButton = new JButton();

        initView();
    }

    public void setListener(FailoverSettingsListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
    }

    public String getTitle() {
        return resources.getString(labels[17]);
    }

    public JComponent getComponent() {
        return panel;
    }

    public String getHost() {
        return hostField.getText();
    }

    public void setHost(String host) {
        hostField.setText(host);
    }

    public int getPort() {
        return portSpinner.getIntValue();
    }

    public void setPort(int port) {
        portSpinner.setIntValue(port);
    }

    // The spinner shows seconds; the timeout is kept in milliseconds.
    public long getTimeout() {
        return timeoutSpinner.getLongValue() * MILLIS_PER_SECOND;
    }

    public void setTimeout(long timeout) {
        // Integer division drops the remainder: 2500 ms is shown as 2 s and reads back as 2000 ms.
        timeoutSpinner.setLongValue(timeout / MILLIS_PER_SECOND);
    }

    public String getUsername() {
        return usernameField.getText();
    }

    public void setUsername(String username) {
        usernameField.setText(username);
    }

    public String getPassword() {
        // Copies the password characters into a String, which buildConfiguration then places in
        // the configuration.
        return new String(passwordField.getPassword());
    }

    public void setPassword(String password) {
        passwordField.setText(password);
    }

    public boolean isEnabled() {
        return enabledCheckBox.isSelected();
    }

    public void setEnabled(boolean enabled) {
        enabledCheckBox.setSelected(enabled);
    }

    public boolean isForceStart() {
        return forceStartCheckBox.isSelected();
    }

    public void setForceStart(boolean forceStart) {
        forceStartCheckBox.setSelected(forceStart);
    }

    /**
     * Forwards the test request to the listener's saveSettings, so it requires setListener to have
     * been called first.
     */
    protected void fireTestRequested() {
        listener.saveSettings();
    }

    /**
     * The widgets are laid out first, then their texts are applied, then listeners are attached.
     */
    private void initView() {
        layoutPanel();
        applyLabels();
        addListeners();
    }

    private void layoutPanel() {
        // The arguments are MigLayout's layout, column and row constraints, and the inner field
        // panel uses the same three keys.
        panel.setLayout(new MigLayout(labels[14], labels[11], labels[12]));
        panel.add(createFieldPanel(), labels[19]);
        panel.add(forceStartCheckBox, labels[19]);
        panel.add(enabledCheckBox, labels[18]);
        panel.add(testButton, labels[10]);
        panel.setBorder(UITools.createRecommendedBorder());
    }

    private JComponent createFieldPanel() {
        JPanel panel = new JPanel(new MigLayout(labels[14], labels[11], labels[12]));
        // Each label is added with cell key 10 and followed by its widget: key 13 for text fields,
        // key 15 for spinners.
        panel.add(hostLabel, labels[10]);
        panel.add(hostField, labels[13]);
        panel.add(portLabel, labels[10]);
        panel.add(portSpinner, labels[15]);
        panel.add(timeoutLabel, labels[10]);
        panel.add(timeoutSpinner, labels[15]);
        panel.add(usernameLabel, labels[10]);
        panel.add(usernameField, labels[13]);
        panel.add(passwordLabel, labels[10]);
        panel.add(passwordField, labels[13]);
        panel.setBorder(BorderFactory.createCompoundBorder(border, UITools.createRecommendedBorder()));
        return panel;
    }

    private void applyLabels() {
        enabledCheckBox.setText(resources.getString(labels[5]));

        border.setTitle(resources.getString(labels[8]));
        hostLabel.setText(resources.getString(labels[0]));
        portLabel.setText(resources.getString(labels[2]));
        timeoutLabel.setText(resources.getString(labels[1]));
        usernameLabel.setText(resources.getString(labels[7]));
        passwordLabel.setText(resources.getString(labels[4]));
        forceStartCheckBox.setText(resources.getString(labels[6]));
        testButton.setText(resources.getString(labels[9]));
        // The mnemonic is read from the bundle as a single char rather than as a string.
        testButton.setMnemonic(resources.getChar(labels[3]));
    }

    private void addListeners() {
        testButton.addActionListener(new TestButtonListener(this));
        // The Registry's clipboard menu controller is bound to the three text fields only, not to
        // the spinners.
        Registry.getClipboardMenuController().bind(hostField);
        Registry.getClipboardMenuController().bind(usernameField);
        Registry.getClipboardMenuController().bind(passwordField);
    }

    /**
     * A one-character input is XORed with 2 here, then with 22 in decodeString.
     */
    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 2;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a five-key XOR cycle.
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= (i % 5 == 0 ? 22 :
                    i % 5 == 1 ? 120 :
                            i % 5 == 2 ? 41 :
                                    i % 5 == 3 ? 4 : 2);
        }
        return new String(chars).intern();
    }

}
