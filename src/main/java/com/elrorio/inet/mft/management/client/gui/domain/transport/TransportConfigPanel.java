/*
 * Edits transport settings in a Swing panel: two timeouts, a loss-list size, client
 * authentication, cipher suites and protocols. The constructor picks an AftpServiceConfiguration
 * from the given array or from the server parameters, builds the widgets and then copies that
 * configuration into them. The spinners hold timeouts in whole minutes, which are converted to
 * milliseconds on read. Cipher suites and protocols are kept in two arrays that the selection
 * dialogs overwrite through their listener callbacks. getConfiguration assembles a new
 * configuration from the current widgets and arrays, and applyConfiguration keeps it as the state
 * that loadConfiguration restores.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport;

import com.elrorio.inet.mft.AftpServiceConfiguration;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.subsystems.gui.ElementSelectionDialog;
import com.elrorio.inet.mft.subsystems.gui.SelectionDialogListener;
import com.elrorio.inet.mft.subsystems.gui.SimpleSelectionDialog;
import com.elrorio.inet.mft.subsystems.gui.SubsystemListener;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

class TransportConfigPanel extends ContextPanel implements SelectionDialogListener, SubsystemListener {

    /**
     * Converts between the minutes shown in the spinners and the milliseconds stored in the
     * configuration.
     */
    private static final long MILLIS_PER_MINUTE = 60 * 1000L;

    /**
     * The static strings table is filled during class initialisation, before any instance field
     * runs, so strings[15] is already set when this Resources object is created.
     */
    private final Resources resources = new Resources(TransportConfigPanel.strings[15]);
    private final JLabel timeoutLabel = new JLabel();
    private final IntegerSpinner timeoutSpinner = new IntegerSpinner(0L, 999L, 1L, 5L);
    private final JLabel dataTimeoutLabel = new JLabel();
    private final JLabel dataTimeoutLabelHint = new JLabel();
    private final IntegerSpinner dataTimeoutSpinner = new IntegerSpinner(0L, 999L, 1L, 5L);
    private final JLabel maxLossListLabel = new JLabel();
    private final JLabel needClientAuthLabel = new JLabel();
    private final IntegerSpinner maxLossListSpinner = new IntegerSpinner(1L, 99L, 10L);
    private final JLabel cipherSuitesLabel = new JLabel();
    private final JCheckBox needClientAuthCheckBox = new JCheckBox();
    private final JButton cipherSuitesButton = new JButton();
    private final JButton protocolsButton = new JButton();
    private final ElementSelectionDialog cipherSuitesPanel = new ElementSelectionDialog(Registry.getFrame());
    private final SimpleSelectionDialog protocolsPanel = new SimpleSelectionDialog(Registry.getFrame());

    /**
     * Holds the configuration last found or applied; loadConfiguration reads from it, so it must
     * not be null when the constructor reaches that call.
     */
    private AftpServiceConfiguration configuration;
    /**
     * Unlike the other settings, the cipher suites and protocols have no widget holding their
     * values; only the setters and the dialog callbacks change these two arrays.
     */
    private String[] cipherSuites;
    private String[] enabledProtocols;

    private static final String[] strings = {decode(toCharArray("")), decode(toCharArray("")),
            decode(toCharArray("")), decode(toCharArray("")), decode(toCharArray("")),
            decode(toCharArray("")),
            decode(toCharArray("")),
            decode(toCharArray("")),
            decode(toCharArray("")),
            decode(toCharArray("")),
            decode(toCharArray("")),
            decode(toCharArray("")),
            decode(toCharArray("")),
            decode(toCharArray("")),
            decode(toCharArray("")),
            decode(toCharArray("")), decode(toCharArray("")),
            decode(toCharArray(""))};

    /**
     * The order matters: the configuration must be found before loadConfiguration, and the
     * components must exist before loadConfiguration writes into them.
     */
    public TransportConfigPanel(EventContext context, Configuration[] configurations) {
        super(context);
        this.configuration = findConfiguration(configurations);
        initComponents();
        loadConfiguration();
    }

    /**
     * Copies the dialog's selection into cipherSuites, which getConfiguration later reads;
     * onCancel only closes the dialog, so the earlier selection stays.
     */
    public void onConfirm(ElementSelectionDialog source) {
        cipherSuitesPanel.close();
        cipherSuites = cipherSuitesPanel.getSelectedElements();
    }

    public void onCancel(ElementSelectionDialog source) {
        cipherSuitesPanel.close();
    }

    /**
     * Closes the protocols dialog and stores its selection as enabledProtocols.
     */
    public void onOpened(SimpleSelectionDialog source) {
        protocolsPanel.close();
        enabledProtocols = protocolsPanel.getSelectedElements();
    }

    public void onClosed(SimpleSelectionDialog source) {
        protocolsPanel.close();
    }

    /**
     * Builds a new object on every call from the current widget values and arrays; nothing is
     * stored until applyConfiguration.
     */
    public AftpServiceConfiguration getConfiguration() {
        return new AftpServiceConfiguration(
            getTimeoutMillis(),
            getDataTimeoutMillis(),
            getMaxLossListSize(),
            getCipherSuites(),
            getEnabledProtocols(),
            isNeedClientAuth()
        );
    }

    public long getTimeoutMillis() {
        // Example: a spinner value of 3 gives 3 × 60000 = 180000 ms.
        return timeoutSpinner.getLongValue() * MILLIS_PER_MINUTE;
    }

    public void setTimeoutMillis(long timeoutMillis) {
        // Integer division drops partial minutes: 150000 ms becomes 2, which reads back as 120000
        // ms.
        this.timeoutSpinner.setLongValue(timeoutMillis / MILLIS_PER_MINUTE);
    }

    public long getDataTimeoutMillis() {
        return dataTimeoutSpinner.getLongValue() * MILLIS_PER_MINUTE;
    }

    public void setDataTimeoutMillis(long dataTimeoutMillis) {
        this.dataTimeoutSpinner.setLongValue(dataTimeoutMillis / MILLIS_PER_MINUTE);
    }

    public int getMaxLossListSize() {
        return maxLossListSpinner.getIntValue();
    }

    public void setMaxLossListSize(int maxLossListSize) {
        this.maxLossListSpinner.setIntValue(maxLossListSize);
    }

    public boolean isNeedClientAuth() {
        return needClientAuthCheckBox.isSelected();
    }

    public void setNeedClientAuth(boolean needClientAuth) {
        this.needClientAuthCheckBox.setSelected(needClientAuth);
    }

    public String[] getCipherSuites() {
        return cipherSuites;
    }

    public void setCipherSuites(String[] cipherSuites) {
        // Rejects null, so the configuration passed to loadConfiguration must supply a non-null
        // cipher array.
        Assert.notNull(cipherSuites);
        this.cipherSuites = cipherSuites;
    }

    public String[] getEnabledProtocols() {
        return enabledProtocols;
    }

    public void setEnabledProtocols(String[] enabledProtocols) {
        Assert.notNull(enabledProtocols);
        this.enabledProtocols = enabledProtocols;
    }

    public void applyConfiguration() {
        // After this call, loadConfiguration restores the values captured here rather than those
        // loaded by the constructor.
        configuration = getConfiguration();
    }

    public void loadConfiguration() {
        setTimeoutMillis(configuration.getTimeoutMillis());
        setDataTimeoutMillis(configuration.getDataTimeoutMillis());
        setMaxLossListSize(configuration.getMaxLossListSize());
        setNeedClientAuth(configuration.isNeedClientAuth());
        setCipherSuites(configuration.getCipherSuites());
        setEnabledProtocols(configuration.getEnabledProtocols());
    }

    public boolean isInputValid() {
        return true;
    }

    @Override
    public String toString() {
        return strings[17];
    }

    protected void loadCipherSuites() {
        // Offers the ciphers the server reports, pre-selects the current ones and shows the dialog
        // relative to this panel; the result arrives in onConfirm.
        cipherSuitesPanel.setElements(Registry.getServerParameters().getSslCiphers());
        cipherSuitesPanel.setSelectedElements(cipherSuites);
        cipherSuitesPanel.show(this);
    }

    protected void loadProtocols() {
        // Same pattern for protocols: the server's list, the current selection, then the dialog,
        // whose callbacks set enabledProtocols.
        protocolsPanel.setEnabledElements(Registry.getServerParameters().getSslProtocols());
        protocolsPanel.setSelectedElements(enabledProtocols);
        protocolsPanel.show(this);
    }

    private AftpServiceConfiguration findConfiguration(Configuration[] configurations) {
        // Searches the supplied array with an Instance filter for AftpServiceConfiguration; a null
        // result falls back to the server parameters in Registry.
        AftpServiceConfiguration configuration = (AftpServiceConfiguration) Algorithms.find(configurations, new Instance(AftpServiceConfiguration.class));
        if (configuration == null) {
            configuration = (AftpServiceConfiguration) Registry.getServerParameters().findConfiguration(AftpServiceConfiguration.class);
        }
        return configuration;
    }

    private void initComponents() {
        buildLayout();
        // Labels get their text after the layout has added them; the buttons get listeners last.
        setLabelTexts();
        attachListeners();
    }

    private void setLabelTexts() {
        // Each text is looked up in resources under a key taken from the strings table.
        timeoutLabel.setText(resources.getString(strings[11]));
        dataTimeoutLabel.setText(resources.getString(strings[9]));
        dataTimeoutLabelHint.setText(resources.getString(strings[13]));
        maxLossListLabel.setText(resources.getString(strings[8]));
        needClientAuthLabel.setText(resources.getString(strings[14]));
        cipherSuitesLabel.setText(resources.getString(strings[12]));
        needClientAuthCheckBox.setText(resources.getString(strings[7]));
        cipherSuitesButton.setText(resources.getString(strings[6]));
        protocolsButton.setText(resources.getString(strings[10]));
    }

    private void buildLayout() {
        setLayout(new BorderLayout());
        // Wraps the content panel in a scroll pane and adds it with a layout constraint from the
        // table.
        add(new JScrollPane(createContentPanel()), strings[16]);
        setBorder(UITools.createRecommendedBorder());
    }

    private void attachListeners() {
        cipherSuitesButton.addActionListener(new CipherSuitesButtonAction(this));
        protocolsButton.addActionListener(new ProtocolsButtonAction(this));
    }

    private JPanel createContentPanel() {
        JPanel panel = new JPanel(
            new MigLayout("", strings[5], strings[1])
        );
        panel.add(timeoutLabel, strings[3]);
        panel.add(timeoutSpinner, strings[4]);
        panel.add(dataTimeoutLabel, strings[0]);
        panel.add(dataTimeoutLabelHint, strings[3]);
        panel.add(dataTimeoutSpinner, strings[4]);
        panel.add(maxLossListLabel, strings[0]);
        panel.add(needClientAuthLabel, strings[3]);
        panel.add(maxLossListSpinner, strings[4]);
        panel.add(cipherSuitesLabel, strings[0]);
        panel.add(cipherSuitesButton, strings[2]);
        return panel;
    }

    // First step of unmasking a string table entry.
    private static char[] toCharArray(String value) {
        char[] chars = value.toCharArray();
        // Arrays shorter than two chars get their first char XORed with 0x4f before decode applies
        // its own keys.
        if (chars.length < 2) {
            chars[0] ^= 0x4f;
        }
        return chars;
    }

    // Unmasks a string table entry with a repeating five-key XOR.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five positions: index 0 and index 5 both use 27, and index 7
            // (7 % 5 = 2) uses 127.
            switch (i % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 55;
                    break;
                default:
                    key = 79;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded entries share one String instance.
        return new String(chars).intern();
    }
}
