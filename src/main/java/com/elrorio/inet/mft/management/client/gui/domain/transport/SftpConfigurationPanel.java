/*
 * Shows one SFTP transport configuration as editable Swing widgets and turns those widgets back
 * into a configuration object. The constructor picks a starting configuration, builds and lays out
 * the widgets, then fills them from it with loadConfiguration. buildConfiguration reads every
 * widget into a fresh SftpConfiguration, and updateConfiguration stores that result as the panel's
 * current configuration, so a later loadConfiguration redisplays the edited values. The timeout is
 * edited in minutes but stored in milliseconds. Buffer sizes are edited in units of BUFFER_UNIT,
 * stored in bytes, and stored as null when their checkbox is cleared.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.SftpConfiguration;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class SftpConfigurationPanel extends ContextPanel {

    // XOR-encoded resource keys and layout constraints, decoded at class load
    private static final String[] strings = { decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")) };

    /**
     * Factor between a buffer spinner value and the stored byte count; for example, a spinner
     * value of 64 is stored as 65536 bytes.
     */
    private final int BUFFER_UNIT = 1024;
    /**
     * Configuration that loadConfiguration displays; resolveConfiguration never returns null, and
     * updateConfiguration replaces it with the widgets' current state.
     */
    private SftpConfiguration configuration;
    private final JLabel timeoutLabel;
    private final IntegerSpinner timeoutSpinner;
    private final JLabel algorithmsLabel;
    private final SftpAlgorithmsPanel algorithmsPanel;
    private final JTextField softwareVersionField;
    private final JTextArea startupBannerArea;
    private final JTextArea authBannerArea;
    private final JLabel softwareVersionLabel;
    private final JLabel startupBannerLabel;
    private final JLabel authBannerLabel;
    private static final int TEXT_COLUMNS = 20;
    private static final int TEXT_AREA_ROWS = 3;
    private final JCheckBox receiveBufferCheckBox;
    private final IntegerSpinner receiveBufferSpinner;
    private final JLabel receiveBufferLabel;
    private final JCheckBox sendBufferCheckBox;
    private final IntegerSpinner sendBufferSpinner;
    private final JLabel sendBufferLabel;


    public SftpConfigurationPanel(EventContext context, Configuration[] locals) {
        super(context);

        // Must be assigned before the loadConfiguration call at the end of the constructor, which
        // reads it.
        configuration = resolveConfiguration(locals);
        //fields
        softwareVersionLabel = new JLabel();
        softwareVersionField = new JTextField(TEXT_COLUMNS);
        startupBannerLabel = new JLabel();
        startupBannerArea = new JTextArea(TEXT_AREA_ROWS, TEXT_COLUMNS);
        authBannerLabel = new JLabel();
        authBannerArea = new JTextArea(TEXT_AREA_ROWS, TEXT_COLUMNS);
        timeoutLabel = new JLabel();
        // The timeout is entered in whole minutes; buildConfiguration and loadConfiguration
        // convert to and from milliseconds.
        timeoutSpinner = new IntegerSpinner(0L, 999L, 1L, 5L);
        algorithmsLabel = new JLabel();
        algorithmsPanel = new SftpAlgorithmsPanel(this.context);
        //checkbox
        receiveBufferCheckBox = new JCheckBox();
        // Counts units of BUFFER_UNIT rather than bytes.
        receiveBufferSpinner = new IntegerSpinner(64L, 1024L, 64L);
        receiveBufferLabel = new JLabel();
        // The controller is not kept in a field; the checkbox also decides in buildConfiguration
        // whether any receive size is stored.
        new EnablingController(receiveBufferCheckBox,
                new JComponent[] { receiveBufferSpinner });
        sendBufferCheckBox = new JCheckBox();
        sendBufferSpinner = new IntegerSpinner(64L, 1024L, 64L);
        sendBufferLabel = new JLabel();
        new EnablingController(sendBufferCheckBox,
                new JComponent[] { sendBufferSpinner });
        // Widgets are laid out and labelled first; loadConfiguration then sets their values.
        initComponents();
        loadConfiguration();
    }

    /**
     * Returns a new object on each call and leaves the stored configuration untouched; the caller
     * keeps the result only through updateConfiguration or its own reference.
     */
    public SftpConfiguration buildConfiguration() {
        SftpConfiguration configuration = new SftpConfiguration();
        //timeout
        configuration.setConnectionTimeout(timeoutSpinner.getLongValue() * 60000L);
        configuration.setSoftwareVersion(softwareVersionField.getText());
        configuration.setStartupBanner(startupBannerArea.getText());
        configuration.setAuthBanner(authBannerArea.getText());
        configuration.setSupportedKexes(algorithmsPanel.getSelectedKexes());
        configuration.setSupportedCiphers(algorithmsPanel.getSelectedCiphers());
        configuration.setSupportedMacs(algorithmsPanel.getSelectedMacs());
        configuration.setSupportedCompressions(algorithmsPanel.getSelectedCompressions());
        // A cleared checkbox stores null whatever the spinner shows; a selected one with spinner
        // 128 stores 131072.
        configuration.setReceiveBufferSize(receiveBufferCheckBox.isSelected() ? new Integer(
                receiveBufferSpinner.getIntValue() * BUFFER_UNIT)
                : null);
        configuration.setSendBufferSize(sendBufferCheckBox.isSelected() ? new Integer(sendBufferSpinner.getIntValue()
                * BUFFER_UNIT) : null);
        return configuration;
    }

    /**
     * After this call, loadConfiguration redisplays the edited values instead of the resolved
     * starting ones.
     */
    public void updateConfiguration() {
        configuration = buildConfiguration();
    }

    public void loadConfiguration() {
        // Integer division truncates, so a stored 90000 ms shows as 1 minute, and saving again
        // writes 60000.
        timeoutSpinner.setLongValue(configuration.getConnectionTimeout() / 60000L);
        String softwareVersion = configuration.getSoftwareVersion();
        // Null text values are shown as empty fields.
        softwareVersionField.setText(softwareVersion != null ? softwareVersion : "");
        String startup = configuration.getStartupBanner();
        startupBannerArea.setText(startup != null ? startup : "");
        String auth = configuration.getAuthBanner();
        authBannerArea.setText(auth != null ? auth : "");
        algorithmsPanel.setSelectedKexes(configuration.getSupportedKexes());
        algorithmsPanel.setSelectedCiphers(configuration.getSupportedCiphers());
        algorithmsPanel.setSelectedMacs(configuration.getSupportedMacs());
        algorithmsPanel.setSelectedCompressions(configuration.getSupportedCompressions());
        // With no stored size the checkbox is cleared and the spinner reset to 64; otherwise bytes
        // are divided by BUFFER_UNIT, so 100000 shows as 97.
        receiveBufferCheckBox.setSelected(configuration.getReceiveBufferSize() != null);
        receiveBufferSpinner.setIntValue(configuration.getReceiveBufferSize() != null ? configuration
                .getReceiveBufferSize().intValue()
                / BUFFER_UNIT : 64);
        sendBufferCheckBox.setSelected(configuration.getSendBufferSize() != null);
        sendBufferSpinner.setIntValue(configuration.getSendBufferSize() != null ? configuration.getSendBufferSize()
                .intValue()
                / BUFFER_UNIT : 64);
    }

    /**
     * Only the software version field is checked. On failure a notification shows the verification
     * message, focus moves to the failing component and false is returned.
     */
    public boolean verify() {
        try {
            ComponentVerifier.notEmpty(softwareVersionField, strings[19]);
        } catch (VerificationException x) {
            new Notification(context, strings[18], x.getMessage(), 0).show();
            x.getComponent().requestFocus();
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // The panel's text form is a localized resource string looked up through the event
        // context.
        return new StringResource(context, strings[10]).toString();
    }

    /**
     * Uses the first SftpConfiguration instance found in the list, then the server-wide one from
     * the registry, and finally a new default, so the result is never null.
     */
    private SftpConfiguration resolveConfiguration(Configuration[] list) {
        SftpConfiguration configuration;
        configuration = (SftpConfiguration) Algorithms.find(list, new Instance(SftpConfiguration.class));
        if (configuration == null) {
            configuration = (SftpConfiguration) Registry.getServerParameters()
                    .findConfiguration(SftpConfiguration.class);
        }

        if (configuration == null) {
            configuration = new SftpConfiguration();
        }

        return configuration;
    }

    /**
     * Every visible caption comes from a localized resource looked up through the context.
     */
    private void applyLabelText() {
        softwareVersionLabel.setText(new StringResource(context, strings[1]).toString());
        startupBannerLabel.setText(new StringResource(context, strings[3]).toString());
        authBannerLabel.setText(new StringResource(context, strings[6]).toString());
        timeoutLabel.setText(new StringResource(context, strings[5]).toString());
        algorithmsLabel.setText(new StringResource(context, strings[4]).toString());

        receiveBufferCheckBox.setText(new StringResource(context, strings[0]).toString());
        receiveBufferLabel.setText(new StringResource(context, strings[8]).toString());
        sendBufferCheckBox.setText(new StringResource(context, strings[7]).toString());
        sendBufferLabel.setText(new StringResource(context, strings[2]).toString());
    }

    private void initComponents() {
        initLayout();
        applyLabelText();
        // Gives the three free-text widgets the shared clipboard context menu.
        bindClipboardMenus();
    }

    private void bindClipboardMenus() {
        Registry.getClipboardMenuController().bind(softwareVersionField);
        Registry.getClipboardMenuController().bind(startupBannerArea);
        Registry.getClipboardMenuController().bind(authBannerArea);
    }

    /**
     * The fields panel is wrapped in a scroll pane so the form stays usable when the panel is
     * smaller than its contents.
     */
    private void initLayout() {
        setLayout(new BorderLayout());
        JPanel fieldsPanel = createFieldsPanel();
        JScrollPane scrollPane = new JScrollPane(fieldsPanel);
        add(scrollPane, strings[9]);
        setBorder(UITools.createRecommendedBorder());
    }

    /**
     * In MigLayout the order of add calls sets the flow of cells; the per-component constraint
     * strings decide spans and row breaks.
     */
    private JPanel createFieldsPanel() {
        JPanel fieldsPanel = new JPanel(new MigLayout("", strings[14], strings[15]));
        //timeoutLabel
        fieldsPanel.add(timeoutLabel, strings[17]);
        fieldsPanel.add(timeoutSpinner, strings[11]);
        fieldsPanel.add(algorithmsLabel, strings[16]);
        fieldsPanel.add(sendBufferCheckBox);
        fieldsPanel.add(sendBufferSpinner, strings[11]);
        fieldsPanel.add(sendBufferLabel, strings[16]);
        fieldsPanel.add(receiveBufferCheckBox);
        fieldsPanel.add(receiveBufferSpinner, strings[11]);
        fieldsPanel.add(receiveBufferLabel, strings[16]);
        fieldsPanel.add(softwareVersionLabel, strings[17]);
        fieldsPanel.add(softwareVersionField, strings[16]);

        fieldsPanel.add(startupBannerLabel, strings[13]);
        // Each banner area gets its own scroll pane, so text longer than TEXT_AREA_ROWS lines
        // scrolls.
        JScrollPane scroll = new JScrollPane(startupBannerArea);
        fieldsPanel.add(scroll, strings[16]);

        fieldsPanel.add(authBannerLabel, strings[13]);
        JScrollPane scroll1 = new JScrollPane(authBannerArea);
        fieldsPanel.add(scroll1, strings[16]);
        fieldsPanel.add(algorithmsPanel, strings[12]);

        return fieldsPanel;
    }

    /**
     * Turns the text into a char array; when it has a single character, that character is XORed
     * once more before decodeString applies its keys.
     */
    private static char[] toXorChars(String sym) {
        char[] arr = sym.toCharArray();
        if (arr.length < 2) {
            arr[0] ^= 0x4d;
        }

        return arr;
    }

    /**
     * XORs each character in place with one of five keys, chosen by its index modulo 5 and
     * repeating every five characters, then interns the result so equal strings share one
     * instance.
     */
    private static String decodeString(char[] arr) {
        for (int index = 0; index < arr.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 77;
                    break;
            }
            arr[index] ^= key;
        }

        return new String(arr).intern();
    }

}
