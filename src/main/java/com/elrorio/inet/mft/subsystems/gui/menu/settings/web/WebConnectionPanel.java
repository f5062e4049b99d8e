/*
 * Builds a tab with four labelled inputs for a host, a port, a customer id and a license key. Its
 * getters and setters read and write those inputs directly, so the widgets are the only place the
 * values live. Construction creates every component and then runs a fixed setup sequence of
 * layout, label texts, clipboard binding and label association. Label texts, layout constraints
 * and the tab title come from a decoded string table and a Resources lookup.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.TabContent;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.UITools;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class WebConnectionPanel implements TabContent {
    private final Resources resources;
    private final JPanel panel;
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel customerIdLabel;
    private final JTextField customerIdField;
    private final JLabel licenseKeyLabel;
    private final JTextField licenseKeyField;
    /**
     * Decoded once at class load. Index 0 names the resources, 1 to 4 are label keys, 5 and 6 are
     * cell constraints, 7 to 9 are the layout constraints and 10 is the title key.
     */
    private static final String[] strings;

    static {
        strings = (new String[]{decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")) });
    }

    /**
     * Every final field is assigned before initComponents, which touches all of them.
     */
    public WebConnectionPanel() {
        this.resources = new Resources(strings[0]);
        this.panel = new JPanel();
        this.hostLabel = new JLabel();
        this.hostField = new JTextField();
        this.portLabel = new JLabel();
        this.portSpinner = new PortSpinner(18580);
        this.customerIdLabel = new JLabel();
        this.customerIdField = new JTextField();
        this.licenseKeyLabel = new JLabel();
        this.licenseKeyField = new JTextField();
        this.initComponents();
    }

    @Override
    public String getTitle() {
        return this.resources.getString(strings[10]);
    }

    @Override
    public JComponent getComponent() {
        return this.panel;
    }

    public String getHost() {
        return this.hostField.getText();
    }

    public void setHost(String host) {
        this.hostField.setText(host);
    }

    /**
     * Reflects any edit the user made in the spinner since setPort.
     */
    public int getPort() {
        return this.portSpinner.getIntValue();
    }

    public void setPort(int port) {
        this.portSpinner.setIntValue(port);
    }

    public String getCustomerId() {
        return this.customerIdField.getText();
    }

    public void setCustomerId(String customerId) {
        this.customerIdField.setText(customerId);
    }

    public String getLicenseKey() {
        return this.licenseKeyField.getText();
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKeyField.setText(licenseKey);
    }

    /**
     * Runs once from the constructor: layout adds every component to the panel, then texts,
     * clipboard menus and label links are applied to those same components.
     */
    private void initComponents() {
        this.layoutComponents();
        this.setLabelTexts();
        this.bindListeners();
        this.configureLabels();
    }

    private void layoutComponents() {
        // MigLayout takes layout, column and row constraints in that order, so entries 9, 7 and 8
        // fill those roles; components are added as label and input pairs.
        this.panel.setLayout(new MigLayout(strings[9], strings[7], strings[8]));
        this.panel.add(this.hostLabel);
        // The three text fields share constraint 6, while the spinner uses constraint 5.
        this.panel.add(this.hostField, strings[6]);
        this.panel.add(this.portLabel);
        this.panel.add(this.portSpinner, strings[5]);
        this.panel.add(this.customerIdLabel);
        this.panel.add(this.customerIdField, strings[6]);
        this.panel.add(this.licenseKeyLabel);
        this.panel.add(this.licenseKeyField, strings[6]);
        this.panel.setBorder(UITools.createRecommendedBorder());
    }

    private void setLabelTexts() {
        this.hostLabel.setText(this.resources.getString(strings[2]));
        this.portLabel.setText(this.resources.getString(strings[4]));
        this.customerIdLabel.setText(this.resources.getString(strings[3]));
        this.licenseKeyLabel.setText(this.resources.getString(strings[1]));
    }

    /**
     * Only the three text fields get clipboard menus from the registry's controller; the port
     * spinner is left out.
     */
    private void bindListeners() {
        Registry.getClipboardMenuController().bind(this.hostField);
        Registry.getClipboardMenuController().bind(this.customerIdField);
        Registry.getClipboardMenuController().bind(this.licenseKeyField);
    }

    /**
     * setLabelFor links each label to its input, which Swing uses for accessibility names and to
     * move focus when a label mnemonic is pressed.
     */
    private void configureLabels() {
        this.hostLabel.setLabelFor(this.hostField);
        this.portLabel.setLabelFor(this.portSpinner);
        this.customerIdLabel.setLabelFor(this.customerIdField);
        this.licenseKeyLabel.setLabelFor(this.licenseKeyField);
    }

    // XOR-decodes an obfuscated string literal
    private static String decodeString(char[] chars) {
        // Keys cycle every five positions by index modulo 5; index 4 gives key 115, and index 9
        // also gives 115.
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 115;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    // single-character literals get an extra XOR on their first character
    private static char[] encodeChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 115;
        }
        return chars;
    }
}
