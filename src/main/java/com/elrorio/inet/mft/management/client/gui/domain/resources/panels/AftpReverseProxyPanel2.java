/*
 * A Swing form for editing reverse-proxy resource descriptors; supports accepts only
 * AftpReverseProxyDescriptor. Each control is exposed through a getter and setter pair, and the
 * timeout values are converted between the minutes shown in spinners and the milliseconds stored.
 * The PanelHandler does the real work: it builds a descriptor from the form, fills the form from a
 * descriptor and receives submissions, so setHandler must be called before any of those paths run.
 * The security-mode combo decides through KEY_USAGE whether the security key and password controls
 * are enabled. isCorrect checks the required fields before a descriptor is taken.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import com.elrorio.inet.mft.AftpReverseProxyDescriptor;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.RemoteDirectory;
import com.elrorio.inet.mft.management.client.gui.common.BrowseFileAction;
import com.elrorio.inet.mft.management.client.gui.domain.resources.ResourceDescriptorPanel;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.ComboBoxItem;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.filechooser.swing.FileSelectionDialog;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.DisablingController;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class AftpReverseProxyPanel2 extends ContextPanel implements ResourceDescriptorPanel {

    /**
     * Starting value handed to the port spinner when the panel is built.
     */
    private static final int DEFAULT_PORT = 3000;
    /**
     * Conversion factor between the minute values shown in the spinners and the millisecond values
     * in the descriptor API.
     */
    private static final long MILLIS_PER_MINUTE = 60000L;

    /**
     * Resource bundle from which every label, button text, mnemonic and security-mode display name
     * is read.
     */
    private final Resources resources = new Resources(_STR[20]);

    private final JLabel hostLabel = new MarkedLabel();
    private final JTextField hostField = new JTextField(20);

    private final JLabel usernameLabel;
    private final JTextField usernameField;

    private final JLabel portLabel;
    private final PortSpinner portSpinner;

    private final JLabel securityModeLabel;
    private final JComboBox securityModeCombo;

    private final JLabel keyUsageLabel;
    final JTextField securityKeyField;
    private final JButton securityKeyBrowseButton;

    private final JLabel securityPasswordLabel;
    private final JPasswordField securityPasswordField;

    private final JLabel keyFileLabel;
    private final JTextField keyFileField;

    private final JLabel keyPasswordLabel;
    private final JPasswordField keyPasswordField;

    private final JCheckBox keyFileCheckBox;
    private final JCheckBox remoteDirectoryCheckBox;

    private final JLabel timeoutLabel;
    private final IntegerSpinner timeoutSpinner;

    private final JLabel directoryLabel;
    private final JButton startDirectoryBrowseButton;
    private final JCheckBox startDirectoryCheckBox;

    private final JTextField startDirectoryField;
    private final JButton startDirectoryButton;

    private final JCheckBox idleTimeoutCheckBox;
    private final IntegerSpinner idleTimeoutSpinner;
    private final JLabel idleTimeoutLabel;

    /**
     * Has no value until setHandler runs; every delegating method dereferences it directly.
     */
    private PanelHandler handler;

    /**
     * The direction flag only decides whether the host field can be edited. All components are
     * created here before initComponents, because layout, labels and listeners all expect them to
     * exist.
     */
    public AftpReverseProxyPanel2(EventContext context, boolean direction) {
        super(context);
        hostField.setEditable(direction);
        usernameLabel = new MarkedLabel();
        usernameField = new JTextField(20);
        portLabel = new JLabel();
        // Covers the valid TCP port range 1 to 65535, with DEFAULT_PORT as its third argument.
        portSpinner = new PortSpinner(1L, 65535L, DEFAULT_PORT);
        securityModeLabel = new JLabel();
        securityModeCombo = new JComboBox();
        keyUsageLabel = new JLabel();
        securityKeyField = new JTextField();
        securityKeyBrowseButton = new JButton();
        securityPasswordLabel = new JLabel();
        securityPasswordField = new JPasswordField();
        keyFileLabel = new MarkedLabel();
        keyFileField = new JTextField(20);
        keyPasswordLabel = new JLabel();
        keyPasswordField = new JPasswordField(20);
        keyFileCheckBox = new JCheckBox();
        keyFileCheckBox.setSelected(false);
        remoteDirectoryCheckBox = new JCheckBox();
        timeoutLabel = new JLabel();
        timeoutSpinner = new IntegerSpinner(0L, 60L, 1L, 1L);
        directoryLabel = new JLabel();
        startDirectoryBrowseButton = new JButton();
        startDirectoryCheckBox = new JCheckBox();
        startDirectoryField = new JTextField(10);
        // createFileChooser reads this.context, which super(context) has already set, so it can be
        // called here during field setup. The action gets the chooser together with
        // startDirectoryField, and its mnemonic is the first character of a resource string.
        startDirectoryButton = new JButton(new BrowseFileAction(new StringResource(this.context, _STR[21]).toString(), new StringResource(this.context, _STR[22]).toString().charAt(0), createFileChooser(), startDirectoryField));
        idleTimeoutCheckBox = new JCheckBox();
        idleTimeoutSpinner = new IntegerSpinner(1L, 120L, 1L, 10L);
        idleTimeoutLabel = new JLabel();

        // Ties the idle-timeout spinner's enabled state to its checkbox; this is wired here rather
        // than in bindListeners.
        new EnablingController(idleTimeoutCheckBox, new JComponent[]{idleTimeoutSpinner});

        initComponents();
    }

    /**
     * Rejects null through Assert, so once set the handler cannot be cleared by this method.
     */
    public void setHandler(PanelHandler handler) {
        Assert.notNull(handler);
        this.handler = handler;
    }

    public boolean supports(ResourceDescriptor descriptor) {
        return descriptor instanceof AftpReverseProxyDescriptor;
    }

    public String getHost() {
        return hostField.getText();
    }

    public void setHost(String host) {
        hostField.setText(host);
    }

    public String getUsername() {
        return usernameField.getText();
    }

    public void setUsername(String user) {
        usernameField.setText(user);
    }

    public int getPort() {
        return portSpinner.getIntValue();
    }

    public void setPort(int port) {
        portSpinner.setIntValue(port);
    }

    /**
     * Converts spinner minutes to milliseconds, for example 5 minutes gives 5 * 60000 = 300000.
     */
    public long getTimeout() {
        return timeoutSpinner.getLongValue() * MILLIS_PER_MINUTE;
    }

    /**
     * Null falls back to 10 minutes; other values are divided by 60000 with integer division, so
     * 90000 ms shows as 1 minute.
     */
    public void setTimeout(Long timeout) {
        timeoutSpinner.setLongValue(timeout != null ? (timeout / MILLIS_PER_MINUTE) : 10);
    }

    /**
     * The combo holds ComboBoxItem wrappers, so the mode is taken from the item's value field; an
     * item must be selected.
     */
    public AftpReverseProxyDescriptor.SecurityMode getSecurityMode() {
        return (AftpReverseProxyDescriptor.SecurityMode) ((ComboBoxItem) securityModeCombo.getSelectedItem()).value;
    }

    public void setSecurityMode(AftpReverseProxyDescriptor.SecurityMode mode) {
        securityModeCombo.setSelectedItem(mode);
    }

    /**
     * Replaces every combo entry with one wrapper per mode, labelled from a resource key built
     * from a fixed prefix plus mode.name(). The key controls are then updated for whatever is now
     * selected.
     */
    public void setSecurityModes(AftpReverseProxyDescriptor.SecurityMode... modes) {
        securityModeCombo.removeAllItems();
        for (AftpReverseProxyDescriptor.SecurityMode mode : modes) {
            ComboBoxItem item = new ComboBoxItem(mode, resources.getString(_STR[32] + mode.name()));
            securityModeCombo.addItem(item);
        }
        updateKeyControls();
    }

    public String getKeyPath() {
        return keyFileField.getText();
    }

    public void setKeyPath(String path) {
        keyFileField.setText(path);
    }

    public String getKeyPassword() {
        return new String(keyPasswordField.getPassword());
    }

    public void setKeyPassword(String keyPassword) {
        keyPasswordField.setText(keyPassword);
    }

    public boolean isUsingKeyFile() {
        return keyFileCheckBox.isSelected();
    }

    public void setUsingKeyFile(boolean using) {
        keyFileCheckBox.setSelected(using);
    }

    public String getSecurityKey() {
        return securityKeyField.getText();
    }

    public void setSecurityKey(String securityKey) {
        securityKeyField.setText(securityKey);
    }

    public String getSecurityPassword() {
        return new String(securityPasswordField.getPassword());
    }

    public void setSecurityPassword(String password) {
        securityPasswordField.setText(password);
    }

    /**
     * A checked box yields a new NameDirectory each call; an unchecked box yields the shared
     * NULL_DIRECTORY instance.
     */
    public RemoteDirectory getRemoteDirectory() {
        return remoteDirectoryCheckBox.isSelected() ? new RemoteDirectory.NameDirectory() : RemoteDirectory.NULL_DIRECTORY;
    }

    /**
     * Any value that is not a NameDirectory, null included, unchecks the box.
     */
    public void setRemoteDirectory(RemoteDirectory remoteDirectory) {
        remoteDirectoryCheckBox.setSelected(remoteDirectory instanceof RemoteDirectory.NameDirectory);
    }

    /**
     * Returns null whenever the box is unchecked, even if the field still holds text.
     */
    public String getStartDirectory() {
        return startDirectoryCheckBox.isSelected() ? startDirectoryField.getText() : null;
    }

    /**
     * A null directory clears the field and unchecks the box; any non-null value, even an empty
     * one, checks it.
     */
    public void setStartDirectory(String startDirectory) {
        startDirectoryField.setText(startDirectory);
        startDirectoryCheckBox.setSelected(startDirectory != null);
    }

    /**
     * Null while the box is unchecked; otherwise minutes times 60000, so 10 gives 600000.
     */
    public Long getIdleTimeout() {
        return idleTimeoutCheckBox.isSelected() ? Long.valueOf(idleTimeoutSpinner.getLongValue() * MILLIS_PER_MINUTE) : null;
    }

    /**
     * Null resets the spinner to 10 minutes and unchecks the box, so getIdleTimeout then returns
     * null again.
     */
    public void setIdleTimeout(Long idleTimeout) {
        idleTimeoutSpinner.setLongValue(idleTimeout != null ? (idleTimeout / MILLIS_PER_MINUTE) : 10);
        idleTimeoutCheckBox.setSelected(idleTimeout != null);
    }

    /**
     * Both descriptor methods hand the whole panel to the handler, which reads or writes it
     * through the public accessors.
     */
    public ResourceDescriptor getSelectedDescriptor() {
        return handler.createDescriptor(this);
    }

    public void setDescriptor(ResourceDescriptor descriptor) {
        handler.populate(this, descriptor);
    }

    /**
     * Checks run in a fixed order, host first, and the first empty field stops the rest. On
     * failure a notification shows the exception message, focus moves to the offending component,
     * and false is returned.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(hostField, _STR[33]);
            ComponentVerifier.notEmpty(usernameField, _STR[35]);

            // The key file path is required only while keyFileCheckBox is unchecked.
            if (!keyFileCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(keyFileField, _STR[37]);
            }
            // The start directory text is only required while its checkbox is selected, matching
            // getStartDirectory.
            if (startDirectoryCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(startDirectoryField, _STR[34]);
            }
            return true;
        } catch (VerificationException e) {
            new Notification(context, _STR[36], e.getMessage()).show();
            e.getComponent().requestFocus();
        }
        return false;
    }

    @Override
    public String toString() {
        return _STR[41];
    }

    /**
     * Re-applies the key-control state for the currently selected security mode.
     */
    protected void refresh() {
        updateKeyControls();
    }

    /**
     * KEY_USAGE maps a security mode to whether it uses a key. A mode missing from the map yields
     * null, and the controls keep their current enabled state.
     */
    private void updateKeyControls() {
        Boolean using = AftpReverseProxyDescriptor.KEY_USAGE.get(getSecurityMode());
        if (using == null) {
            return;
        }

        keyUsageLabel.setEnabled(using);
        securityKeyField.setEnabled(using);
        securityKeyBrowseButton.setEnabled(using);

        securityPasswordLabel.setEnabled(using);
        securityPasswordField.setEnabled(using);
    }

    private void updatePasswordControls() {
        keyFileField.setEnabled(keyFileCheckBox.isSelected());
        keyPasswordField.setEnabled(keyFileCheckBox.isSelected());
    }

    /**
     * Mode 1 is JFileChooser.DIRECTORIES_ONLY, so only directories can be chosen.
     */
    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, _STR[31]).toString());
        fileChooser.setFileSelectionMode(1);
        return fileChooser;
    }

    /**
     * Builds the layout first, then sets texts, then applies defaults, and wires the listeners
     * last.
     */
    private void initComponents() {
        buildLayout();
        applyLabels();
        applyDefaults();
        bindListeners();
    }

    /**
     * The idle timeout starts enabled, so a new panel reports a value rather than null until the
     * box is cleared.
     */
    private void applyDefaults() {
        idleTimeoutCheckBox.setSelected(true);
    }

    /**
     * The scrolling main form and the button row are placed in the BorderLayout by resource-string
     * position constraints.
     */
    private void buildLayout() {
        setLayout(new BorderLayout());
        add(buildMainPanel(), _STR[19]);
        add(buildButtonPanel(), _STR[18]);
        setBorder(UITools.createRecommendedBorder());
    }

    private void applyLabels() {
        hostLabel.setText(resources.getString(_STR[5]));
        usernameLabel.setText(resources.getString(_STR[11]));
        portLabel.setText(resources.getString(_STR[4]));
        securityModeLabel.setText(resources.getString(_STR[0]));
        timeoutLabel.setText(resources.getString(_STR[17]));
        directoryLabel.setText(resources.getString(_STR[2]));
        keyFileLabel.setText(resources.getString(_STR[1]));
        keyPasswordLabel.setText(resources.getString(_STR[9]));
        keyFileCheckBox.setText(resources.getString(_STR[6]));
        remoteDirectoryCheckBox.setText(resources.getString(_STR[7]));
        keyUsageLabel.setText(resources.getString(_STR[16]));
        securityKeyBrowseButton.setText(resources.getString(_STR[12]));
        securityPasswordLabel.setText(resources.getString(_STR[15]));
        startDirectoryCheckBox.setText(resources.getString(_STR[3]));
        idleTimeoutCheckBox.setText(resources.getString(_STR[8]));
        idleTimeoutLabel.setText(resources.getString(_STR[10]));
        startDirectoryBrowseButton.setText(resources.getString(_STR[14]));
        startDirectoryBrowseButton.setMnemonic(resources.getChar(_STR[13]));
    }

    /**
     * Key-file fields are handled by a DisablingController and the start-directory fields by an
     * EnablingController. The combo, the two buttons and the clipboard menus get their listeners
     * here, and the clipboard binding covers all seven text and password fields.
     */
    private void bindListeners() {
        new DisablingController(keyFileCheckBox, new JComponent[]{keyFileLabel, keyFileField, keyPasswordLabel, keyPasswordField});

        new EnablingController(startDirectoryCheckBox, new JComponent[]{startDirectoryField, startDirectoryButton});

        securityModeCombo.addItemListener(new RefreshItemListener(this));

        securityKeyBrowseButton.addActionListener(new BrowseActionListener(this));

        startDirectoryBrowseButton.addActionListener(new NotifyActionListener(this));

        Registry.getClipboardMenuController().bind(hostField);
        Registry.getClipboardMenuController().bind(usernameField);
        Registry.getClipboardMenuController().bind(keyFileField);
        Registry.getClipboardMenuController().bind(securityKeyField);
        Registry.getClipboardMenuController().bind(startDirectoryField);
        Registry.getClipboardMenuController().bind(securityPasswordField);
        Registry.getClipboardMenuController().bind(keyPasswordField);
    }

    /**
     * Opens a file selection dialog with no parent component; the chosen file is passed to a
     * SecurityKeySelectionListener bound to this panel.
     */
    final void browse() {
        new FileSelectionDialog(null).show(new SecurityKeySelectionListener(this));
    }

    /**
     * Hands the current panel to the handler for submission.
     */
    protected void notifyListener() {
        handler.submit(this);
    }

    /**
     * MigLayout fills cells in the order components are added, so each label is added right before
     * its field and reordering these calls moves rows. The timeout spinner shares one cell with
     * directoryLabel, and the idle spinner shares one with its label. The form is wrapped in a
     * JScrollPane so it stays reachable when the panel is small.
     */
    private JComponent buildMainPanel() {
        JPanel panel = new JPanel(new MigLayout("", _STR[26], _STR[28]));
        panel.add(hostLabel);
        panel.add(hostField, _STR[30]);
        panel.add(usernameLabel);
        panel.add(usernameField, _STR[30]);
        panel.add(portLabel);
        panel.add(portSpinner, _STR[27]);
        panel.add(timeoutLabel);
        panel.add(UITools.createPanel(new JComponent[]{timeoutSpinner, directoryLabel}), _STR[25]);
        panel.add(securityModeLabel);
        panel.add(securityModeCombo, _STR[27]);
        panel.add(keyFileLabel);
        panel.add(keyFileField, _STR[30]);
        panel.add(keyPasswordLabel);
        panel.add(keyPasswordField, _STR[30]);
        panel.add(keyUsageLabel);
        panel.add(securityKeyField, _STR[24]);
        panel.add(securityKeyBrowseButton, _STR[25]);
        panel.add(securityPasswordLabel);
        panel.add(securityPasswordField, _STR[30]);
        panel.add(keyFileCheckBox, _STR[23]);
        panel.add(remoteDirectoryCheckBox, _STR[23]);
        panel.add(startDirectoryCheckBox);
        panel.add(startDirectoryField, _STR[29]);
        panel.add(startDirectoryButton, _STR[25]);
        panel.add(idleTimeoutCheckBox);
        panel.add(UITools.createPanel(new JComponent[]{idleTimeoutSpinner, idleTimeoutLabel}), _STR[25]);
        return new JScrollPane(panel);
    }

    /**
     * The 12-pixel top border sets the button row apart from the form above.
     */
    private JPanel buildButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(_STR[40], _STR[39], ""));
        panel.add(startDirectoryBrowseButton, _STR[38]);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    // XORs each character with the rotating key to restore an encoded string constant.
    private static String decodeString(char[] encoded) {
        // The key index wraps with index % _DECODE_KEYS.length, so the five key characters are
        // applied in turn along the array.
        for (int index = 0, length = encoded.length; index < length; ++index) {
            encoded[index] = (char) (encoded[index] ^ _DECODE_KEYS[(index % _DECODE_KEYS.length)]);
        }
        // Interning returns the pooled instance, so equal constants share one String object.
        return new String(encoded).intern();
    }

    /**
     * Only a one-character value has its first character combined with the first key here; longer
     * values are returned unchanged.
     */
    private static char[] toXorChars(String value) {
        char[] result = value.toCharArray();
        if (result.length < 2)
            result[0] = (char) (result[0] ^ _DECODE_KEYS[0]);
        return result;
    }

    /**
     * Must stay declared above _STR, because static initializers run in textual order and
     * decodeString reads this array while _STR is being built.
     */
    private static final char _DECODE_KEYS[] = {'+', '\007', 'l', '!', '+'};
    /**
     * Built once at class initialization and indexed throughout the panel as resource keys, layout
     * constraints, validation messages and the toString text.
     */
    private static final String[] _STR = {
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))
    };
}
