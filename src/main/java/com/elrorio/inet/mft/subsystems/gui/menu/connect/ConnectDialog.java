/*
 * Builds a modal Swing dialog for choosing a manager connection and entering a host and password,
 * then forwards the connect, cancel and help actions to the ConnectDialogListener passed to show.
 * The constructor creates every widget first and then wires them in a fixed sequence: renderer,
 * layout and dialog settings, localized text, and finally listeners. The callers read the getters
 * back once a callback fires. The static string table supplies the resource bundle name, the
 * resource keys, and the layout constraints used throughout.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.connect;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.management.ManagerConnection;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class ConnectDialog {

    /**
     * Applied in configureDialog before the dialog is centred, so the centring uses this size.
     */
    private static final Dimension DEFAULT_SIZE = new Dimension(400, 250);

    private final Resources resources;
    private final JDialog dialog;
    private final JLabel titleLabel;
    private final JLabel managerLabel;
    private final JComboBox managerCombo;
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel userLabel;
    private final JPasswordField passwordField;
    private final JButton connectButton;
    private final JButton cancelButton;
    private final JButton helpButton;
    /**
     * Stays null until show is called, so the onConnect, onCancel and onHelp methods depend on
     * show having run first.
     */
    private ConnectDialogListener listener;
    /**
     * Static, so it is shared by every dialog. The constructor can invert it, and setConnections
     * reads it to decide whether to stop after the first connection.
     */
    public static boolean flag;
    private static final String[] strings = { decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")), decode(encode("")),
            decode(encode("")), decode(encode("")),
            decode(encode("")), decode(encode("")), decode(encode("")),
            decode(encode("")), decode(encode("")), decode(encode("")) };

    /**
     * The resources must be created before initComponents, because applyLocalizedText reads from
     * them. Every widget must also exist beforehand, because the panel builders add them.
     */
    public ConnectDialog(Component parent) {
        super();
        // The value is captured before construction, so the inversion below works relative to the
        // flag as it stood on entry.
        boolean previousFlag = flag;
        resources = new Resources(strings[14]);
        dialog = UITools.createDialog(parent);
        titleLabel = new JLabel();
        managerLabel = new JLabel();
        managerCombo = new JComboBox();
        hostLabel = new JLabel();
        passwordField = new JPasswordField();
        userLabel = new JLabel();
        hostField = new JTextField();
        connectButton = new JButton();
        cancelButton = new JButton();
        helpButton = new JButton();
        initComponents();
        if (AbstractEvent.flipped) {
            flag = !previousFlag;
        }
    }

    public void show(ConnectDialogListener listener) {
        // The listener is checked and stored before the dialog becomes visible, because callbacks
        // can arrive while the dialog is showing.
        Assert.notNull(listener);
        this.listener = listener;
        // The dialog is modal, so this call blocks until the dialog is hidden or disposed, for
        // example through close.
        dialog.setVisible(true);
    }

    public void close() {
        // Disposing ends the modal loop, so the blocked show call returns.
        dialog.dispose();
    }

    public ManagerConnection getSelectedConnection() {
        // Returns null when the combo is empty. The cast holds because setConnections adds only
        // ManagerConnection items.
        return (ManagerConnection) managerCombo.getSelectedItem();
    }

    public String getHost() {
        return hostField.getText();
    }

    public String getPassword() {
        // Builds a String from the char array that the password field returns.
        return new String(passwordField.getPassword());
    }

    /**
     * Clearing first means that repeated calls replace the list rather than append to it. An empty
     * collection leaves the combo empty. When the static flag is set, only the first connection is
     * added.
     */
    public void setConnections(Collection<ManagerConnection> connections) {
        boolean flag = ConnectDialog.flag;
        managerCombo.removeAllItems();
        for (ManagerConnection connection : connections) {
            managerCombo.addItem(connection);
            if (flag)
                break;
        }

    }

    /**
     * Shows or hides the host and password rows together. The manager row is not affected.
     */
    public void setCredentialsVisible(boolean visible) {
        hostLabel.setVisible(visible);
        hostField.setVisible(visible);
        userLabel.setVisible(visible);
        passwordField.setVisible(visible);
    }

    protected void onConnect() {
        listener.onConnect(this);
    }

    protected void onCancel() {
        listener.onCancel(this);
    }

    protected void onHelp() {
        listener.onHelp(this);
    }

    /**
     * The order matters: the content pane is built before the text is applied and the listeners
     * are attached to components that already exist.
     */
    private void initComponents() {
        initRenderer();
        configureDialog();
        applyLocalizedText();
        attachListeners();
    }

    private void initRenderer() {
        managerCombo.setRenderer(new ManagerConnectionRenderer(null));
    }

    private void configureDialog() {
        dialog.setContentPane(buildContentPane());
        // The window close button does nothing by itself; any response to it comes from the window
        // listener added in attachListeners.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(DEFAULT_SIZE);
        // The dialog is centred on its parent after the size is set, so the final dimensions are
        // used.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private JComponent buildContentPane() {
        JPanel contentPanel = new JPanel(new BorderLayout(0, 0));
        // The title, form and button panels go into three BorderLayout regions named by entries
        // from the string table.
        contentPanel.add(buildTitlePanel(), strings[22]);
        contentPanel.add(buildFormPanel(), strings[21]);
        contentPanel.add(buildButtonPanel(), strings[23]);
        return contentPanel;
    }

    private JPanel buildTitlePanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(titleLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel buildFormPanel() {
        // The MigLayout takes layout, column and row constraints from the table. Each label is
        // added directly before its field, and the fields get their own component constraints.
        JPanel panel = new JPanel(new MigLayout(strings[0], strings[17], strings[19]));
        panel.add(managerLabel);
        panel.add(managerCombo, strings[20]);
        panel.add(hostLabel);
        panel.add(hostField, strings[18]);
        panel.add(userLabel);
        panel.add(passwordField, strings[18]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel buildButtonPanel() {
        // The same layout constraint is reused as in the form panel, with no row constraints. The
        // cancel button gets an extra component constraint.
        JPanel panel = new JPanel(new MigLayout(strings[0], strings[2], ""));
        panel.add(connectButton);
        panel.add(cancelButton, strings[1]);
        panel.add(helpButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void attachListeners() {
        dialog.addWindowListener(new ConnectDialogWindowListener(this));
        connectButton.addActionListener(new ConnectButtonListener(this));
        cancelButton.addActionListener(new CancelButtonListener(this));
        helpButton.addActionListener(new HelpButtonListener(this));
        setupShortcuts();
        // Attaches the shared clipboard menu controller to the password field.
        Registry.getClipboardMenuController().bind(passwordField);
    }

    private void setupShortcuts() {
        // Registers the Enter keystroke on the content pane, bound to whatever action the cancel
        // button holds, under a key name taken from the table.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, strings[15],
                cancelButton.getAction());
        // Registers Escape in the same way, bound to the help button's action.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[16], helpButton.getAction());
    }

    private void applyLocalizedText() {
        dialog.setTitle(resources.getString(strings[10]));
        titleLabel.setText(resources.getString(strings[5]));
        managerLabel.setText(resources.getString(strings[6]));
        hostLabel.setText(resources.getString(strings[13]));
        userLabel.setText(resources.getString(strings[3]));
        connectButton.setText(resources.getString(strings[12]));
        connectButton.setMnemonic(resources.getChar(strings[7]));
        cancelButton.setText(resources.getString(strings[11]));
        cancelButton.setMnemonic(resources.getChar(strings[8]));
        helpButton.setText(resources.getString(strings[4]));
        helpButton.setMnemonic(resources.getChar(strings[9]));
        // Runs after the texts are set, because button widths depend on their labels.
        UITools.makeSameWidth(cancelButton, helpButton);
    }

    private static char[] encode(String user) {
        char[] chars = user.toCharArray();
        if (chars.length < 2) chars[0] ^= 0x31;
        return chars;
    }

    // Reverses the position-dependent XOR applied to the string constants
    private static String decode(char[] chars) {
        // Uses the same per-position XOR scheme as the other files but with different keys; for
        // example, index 8 gives 8 % 5 = 3 and uses key 0x15.
        for (int idx = 0; idx < chars.length; idx++) {
            int key;
            switch (idx % 5) {
                case 0:
                    key = 0x7d;
                    break;
                case 1:
                    key = 0x61;
                    break;
                case 2:
                    key = 0x0b;
                    break;
                case 3:
                    key = 0x15;
                    break;
                default:
                    key = 0x31;
                    break;
            }
            chars[idx] = (char) (chars[idx] ^ key);
        }
        return new String(chars).intern();
    }


}
