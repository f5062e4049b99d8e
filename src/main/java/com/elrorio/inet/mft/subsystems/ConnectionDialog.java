/*
 * Builds a modal, four-tab Swing form for the settings of one server connection and hands the
 * user's actions to a PartnerEventListener. The constructor creates every widget. initialize then
 * lays out the tabs, sets up the dialog window, fills in the localized texts and wires the
 * listeners, in that order. Callers fill the form through the setters and call setOptions with the
 * per-protocol tables before refresh runs. They then call show, which blocks until close disposes
 * the window. Meanwhile the on* methods pass this dialog to the listener, which reads the values
 * back through the getters.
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

public class ConnectionDialog {

    /**
     * Factor between the whole seconds shown in the timeout spinner and the milliseconds used by
     * getTimeout and setTimeout. Being a long, it makes their arithmetic run in long.
     */
    private static final long MILLIS_PER_SECOND = 1000;

    /**
     * Source of every localized title, label, button text and mnemonic set in applyTexts and
     * setHost.
     */
    private final Resources resources;

    private final JDialog dialog;

    private final JLabel titleLabel;
    private final JTabbedPane tabbedPane;

    private final JPanel serverPanel;
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel userLabel;
    private final JTextField userField;
    private final JLabel directoryLabel;
    private final JTextField directoryField;

    private final JPanel authPanel;
    private final JLabel protocolLabel;
    private final JComboBox protocolCombo;
    private final JLabel pathLabel;
    private final JTextField pathField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel timeoutLabel;
    private final IntegerSpinner timeoutSpinner;
    private final JLabel accountLabel;
    private final JLabel passwordLabel;
    private final JTextField accountField;
    private final JLabel keyLabel;
    private final JPasswordField passwordField;

    private final JPanel keyPanel;
    private final JCheckBox useKeyCheck;
    private final JComboBox keyCombo;
    private final JLabel knownHostLabel;
    private final JTextField passphraseField;
    private final JButton browseButton;
    private final JLabel secretLabel;
    private final JPasswordField secretField;
    private final JCheckBox knownHostCheck;
    private final JComboBox knownHostCombo;

    private final JPanel remarksPanel;
    private final JLabel remarksLabel;
    private final JTextField remarksField;

    private final JButton cancelButton;
    private final JButton okButton;
    private final JButton testButton;

    /**
     * Set by show and read by every on* method, so none of those methods may run before show has
     * been called.
     */
    private PartnerEventListener listener;
    /**
     * The port and remarks tables stay null until setOptions stores them. updatePortForProtocol
     * and updateRemarksEnabled read them without a null check, so setOptions must come before
     * refresh.
     */
    private Map<String, Integer> portsByProtocol;
    private Map<String, Boolean> useKeyByProtocol;
    private Map<String, Boolean> remarksEnabledByProtocol;

    /**
     * All widgets are created before initialize runs, because initialize lays out, labels and
     * wires them and would fail on any field still null.
     */
    public ConnectionDialog(Component parent) {
        boolean verbose = TradingPartnersPanel.verbose;
        resources = new Resources(ENCODED_STRINGS[44]);
        dialog = UITools.createDialog(parent);
        titleLabel = new JLabel();
        tabbedPane = new JTabbedPane();
        serverPanel = new JPanel();
        hostLabel = new JLabel();
        hostField = new JTextField();
        userLabel = new JLabel();
        userField = new JTextField();
        directoryLabel = new JLabel();
        directoryField = new JTextField();
        authPanel = new JPanel();
        protocolLabel = new JLabel();
        protocolCombo = new JComboBox();
        pathLabel = new JLabel();
        pathField = new JTextField();
        portLabel = new JLabel();
        // Built with the bounds 1 and 65535, the range of TCP and UDP port numbers.
        portSpinner = new PortSpinner(1, 65535);
        timeoutLabel = new JLabel();
        // The timeout is entered in whole seconds; getTimeout and setTimeout convert to and from
        // milliseconds.
        timeoutSpinner = new IntegerSpinner(1L, 600L, 10L);
        accountLabel = new JLabel();
        passwordLabel = new JLabel();
        accountField = new JTextField();
        keyLabel = new JLabel();
        passwordField = new JPasswordField();
        keyPanel = new JPanel();
        useKeyCheck = new JCheckBox();
        keyCombo = new JComboBox();
        knownHostLabel = new JLabel();
        passphraseField = new JTextField();
        browseButton = new JButton();
        secretLabel = new JLabel();
        secretField = new JPasswordField();
        knownHostCheck = new JCheckBox();
        knownHostCombo = new JComboBox();
        remarksPanel = new JPanel();
        remarksLabel = new JLabel();
        remarksField = new JTextField();
        cancelButton = new JButton();
        okButton = new JButton();
        testButton = new JButton();
        initialize();
        if (AbstractEvent.flipped) {
            TradingPartnersPanel.verbose = !verbose;
        }
    }

    /**
     * The listener is stored before setVisible because the dialog is modal. setVisible blocks
     * until close disposes the window, and the buttons reach the listener during that time.
     */
    public void show(PartnerEventListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    /**
     * Disposing the modal dialog also lets the pending setVisible call in show return.
     */
    public void close() {
        dialog.dispose();
    }

    public String getHost() {
        return hostField.getText();
    }

    /**
     * Also retitles the window: the host is passed as the argument of the same title text that
     * applyTexts first sets with an empty argument.
     */
    public void setHost(String host) {
        hostField.setText(host);
        dialog.setTitle(resources.getString(ENCODED_STRINGS[37],
                host));
    }

    public String getUser() {
        return userField.getText();
    }

    public void setUser(String user) {
        userField.setText(user);
    }

    public String getDirectory() {
        return directoryField.getText();
    }

    public void setDirectory(String directory) {
        directoryField.setText(directory);
    }

    /**
     * Returns the empty string rather than null when nothing is selected, so the protocol tables
     * are then looked up under the empty-string key.
     */
    public String getProtocol() {
        Object protocol = protocolCombo.getSelectedItem();
        return (protocol != null) ? protocol.toString() : "";
    }

    public void setProtocol(String protocol) {
        protocolCombo.setSelectedItem(protocol);
    }

    /**
     * The tables are stored before the combo is refilled because the port and remarks updates that
     * follow read them. Refilling replaces every earlier protocol entry, and the updates apply to
     * whichever protocol ends up selected.
     */
    public void setOptions(String[] protocols, Map<String, Integer> portsByProtocol, Map<String, Boolean> useKeyByProtocol, Map<String,
            Boolean> remarksEnabledByProtocol) {
        this.portsByProtocol = portsByProtocol;
        this.useKeyByProtocol = useKeyByProtocol;
        this.remarksEnabledByProtocol = remarksEnabledByProtocol;
        fillComboBox(protocolCombo, protocols);
        updatePortForProtocol();
        updateRemarksEnabled();
    }

    public String getPath() {
        return pathField.getText();
    }

    public void setPath(String path) {
        pathField.setText(path);
    }

    public int getPort() {
        return portSpinner.getIntValue();
    }

    public void setPort(int port) {
        portSpinner.setIntValue(port);
    }

    /**
     * Spinner seconds times 1000, computed in long and then cast to int; for example, a spinner
     * value of 30 yields 30000.
     */
    public int getTimeout() {
        return (int) (MILLIS_PER_SECOND * timeoutSpinner.getIntValue());
    }

    /**
     * Integer division drops any part of a second: 45500 ms sets the spinner to 45, so getTimeout
     * then returns 45000.
     */
    public void setTimeout(int timeout) {
        timeoutSpinner.setLongValue(timeout / MILLIS_PER_SECOND);
    }

    public String getAccount() {
        return accountField.getText();
    }

    public void setAccount(String account) {
        accountField.setText(account);
    }

    /**
     * Builds a new String from the field's character array on each call.
     */
    public String getPassword() {
        return new String(passwordField.getPassword());
    }

    public void setPassword(String password) {
        passwordField.setText(password);
    }

    /**
     * Yields the empty string when the use-key box is cleared or no key is selected, even if the
     * combo still shows a selection.
     */
    public String getPrivateKey() {
        Object key = useKeyCheck.isSelected() ? keyCombo.getSelectedItem() : null;
        return (key != null) ? key.toString() : "";
    }

    /**
     * Input that StringTools rejects clears the use-key box and leaves the combo's selection as it
     * was.
     */
    public void setPrivateKey(String privateKey) {
        if (StringTools.isValidString(privateKey)) {
            useKeyCheck.setSelected(true);
            keyCombo.setSelectedItem(privateKey);
            if (!TradingPartnersPanel.verbose) {
                return;
            }
        }
        useKeyCheck.setSelected(false);
    }

    public String getPassphrase() {
        return passphraseField.getText();
    }

    public void setPassphrase(String passphrase) {
        passphraseField.setText(passphrase);
    }

    public String getSecret() {return new String(secretField.getPassword());}

    public void setSecret(String secret) {secretField.setText(secret);}

    /**
     * An empty array disables the use-key box, so it can only be ticked when at least one key was
     * supplied.
     */
    public void setPrivateKeys(String[] keys) {
        fillComboBox(keyCombo, keys);
        useKeyCheck.setEnabled(keys.length > 0);
    }

    /**
     * Clears every earlier entry before adding hosts from the collection in its iteration order.
     */
    public void setKnownHosts(Collection<String> hosts) {
        boolean verbose = TradingPartnersPanel.verbose;
        knownHostCombo.removeAllItems();
        for (String host : hosts) {
            knownHostCombo.addItem(host);
            if (verbose) {
                break;
            }
        }
    }

    /**
     * Null when the known-host box is cleared or the combo is empty; otherwise the selected entry,
     * cast to String because only strings are ever added.
     */
    public String getKnownHost() {
        return knownHostCheck.isSelected() && (knownHostCombo.getItemCount() > 0) ? (String) knownHostCombo.getSelectedItem() : null;
    }

    /**
     * A null key clears the known-host box and leaves the combo's selection unchanged.
     */
    public void setKnownHost(String key) {
        if (key != null) {
            knownHostCheck.setSelected(true);
            knownHostCombo.setSelectedItem(key);
            if (!TradingPartnersPanel.verbose) {
                return;
            }
        }
        knownHostCheck.setSelected(false);
    }

    public String getRemarks() {
        return remarksField.getText();
    }

    public void setRemarks(String remarks) {
        remarksField.setText(remarks);
    }

    /**
     * Reapplies the port and remarks state for the current protocol. Both steps read the tables
     * from setOptions, so that call must have run first.
     */
    public void refresh() {
        updatePortForProtocol();
        updateRemarksEnabled();
    }

    /**
     * Each on* method passes this dialog to a different listener callback, so the listener can
     * read the fields through the getters: connect goes to onAdded, cancel to onDeleted, test to
     * onRemoved and key browsing to onChanged.
     */
    public void onConnect() {listener.onAdded(this);}

    public void onCancel() {listener.onDeleted(this);}

    public void onTest() {listener.onRemoved(this);}

    public void onBrowseKey() {listener.onChanged(this);}

    /**
     * Plain browsing is handled exactly as key browsing.
     */
    public void onBrowse() {onBrowseKey();}

    /**
     * The order matters. The tabs must exist before applyTexts titles tabs 0 to 3 by index. The
     * content pane must be set before bindListeners casts it to JComponent to register the key
     * strokes.
     */
    private void initialize() {
        populateTabs();
        configureDialog();
        applyTexts();
        disableHostField();
        bindListeners();
    }

    private void populateTabs() {
        addTabs();
        layoutServerTab();
        layoutAuthTab();
        layoutKeyTab();
        layoutRemarksTab();
    }

    /**
     * DO_NOTHING_ON_CLOSE keeps the window open on a close request and leaves that request to the
     * window listener added in bindListeners. The size is set before the window is centred, so
     * setLocationRelativeTo places it by its final bounds.
     */
    private void configureDialog() {
        dialog.setContentPane(createContentPane());
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(DIALOG_SIZE);
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    /**
     * Tab titles are set by index and match the order used in addTabs: server, auth, key and
     * remarks panels.
     */
    private void applyTexts() {
        dialog.setTitle(resources.getString(ENCODED_STRINGS[37],
                ""));
        titleLabel.setText(resources.getString(ENCODED_STRINGS[31]));
        tabbedPane.setTitleAt(0,
                resources.getString(ENCODED_STRINGS[27]));
        tabbedPane.setTitleAt(1,
                resources.getString(ENCODED_STRINGS[15]));
        tabbedPane.setTitleAt(2,
                resources.getString(ENCODED_STRINGS[23]));
        tabbedPane.setTitleAt(3,
                resources.getString(ENCODED_STRINGS[24]));
        hostLabel.setText(resources.getString(ENCODED_STRINGS[38]));
        userLabel.setText(resources.getString(ENCODED_STRINGS[26]));
        directoryLabel.setText(resources.getString(ENCODED_STRINGS[30]));
        protocolLabel.setText(resources.getString(ENCODED_STRINGS[35]));
        pathLabel.setText(resources.getString(ENCODED_STRINGS[25]));
        portLabel.setText(resources.getString(ENCODED_STRINGS[34]));
        timeoutLabel.setText(resources.getString(ENCODED_STRINGS[20]));
        accountLabel.setText(resources.getString(ENCODED_STRINGS[13]));
        passwordLabel.setText(resources.getString(ENCODED_STRINGS[29]));
        keyLabel.setText(resources.getString(ENCODED_STRINGS[21]));
        useKeyCheck.setText(resources.getString(ENCODED_STRINGS[36]));
        knownHostLabel.setText(resources.getString(ENCODED_STRINGS[16]));
        browseButton.setText(resources.getString(ENCODED_STRINGS[33]));
        browseButton.setMnemonic(resources.getChar(ENCODED_STRINGS[12]));
        secretLabel.setText(resources.getString(ENCODED_STRINGS[14]));
        knownHostCheck.setText(resources.getString(ENCODED_STRINGS[11]));
        remarksLabel.setText(resources.getString(ENCODED_STRINGS[19]));
        okButton.setText(resources.getString(ENCODED_STRINGS[17]));
        okButton.setMnemonic(resources.getChar(ENCODED_STRINGS[28]));
        testButton.setText(resources.getString(ENCODED_STRINGS[18]));
        testButton.setMnemonic(resources.getChar(ENCODED_STRINGS[10]));
        UITools.makeSameWidth(okButton, testButton);
        cancelButton.setText(resources.getString(ENCODED_STRINGS[22]));
        cancelButton.setMnemonic(resources.getChar(ENCODED_STRINGS[32]));
    }

    /**
     * The host is display-only in this form and changes only through setHost.
     */
    private void disableHostField() {
        hostField.setEnabled(false);
    }

    /**
     * Every text and password field except the host field gets the shared clipboard menu.
     */
    private void bindListeners() {
        Enabler.bind(useKeyCheck, keyCombo);
        Enabler.bind(knownHostCheck, knownHostCombo);
        dialog.addWindowListener(new WindowCloseAdapter2(this));
        protocolCombo.addItemListener(new ItemChangeListener(this));
        browseButton.addActionListener(new ActionForwarder2(this));
        cancelButton.addActionListener(new RefreshActionListener3(this));
        okButton.addActionListener(new OuterTaskActionListener(this));
        testButton.addActionListener(new ActionForwarder3(this));
        bindClipboardMenus();
        Registry.getClipboardMenuController().bind(userField);
        Registry.getClipboardMenuController().bind(directoryField);
        Registry.getClipboardMenuController().bind(pathField);
        Registry.getClipboardMenuController().bind(accountField);
        Registry.getClipboardMenuController().bind(passphraseField);
        Registry.getClipboardMenuController().bind(remarksField);
        Registry.getClipboardMenuController().bind(passwordField);
        Registry.getClipboardMenuController().bind(secretField);
    }

    /**
     * Tabs start with empty titles. applyTexts titles them by index afterwards, so this order
     * decides which title lands on which panel.
     */
    private void addTabs() {
        tabbedPane.addTab("", serverPanel);
        tabbedPane.addTab("", authPanel);
        tabbedPane.addTab("", keyPanel);
        tabbedPane.addTab("", remarksPanel);
    }

    /**
     * All four tab panels are built with the same three MigLayout constraint strings.
     */
    private void layoutServerTab() {
        serverPanel.setLayout(new MigLayout(ENCODED_STRINGS[1],
                ENCODED_STRINGS[3], ENCODED_STRINGS[2]));
        serverPanel.add(hostLabel);
        serverPanel.add(hostField, ENCODED_STRINGS[0]);
        serverPanel.add(userLabel);
        serverPanel.add(userField, ENCODED_STRINGS[0]);
        serverPanel.add(directoryLabel);
        serverPanel.add(directoryField, ENCODED_STRINGS[0]);
        serverPanel.setBorder(UITools.createRecommendedBorder());
    }

    private void layoutAuthTab() {
        authPanel.setLayout(new MigLayout(ENCODED_STRINGS[1], ENCODED_STRINGS[3], ENCODED_STRINGS[2]));
        authPanel.add(protocolLabel);
        authPanel.add(protocolCombo, ENCODED_STRINGS[4]);
        authPanel.add(pathLabel);
        authPanel.add(pathField, ENCODED_STRINGS[0]);
        authPanel.add(portLabel);
        authPanel.add(portSpinner, ENCODED_STRINGS[4]);
        authPanel.add(timeoutLabel);
        authPanel.add(timeoutSpinner,
                ENCODED_STRINGS[5]);
        authPanel.add(accountLabel, ENCODED_STRINGS[0]);
        authPanel.add(passwordLabel);
        authPanel.add(accountField, ENCODED_STRINGS[0]);
        authPanel.add(keyLabel);
        authPanel.add(passwordField, ENCODED_STRINGS[0]);
        authPanel.setBorder(UITools.createRecommendedBorder());
    }

    private void layoutKeyTab() {
        keyPanel.setLayout(new MigLayout(ENCODED_STRINGS[1],
                ENCODED_STRINGS[3], ENCODED_STRINGS[2]));
        keyPanel.add(knownHostLabel);
        keyPanel.add(passphraseField, ENCODED_STRINGS[6]);
        keyPanel.add(browseButton, ENCODED_STRINGS[4]);
        keyPanel.add(secretLabel);
        keyPanel.add(secretField,
                ENCODED_STRINGS[0]);
        keyPanel.add(knownHostCheck);
        keyPanel.add(knownHostCombo, ENCODED_STRINGS[4]);
        keyPanel.setBorder(UITools.createRecommendedBorder());
    }

    private void layoutRemarksTab() {
        remarksPanel.setLayout(new MigLayout(ENCODED_STRINGS[1], ENCODED_STRINGS[3], ENCODED_STRINGS[2]));
        remarksPanel.add(remarksLabel);
        remarksPanel.add(remarksField, ENCODED_STRINGS[0]);
        remarksPanel.setBorder(UITools.createRecommendedBorder());
    }

    private JComponent createContentPane() {
        // Header, tabbed area and buttons are stacked in one BorderLayout panel with no gaps.
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(createHeaderPanel(), ENCODED_STRINGS[39]);
        panel.add(createTabbedPanel(), ENCODED_STRINGS[9]);
        panel.add(createButtonPanel(), ENCODED_STRINGS[40]);
        return panel;
    }

    private JPanel createHeaderPanel() {
        // Alignment 0 is FlowLayout.LEFT, so the title sits left-aligned with 12-pixel gaps.
        JPanel panel = new JPanel(new FlowLayout(0, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(titleLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JComponent createTabbedPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(tabbedPane, ENCODED_STRINGS[9]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    /**
     * Buttons are added as cancel, OK and test, and only OK gets an extra layout constraint.
     */
    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(ENCODED_STRINGS[43], ENCODED_STRINGS[42], ""));
        panel.add(cancelButton);
        panel.add(okButton, ENCODED_STRINGS[41]);
        panel.add(testButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    // Enter triggers the OK button, Escape the test button
    private void bindClipboardMenus() {
        UITools.setupStroke((JComponent) dialog.getContentPane(), 10,
                ENCODED_STRINGS[7],
                okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), 27,
                ENCODED_STRINGS[8],
                testButton.getAction());
    }

    /**
     * The box is editable only while it is refilled and is locked again afterwards. An empty array
     * leaves the box empty.
     */
    private void fillComboBox(JComboBox combo, String[] values) {
        boolean verbose = TradingPartnersPanel.verbose;
        combo.setEditable(true);
        combo.removeAllItems();
        for (String value : values) {
            combo.addItem(value);
            if (verbose) {
                break;
            }
        }
        combo.setEditable(false);
    }

    /**
     * With no entry for the selected protocol, the spinner keeps whatever port it holds. For
     * example, a table mapping the selected protocol to 22 sets the spinner to 22.
     */
    private void updatePortForProtocol() {
        Integer port = portsByProtocol.get(getProtocol());
        if (port != null) {
            portSpinner.setIntValue(port);
        }
    }

    /**
     * With no entry, the remarks label and field keep their state; otherwise both are enabled or
     * disabled together.
     */
    private void updateRemarksEnabled() {
        Boolean enabled = remarksEnabledByProtocol.get(getProtocol());
        if (enabled == null) {
            return;
        }
        remarksLabel.setEnabled(enabled);
        remarksField.setEnabled(enabled);
    }

    /**
     * Fixed window size, 450 pixels wide by 430 high, applied in configureDialog.
     */
    private static final Dimension DIALOG_SIZE = new Dimension(450, 430);

    /**
     * Indexed strings passed as resource keys and as layout and key-stroke arguments throughout
     * the dialog, built when the class is initialized.
     */
    private static final String[] ENCODED_STRINGS = {
        decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")),
        decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")),
        decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")),
        decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")),
        decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")),
        decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")),
        decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")),
        decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")),
        decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")), decode(encode(""))
    };

    private static char[] encode(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 'q');
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five key characters, chosen by its index modulo 5,
     * and returns the interned result.
     */
    private static String decode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? '=' : i % 5 == 1 ? 'D' :  i % 5 == 2 ? 'D' : i % 5 == 3 ? 'E' : 'q'));
        }
        return new String(chars).intern();
    }
}
