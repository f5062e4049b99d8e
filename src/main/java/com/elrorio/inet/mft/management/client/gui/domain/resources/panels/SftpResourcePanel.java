/*
 * Swing form that edits the settings of an SFTP resource descriptor, covering host, port, login,
 * key file, timeouts, logging and connection options, and converts between those settings and an
 * SftpResourceDescriptor. A new panel is built by the editable constructor, which creates the
 * widgets and then runs buildUi to lay them out, set their texts and attach listeners.
 * setDescriptor copies a descriptor into the widgets, and getSelectedDescriptor reads them back
 * into a new descriptor. Time values are shown in minutes and stored in milliseconds. Label texts,
 * layout constraints and messages all come by index from the static encodedStrings table, which is
 * filled when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import com.elrorio.inet.mft.FileKeyProvider;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.RemoteDirectory;
import com.elrorio.inet.mft.management.client.gui.common.BrowseFileAction;
import com.elrorio.inet.mft.management.client.gui.domain.resources.ResourceDescriptorPanel;
import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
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
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class SftpResourcePanel extends ContextPanel implements ResourceDescriptorPanel {

    /**
     * Starting value of the port spinner; the spinner itself accepts 1 to 65535.
     */
    private static final int DEFAULT_PORT = 22;
    /**
     * Converts between the minutes shown in the spinners and the milliseconds held by the
     * descriptor, for example 5 minutes × 60000 = 300000 ms.
     */
    private static final long MILLIS_PER_MINUTE = 60000;

    /**
     * Name, host and username use MarkedLabel, and isCorrect requires exactly these three fields
     * (the username only when anonymous is off).
     */
    private final JLabel nameLabel = new MarkedLabel();
    private final JTextField nameField = new JTextField();

    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;

    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;

    /**
     * The key file is optional: a blank path yields no key provider in getSelectedDescriptor.
     */
    private final JLabel keyFileLabel;
    /**
     * Unlike the other fields this one is not private, so other classes of this package can reach
     * it.
     */
    final JTextField keyFileField;
    private final JButton keyFileBrowseButton;
    private final JLabel keyPassphraseLabel;
    private final JPasswordField keyPassphraseField;

    /**
     * Anonymous suppresses the username and password in the produced descriptor and skips the
     * username check.
     */
    private final JCheckBox anonymousCheckBox;
    private final JCheckBox remoteDirectoryCheckBox;
    private final JCheckBox adaptiveConnectionCheckBox;
    private final JCheckBox subsystemReplyCheckBox;

    /**
     * Timeout spinner runs from 0 to 60 minutes.
     */
    private final JLabel timeoutLabel;
    private final IntegerSpinner timeoutSpinner;
    private final JLabel timeoutUnitsLabel;
    private final JButton helpButton;

    /**
     * The log directory is only used while its check box is selected; otherwise the descriptor
     * gets null.
     */
    private final JCheckBox logDirectoryCheckBox;
    private final JTextField logDirectoryField;
    private final JButton logDirectoryBrowseButton;

    /**
     * Time-to-live runs from 1 to 120 minutes, starts at 10, and becomes null in the descriptor
     * when unchecked.
     */
    private final JCheckBox timeToLiveCheckBox;
    private final IntegerSpinner timeToLiveSpinner;
    private final JLabel timeToLiveUnitsLabel;

    /**
     * The editable flag affects only the name field; every other widget stays editable either way.
     */
    public SftpResourcePanel(EventContext context, String[] strings, boolean editable) {
        super(context);
        nameField.setEditable(editable);
        hostLabel = new MarkedLabel();
        hostField = new JTextField(20);

        portLabel = new JLabel();
        // Port spinner bounded to 1..65535 and starting at DEFAULT_PORT.
        portSpinner = new PortSpinner(1L, 65535L, DEFAULT_PORT);

        keyFileLabel = new JLabel();
        keyFileField = new JTextField();
        keyFileBrowseButton = new JButton();

        keyPassphraseLabel = new JLabel();
        keyPassphraseField = new JPasswordField();

        usernameLabel = new MarkedLabel();
        usernameField = new JTextField(20);
        passwordLabel = new JLabel();
        passwordField = new JPasswordField(20);

        anonymousCheckBox = new JCheckBox();
        anonymousCheckBox.setSelected(false);

        remoteDirectoryCheckBox = new JCheckBox();
        adaptiveConnectionCheckBox = new JCheckBox();
        subsystemReplyCheckBox = new JCheckBox();

        timeoutLabel = new JLabel();
        timeoutSpinner = new IntegerSpinner(0L, 60L, 1L, 1L);
        timeoutUnitsLabel = new JLabel();
        // The help button's action receives this panel along with the context inherited from
        // ContextPanel.
        helpButton = new JButton(new SftpResourceAction(this.context, this));

        logDirectoryCheckBox = new JCheckBox();
        logDirectoryField = new JTextField(10);
        // The log directory browse button fills logDirectoryField through a directory-only
        // chooser; its label and mnemonic (the first character of a resource string) come from
        // table entries 37 and 38.
        logDirectoryBrowseButton = new JButton(new BrowseFileAction(new StringResource(this.context, encodedStrings[37]).toString(),
                new StringResource(this.context, encodedStrings[38]).toString().charAt(0), createFileChooser(), logDirectoryField));

        timeToLiveCheckBox = new JCheckBox();
        timeToLiveSpinner = new IntegerSpinner(1L, 120L, 1L, 10L);
        timeToLiveUnitsLabel = new JLabel();

        // Ties the time-to-live check box to its spinner; this controller is created here, while
        // the anonymous and log directory controllers are created in bindListeners.
        new EnablingController(timeToLiveCheckBox, new JComponent[] {timeToLiveSpinner});

        // Must run last, after every final widget field has been assigned.
        buildUi();
    }

    /**
     * Builds a panel with a read-only name field and fills it from the given descriptor. Because
     * setDescriptor runs after buildUi, the descriptor's values replace defaults set during
     * layout, such as the pre-selected time-to-live box.
     */
    public SftpResourcePanel(final EventContext context, String[] strings, final SftpResourceDescriptor descriptor) {
        this(context, strings, false);
        setDescriptor(descriptor);
    }

    public boolean supports(final ResourceDescriptor descriptor) {
        return (descriptor instanceof SftpResourceDescriptor);
    }

    /**
     * Each call creates a new descriptor. Minutes are multiplied back to milliseconds, so a
     * timeout of 2 becomes 120000. The key file path is trimmed and a FileKeyProvider is created
     * only if something remains. The remote directory box chooses between a new NameDirectory and
     * NULL_DIRECTORY, which matches the test in setDescriptor.
     */
    public ResourceDescriptor getSelectedDescriptor() {
        return new SftpResourceDescriptor(nameField.getText(), hostField.getText(), portSpinner.getIntValue(),
                anonymousCheckBox.isSelected() ? null : usernameField.getText(),
                anonymousCheckBox.isSelected() ? null : new String(passwordField.getPassword()),
                anonymousCheckBox.isSelected(), timeoutSpinner.getLongValue() * MILLIS_PER_MINUTE,
                keyFileField.getText().trim().length() > 0 ? new FileKeyProvider(keyFileField.getText().trim(), new String(keyPassphraseField.getPassword())) : null,
                logDirectoryCheckBox.isSelected() ? logDirectoryField.getText() : null,
                timeToLiveCheckBox.isSelected() ? timeToLiveSpinner.getLongValue() * MILLIS_PER_MINUTE : null,
                remoteDirectoryCheckBox.isSelected() ? new RemoteDirectory.NameDirectory() : RemoteDirectory.NULL_DIRECTORY,
                adaptiveConnectionCheckBox.isSelected(), subsystemReplyCheckBox.isSelected());
    }

    /**
     * Casts without checking, so callers should first confirm the type with supports.
     */
    public void setDescriptor(final ResourceDescriptor descriptor) {
        // Reads the static ResourcePanelBase.flag once. When it is non-zero, the anonymous box
        // ends up selected and any loaded key file and passphrase are replaced.
        int flag = ResourcePanelBase.flag;
        SftpResourceDescriptor descriptor1 = (SftpResourceDescriptor) descriptor;
        nameField.setText(descriptor1.getName());
        hostField.setText(descriptor1.getHost());
        portSpinner.setIntValue(descriptor1.getPort());
        // When getUsingCredentials is false, the stored username and password are loaded and both
        // fields are enabled explicitly. When it is true, only the anonymous box is selected and
        // the fields keep their previous text.
        if (!descriptor1.getUsingCredentials()) {
            usernameField.setText(descriptor1.getUsername());
            passwordField.setText(descriptor1.getPassword());
            anonymousCheckBox.setSelected(false);
            usernameField.setEnabled(true);
            passwordField.setEnabled(true);
            if (flag != 0) anonymousCheckBox.setSelected(true);
        } else {
            anonymousCheckBox.setSelected(true);
        }

        remoteDirectoryCheckBox.setSelected(!RemoteDirectory.NULL_DIRECTORY.equals(descriptor1.getRemoteDirectory()));
        adaptiveConnectionCheckBox.setSelected(descriptor1.isUseAdaptiveConnection());
        subsystemReplyCheckBox.setSelected(descriptor1.isStartSubsystemReplyRequired());
        // Integer division drops partial minutes: 90000 ms is shown as 1 minute and becomes 60000
        // ms when read back.
        timeoutSpinner.setLongValue(descriptor1.getTimeout() / MILLIS_PER_MINUTE);

        // Only a FileKeyProvider can be shown. Any other provider, or none, clears both key fields
        // just as the else branch does.
        if (descriptor1.getKeyProvider() instanceof FileKeyProvider) {
            FileKeyProvider keyProvider = (FileKeyProvider) descriptor1.getKeyProvider();
            keyFileField.setText(keyProvider.getFile());
            keyPassphraseField.setText(keyProvider.getFilePassword());
            if (flag != 0) {
                keyFileField.setText(decodeString(new char[]{}));
                keyPassphraseField.setText(decodeString(new char[]{}));
            }
        } else {
            // Both key fields are replaced with the decoded value of an empty array.
            keyFileField.setText(decodeString(new char[]{}));
            keyPassphraseField.setText(decodeString(new char[]{}));
        }

        String logDirectory = descriptor1.getLogDirectory();
        // The log directory box follows StringTools.isValidString, while the field always receives
        // the stored value, even when the box ends up unselected.
        logDirectoryCheckBox.setSelected(StringTools.isValidString(logDirectory));
        logDirectoryField.setText(logDirectory);

        timeToLiveCheckBox.setSelected(descriptor1.getTimeToLive() != null);
        // With no time-to-live, the spinner is reset to 1 minute while the box is cleared.
        timeToLiveSpinner.setLongValue(descriptor1.getTimeToLive() != null ? descriptor1.getTimeToLive() / MILLIS_PER_MINUTE : 1);

        revalidate();
    }

    /**
     * Checks run in a fixed order: name, host, then username (unless anonymous), then log
     * directory (if enabled). Only the first failure is reported, through a Notification, and
     * focus moves to the failing component. The method returns false after a failure and true when
     * every check passes.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(nameField, encodedStrings[4]);
            ComponentVerifier.notEmpty(hostField, encodedStrings[0]);
            if (!anonymousCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(usernameField, encodedStrings[1]);
            }
            if (logDirectoryCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(logDirectoryField, encodedStrings[2]);
            }
            return true;
        } catch (VerificationException e) {
            new Notification(context, encodedStrings[3], e.getMessage()).show();
            e.getComponent().requestFocus();
        }
        return false;
    }

    @Override
    public String toString() {
        // Returns a fixed entry from the string table, not a description of the current field
        // values.
        return encodedStrings[33];
    }

    /**
     * The chooser limits selection to directories and is used only by the log directory browse
     * button.
     */
    private JFileChooser createFileChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(
                new StringResource(context, encodedStrings[7]).toString()
        );
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return chooser;
    }

    /**
     * Runs the layout, then fills the label texts, then binds the listeners.
     */
    private void buildUi() {
        layoutComponents();
        setLabelTexts();
        bindListeners();
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        // The main form sits in a scroll pane and the button panel beside it, with both
        // BorderLayout positions taken from the string table.
        add(createMainPanel(), encodedStrings[5]);
        add(createButtonPanel(), encodedStrings[6]);
        setBorder(UITools.createRecommendedBorder());
    }

    private void setLabelTexts() {
        nameLabel.setText(new StringResource(context, encodedStrings[20]).toString());
        hostLabel.setText(new StringResource(context, encodedStrings[21]).toString());
        portLabel.setText(new StringResource(context, encodedStrings[13]).toString());
        usernameLabel.setText(new StringResource(context, encodedStrings[12]).toString());
        passwordLabel.setText(new StringResource(context, encodedStrings[19]).toString());
        timeoutLabel.setText(new StringResource(context, encodedStrings[15]).toString());
        timeoutUnitsLabel.setText(new StringResource(context, encodedStrings[14]).toString());
        anonymousCheckBox.setText(new StringResource(context, encodedStrings[16]).toString());
        remoteDirectoryCheckBox.setText(new StringResource(context, encodedStrings[17]).toString());
        adaptiveConnectionCheckBox.setText(new StringResource(context, encodedStrings[11]).toString());
        subsystemReplyCheckBox.setText(new StringResource(context, encodedStrings[23]).toString());
        keyFileLabel.setText(new StringResource(context, encodedStrings[10]).toString());
        keyFileBrowseButton.setText(new StringResource(context, encodedStrings[9]).toString());
        keyPassphraseLabel.setText(new StringResource(context, encodedStrings[8]).toString());
        logDirectoryCheckBox.setText(new StringResource(context, encodedStrings[24]).toString());
        timeToLiveCheckBox.setText(new StringResource(context, encodedStrings[18]).toString());
        timeToLiveUnitsLabel.setText(new StringResource(context, encodedStrings[22]).toString());
    }

    private void bindListeners() {
        // The anonymous box controls the username and password fields, and the log directory box
        // controls its field and browse button.
        new DisablingController(anonymousCheckBox, new JComponent[] {usernameField, passwordField});
        new EnablingController(logDirectoryCheckBox, new JComponent[] {logDirectoryField, logDirectoryBrowseButton});
        // The key file browse button gets a listener that holds this panel. The seven text and
        // password fields are also registered with the shared clipboard menu controller from
        // Registry.
        keyFileBrowseButton.addActionListener(new KeyFileBrowseListener(this));
        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(hostField);
        Registry.getClipboardMenuController().bind(usernameField);
        Registry.getClipboardMenuController().bind(keyFileField);
        Registry.getClipboardMenuController().bind(logDirectoryField);
        Registry.getClipboardMenuController().bind(keyPassphraseField);
        Registry.getClipboardMenuController().bind(passwordField);
    }

    /**
     * Opens a file selection dialog with no parent component and hands the outcome to a
     * KeyFileSelectionHandler bound to this panel.
     */
    final void browseKeyFile() {
        new FileSelectionDialog(null).show(new KeyFileSelectionHandler(this));
    }

    /**
     * Components are added in label/field order, and MigLayout places them using constraint
     * strings from the table. The finished panel is returned inside a JScrollPane.
     */
    private JComponent createMainPanel() {
        JPanel panel = new JPanel(new MigLayout("", encodedStrings[31], encodedStrings[32]));
        panel.add(nameLabel);
        panel.add(nameField, encodedStrings[30]);
        panel.add(hostLabel);
        panel.add(hostField, encodedStrings[30]);
        panel.add(portLabel);
        panel.add(portSpinner, encodedStrings[29]);
        panel.add(timeoutLabel);
        panel.add(UITools.createPanel(new JComponent[] {timeoutSpinner, timeoutUnitsLabel}), encodedStrings[26]);
        panel.add(usernameLabel);
        panel.add(usernameField, encodedStrings[30]);
        panel.add(passwordLabel);
        panel.add(passwordField, encodedStrings[30]);
        panel.add(keyFileLabel);
        panel.add(keyFileField, encodedStrings[25]);
        panel.add(keyFileBrowseButton, encodedStrings[26]);
        panel.add(keyPassphraseLabel);
        panel.add(keyPassphraseField, encodedStrings[30]);
        panel.add(anonymousCheckBox, encodedStrings[27]);
        panel.add(remoteDirectoryCheckBox, encodedStrings[27]);
        panel.add(adaptiveConnectionCheckBox, encodedStrings[27]);
        panel.add(subsystemReplyCheckBox, encodedStrings[27]);
        panel.add(logDirectoryCheckBox);
        panel.add(logDirectoryField, encodedStrings[28]);
        panel.add(logDirectoryBrowseButton, encodedStrings[26]);

        // A new panel starts with time-to-live enabled; setDescriptor later overrides this to
        // match the descriptor.
        timeToLiveCheckBox.setSelected(true);
        panel.add(timeToLiveCheckBox);
        panel.add(UITools.createPanel(new JComponent[] {timeToLiveSpinner, timeToLiveUnitsLabel}), encodedStrings[26]);

        return new JScrollPane(panel);
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(encodedStrings[36],
                encodedStrings[34], ""));
        panel.add(helpButton, encodedStrings[35]);
        // The 12-pixel top border separates the help button from the form above it.
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    /**
     * A single-character string has its first character XORed with 'a' before decoding. Longer
     * strings pass through as their plain character array.
     */
    private static char[] prepareChars(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length < 2) chars[0] ^= 'a';
        return chars;
    }

    // Reverses the XOR obfuscation of the string table with a five-character key.
    private static String decodeString(final char[] chars) {
        // The key character cycles with i % 5 through 'j', 14, 3, 18 and 'a'. For example,
        // position 7 gives 7 % 5 = 2 and is XORed with 3. The array is changed in place.
        for (int i = 0, charsLength = chars.length; charsLength > i; i++) {
            final char[] localChars = chars;
            final int idx = i;
            final char aChar = localChars[idx];
            localChars[idx] = (char) (aChar ^ ((((i % 5)) == 0) ? 'j' : ((((i % 5)) == 1) ? (char) 14 : ((((i % 5)) == 2) ? (char) 3 : ((((i % 5)) == 3) ? (char) 18 : 'a')))));
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

    /**
     * Holds 39 entries, indices 0 to 38, decoded once when the class is initialized, so every
     * constructor and method can read them.
     */
    private static final String[] encodedStrings = new String[]{
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars(""))
    };

}
