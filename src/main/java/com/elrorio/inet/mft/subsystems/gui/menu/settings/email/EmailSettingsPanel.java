/*
 * Builds a settings tab for outgoing email, made of a leading check box, a titled server panel and
 * a titled second panel. Through Enabler, that check box governs whether the host, port, server,
 * user, password, sender, Test and reply-to controls are enabled. The caller fills the three combo
 * boxes with the set…Names methods, moves values in and out through the getters and setters, and
 * calls setController before the Test button is used. A Test click travels through
 * EmailPanelActionListener to onTest, which passes the whole panel to the controller so it can
 * read the current values. All texts and layout constraints come from a string table decoded when
 * the class loads.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.TabContent;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.gui.tools.UITools;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class EmailSettingsPanel implements TabContent {

    /**
     * Every component is created before initComponents runs, because the layout, label and binding
     * steps all reference these fields.
     */
    public EmailSettingsPanel() {
        boolean flag = EmailSettingsPanel2.flag;
        resources = new Resources(strings[23]);

        mainPanel = new JPanel();

        sslCheckBox = new JCheckBox();

        // The title starts blank and is set later in applyLabels; the panel wraps this same
        // TitledBorder object, so the later title is what gets displayed.
        serverBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "");

        hostLabel = new JLabel();
        hostField = new JTextField(30);

        portLabel = new JLabel();
        // The port is limited to the range 1 through 65535 and starts at 25.
        portSpinner = new PortSpinner(1L, 65535L, 25);

        serverLabel = new JLabel();
        serverCombo = new JComboBox<String>();

        userLabel = new JLabel();
        userField = new JTextField(30);

        passwordLabel = new JLabel();
        passwordField = new JPasswordField(30);

        fromAddressLabel = new JLabel();
        fromAddressField = new JTextField(30);

        testButton = new JButton();

        authBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "");

        replyToLabel = new JLabel();
        replyToField = new JTextField(30);

        userCheckBox = new JCheckBox();
        userCombo = new JComboBox<String>();

        replyToCheckBox = new JCheckBox();
        replyToCombo = new JComboBox<String>();

        initComponents();
        if (AbstractEvent.flipped) {
            EmailSettingsPanel2.flag = !flag;
        }
    }

    /**
     * The controller is rejected if null; until this method is called the field stays null, and
     * onTest would fail.
     */
    public void setController(EmailSettingsListener controller) {
        Assert.notNull(controller);
        this.controller = controller;
    }

    public String getTitle() {

        return resources.getString(strings[24]);
    }

    public JComponent getComponent() {
        return mainPanel;
    }

    public void setServerNames(String[] names) {
        boolean flag = EmailSettingsPanel2.flag;
        // The combo is cleared first, so each call replaces the previous list instead of appending
        // to it.
        serverCombo.removeAllItems();

        String[] items = names;
        int length = names.length;
        int index = 0;

        while (index < length) {
            String name = items[index];
            ++index;
            serverCombo.addItem(name);
            if (flag) {
                break;
            }
        }

    }

    public void setUserNames(String[] names) {
        boolean flag = EmailSettingsPanel2.flag;
        userCombo.removeAllItems();

        String[] items = names;
        int length = names.length;
        int index = 0;

        while (index < length) {
            String name = items[index];
            ++index;
            userCombo.addItem(name);
            if (flag) {
                break;
            }
        }

        // The user check box can be ticked only if at least one name was supplied; an empty array
        // leaves the combo empty and the check box disabled.
        userCheckBox.setEnabled(names.length > 0);
    }

    public void setReplyToNames(String[] names) {
        boolean flag = EmailSettingsPanel2.flag;
        replyToCombo.removeAllItems();

        String[] items = names;
        int length = names.length;
        int index = 0;

        while (index < length) {
            String name = items[index];
            ++index;
            replyToCombo.addItem(name);
            if (flag) {
                break;
            }
        }

        // As with the user list, an empty reply-to array disables its check box.
        replyToCheckBox.setEnabled(names.length > 0);
    }

    public boolean isSslEnabled() {
        return sslCheckBox.isSelected();
    }

    public void setSslEnabled(boolean ssl) {
        sslCheckBox.setSelected(ssl);
    }

    public String getHost() {
        return hostField.getText();
    }

    public void setHost(String host) {
        hostField.setText(host);
    }

    public int getPort() {
        return portSpinner.getIntValue();
    }

    public void setPort(int port) {
        portSpinner.setIntValue(port);
    }

    public String getServer() {
        return (String) serverCombo.getSelectedItem();
    }

    public void setServer(String server) {
        serverCombo.setSelectedItem(server);
    }

    public String getUser() {
        return userField.getText();
    }

    public void setUser(String user) {
        userField.setText(user);
    }

    /**
     * The password field returns a char array, which is copied here into a new String.
     */
    public String getPassword() {
        return new String(passwordField.getPassword());
    }

    public void setPassword(String password) {
        passwordField.setText(password);
    }

    public String getFromAddress() {
        return fromAddressField.getText();
    }

    public void setFromAddress(String fromAddress) {
        fromAddressField.setText(fromAddress);
    }

    public String getReplyTo() {
        return replyToField.getText();
    }

    public void setReplyTo(String replyTo) {
        replyToField.setText(replyTo);
    }

    /**
     * When the check box is cleared this returns an empty string whatever the combo shows; when it
     * is ticked, it returns the combo's selected item.
     */
    public String getUser2() {
        return userCheckBox.isSelected() ? (String) userCombo.getSelectedItem() : "";
    }

    public void setUser2(String user) {
        // The check box is ticked only if the name passes StringTools.isValidString and the combo
        // has items. For example, a name given while the combo is empty leaves the box cleared.
        userCheckBox.setSelected(StringTools.isValidString(user) && userCombo.getItemCount() > 0);
        // The selection is attempted regardless of the check box state. On a non-editable
        // JComboBox, a value that is not in the list leaves the selection unchanged.
        userCombo.setSelectedItem(user);
    }

    public String getReplyTo2() {
        return replyToCheckBox.isSelected() ? (String) replyToCombo.getSelectedItem() : "";
    }

    public void setReplyTo2(String replyTo) {
        replyToCheckBox.setSelected(StringTools.isValidString(replyTo) && replyToCombo.getItemCount() > 0);
        replyToCombo.setSelectedItem(replyTo);
    }

    /**
     * The panel passes itself to the controller, so the controller can read every field through
     * the getters above.
     */
    protected void onTest() {
        controller.onSettingsChanged(this);
    }

    /**
     * Package-private rather than private, so other classes in this package can reach the
     * resources.
     */
    final Resources resources;
    private final JPanel mainPanel;
    private final JCheckBox sslCheckBox;
    private final TitledBorder serverBorder;
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel serverLabel;
    private final JComboBox serverCombo;
    private final JLabel userLabel;
    private final JTextField userField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel fromAddressLabel;
    private final JTextField fromAddressField;
    private final JButton testButton;
    private final TitledBorder authBorder;
    private final JLabel replyToLabel;
    private final JTextField replyToField;
    private final JCheckBox userCheckBox;
    private final JComboBox userCombo;
    private final JCheckBox replyToCheckBox;
    private final JComboBox replyToCombo;
    private EmailSettingsListener controller;

    /**
     * The renderer is installed first and the Enabler bindings last, after the components have
     * been laid out and labelled.
     */
    private void initComponents() {
        initRenderer();
        initLayout();
        applyLabels();
        initBindings();
    }

    private void initRenderer() {
        // The server combo draws its entries with EmailIconlessListRenderer, constructed with this
        // panel and a null second argument.
        serverCombo.setRenderer(new EmailIconlessListRenderer(this, null));
    }

    private void initLayout() {
        // The check box sits above the two sub-panels, and both sub-panels are added with the same
        // constraint, entry 7.
        mainPanel.setLayout(new MigLayout(strings[8], strings[6]));
        mainPanel.add(sslCheckBox);
        mainPanel.add(buildServerPanel(), strings[7]);
        mainPanel.add(buildAuthPanel(), strings[7]);
        mainPanel.setBorder(UITools.createRecommendedBorder());
    }

    private void applyLabels() {
        sslCheckBox.setText(resources.getString(strings[19]));
        serverBorder.setTitle(resources.getString(strings[20]));
        hostLabel.setText(resources.getString(strings[14]));
        portLabel.setText(resources.getString(strings[11]));
        serverLabel.setText(resources.getString(strings[13]));
        userLabel.setText(resources.getString(strings[21]));
        passwordLabel.setText(resources.getString(strings[22]));
        fromAddressLabel.setText(resources.getString(strings[12]));
        testButton.setText(resources.getString(strings[16]));
        testButton.setMnemonic(resources.getChar(strings[10]));
        authBorder.setTitle(resources.getString(strings[9]));
        replyToLabel.setText(resources.getString(strings[15]));
        userCheckBox.setText(resources.getString(strings[17]));
        replyToCheckBox.setText(resources.getString(strings[18]));
    }

    private void initBindings() {
        // This first binding ties the leading check box to all the server fields, the Test button
        // and the reply-to text field.
        Enabler.bind(sslCheckBox, hostField, portSpinner, serverCombo, userField, passwordField, fromAddressField, testButton, replyToField);
        // The user and reply-to pairs are bound to the leading check box with a
        // ComboNotEmptyCondition on their own combo. Each pair's check box is then bound
        // separately to its combo on the following lines.
        Enabler.bindWithCondition(sslCheckBox, new Enabler.ComboNotEmptyCondition(userCombo), userCheckBox, userCombo);
        Enabler.bindWithCondition(sslCheckBox, new Enabler.ComboNotEmptyCondition(replyToCombo), replyToCheckBox, replyToCombo);
        Enabler.bind(userCheckBox, userCombo);
        Enabler.bind(replyToCheckBox, replyToCombo);
        // The Test button is the only control in this panel that reaches the controller, via
        // onTest.
        testButton.addActionListener(new EmailPanelActionListener(this));
        // The five free-text fields (host, user, password, sender and reply-to) each get the
        // shared clipboard menu.
        Registry.getClipboardMenuController().bind(hostField);
        Registry.getClipboardMenuController().bind(userField);
        Registry.getClipboardMenuController().bind(passwordField);
        Registry.getClipboardMenuController().bind(fromAddressField);
        Registry.getClipboardMenuController().bind(replyToField);
    }

    /**
     * In the server panel, labels and fields alternate in MigLayout cells. Entries 0, 4 and 5
     * supply the field constraints, and the Test button takes the last cell.
     */
    private JPanel buildServerPanel() {

        JPanel panel = new JPanel(new MigLayout(strings[2], strings[3], strings[1]));
        panel.add(hostLabel);
        panel.add(hostField, strings[5]);
        panel.add(portLabel);
        panel.add(portSpinner, strings[0]);
        panel.add(serverLabel);
        panel.add(serverCombo, strings[0]);
        panel.add(userLabel);
        panel.add(userField, strings[5]);
        panel.add(passwordLabel);
        panel.add(passwordField, strings[5]);
        panel.add(fromAddressLabel);
        panel.add(fromAddressField, strings[4]);
        panel.add(testButton, strings[5]);
        // The titled border is the outer border and the recommended border is the inner one, so
        // the padding sits inside the title frame.
        panel.setBorder(BorderFactory.createCompoundBorder(serverBorder, UITools.createRecommendedBorder()));
        return panel;
    }

    /**
     * This panel reuses the server panel's layout constraints, entries 2, 3 and 1, so the columns
     * of the two panels line up.
     */
    private JPanel buildAuthPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[2], strings[3], strings[1]));
        panel.add(replyToLabel);
        panel.add(replyToField, strings[5]);
        panel.add(userCheckBox);
        panel.add(userCombo, strings[0]);
        panel.add(replyToCheckBox);
        panel.add(replyToCombo, strings[0]);
        panel.setBorder(BorderFactory.createCompoundBorder(authBorder, UITools.createRecommendedBorder()));
        return panel;
    }

    private static final String[] strings = {decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare(""))};

    /**
     * A one-character input gets an extra XOR with 94 before the cycle in decrypt runs.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 94);
        }

        return chars;
    }

    // XOR-decodes a string table entry with a five-key cycle
    private static String decrypt(char[] chars) {
        char[] buffer = chars;
        int length = chars.length;
        int index = 0;

        // Each char is XORed with the key for its position modulo 5, so position 9 uses the fifth
        // key because 9 % 5 = 4.
        while ((length = length) > index) {
            int position = index++;
            char current = buffer[position];
            char key;
            switch (position % 5) {
                case 0:
                    key = 'K';
                    break;
                case 1:
                    key = '9';
                    break;
                case 2:
                    key = '3';
                    break;
                case 3:
                    key = 's';
                    break;
                default:
                    key = '^';
                    break;
            }

            char mask = key;
            buffer[position] = (char) (current ^ mask);
        }

        return (new String(buffer)).intern();
    }
}
