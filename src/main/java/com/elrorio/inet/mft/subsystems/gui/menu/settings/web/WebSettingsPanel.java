/*
 * Builds the Swing tab for HTTP and HTTPS endpoints and SSL options. The controller fills and
 * reads it through plain getters and setters, each backed by one component. Button clicks go
 * through the two small listener classes into onPrimaryClicked and onSecondaryClicked, which call
 * the SslSettingsListener given to setListener. The constructor creates every component and then
 * initComponents configures, lays out, labels and wires them. Layout constraints, the bundle name
 * and text keys all come from resourceKeys by index.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

import com.elrorio.inet.mft.subsystems.gui.TabContent;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.UITools;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class WebSettingsPanel implements TabContent {
    private final Resources resources;
    private final JPanel panel;
    private final TitledBorder generalBorder;
    private final JCheckBox httpEnabledBox;
    private final JComboBox httpAddressBox;
    private final JLabel httpAddressLabel;
    private final PortSpinner httpPortSpinner;
    private final JCheckBox httpsEnabledBox;
    private final JComboBox httpsAddressBox;
    private final JLabel httpsAddressLabel;
    private final PortSpinner httpsPortSpinner;
    private final TitledBorder secureBorder;
    private final JLabel keyAliasLabel;
    private final JComboBox keyAliasBox;
    private final JCheckBox clientCertBox;
    private final JCheckBox renegotiationBox;
    private final JButton primaryButton;
    private final JButton secondaryButton;

    /**
     * Null until setListener runs, so a button click before that would call through a null
     * reference.
     */
    private SslSettingsListener listener;

    /**
     * By use: index 8 is the bundle name, 7 the tab title, several entries are MigLayout
     * constraints, and the rest are text keys read in applyTexts.
     */
    private static final String[] resourceKeys;

    /**
     * XORs each character with one of five constants, picked by the index modulo 5, and interns
     * the result.
     */
    @SuppressWarnings({"SameParameterValue", "SameReturnValue"})
    private static String decodeString(char[] array) {
        for (int i = 0, l = array.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    array[i] ^= 106;
                    break;
                case 1:
                    array[i] ^= 14;
                    break;
                case 2:
                    array[i] ^= 60;
                    break;
                case 3:
                    array[i] ^= 63;
                    break;
                default:
                    array[i] ^= 14;
            }
        }
        return new String(array).intern();
    }

    @SuppressWarnings("SameReturnValue")
    private static char[] toXorChars(final String str) {
        final char[] array = str.toCharArray();
        if (array.length < 2) {
            array[0] ^= 14;
        }
        return array;
    }

    static {
        resourceKeys = new String[] {
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars(""))
        };
    }

    /**
     * Every component is created before initComponents, because layout and binding add and wire
     * these fields.
     */
    public WebSettingsPanel() {
        this.resources = new Resources(resourceKeys[8]);
        this.panel = new JPanel();
        this.generalBorder = BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(),
                ""
        );
        this.httpEnabledBox = new JCheckBox();
        this.httpAddressBox = new JComboBox();
        this.httpAddressLabel = new JLabel();
        this.httpPortSpinner = new PortSpinner();
        this.httpsEnabledBox = new JCheckBox();
        this.httpsAddressBox = new JComboBox();
        this.httpsAddressLabel = new JLabel();
        this.httpsPortSpinner = new PortSpinner();
        this.secureBorder = BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(),
                ""
        );
        this.keyAliasLabel = new JLabel();
        this.keyAliasBox = new JComboBox();
        this.clientCertBox = new JCheckBox();
        this.renegotiationBox = new JCheckBox();
        this.primaryButton = new JButton();
        this.secondaryButton = new JButton();

        initComponents();
    }

    /**
     * The listener must be non-null. The controller sets itself here during populatePanel.
     */
    public void setListener(SslSettingsListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
    }

    public String getTitle() {
        return resources.getString(resourceKeys[7]);
    }

    public JComponent getComponent() {
        return panel;
    }

    public boolean isHttpEnabled() {
        return httpEnabledBox.isSelected();
    }

    public void setHttpEnabled(boolean enabled) {
        httpEnabledBox.setSelected(enabled);
    }

    /**
     * Clears and refills the list. A selection made earlier has to be set again afterwards.
     */
    public void setHttpAddresses(String[] addresses) {
        httpAddressBox.removeAllItems();
        for (String address : addresses) {
            httpAddressBox.addItem(address);
        }
    }

    /**
     * The box is editable, so this returns text typed by the user as well as a chosen list entry.
     */
    public String getHttpAddress() {
        return (String) httpAddressBox.getSelectedItem();
    }

    /**
     * The editable box also accepts an address that is not in the list.
     */
    public void setHttpAddress(String address) {
        httpAddressBox.setSelectedItem(address);
    }

    public int getHttpPort() {
        return httpPortSpinner.getIntValue();
    }

    public void setHttpPort(int port) {
        httpPortSpinner.setIntValue(port);
    }

    public boolean isHttpsEnabled() {
        return httpsEnabledBox.isSelected();
    }

    public void setHttpsEnabled(boolean enabled) {
        httpsEnabledBox.setSelected(enabled);
    }

    public void setHttpsAddresses(String[] addresses) {
        httpsAddressBox.removeAllItems();
        for (String address : addresses) {
            httpsAddressBox.addItem(address);
        }
    }

    public String getHttpsAddress() {
        return (String) httpsAddressBox.getSelectedItem();
    }

    public void setHttpsAddress(String address) {
        httpsAddressBox.setSelectedItem(address);
    }

    public int getHttpsPort() {
        return httpsPortSpinner.getIntValue();
    }

    public void setHttpsPort(int port) {
        httpsPortSpinner.setIntValue(port);
    }

    public void setKeyAliases(String[] aliases) {
        keyAliasBox.removeAllItems();
        for (String alias : aliases) {
            keyAliasBox.addItem(alias);
        }
    }

    /**
     * A null alias is skipped, so the box keeps whatever selection it already has.
     */
    public void setKeyAlias(String alias) {
        if (alias != null) {
            keyAliasBox.setSelectedItem(alias);
        }
    }

    public String getKeyAlias() {
        return (String) keyAliasBox.getSelectedItem();
    }

    public boolean isClientCertificateRequired() {
        return clientCertBox.isSelected();
    }

    public void setClientCertificateRequired(boolean required) {
        clientCertBox.setSelected(required);
    }

    public boolean isSslRenegotiationAllowed() {
        return renegotiationBox.isSelected();
    }

    public void setSslRenegotiationAllowed(boolean allowed) {
        renegotiationBox.setSelected(allowed);
    }

    /**
     * Called by PrimaryButtonListener, and the secondary counterpart by SecondaryButtonListener.
     */
    protected void onPrimaryClicked() {
        listener.onPrimaryAction();
    }

    protected void onSecondaryClicked() {
        listener.onSecondaryAction();
    }

    /**
     * Editors are configured first, then the layout adds the components and their borders, then
     * texts go onto those borders and components, and actions are bound last.
     */
    private void initComponents() {
        configureEditors();
        buildMainLayout();
        applyTexts();
        bindActions();
    }

    private void configureEditors() {
        httpAddressBox.setEditable(true);
        httpsAddressBox.setEditable(true);
    }

    /**
     * MigLayout takes layout, column and row constraints in that order. Both sub-panels use the
     * same component constraint.
     */
    private void buildMainLayout() {
        panel.setLayout(new MigLayout(
                resourceKeys[10],
                resourceKeys[9],
                resourceKeys[0]
        ));
        panel.add(buildHttpPanel(), resourceKeys[6]);
        panel.add(buildSslPanel(), resourceKeys[6]);
        panel.setBorder(UITools.createRecommendedBorder());
    }

    /**
     * Border titles are set after the borders were created with empty titles, so the titles come
     * only from the bundle.
     */
    private void applyTexts() {
        generalBorder.setTitle(resources.getString(resourceKeys[16]));
        httpEnabledBox.setText(resources.getString(resourceKeys[17]));
        httpAddressLabel.setText(resources.getString(resourceKeys[18]));
        httpsEnabledBox.setText(resources.getString(resourceKeys[23]));
        httpsAddressLabel.setText(resources.getString(resourceKeys[22]));
        secureBorder.setTitle(resources.getString(resourceKeys[20]));
        keyAliasLabel.setText(resources.getString(resourceKeys[15]));
        clientCertBox.setText(resources.getString(resourceKeys[13]));
        renegotiationBox.setText(resources.getString(resourceKeys[14]));
        primaryButton.setText(resources.getString(resourceKeys[19]));
        secondaryButton.setText(resources.getString(resourceKeys[21]));
    }

    /**
     * Each enabling checkbox is linked to its address box and port spinner. Both buttons forward
     * clicks through their small listener classes.
     */
    private void bindActions() {
        new EnablingController(
                httpEnabledBox,
                new JComponent[] {httpAddressBox, httpPortSpinner}
        );
        new EnablingController(
                httpsEnabledBox,
                new JComponent[] {httpsAddressBox, httpsPortSpinner}
        );
        primaryButton.addActionListener(new PrimaryButtonListener(this));
        secondaryButton.addActionListener(new SecondaryButtonListener(this));
    }

    /**
     * Holds both the HTTP and HTTPS rows under the general border. Each row is a checkbox, address
     * box, label and port spinner, with the address box and spinner sharing one constraint per
     * role.
     */
    private JComponent buildHttpPanel() {
        JPanel httpPanel = new JPanel(new MigLayout(
                resourceKeys[4],
                resourceKeys[2],
                resourceKeys[0]
        ));
        httpPanel.add(httpEnabledBox);
        httpPanel.add(httpAddressBox, resourceKeys[12]);
        httpPanel.add(httpAddressLabel);
        httpPanel.add(httpPortSpinner, resourceKeys[11]);
        httpPanel.add(httpsEnabledBox);
        httpPanel.add(httpsAddressBox, resourceKeys[12]);
        httpPanel.add(httpsAddressLabel);
        httpPanel.add(httpsPortSpinner, resourceKeys[11]);
        httpPanel.setBorder(BorderFactory.createCompoundBorder(
                generalBorder,
                UITools.createRecommendedBorder()
        ));

        return httpPanel;
    }

    /**
     * The key alias row is followed by the client certificate and renegotiation checkboxes and the
     * primary button, inside the secure border.
     */
    private JComponent buildSslPanel() {
        JPanel sslPanel = new JPanel(new MigLayout(
                resourceKeys[4],
                resourceKeys[2],
                resourceKeys[0]
        ));
        sslPanel.add(keyAliasLabel, resourceKeys[5]);
        sslPanel.add(keyAliasBox, resourceKeys[6]);
        sslPanel.add(clientCertBox, resourceKeys[3]);
        sslPanel.add(renegotiationBox, resourceKeys[3]);
        sslPanel.add(primaryButton, resourceKeys[1]);
        sslPanel.setBorder(BorderFactory.createCompoundBorder(
                secureBorder,
                UITools.createRecommendedBorder()
        ));

        return sslPanel;
    }
}
