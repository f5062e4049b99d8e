/*
 * Edits FTP transport settings in a Swing panel: command and data timeouts, a data-port range, a
 * redirection address, a welcome text, socket buffer sizes, SSL and client-auth flags, and
 * cipher-suite and protocol lists. The constructor resolves a starting FtpConfiguration, builds
 * and labels the widgets, then copies that configuration into them with loadConfiguration.
 * createConfiguration reads the widgets back into a new FtpConfiguration, converting minutes to
 * milliseconds and KiB to bytes, and updateConfiguration keeps that result as the current one.
 * Cipher suites and protocols are held in arrays that the two selection dialogs fill through this
 * panel's listener callbacks, and verifyInput checks the address and port fields and reports the
 * first problem.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.FtpConfiguration;
import com.elrorio.inet.mft.subsystems.gui.ElementSelectionDialog;
import com.elrorio.inet.mft.subsystems.gui.SelectionDialogListener;
import com.elrorio.inet.mft.subsystems.gui.SimpleSelectionDialog;
import com.elrorio.inet.mft.subsystems.gui.SubsystemListener;
import com.elrorio.inet.util.PortRange;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.net.InetAddress;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Acts as the listener for both selection dialogs, so the callbacks below are where dialog choices
 * enter the panel's state.
 */
class FtpConfigurationPanel extends ContextPanel implements SelectionDialogListener, SubsystemListener {
    private static final String FIRST_RESERVED_TEXT;
    private static final String SECOND_RESERVED_TEXT;
    private static final String THIRD_RESERVED_TEXT;
    private static final int TEXT_COLUMNS= 20 ;
	private static final int TEXT_AREA_ROWS= 3 ;

	/**
	 * Factor between the buffer spinners, which count KiB, and the byte sizes stored in the
	 * configuration.
	 */
	private final int kilo= 1024 ;
    /**
     * Built from a stringTable entry, which works because the static block fills stringTable
     * before any instance field initializer runs.
     */
    private final Resources resources= new Resources(stringTable[33]);

    /**
     * The panel's current model: loadConfiguration reads from it and updateConfiguration replaces
     * it, while createConfiguration never touches it.
     */
    private FtpConfiguration configuration;

    private final JLabel commandTimeoutLabel;
    private final IntegerSpinner commandTimeoutSpinner;
    private final JLabel commandTimeoutUnitLabel;
    private final JLabel dataTimeoutLabel;
    private final IntegerSpinner dataTimeoutSpinner;
    private final JLabel dataTimeoutUnitLabel;
    private final JLabel redirectionIpLabel;
    private final JTextField redirectionIpField;
    private final JLabel portRangeLabel;
    private final PortSpinner lowerPortSpinner;
    private final JLabel portRangeDashLabel;
    private final PortSpinner upperPortSpinner;
    private final JLabel welcomeMessageLabel;
    private final JTextArea welcomeMessageArea;
    private final JCheckBox commandNeedClientAuthBox;
    private final JCheckBox dataNeedClientAuthBox;
    private final JCheckBox blockBounceAttackBox;
    private final JCheckBox blockPasvAttackBox;
    private final JCheckBox shutdownSslBox;
    private final JCheckBox shutdownDataSslBox;
    private final JCheckBox receiveBufferBox;
    private final IntegerSpinner receiveBufferSpinner;
    private final JLabel receiveBufferLabel;
    private final JCheckBox sendBufferBox;
    private final IntegerSpinner sendBufferSpinner;
    private final JLabel sendBufferLabel;
    private final JCheckBox forceDataChannelEncryptionBox;
    private final JButton cipherSuitesButton;
    private final JButton enabledProtocolsButton;
    private final ElementSelectionDialog cipherDialog;
    private final SimpleSelectionDialog protocolDialog;

    /**
     * Chosen through dialogs rather than widgets, so these arrays are the only copy of the
     * selections until createConfiguration writes them out.
     */
    private String[] cipherSuites;
    private String[] enabledProtocols;
    private static final String[] stringTable;

    /**
     * The configuration is resolved first because loadConfiguration, called last, reads it;
     * components are created before initComponents lays them out.
     */
    public FtpConfigurationPanel(EventContext context, Configuration[] configurations) {
        super(context);
        configuration= resolveConfiguration(configurations);
        FtpConfiguration configuration = (FtpConfiguration) Registry
                .getServerParameters().findConfiguration(FtpConfiguration.class);
        commandTimeoutLabel= new JLabel();
        commandTimeoutSpinner= new IntegerSpinner(0L, 999L, 1L, 5L);
        commandTimeoutUnitLabel= new JLabel();
        dataTimeoutLabel= new JLabel();
        dataTimeoutSpinner= new IntegerSpinner(0L, 999L, 1L, 1L);
        dataTimeoutUnitLabel= new JLabel();
        redirectionIpLabel= new JLabel();
        redirectionIpField= new JTextField();
        portRangeLabel= new JLabel();
        // Zero is allowed in both spinners and means no port range is configured; see
        // createConfiguration and loadConfiguration.
        lowerPortSpinner= new PortSpinner(0L, 65535L, 0);
        portRangeDashLabel= new JLabel();
        upperPortSpinner= new PortSpinner(0L, 65535L, 0);
        welcomeMessageLabel= new JLabel();
        welcomeMessageArea= new JTextArea(stringTable[32], TEXT_AREA_ROWS, TEXT_COLUMNS);
        commandNeedClientAuthBox= new JCheckBox();
        dataNeedClientAuthBox= new JCheckBox();
        blockBounceAttackBox= new JCheckBox();
        blockPasvAttackBox= new JCheckBox();
        // Starts selected, but loadConfiguration overwrites the state from the configuration
        // before the panel is shown.
        shutdownSslBox= new JCheckBox("", true);
        shutdownDataSslBox= new JCheckBox();
        receiveBufferBox= new JCheckBox();
        // Values are in KiB, 64 to 1024 in steps of 64; the byte size is this times kilo.
        receiveBufferSpinner= new IntegerSpinner(64L, 1024L, 64L);
        receiveBufferLabel= new JLabel();
        // The controller is not kept in a field; it links the checkbox to the spinner it is given.
        new EnablingController(receiveBufferBox, new JComponent[]{receiveBufferSpinner});
        sendBufferBox= new JCheckBox();
        sendBufferSpinner= new IntegerSpinner(64L, 1024L, 64L);
        sendBufferLabel= new JLabel();
        new EnablingController(sendBufferBox, new JComponent[]{sendBufferSpinner});
        forceDataChannelEncryptionBox= new JCheckBox();
        cipherSuitesButton= new JButton();
        enabledProtocolsButton= new JButton();
        cipherDialog= new ElementSelectionDialog(Registry.getFrame());
        protocolDialog= new SimpleSelectionDialog(Registry.getFrame());
        // Must run before loadConfiguration so the labels, layout and listeners exist when values
        // are filled in.
        initComponents();
        loadConfiguration();
    }

    /**
     * Uses the cipherDialog field rather than the argument; the dialog is closed first, then its
     * selection replaces cipherSuites.
     */
    public void onConfirm(ElementSelectionDialog dialog) {
    	cipherDialog.close();
        cipherSuites= cipherDialog.getSelectedElements();
    }

    /**
     * Cancelling only closes the dialog, so cipherSuites keeps its previous value.
     */
    public void onCancel(ElementSelectionDialog dialog) {
        cipherDialog.close();
    }

    /**
     * Closes the protocol dialog and copies its selection into enabledProtocols, the counterpart
     * of onConfirm for ciphers.
     */
    public void onOpened(SimpleSelectionDialog dialog) {
        protocolDialog.close();
        enabledProtocols= protocolDialog.getSelectedElements();
    }

    /**
     * Closes the protocol dialog without touching enabledProtocols.
     */
    public void onClosed(SimpleSelectionDialog dialog) {
        protocolDialog.close();
    }

    /**
     * Builds a fresh configuration from the widget values each call; the stored configuration
     * field is left unchanged.
     */
    public FtpConfiguration createConfiguration() {
        FtpConfiguration configuration = new FtpConfiguration();
        configuration.setWelcomeMessage(welcomeMessageArea.getText());
        configuration.setRedirectionIp(redirectionIpField.getText());
        // Spinners hold minutes; for example 5 becomes 5 * 60000 = 300000 milliseconds.
        configuration.setCommandConnectionTimeout(commandTimeoutSpinner.getLongValue() * 60000L);
        configuration.setDataConnectionTimeout(dataTimeoutSpinner.getLongValue() * 60000L);
        // A lower bound of 0 leaves the port range unset, whatever the upper spinner shows; for
        // example 0 and 5000 give no range.
        if (lowerPortSpinner.getIntValue() != 0)
        	configuration.setPortRange(new PortRange(lowerPortSpinner.getIntValue(), upperPortSpinner.getIntValue()));
        configuration.setShutdownSsl(shutdownSslBox.isSelected());
        configuration.setShutdownDataSsl(shutdownDataSslBox.isSelected());
        configuration.setCommandNeedClientAuth(commandNeedClientAuthBox.isSelected());
        configuration.setDataNeedClientAuth(dataNeedClientAuthBox.isSelected());
        configuration.setBlockBounceAttack(blockBounceAttackBox.isSelected());
        configuration.setBlockPasvAttack(blockPasvAttackBox.isSelected());
        configuration.setCipherSuites(getCipherSuites());
        configuration.setEnabledProtocols(getEnabledProtocols());
        // An unchecked box stores null; a checked one with 256 stores 256 * 1024 = 262144 bytes.
        configuration.setReceiveBufferSize(receiveBufferBox.isSelected() ? new Integer(receiveBufferSpinner.getIntValue() * kilo) : null);
        configuration.setSendBufferSize(sendBufferBox.isSelected() ? new Integer(sendBufferSpinner.getIntValue() * kilo) : null);
        configuration.setForceDataChannelEncryption(forceDataChannelEncryptionBox.isSelected());
        return configuration;
    }

    /**
     * Snapshots the widgets into the stored configuration, so a later loadConfiguration reloads
     * these values.
     */
    public void updateConfiguration() {
        configuration= createConfiguration();
    }

    /**
     * Pushes every value of the stored configuration into the widgets, converting milliseconds to
     * minutes and bytes to KiB.
     */
    public void loadConfiguration() {
        // Integer division truncates, so 90000 milliseconds shows as 1 minute and is written back
        // as 60000.
        commandTimeoutSpinner.setLongValue(configuration.getCommandConnectionTimeout() / 60000L);
        dataTimeoutSpinner.setLongValue(configuration.getDataConnectionTimeout() / 60000L);
        redirectionIpField.setText(configuration.getRedirectionIp());
        PortRange portRange = configuration.getPortRange();
        // A missing range shows as 0 and 0, which createConfiguration reads as no range.
        lowerPortSpinner.setIntValue(portRange != null ? portRange.getLowerBound() : 0);
        upperPortSpinner.setIntValue(portRange != null ? portRange.getUpperBound() : 0);
        welcomeMessageArea.setText(configuration.getWelcomeMessage());
        commandNeedClientAuthBox.setSelected(configuration.getCommandNeedClientAuth());
        dataNeedClientAuthBox.setSelected(configuration.getDataNeedClientAuth());
        blockBounceAttackBox.setSelected(configuration.getBlockBounceAttack());
        blockPasvAttackBox.setSelected(configuration.getBlockPasvAttack());
        shutdownSslBox.setSelected(configuration.getShutdownSsl());
        shutdownDataSslBox.setSelected(configuration.getShutdownDataSsl());
        // The configuration's arrays go through the setters, so they must pass the Assert.notNull
        // check there.
        setCipherSuites(configuration.getCipherSuites());
        setEnabledProtocols(configuration.getEnabledProtocols());
        receiveBufferBox.setSelected(configuration.getReceiveBufferSize() != null);
        // With no stored size the box is cleared and the spinner reset to its minimum of 64; for
        // example 131072 bytes shows as 128 with the box checked.
        receiveBufferSpinner.setIntValue(configuration.getReceiveBufferSize() != null ? configuration.getReceiveBufferSize() / kilo : 64);
        sendBufferBox.setSelected(configuration.getSendBufferSize() != null);
        sendBufferSpinner.setIntValue(configuration.getSendBufferSize() != null ? configuration.getSendBufferSize() / kilo : 64);
        forceDataChannelEncryptionBox.setSelected(configuration.isForceDataChannelEncryption());
    }

    /**
     * Returns true only when both checks pass; on the first failure it shows an error notification
     * and returns false.
     */
    public boolean verifyInput() {
        String text = redirectionIpField.getText();
        try {
            // An empty field is accepted; otherwise the text must be accepted by
            // InetAddress.getByName through isValidHost.
            ComponentVerifier.isTrue(text.length() == 0 || isValidHost(text), redirectionIpField, stringTable[36]);
            // Requires lower <= upper, so 2000 and 1999 fail while 0 and 0 pass.
            ComponentVerifier.isTrue(lowerPortSpinner.getIntValue() <= upperPortSpinner.getIntValue(), lowerPortSpinner, stringTable[35]);
            return true;
        } catch (VerificationException e) {
            new Notification(context, stringTable[37], e.getMessage(), JOptionPane.ERROR_MESSAGE).show();
            // Moves focus to the component attached to the failed check so the user lands on the
            // bad field.
            e.getComponent().requestFocus();
        }
        return false;
    }

    /**
     * Returns the stored array itself, the same reference given to the setter or taken from the
     * dialog.
     */
    public String[] getCipherSuites() {
        return cipherSuites;
    }

    /**
     * Varargs, so a call with no arguments stores an empty array; the array is stored by
     * reference.
     */
    public void setCipherSuites(String... ciphers) {
        Assert.notNull(ciphers);
        this.cipherSuites= ciphers;
    }

    public String[] getEnabledProtocols() {
        return enabledProtocols;
    }

    public void setEnabledProtocols(String... protocols) {
        Assert.notNull(protocols);
        this.enabledProtocols= protocols;
    }

    /**
     * Returns a fixed stringTable entry rather than describing the panel's values.
     */
    @Override
    public String toString() {
        return stringTable[34];
    }

    /**
     * Offers the server's SSL ciphers, preselects the current cipherSuites and shows the dialog;
     * the result arrives later through onConfirm or onCancel.
     */
    protected void configureCipherDialog() {
        cipherDialog.setElements(Registry.getServerParameters().getSslCiphers());
        cipherDialog.setSelectedElements(cipherSuites);
        cipherDialog.show(this);
    }

    /**
     * Same pattern for protocols, offering the server's SSL protocols; the result arrives through
     * onOpened or onClosed.
     */
    protected void configureProtocolDialog() {
        protocolDialog.setEnabledElements(Registry.getServerParameters().getSslProtocols());
        protocolDialog.setSelectedElements(enabledProtocols);
        protocolDialog.show(this);
    }

    /**
     * Lookup order: the first FtpConfiguration found in the given array with Algorithms.find and
     * an Instance filter, then the server parameters, then a new default FtpConfiguration.
     */
    private FtpConfiguration resolveConfiguration(Configuration[] configurations) {
        FtpConfiguration configuration = (FtpConfiguration) Algorithms.find(configurations,
                new Instance(FtpConfiguration.class));
        if (configuration == null) {
            configuration= (FtpConfiguration) Registry.getServerParameters().findConfiguration(FtpConfiguration.class);
        }
        if (configuration == null) {
            return new FtpConfiguration();
        }
        return configuration;
    }

    /**
     * Layout is built before labels and listeners, but each step only touches components created
     * in the constructor.
     */
    private void initComponents() {
        buildLayout();
        setLabelTexts();
        addListeners();
    }

    private void buildLayout() {
        setLayout(new BorderLayout());
        // The whole content panel sits in a scroll pane so the form stays reachable when the panel
        // is smaller than its contents; stringTable[31] is the BorderLayout position.
        add(new JScrollPane(createContentPanel()), stringTable[31]);
        setBorder(UITools.createRecommendedBorder());
    }

    private void setLabelTexts() {
        commandTimeoutLabel.setText(resources.getString(stringTable[4]));
        commandTimeoutUnitLabel.setText(resources.getString(stringTable[1]));
        dataTimeoutLabel.setText(resources.getString(stringTable[2]));
        dataTimeoutUnitLabel.setText(resources.getString(stringTable[19]));
        redirectionIpLabel.setText(resources.getString(stringTable[8]));
        portRangeLabel.setText(resources.getString(stringTable[7]));
        portRangeDashLabel.setText(resources.getString(stringTable[14]));
        welcomeMessageLabel.setText(resources.getString(stringTable[18]));
        commandNeedClientAuthBox.setText(resources.getString(stringTable[17]));
        dataNeedClientAuthBox.setText(resources.getString(stringTable[10]));
        blockBounceAttackBox.setText(resources.getString(stringTable[13]));
        blockPasvAttackBox.setText(resources.getString(stringTable[16]));
        shutdownSslBox.setText(resources.getString(stringTable[11]));
        shutdownDataSslBox.setText(resources.getString(stringTable[0]));
        receiveBufferBox.setText(resources.getString(stringTable[12]));
        receiveBufferLabel.setText(resources.getString(stringTable[20]));
        sendBufferBox.setText(resources.getString(stringTable[5]));
        sendBufferLabel.setText(resources.getString(stringTable[3]));
        forceDataChannelEncryptionBox.setText(resources.getString(stringTable[15]));
        cipherSuitesButton.setText(resources.getString(stringTable[9]));
        enabledProtocolsButton.setText(resources.getString(stringTable[6]));
    }

    /**
     * Besides the dialog buttons, binds the shared clipboard menu to the two free-text components.
     */
    private void addListeners() {
        cipherSuitesButton.addActionListener(new CipherSuitesButtonListener(this));
        enabledProtocolsButton.addActionListener(new EnabledProtocolsButtonListener(this));
        Registry.getClipboardMenuController().bind(redirectionIpField);
        Registry.getClipboardMenuController().bind(welcomeMessageArea);
    }

    /**
     * Components are added in row order and placed by the stringTable constraint strings, so
     * reordering the add calls changes the form's layout.
     */
    private JPanel createContentPanel() {
        JPanel panel = new JPanel(new MigLayout("", stringTable[26], stringTable[27]));
        panel.add(commandTimeoutLabel, stringTable[30]);
        panel.add(commandTimeoutSpinner, stringTable[21]);
        panel.add(commandTimeoutUnitLabel, stringTable[28]);
        panel.add(dataTimeoutLabel, stringTable[30]);
        panel.add(dataTimeoutSpinner, stringTable[21]);
        panel.add(dataTimeoutUnitLabel, stringTable[28]);
        panel.add(sendBufferBox);
        panel.add(sendBufferSpinner, stringTable[21]);
        panel.add(sendBufferLabel, stringTable[28]);
        panel.add(receiveBufferBox);
        panel.add(receiveBufferSpinner, stringTable[21]);
        panel.add(receiveBufferLabel, stringTable[28]);
        panel.add(redirectionIpLabel, stringTable[30]);
        panel.add(redirectionIpField, stringTable[22]);
        panel.add(portRangeLabel, stringTable[30]);
        panel.add(lowerPortSpinner, stringTable[24]);
        panel.add(portRangeDashLabel);
        panel.add(upperPortSpinner, stringTable[28]);
        panel.add(welcomeMessageLabel, stringTable[23]);
        // The welcome text area is wrapped so its three rows can scroll.
        panel.add(new JScrollPane(welcomeMessageArea), stringTable[22]);
        panel.add(forceDataChannelEncryptionBox, stringTable[29]);
        panel.add(commandNeedClientAuthBox, stringTable[29]);
        panel.add(dataNeedClientAuthBox, stringTable[29]);
        panel.add(blockBounceAttackBox, stringTable[29]);
        panel.add(blockPasvAttackBox, stringTable[29]);
        panel.add(shutdownSslBox, stringTable[29]);
        panel.add(shutdownDataSslBox, stringTable[29]);
        panel.add(cipherSuitesButton, stringTable[25]);
        return panel;
    }

    /**
     * InetAddress.getByName accepts an IP literal or resolves a host name, so this can wait on a
     * name lookup; any exception counts as invalid.
     */
    private boolean isValidHost(String host) {
        try {
            InetAddress.getByName(host);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

	static {
        // Runs once when the class loads, filling the shared 38-entry table that every label,
        // layout constraint and message lookup indexes into.
        String[] strings = new String[38];
        SECOND_RESERVED_TEXT = decodeChars(prepareChars(""));
        FIRST_RESERVED_TEXT = decodeChars(prepareChars(""));
        THIRD_RESERVED_TEXT = decodeChars(prepareChars(""));
        strings[0] = decodeChars(prepareChars(""));
        strings[1] = decodeChars(prepareChars(""));
        strings[2] = decodeChars(prepareChars(""));
        strings[3] = decodeChars(prepareChars(""));
        strings[4] = decodeChars(prepareChars(""));
        strings[5] = decodeChars(prepareChars(""));
        strings[6] = decodeChars(prepareChars(""));
        strings[7] = decodeChars(prepareChars(""));
        strings[8] = decodeChars(prepareChars(""));
        strings[9] = decodeChars(prepareChars(""));
        strings[10] = decodeChars(prepareChars(""));
        strings[11] = decodeChars(prepareChars(""));
        strings[12] = decodeChars(prepareChars(""));
        strings[13] = decodeChars(prepareChars(""));
        strings[14] = decodeChars(prepareChars(""));
        strings[15] = decodeChars(prepareChars(""));
        strings[16] = decodeChars(prepareChars(""));
        strings[17] = decodeChars(prepareChars(""));
        strings[18] = decodeChars(prepareChars(""));
        strings[19] = decodeChars(prepareChars(""));
        strings[20] = decodeChars(prepareChars(""));
        strings[21] = decodeChars(prepareChars(""));
        strings[22] = decodeChars(prepareChars(""));
        strings[23] = decodeChars(prepareChars(""));
        strings[24] = decodeChars(prepareChars(""));
        strings[25] = decodeChars(prepareChars(""));
        strings[26] = decodeChars(prepareChars(""));
        strings[27] = decodeChars(prepareChars(""));
        strings[28] = decodeChars(prepareChars(""));
        strings[29] = decodeChars(prepareChars(""));
        strings[30] = decodeChars(prepareChars(""));
        strings[31] = decodeChars(prepareChars(""));
        strings[32] = decodeChars(prepareChars(""));
        strings[33] = decodeChars(prepareChars(""));
        strings[34] = decodeChars(prepareChars(""));
        strings[35] = decodeChars(prepareChars(""));
        strings[36] = decodeChars(prepareChars(""));
        strings[37] = decodeChars(prepareChars(""));
        stringTable = strings;
    }

    /**
     * Texts of two or more characters come back as their char array unchanged; a shorter text has
     * its first character XORed with 0x13 before decodeChars applies its own key.
     */
    private static char[] prepareChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x13;
        }
        return chars;
    }

    // XOR-decodes the characters with a repeating five-value key.
    private static String decodeChars(char[] chars) {
        int length = chars.length;
        for (int index = 0; index < length; index++) {
            char current = chars[index];
            int key;
            // The key depends only on the position modulo 5; for example index 7 gives 7 % 5 = 2
            // and key 87, and index 4 falls to the default key 19.
            switch (index % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 19;
                    break;
            }
            chars[index] = (char) (current ^ key);
        }
        // Interning makes equal decoded texts share one String instance.
        return new String(chars).intern();
    }
}
