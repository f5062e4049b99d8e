/*
 * Builds and runs a modal Swing dialog that edits one partner's connection settings across four
 * tabs. Callers push values in through the setters, call show, and read results back through the
 * getters. The constructor creates every component, then lays them out, titles them from a
 * resource bundle and wires listeners, in that order. The profile combo ties the server tab to
 * per-profile maps given to setProtocols: picking a profile can reset the port spinner and enable
 * or disable the command field. The public action methods forward to the GeneralFormListener
 * passed to show.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Collection;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class ControlPanel {

    /**
     * Set in the static block below to 450 wide by 430 high and applied in buildFrame.
     */
    private static final Dimension DIALOG_SIZE;
    /**
     * Converts between the whole seconds held by the timeout spinner and the int value the timeout
     * getter and setter exchange.
     */
    private static final long MILLIS_PER_SECOND = 1000L;

    private final Resources resources;
    private final JDialog dialog;
    private final JLabel headerLabel;
    private final JTabbedPane tabbedPane;
    private final JPanel generalPanel;
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel userLabel;
    private final JTextField userField;
    private final JLabel pathLabel;
    private final JTextField pathField;
    private final JPanel serverPanel;
    private final JLabel profileLabel;
    private final JComboBox profileCombo;
    private final JLabel aliasLabel;
    private final JTextField aliasField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel timeoutLabel;
    private final IntegerSpinner timeoutSpinner;
    private final JLabel timeoutUnitLabel;
    private final JLabel domainLabel;
    private final JTextField domainField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JPanel proxyPanel;
    private final JCheckBox proxyCheckBox;
    private final JComboBox proxyHostCombo;
    private final JLabel proxyHostLabel;
    private final JTextField proxyUserField;
    private final JButton browseButton;
    private final JLabel proxyPasswordLabel;
    private final JPasswordField proxyPasswordField;
    private final JCheckBox keyFileCheckBox;
    private final JComboBox keyFileCombo;
    private final JPanel commandPanel;
    private final JLabel commandLabel;
    private final JTextField commandField;
    private final JButton testButton;
    private final JButton okButton;
    private final JButton cancelButton;
    /**
     * Null until show is called, so the action methods that forward to it must not run before
     * then.
     */
    private GeneralFormListener listener;
    /**
     * The three maps below stay null until setProtocols runs, and refresh reads them without a
     * null check, so setProtocols must come first.
     */
    private Map<String, Integer> portsByProfile;
    private Map<String, Boolean> encryptedByProfile;
    private Map<String, Boolean> commandEnabledByProfile;

    public ControlPanel(Component owner) {
        boolean verbose = TradingPartnersPanel.verbose;
        // Static initialisation runs before any constructor, so the key table is already filled
        // here.
        this.resources = new Resources(messageKeys[1]);
        this.dialog = UITools.createDialog(owner);
        this.headerLabel = new JLabel();
        this.tabbedPane = new JTabbedPane();
        this.generalPanel = new JPanel();
        this.hostLabel = new JLabel();
        this.hostField = new JTextField();
        this.userLabel = new JLabel();
        this.userField = new JTextField();
        this.pathLabel = new JLabel();
        this.pathField = new JTextField();
        this.serverPanel = new JPanel();
        this.profileLabel = new JLabel();
        this.profileCombo = new JComboBox();
        this.aliasLabel = new JLabel();
        this.aliasField = new JTextField();
        this.portLabel = new JLabel();
        // Bounds given as 1 and 0xffff (65535).
        this.portSpinner = new PortSpinner(1, 0xffff);
        this.timeoutLabel = new JLabel();
        this.timeoutSpinner = new IntegerSpinner(1L, 600L, 10L, 30L);
        this.timeoutUnitLabel = new JLabel();
        this.domainLabel = new JLabel();
        this.domainField = new JTextField();
        this.passwordLabel = new JLabel();
        this.passwordField = new JPasswordField();
        this.proxyPanel = new JPanel();
        this.proxyCheckBox = new JCheckBox();
        this.proxyHostCombo = new JComboBox();
        this.proxyHostLabel = new JLabel();
        this.proxyUserField = new JTextField();
        this.browseButton = new JButton();
        this.proxyPasswordLabel = new JLabel();
        this.proxyPasswordField = new JPasswordField();
        this.keyFileCheckBox = new JCheckBox();
        this.keyFileCombo = new JComboBox();
        this.commandPanel = new JPanel();
        this.commandLabel = new JLabel();
        this.commandField = new JTextField();
        this.testButton = new JButton();
        this.okButton = new JButton();
        this.cancelButton = new JButton();
        // Every component must exist before this call, because the layout, label and listener
        // steps all use the fields.
        buildLayout();
        if(verbose)
            AbstractEvent.flipped = !AbstractEvent.flipped;

    }

    /**
     * The dialog is modal, so setVisible(true) blocks until the dialog is hidden or disposed. The
     * listener must be stored first because button handlers that fire while it is open call it.
     */
    public void show(GeneralFormListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    /**
     * Releases the dialog's native resources, which also ends the blocking call in show.
     */
    public void close() {
        dialog.dispose();
    }

    /**
     * Reads hostField, so this getter and its setter use the field shown on the first row of the
     * first tab.
     */
    public String getPartnerName() {
        return hostField.getText();
    }

    public void setPartnerName(String host) {
        hostField.setText(host);
    }

    public String getCompany() {
        return userField.getText();
    }

    public void setCompany(String username) {
        userField.setText(username);
    }

    public String getEmail() {
        return pathField.getText();
    }

    public void setEmail(String path) {
        pathField.setText(path);
    }

    /**
     * Returns an empty string when nothing is selected. That string is also the key used for the
     * per-profile map lookups.
     */
    public String getProtocol() {
        Object item = profileCombo.getSelectedItem();
        return item != null ? item.toString() : "";
    }

    public void setProtocol(String profile) {
        profileCombo.setSelectedItem(profile);
    }

    /**
     * The maps are stored before the combo is filled, because adding the first item to an empty
     * JComboBox selects it and fires its action listeners, which then see the new maps. After
     * filling, the port and command state are set for whatever profile ended up selected.
     */
    public void setProtocols(String[] profiles, Map<String, Integer> portsByProfile, Map<String, Boolean> encryptedByProfile, Map<String, Boolean> commandEnabledByProfile) {
        this.portsByProfile = portsByProfile;
        this.encryptedByProfile = encryptedByProfile;
        this.commandEnabledByProfile = commandEnabledByProfile;
        fillCombo(profileCombo, profiles);
        applyPortForProfile();
        applyCommandState();
    }

    public String getHost() {
        return aliasField.getText();
    }

    public void setHost(String alias) {
        aliasField.setText(alias);
    }

    public int getPort() {
        return portSpinner.getIntValue();
    }

    public void setPort(int port) {
        portSpinner.setIntValue(port);
    }

    /**
     * The spinner holds seconds and the result is milliseconds: a spinner value of 30 gives 30000.
     */
    public int getConnectionTimeout() {
        return (int)(MILLIS_PER_SECOND * timeoutSpinner.getIntValue());
    }

    /**
     * Integer division drops partial seconds: 2500 becomes 2, and anything under 1000 becomes 0.
     */
    public void setConnectionTimeout(int timeout) {
        timeoutSpinner.setLongValue(timeout / MILLIS_PER_SECOND);
    }

    public String getUsername() {
        return domainField.getText();
    }

    public void setUsername(String domain) {
        domainField.setText(domain);
    }

    /**
     * Builds a new String from the password field's char array on each call.
     */
    public String getPassword() {
        return new String(passwordField.getPassword());
    }

    public void setPassword(String password) {
        passwordField.setText(password);
    }

    /**
     * Returns an empty string, never null, when the checkbox is cleared or the combo has no
     * selection. This differs from getHostKeyAlias, which returns null.
     */
    public String getServerKeyAlias() {
        Object selectedItem = proxyCheckBox.isSelected() ? proxyHostCombo.getSelectedItem() : null;
        return selectedItem != null ? selectedItem.toString() : "";
    }

    public void setServerKeyAlias(String host) {
        // Only a string that StringTools.isValidString accepts ticks the checkbox and selects the
        // item. Any other input clears the checkbox, so the getter then returns an empty string.
        if(StringTools.isValidString(host)) {
            proxyCheckBox.setSelected(true);
            proxyHostCombo.setSelectedItem(host);
            if(!TradingPartnersPanel.verbose)
                return;
        }
        proxyCheckBox.setSelected(false);
    }

    public String getKeyFile() {
        return proxyUserField.getText();
    }

    public void setFilePath(String user) {
        proxyUserField.setText(user);
    }

    public String getKeyFilePassword() {
        return new String(proxyPasswordField.getPassword());
    }

    public void setKeyFilePassword(String password) {
        proxyPasswordField.setText(password);
    }

    /**
     * Clears and refills the combo. The checkbox can only be used when at least one alias exists,
     * so an empty array leaves it disabled.
     */
    public void setServerKeyAliases(String[] hosts) {
        fillCombo(proxyHostCombo, hosts);
        proxyCheckBox.setEnabled(hosts.length > 0);
    }

    /**
     * Clears the combo and adds the entries in iteration order. Unlike setServerKeyAliases, this
     * does not change the checkbox's enabled state or the combo's editability.
     */
    public void setHostKeyAliases(Collection<String> files) {
        boolean verbose = TradingPartnersPanel.verbose;
        keyFileCombo.removeAllItems();
        for(String file : files) {
            keyFileCombo.addItem(file);
            if(verbose)
                break;
        }
    }

    /**
     * The item count check avoids reading a selection from an empty combo. Returns null when the
     * checkbox is cleared or no aliases are loaded.
     */
    public String getHostKeyAlias() {
        if(keyFileCheckBox.isSelected() && keyFileCombo.getItemCount() > 0)
            return (String)keyFileCombo.getSelectedItem();
        else
            return null;
    }

    /**
     * A non-null value ticks the checkbox and selects that entry. Null clears the checkbox.
     */
    public void setHostKeyAlias(String keyFile) {
        if(keyFile != null) {
            keyFileCheckBox.setSelected(true);
            keyFileCombo.setSelectedItem(keyFile);
            if(!TradingPartnersPanel.verbose)
                return;
        }
        keyFileCheckBox.setSelected(false);
    }

    public String getFtpPostLoginCommand() {
        return commandField.getText();
    }

    public void setFtpPostLoginCommand(String command) {
        commandField.setText(command);
    }

    /**
     * Like handleAction, performAction and showHelp, this dereferences listener and needs show to
     * have been called.
     */
    public void onAction() {
        listener.saveGeneralForm(this);
    }

    /**
     * Re-reads the selected profile and reapplies its port and command-field state. It depends on
     * setProtocols having stored the maps.
     */
    public void refresh() {
        applyPortForProfile();
        applyCommandState();
    }

    public void handleAction() {
        listener.importFromGeneralForm(this);
    }

    public void performAction() {
        listener.showGeneralEditDialog(this);
    }

    /**
     * Forwards to the listener's cancel method. onHelp delegates here, so both end in
     * cancelGeneralForm.
     */
    public void showHelp() {
        listener.cancelGeneralForm(this);
    }

    public void onHelp() {
        showHelp();
    }

    /**
     * Order matters: tabs must exist before applyLabels sets titles at indexes 0 to 3, and
     * buildFrame must install the content pane before bindListeners registers key strokes on it.
     */
    private void buildLayout() {
        buildTabs();
        buildFrame();
        applyLabels();
        bindListeners();
    }

    /**
     * addTabs runs first so each panel is already placed in the tabbed pane before its contents
     * are filled in.
     */
    private void buildTabs() {
        addTabs();
        buildGeneralTab();
        buildServerTab();
        buildProxyTab();
        buildCommandTab();
    }

    private void buildFrame() {
        dialog.setContentPane(createContentPane());
        // Value 0 is WindowConstants.DO_NOTHING_ON_CLOSE, so the close box does nothing by itself.
        // Closing is left to the window listener added in bindListeners.
        dialog.setDefaultCloseOperation(0);
        dialog.setModal(true);
        dialog.setSize(DIALOG_SIZE);
        // Centres the dialog over the owner passed to UITools.createDialog.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    /**
     * Tab titles are set by index and need the four tabs added by addTabs. Reordering those tabs
     * would put these titles on the wrong panels.
     */
    private void applyLabels() {
        dialog.setTitle(resources.getString(messageKeys[29]));
        headerLabel.setText(resources.getString(messageKeys[18]));
        tabbedPane.setTitleAt(0, resources.getString(messageKeys[20]));
        tabbedPane.setTitleAt(1, resources.getString(messageKeys[23]));
        tabbedPane.setTitleAt(2, resources.getString(messageKeys[32]));
        tabbedPane.setTitleAt(3, resources.getString(messageKeys[41]));
        hostLabel.setText(resources.getString(messageKeys[40]));
        userLabel.setText(resources.getString(messageKeys[31]));
        pathLabel.setText(resources.getString(messageKeys[37]));
        profileLabel.setText(resources.getString(messageKeys[26]));
        aliasLabel.setText(resources.getString(messageKeys[36]));
        portLabel.setText(resources.getString(messageKeys[16]));
        timeoutLabel.setText(resources.getString(messageKeys[15]));
        timeoutUnitLabel.setText(resources.getString(messageKeys[19]));
        domainLabel.setText(resources.getString(messageKeys[42]));
        passwordLabel.setText(resources.getString(messageKeys[35]));
        proxyCheckBox.setText(resources.getString(messageKeys[30]));
        proxyHostLabel.setText(resources.getString(messageKeys[17]));
        browseButton.setText(resources.getString(messageKeys[25]));
        browseButton.setMnemonic(resources.getChar(messageKeys[22]));
        proxyPasswordLabel.setText(resources.getString(messageKeys[21]));
        keyFileCheckBox.setText(resources.getString(messageKeys[38]));
        commandLabel.setText(resources.getString(messageKeys[24]));
        okButton.setText(resources.getString(messageKeys[27]));
        okButton.setMnemonic(resources.getChar(messageKeys[43]));
        cancelButton.setText(resources.getString(messageKeys[34]));
        cancelButton.setMnemonic(resources.getChar(messageKeys[28]));
        // Runs after both texts are set, so the shared width is based on the final labels.
        UITools.makeSameWidth(okButton, cancelButton);
        testButton.setText(resources.getString(messageKeys[33]));
        testButton.setMnemonic(resources.getChar(messageKeys[39]));
    }

    private void bindListeners() {
        // Each checkbox is linked to the combo it gates, the proxy one to the server-key combo and
        // the key-file one to the host-key combo.
        Enabler.bind(proxyCheckBox, proxyHostCombo);
        Enabler.bind(keyFileCheckBox, keyFileCombo);
        dialog.addWindowListener(new WindowCloseListener(this));
        // Changes to the profile selection go to a listener built with this instance, which keeps
        // the port and command state in step with the chosen profile.
        profileCombo.addActionListener(new RefreshActionListener(this));
        browseButton.addActionListener(new ActionDispatcher(this));
        testButton.addActionListener(new ButtonActionListener(this));
        okButton.addActionListener(new DialogActionListener(this));
        cancelButton.addActionListener(new CancelActionListener(this));
        // Needs the content pane installed by buildFrame, which runs before this method.
        registerKeyStrokes();
        // Each text and password field is registered with the shared clipboard menu controller
        // from Registry.
        Registry.getClipboardMenuController().bind(hostField);
        Registry.getClipboardMenuController().bind(userField);
        Registry.getClipboardMenuController().bind(pathField);
        Registry.getClipboardMenuController().bind(aliasField);
        Registry.getClipboardMenuController().bind(domainField);
        Registry.getClipboardMenuController().bind(proxyUserField);
        Registry.getClipboardMenuController().bind(commandField);
        Registry.getClipboardMenuController().bind(passwordField);
        Registry.getClipboardMenuController().bind(proxyPasswordField);
    }

    /**
     * Titles start empty and are filled in by applyLabels, which addresses tabs by these insertion
     * positions.
     */
    private void addTabs() {
        tabbedPane.addTab("", generalPanel);
        tabbedPane.addTab("", serverPanel);
        tabbedPane.addTab("", proxyPanel);
        tabbedPane.addTab("", commandPanel);
    }

    private void buildGeneralTab() {
        // All four tab panels use the same three MigLayout constraint strings. Only the
        // per-component constraints differ.
        generalPanel.setLayout(new MigLayout(messageKeys[7], messageKeys[3], messageKeys[6]));
        generalPanel.add(hostLabel);
        generalPanel.add(hostField, messageKeys[4]);
        generalPanel.add(userLabel);
        generalPanel.add(userField, messageKeys[4]);
        generalPanel.add(pathLabel);
        generalPanel.add(pathField, messageKeys[4]);
        generalPanel.setBorder(UITools.createRecommendedBorder());
    }

    private void buildServerTab() {
        serverPanel.setLayout(new MigLayout(messageKeys[7], messageKeys[3], messageKeys[6]));
        serverPanel.add(profileLabel);
        serverPanel.add(profileCombo, messageKeys[2]);
        serverPanel.add(aliasLabel);
        serverPanel.add(aliasField, messageKeys[4]);
        serverPanel.add(portLabel);
        serverPanel.add(portSpinner, messageKeys[2]);
        serverPanel.add(timeoutLabel);
        serverPanel.add(timeoutSpinner, messageKeys[5]);
        serverPanel.add(timeoutUnitLabel, messageKeys[4]);
        serverPanel.add(domainLabel);
        serverPanel.add(domainField, messageKeys[4]);
        serverPanel.add(passwordLabel);
        serverPanel.add(passwordField, messageKeys[4]);
        serverPanel.setBorder(UITools.createRecommendedBorder());
    }

    private void buildProxyTab() {
        proxyPanel.setLayout(new MigLayout(messageKeys[7], messageKeys[3], messageKeys[6]));
        proxyPanel.add(proxyHostLabel);
        proxyPanel.add(proxyUserField, messageKeys[44]);
        proxyPanel.add(browseButton, messageKeys[45]);
        proxyPanel.add(proxyPasswordLabel);
        proxyPanel.add(proxyPasswordField, messageKeys[4]);
        proxyPanel.add(keyFileCheckBox);
        proxyPanel.add(keyFileCombo, messageKeys[2]);
        proxyPanel.setBorder(UITools.createRecommendedBorder());
    }

    private void buildCommandTab() {
        commandPanel.setLayout(new MigLayout(messageKeys[7], messageKeys[3], messageKeys[6]));
        commandPanel.add(commandLabel);
        commandPanel.add(commandField, messageKeys[4]);
        commandPanel.setBorder(UITools.createRecommendedBorder());
    }

    /**
     * The header, the tab area and the button bar each go into one BorderLayout region, named by
     * an entry of the key table.
     */
    private JComponent createContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(createHeader(), messageKeys[12]);
        panel.add(createTabArea(), messageKeys[0]);
        panel.add(createButtonBar(), messageKeys[11]);
        return panel;
    }

    private JPanel createHeader() {
        // FlowLayout alignment 0 is FlowLayout.LEFT, with 12-pixel horizontal and vertical gaps.
        JPanel panel = new JPanel(new FlowLayout(0, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(headerLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JComponent createTabArea() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(tabbedPane, messageKeys[0]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    /**
     * The test button is added first, and the OK button carries its own constraint, so it is
     * placed apart from the test button.
     */
    private JPanel createButtonBar() {
        JPanel panel = new JPanel(new MigLayout(messageKeys[9], messageKeys[8], ""));
        panel.add(testButton);
        panel.add(okButton, messageKeys[10]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void registerKeyStrokes() {
        // The cast holds because buildFrame installed the JPanel returned by createContentPane as
        // the content pane.
        UITools.setupStroke((JComponent)dialog.getContentPane(), 10, messageKeys[14], okButton.getAction());
        UITools.setupStroke((JComponent)dialog.getContentPane(), 27, messageKeys[13], cancelButton.getAction());
    }

    /**
     * Any existing items are removed first, and values are added in array order with duplicates
     * kept. The combo is left non-editable, so users can only pick a listed value.
     */
    private void fillCombo(JComboBox combo, String values[]) {
        boolean newLine = TradingPartnersPanel.verbose;
        combo.setEditable(true);
        combo.removeAllItems();
        String as[];
        int j = (as = values).length;
        for(int i = 0; i < j; i++) {
            String value = as[i];
            combo.addItem(value);
            if(newLine)
                break;
        }

        combo.setEditable(false);
    }

    /**
     * Changes the port only when the selected profile has an entry in the map, so an unmapped or
     * empty profile keeps whatever port is already shown. For example, a profile mapped to 22 sets
     * the spinner to 22.
     */
    private void applyPortForProfile() {
        String profile = getProtocol();
        Integer integer = portsByProfile.get(profile);
        if(integer != null)
            portSpinner.setIntValue(integer.intValue());
    }

    /**
     * A missing entry leaves the command label and field in their current enabled state. A mapped
     * value enables or disables both together.
     */
    private void applyCommandState() {
        String profile = getProtocol();
        Boolean flag = commandEnabledByProfile.get(profile);
        if(flag == null)
            return;
        commandLabel.setEnabled(flag);
        commandField.setEnabled(flag);
    }

    // First stage of decoding the string table: single-character strings get an extra XOR
    private static char[] scramble(String input) {
        // Works on a fresh char array from toCharArray, so the input string is unchanged and
        // unscramble may modify the array in place.
        char value[] = input.toCharArray();
        if(value.length < 2)
            value[0] ^= 95;
        return value;
    }

    // Second stage of decoding: XOR with a repeating five-value key
    private static String unscramble(char value[]) {
        // Alters the passed array in place. The key applied at each position is chosen by index
        // mod 5: index 7 gives 7 % 5 = 2 and is XORed with 123.
        char cs[] = value;
        int i = 0;
        for(int j = cs.length; j > i; i++)
            switch(i % 5) {
            case 0:
                cs[i] ^= 21;
                break;

            case 1:
                cs[i] ^= 75;
                break;

            case 2:
                cs[i] ^= 123;
                break;

            case 3:
                cs[i] ^= 93;
                break;

            default:
                cs[i] ^= 95;
                break;
            }

        // Interning returns the canonical instance, so equal results share one String object.
        return (new String(cs)).intern();
    }

    static  {
        DIALOG_SIZE = new Dimension(450, 430);
    }

    private static final String messageKeys[];

    static  {
        // Each entry is built by passing a literal through scramble and then unscramble. Entries
        // are used by index as resource keys, layout constraints and key-stroke names throughout
        // the class.
        messageKeys = (new String[] {
            unscramble(scramble("")),
            unscramble(scramble("")), unscramble(scramble("")),
            unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")),
            unscramble(scramble("")), unscramble(scramble("")),
            unscramble(scramble("")), unscramble(scramble("")),
            unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")),
            unscramble(scramble("")), unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")), unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")), unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")), unscramble(scramble("")),
            unscramble(scramble(""))
        });
    }

}
