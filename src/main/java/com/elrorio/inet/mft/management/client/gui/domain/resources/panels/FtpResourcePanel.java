/*
 * Builds a Swing form for editing one FTP resource descriptor: name, host, port, connection type,
 * credentials, key file, timeout, log directory, time-to-live and a test-connection button. The
 * constructor creates the components and then calls initComponents, which lays them out, sets
 * their texts, syncs the key-file controls and binds the controllers and listeners. setDescriptor
 * copies a descriptor into the widgets, and getSelectedDescriptor builds a new descriptor from
 * them; isCorrect checks the required fields. Timeout and time-to-live are shown in minutes but
 * carried in milliseconds, converted with MILLIS_PER_MINUTE in both directions.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import com.elrorio.inet.mft.FileKeyProvider;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.RemoteDirectory;
import com.elrorio.inet.mft.management.client.gui.common.BrowseFileAction;
import com.elrorio.inet.mft.management.client.gui.domain.resources.ResourceDescriptorPanel;
import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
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

final class FtpResourcePanel extends ContextPanel implements ResourceDescriptorPanel {

    /**
     * Text table read by index all through the panel: resource keys for labels, verifier and
     * notification messages, MigLayout and BorderLayout constraints, and the toString result. Each
     * entry is built once at class initialisation by toKeyChars followed by decode, so reordering
     * entries changes every index-based use below.
     */
    private static final String[] encodedStrings = {decode(toKeyChars("")),
            decode(toKeyChars("")),
            decode(toKeyChars("")),
            decode(toKeyChars("")),
            decode(toKeyChars("")),
            decode(toKeyChars("")),
            decode(toKeyChars("")),
            decode(toKeyChars("")),
            decode(toKeyChars("")),
            decode(toKeyChars("")),
            decode(toKeyChars("")),
            decode(toKeyChars("")),
            decode(toKeyChars("")),
            decode(toKeyChars("")),
            decode(toKeyChars("")),
            decode(toKeyChars("")),
            decode(toKeyChars("")),
            decode(toKeyChars("")),
            decode(toKeyChars("")),
            decode(toKeyChars("")),
            decode(toKeyChars("")),
            decode(toKeyChars("")),
            decode(toKeyChars("")), decode(toKeyChars("")),
            decode(toKeyChars("")), decode(toKeyChars("")),
            decode(toKeyChars("")), decode(toKeyChars("")),
            decode(toKeyChars("")), decode(toKeyChars("")),
            decode(toKeyChars("")), decode(toKeyChars("")),
            decode(toKeyChars("")),
            decode(toKeyChars("")),
            decode(toKeyChars("")), decode(toKeyChars("")),
            decode(toKeyChars("")), decode(toKeyChars("")),
            decode(toKeyChars(""))};

    /**
     * Initial port spinner value; 21 is the standard FTP control port.
     */
    private static final int DEFAULT_PORT = 21;

    /**
     * Converts between minute spinners and millisecond descriptor fields, e.g. a timeout spinner
     * value of 5 becomes 5 * 60000 = 300000 ms.
     */
    private static final long MILLIS_PER_MINUTE = 60000;

    private final JLabel nameLabel = new MarkedLabel();

    private final JTextField nameField = new JTextField(20);

    private final JLabel hostLabel = new MarkedLabel();

    private final JTextField hostField = new JTextField(20);

    private final JLabel portLabel = new JLabel();

    private final PortSpinner portSpinner = new PortSpinner(1, 65535, DEFAULT_PORT);

    private final JLabel connectionTypeLabel = new JLabel();

    private final JComboBox connectionTypeBox = new JComboBox(FtpResourceDescriptor.ALL_TYPES);

    private final JLabel keyFileLabel = new JLabel();

    /**
     * Package-private, unlike the other widgets, so classes in this package can read or write the
     * key file path directly.
     */
    final JTextField keyFileField = new JTextField();

    private final JButton keyFileBrowseButton = new JButton();

    private final JLabel keyFilePasswordLabel = new JLabel();

    private final JPasswordField keyFilePasswordField = new JPasswordField();

    private final JLabel usernameLabel = new MarkedLabel();

    private final JTextField usernameField = new JTextField(20);

    private final JLabel passwordLabel = new JLabel();

    private final JPasswordField passwordField = new JPasswordField(20);

    private final JCheckBox anonymousCheckBox;

    private final JCheckBox nameDirectoryCheckBox;

    private final JCheckBox passiveCheckBox;

    private final JLabel timeoutLabel;

    private final IntegerSpinner timeoutSpinner;

    private final JLabel timeoutUnitLabel;

    private final JButton testConnectionButton;

    private final JCheckBox logDirectoryCheckBox;

    private final JTextField logDirectoryField = new JTextField(10);

    private final JButton logDirectoryBrowseButton;

    private final JCheckBox timeToLiveCheckBox;

    private final IntegerSpinner timeToLiveSpinner;

    private final JLabel timeToLiveUnitLabel;

    /**
     * panelEditable only decides whether the name field can be edited; every other field stays
     * editable either way.
     */
    public FtpResourcePanel(EventContext context, String[] pathFilters, boolean panelEditable) {
        super(context);

        nameField.setEditable(panelEditable);
        // Selecting the first type guarantees getSelectedItem is non-null before
        // updateKeyFileFields and getSelectedDescriptor call toString on it.
        connectionTypeBox.setSelectedIndex(0);
        anonymousCheckBox = new JCheckBox();
        anonymousCheckBox.setSelected(false);
        nameDirectoryCheckBox = new JCheckBox();

        timeoutLabel = new JLabel();
        timeoutSpinner = new IntegerSpinner(0, 60, 1, 1);
        timeoutUnitLabel = new JLabel();
        passiveCheckBox = new JCheckBox();
        // New panels default to passive mode.
        passiveCheckBox.setSelected(true);

        // The test action receives the shared context and this panel itself.
        testConnectionButton = new JButton(new FtpConnectAction(this.context, this));

        logDirectoryCheckBox = new JCheckBox();
        // The browse action gets a title, a single character taken from the first position of a
        // second resource string, a directories-only chooser, and the log directory field it
        // fills.
        logDirectoryBrowseButton = new JButton(
                new BrowseFileAction(
                        new StringResource(this.context, encodedStrings[38]).toString(),
                        new StringResource(this.context, encodedStrings[37]).toString().charAt(0),
                        createDirectoryChooser(),
                        logDirectoryField)
        );
        timeToLiveCheckBox = new JCheckBox();
        timeToLiveSpinner = new IntegerSpinner(1, 120, 1, 10);
        timeToLiveUnitLabel = new JLabel();

        // Ties the time-to-live spinner to its checkbox; createConnectionPanel later ticks that
        // checkbox, so a fresh panel starts with time-to-live on.
        new EnablingController(timeToLiveCheckBox, new JComponent[]{timeToLiveSpinner});

        initComponents();
    }

    /**
     * Editing an existing resource: the name is locked (panelEditable false) and all fields are
     * filled from the descriptor.
     */
    public FtpResourcePanel(EventContext context, String[] pathFilters, FtpResourceDescriptor ftpDescriptor) {
        this(context, pathFilters, false);

        setDescriptor(ftpDescriptor);
    }

    public boolean supports(ResourceDescriptor d) {
        return d instanceof FtpResourceDescriptor;
    }

    /**
     * Reads every widget into a new descriptor. Anonymous mode sends null username and password;
     * the timeout becomes minutes * 60000; a key provider is created only when the trimmed key
     * path is non-empty, so "  " gives null; the log directory and time-to-live are null when
     * their checkbox is off; the name-directory checkbox picks NameDirectory or NULL_DIRECTORY.
     */
    public ResourceDescriptor getSelectedDescriptor() {
        return new FtpResourceDescriptor(
                nameField.getText(),
                hostField.getText(),
                portSpinner.getIntValue(),
                connectionTypeBox.getSelectedItem().toString(),
                anonymousCheckBox.isSelected() ? null : usernameField.getText(),
                anonymousCheckBox.isSelected() ? null : new String(passwordField.getPassword()),
                passiveCheckBox.isSelected(),
                anonymousCheckBox.isSelected(),
                timeoutSpinner.getLongValue() * MILLIS_PER_MINUTE,
                (keyFileField.getText().trim().length() > 0) ?
                        new FileKeyProvider(keyFileField.getText().trim(), new String(keyFilePasswordField.getPassword()))
                        : null,
                logDirectoryCheckBox.isSelected() ? logDirectoryField.getText() : null,
                timeToLiveCheckBox.isSelected() ? timeToLiveSpinner.getLongValue() * MILLIS_PER_MINUTE : null,
                nameDirectoryCheckBox.isSelected() ? new RemoteDirectory.NameDirectory() : RemoteDirectory.NULL_DIRECTORY
        );
    }

    /**
     * Casts without checking, so callers should ask supports first; any other descriptor type
     * throws ClassCastException.
     */
    public void setDescriptor(ResourceDescriptor d) {
        FtpResourceDescriptor ftpDescriptor = (FtpResourceDescriptor) d;

        nameField.setText(ftpDescriptor.getName());
        hostField.setText(ftpDescriptor.getHost());
        portSpinner.setIntValue(ftpDescriptor.getPort());
        connectionTypeBox.setSelectedItem(ftpDescriptor.getConnectionType());
        passiveCheckBox.setSelected(ftpDescriptor.getPassive());
        // A descriptor whose getUsingCredentials is true only ticks the anonymous box and leaves
        // the username and password fields as they were; otherwise both fields are filled and
        // re-enabled.
        if (!ftpDescriptor.getUsingCredentials()) {
            usernameField.setText(ftpDescriptor.getUsername());
            passwordField.setText(ftpDescriptor.getPassword());
            anonymousCheckBox.setSelected(false);
            usernameField.setEnabled(true);
            passwordField.setEnabled(true);
        } else {
            anonymousCheckBox.setSelected(true);
        }
        // Ticked whenever the remote directory differs from NULL_DIRECTORY.
        nameDirectoryCheckBox.setSelected(!RemoteDirectory.NULL_DIRECTORY.equals(ftpDescriptor.getRemoteDirectory()));
        // Integer division truncates: a 90000 ms timeout shows as 1 minute.
        timeoutSpinner.setLongValue(ftpDescriptor.getTimeout() / MILLIS_PER_MINUTE);
        if (ftpDescriptor.getKeyProvider() instanceof FileKeyProvider) {
            FileKeyProvider keyProvider = (FileKeyProvider) ftpDescriptor.getKeyProvider();
            keyFileField.setText(keyProvider.getFile());
            keyFilePasswordField.setText(keyProvider.getFilePassword());
        } else {
            keyFileField.setText("");
            keyFilePasswordField.setText("");
        }
        String logDirectory = ftpDescriptor.getLogDirectory();
        // The checkbox follows StringTools.isValidString, but the field text is set in both cases.
        logDirectoryCheckBox.setSelected(StringTools.isValidString(logDirectory));
        logDirectoryField.setText(logDirectory);

        timeToLiveCheckBox.setSelected(ftpDescriptor.getTimeToLive() != null);
        // A null time-to-live turns the checkbox off and resets the spinner to 1; 600000 ms shows
        // as 10.
        timeToLiveSpinner.setLongValue(
                ftpDescriptor.getTimeToLive() != null ? ftpDescriptor.getTimeToLive() / MILLIS_PER_MINUTE : 1
        );

        // Re-applies key-file enablement for the connection type just selected.
        updateKeyFileFields();

        revalidate();
    }

    /**
     * Checks name, host, username unless anonymous, and log directory when its box is ticked,
     * stopping at the first empty field; that failure shows a notification with the verifier
     * message, focuses the offending component and returns false.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(nameField, encodedStrings[18]);
            ComponentVerifier.notEmpty(hostField, encodedStrings[17]);
            if (!anonymousCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(usernameField, encodedStrings[21]);
            }
            if (logDirectoryCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(logDirectoryField, encodedStrings[20]);
            }
            return true;
        } catch (VerificationException e) {
            new Notification(context, encodedStrings[19], e.getMessage()).show();
            e.getComponent().requestFocus();
        }
        return false;
    }

    @Override
    public String toString() {
        // Returns a fixed table entry, independent of the form's contents.
        return encodedStrings[25];
    }

    /**
     * Re-syncs the key-file controls; same work as the private refresh used during initialisation.
     */
    protected void refreshState() {
        updateKeyFileFields();
    }

    private void updateKeyFileFields() {
        // Looks the selected connection type up in KEY_USAGE; a type missing from that map returns
        // early and leaves the five key-file controls in their current state.
        Boolean keyRequired = FtpResourceDescriptor.KEY_USAGE.get(connectionTypeBox.getSelectedItem().toString());
        if (keyRequired == null) {
            return;
        }
        // The same flag enables or disables the label, path, browse button, password label and
        // password field together.
        keyFileLabel.setEnabled(keyRequired);
        keyFileField.setEnabled(keyRequired);
        keyFileBrowseButton.setEnabled(keyRequired);
        keyFilePasswordLabel.setEnabled(keyRequired);
        keyFilePasswordField.setEnabled(keyRequired);
    }

    /**
     * Directories-only chooser used by the log directory browse action; its title comes from the
     * resource table.
     */
    private JFileChooser createDirectoryChooser() {
        JFileChooser dc = new JFileChooser();
        dc.setDialogTitle(new StringResource(context, encodedStrings[34]).toString());
        dc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return dc;
    }

    /**
     * Listeners are bound last, after the layout, texts and initial key-file state are in place.
     */
    private void initComponents() {
        layoutPanels();
        setLabels();
        refresh();
        bindListeners();
    }

    private void refresh() {
        updateKeyFileFields();
    }

    private void layoutPanels() {
        setLayout(new BorderLayout());
        // Both panels are placed with BorderLayout constraint strings taken from the table.
        add(createConnectionPanel(), encodedStrings[36]);
        add(createButtonPanel(), encodedStrings[35]);
        setBorder(UITools.createRecommendedBorder());
    }

    private void setLabels() {
        nameLabel.setText(new StringResource(context, encodedStrings[14]).toString());
        hostLabel.setText(new StringResource(context, encodedStrings[2]).toString());
        portLabel.setText(new StringResource(context, encodedStrings[3]).toString());
        connectionTypeLabel.setText(new StringResource(context, encodedStrings[12]).toString());
        usernameLabel.setText(new StringResource(context, encodedStrings[6]).toString());
        passwordLabel.setText(new StringResource(context, encodedStrings[9]).toString());
        timeoutLabel.setText(new StringResource(context, encodedStrings[5]).toString());
        timeoutUnitLabel.setText(new StringResource(context, encodedStrings[8]).toString());
        anonymousCheckBox.setText(new StringResource(context, encodedStrings[16]).toString());
        nameDirectoryCheckBox.setText(new StringResource(context, encodedStrings[11]).toString());
        keyFileLabel.setText(new StringResource(context, encodedStrings[1]).toString());
        keyFileBrowseButton.setText(new StringResource(context, encodedStrings[13]).toString());
        keyFilePasswordLabel.setText(new StringResource(context, encodedStrings[7]).toString());
        passiveCheckBox.setText(new StringResource(context, encodedStrings[4]).toString());
        logDirectoryCheckBox.setText(new StringResource(context, encodedStrings[0]).toString());
        timeToLiveCheckBox.setText(new StringResource(context, encodedStrings[10]).toString());
        timeToLiveUnitLabel.setText(new StringResource(context, encodedStrings[15]).toString());
    }

    private void bindListeners() {
        // Anonymous mode disables the username and password fields, and the log directory checkbox
        // enables its field and browse button.
        new DisablingController(anonymousCheckBox, new JComponent[]{usernameField, passwordField});
        new EnablingController(logDirectoryCheckBox, new JComponent[]{logDirectoryField, logDirectoryBrowseButton});

        // Changing the connection type goes through ConnectionTypeListener, which receives this
        // panel.
        connectionTypeBox.addItemListener(new ConnectionTypeListener(this));

        keyFileBrowseButton.addActionListener(new KeyFileBrowseListener(this));

        // Attaches the clipboard menu to each text entry field, including both password fields.
        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(hostField);
        Registry.getClipboardMenuController().bind(usernameField);
        Registry.getClipboardMenuController().bind(keyFileField);
        Registry.getClipboardMenuController().bind(logDirectoryField);
        Registry.getClipboardMenuController().bind(keyFilePasswordField);
        Registry.getClipboardMenuController().bind(passwordField);
    }

    /**
     * Opens a file selection dialog with no owner; the chosen file is reported to a
     * KeyFileSelectionListener that holds this panel.
     */
    final void showKeyFileDialog() {
        new FileSelectionDialog(null).show(new KeyFileSelectionListener(this));
    }

    private JComponent createConnectionPanel() {
        // Lays out label and component pairs in a MigLayout grid whose constraints come from the
        // table, then wraps the grid in a scroll pane.
        JPanel panel = new JPanel(new MigLayout("", encodedStrings[29], encodedStrings[28]));

        panel.add(nameLabel);
        panel.add(nameField, encodedStrings[32]);
        panel.add(hostLabel);
        panel.add(hostField, encodedStrings[32]);
        panel.add(portLabel);
        panel.add(portSpinner, encodedStrings[31]);
        panel.add(connectionTypeLabel);
        panel.add(connectionTypeBox, encodedStrings[31]);
        panel.add(timeoutLabel);
        panel.add(UITools.createPanel(new JComponent[]{timeoutSpinner, timeoutUnitLabel}), encodedStrings[30]);
        panel.add(usernameLabel);
        panel.add(usernameField, encodedStrings[32]);
        panel.add(passwordLabel);
        panel.add(passwordField, encodedStrings[32]);

        panel.add(keyFileLabel);
        panel.add(keyFileField, encodedStrings[33]);
        panel.add(keyFileBrowseButton, encodedStrings[30]);
        panel.add(keyFilePasswordLabel);
        panel.add(keyFilePasswordField, encodedStrings[32]);

        panel.add(anonymousCheckBox, encodedStrings[27]);
        panel.add(nameDirectoryCheckBox, encodedStrings[27]);
        panel.add(passiveCheckBox, encodedStrings[27]);

        panel.add(logDirectoryCheckBox);
        panel.add(logDirectoryField, encodedStrings[26]);
        panel.add(logDirectoryBrowseButton, encodedStrings[30]);
        // Ticked at build time, so a new resource starts with time-to-live enabled; setDescriptor
        // overrides this for existing ones.
        timeToLiveCheckBox.setSelected(true);
        panel.add(timeToLiveCheckBox);
        panel.add(
                UITools.createPanel(new JComponent[]{timeToLiveSpinner, timeToLiveUnitLabel}),
                encodedStrings[30]
        );

        return new JScrollPane(panel);
    }

    private JPanel createButtonPanel() {
        // Holds only the test button; the 12-pixel top border separates it from the connection
        // grid above.
        JPanel p = new JPanel(new MigLayout(encodedStrings[22], encodedStrings[24], ""));
        p.add(testConnectionButton, encodedStrings[23]);
        p.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return p;
    }

    // String decryption code start

    private static char[] toKeyChars(final String encryptedString) {
        // Copies the input into a fresh array that decode then overwrites in place; inputs shorter
        // than two characters get their first character XORed with 117 beforehand.
        final char[] buf = encryptedString.toCharArray();
        if (buf.length < 2) {
            buf[0] ^= 117;
        }
        return buf;
    }

    private static String decode(final char[] buf) {
        // XORs each character in place with a key that cycles every five positions, so position 7
        // uses 7 % 5 = 2, key 84, the same key as position 2.
        int idx = 0, len = buf.length;
        while (idx < len) {
            final int key;
            switch (idx % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 117;
                    break;
            }
            buf[idx] ^= key;
            ++idx;
        }
        // Interning makes equal results share one String instance.
        return new String(buf).intern();
    }

    // String decryption code end

}
