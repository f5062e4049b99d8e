/*
 * Modal dialog that collects an alias, a password entered twice and a key format writer chosen
 * from a combo box, with an extra button beside the alias field. The constructor builds and lays
 * out everything. showDialog stores the KeyPanelListener3 and blocks in setVisible until the
 * dialog is hidden or disposed. The OK, cancel and side buttons only call the listener, so the
 * listener validates input, reads the fields through the getters and decides when to call close.
 * The window close button does nothing by itself; the window listener added in initListeners
 * receives that event.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.security.PrivateKey;
import java.util.Collection;
import java.util.Iterator;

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

public class PrivateKeyDialog {

    /**
     * The bundle name comes from the static labels table, which class initialization fills before
     * any constructor runs.
     */
    final Resources resources = new Resources(labels[20]);
    /**
     * Fixed size of 450 by 300 pixels, applied in initDialog instead of sizing the dialog to its
     * content.
     */
    private static final Dimension dialogSize = new Dimension(450, 300);
    private final JDialog dialog;
    private final JLabel headerLabel;
    private final JLabel aliasLabel;
    private final JTextField aliasField;
    private final JButton browseButton;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmLabel;
    private final JPasswordField confirmField;
    private final JLabel typeLabel;
    @SuppressWarnings("rawtypes")
    private final JComboBox keyCombo;
    private final JButton okButton;
    private final JButton cancelButton;
    /**
     * Assigned just before setVisible; because the dialog is modal, its buttons can only be
     * pressed after that.
     */
    private KeyPanelListener3 callback;

    public PrivateKeyDialog(Component parent) {
        this.dialog = UITools.createDialog(parent);
        this.headerLabel = new JLabel();
        this.aliasLabel = new JLabel();
        this.aliasField = new JTextField();
        this.browseButton = new JButton();
        this.passwordLabel = new JLabel();
        this.passwordField = new JPasswordField();
        this.confirmLabel = new JLabel();
        this.confirmField = new JPasswordField();
        this.typeLabel = new JLabel();
        this.keyCombo = new JComboBox();
        this.okButton = new JButton();
        this.cancelButton = new JButton();
        initialize();
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void showDialog(KeyPanelListener3 callback) {
        Assert.notNull(callback);
        this.callback = callback;
        dialog.setVisible(true);
    }

    public void close() {
        dialog.dispose();
    }

    public JDialog getDialog() {
        return dialog;
    }

    public String getAlias() {
        return aliasField.getText();
    }

    public void setAlias(String alias) {
        aliasField.setText(alias);
    }

    /**
     * Builds a new String from the field's characters on each call; getConfirmPassword does the
     * same for the second field, and comparing the two is left to the caller.
     */
    public String getPassword() {
        return new String(passwordField.getPassword());
    }

    public void setPassword(String password) {
        passwordField.setText(password);
    }

    public String getConfirmPassword() {
        return new String(confirmField.getPassword());
    }

    public void setConfirmPassword(String password) {
        confirmField.setText(password);
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void setKeys(Collection<KeyFormatWriter> values) {
        keyCombo.removeAllItems();
        Iterator iterator = values.iterator();

        while (true)
        {
            if (iterator.hasNext())
            {
                KeyFormatWriter k = (KeyFormatWriter)iterator.next();
                keyCombo.addItem(k);
                if (KeyManagerPanel.flag == 0) {
                    continue;
                }
            }

            return;
        }
    }

    @SuppressWarnings("rawtypes")
    public KeyFormatWriter getSelectedKey() {
        return (KeyFormatWriter)keyCombo.getSelectedItem();
    }

    /**
     * For a non-editable JComboBox the selection changes only if the value is already in its list.
     */
    public void setSelectedKey(KeyFormatWriter<PrivateKey> value) {
        keyCombo.setSelectedItem(value);
    }

    /**
     * Resets the three text fields; the combo selection stays as it is.
     */
    public void clearFields() {
        aliasField.setText("");
        passwordField.setText("");
        confirmField.setText("");
    }

    /**
     * Validation and saving are left to the listener, and the dialog stays open until the listener
     * closes it.
     */
    protected void onConfirm() {
        callback.saveWithValidation(this);
    }

    protected void onCancel() {
        callback.onCancel(this);
    }

    protected void onBrowse() {
        callback.onShow(this);
    }

    /**
     * The renderer is installed before anything else, and the listeners are attached last, after
     * the components have their layout and texts.
     */
    private void initialize() {
        initRenderer();
        initDialog();
        initTexts();
        initListeners();
    }

    @SuppressWarnings("unchecked")
    private void initRenderer() {
        keyCombo.setRenderer(new KeyTreeCellRenderer(this));
    }

    /**
     * Sizing comes before setLocationRelativeTo because the centering uses the current size;
     * DO_NOTHING_ON_CLOSE leaves the window close event to the window listener.
     */
    private void initDialog() {
        dialog.setContentPane(createContentPanel());
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    /**
     * Each button gets its mnemonic from resources.getChar; makeSameWidth runs last so it measures
     * the final texts.
     */
    private void initTexts() {
        dialog.setTitle(resources.getString(labels[11]));
        headerLabel.setText(resources.getString(labels[1]));
        aliasLabel.setText(resources.getString(labels[4]));
        passwordLabel.setText(resources.getString(labels[3]));
        confirmLabel.setText(resources.getString(labels[2]));
        browseButton.setText(resources.getString(labels[5]));
        browseButton.setMnemonic(resources.getChar(labels[9]));
        typeLabel.setText(resources.getString(labels[10]));
        okButton.setText(resources.getString(labels[8]));
        okButton.setMnemonic(resources.getChar(labels[0]));
        cancelButton.setText(resources.getString(labels[7]));
        cancelButton.setMnemonic(resources.getChar(labels[6]));
        UITools.makeSameWidth(okButton, cancelButton);
    }

    private void initListeners() {
        dialog.addWindowListener(new KeyManagerCloseAdapter(this));
        browseButton.addActionListener(new KeyManagerCloseListener(this));
        okButton.addActionListener(new PrivateKeyDialogActionDelegate(this));
        cancelButton.addActionListener(new PrivateKeyDialogButtonAdapter(this));
        // The alias field is bound to the shared clipboard menu controller from Registry.
        Registry.getClipboardMenuController().bind(aliasField);
        setupKeyStrokes();
    }

    private JComponent createContentPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        // The labels entries at index 22, 23 and 21 are the BorderLayout constraints for the
        // header, the form and the button row.
        panel.add(createHeaderPanel(), labels[22]);
        panel.add(createFormPanel(), labels[23]);
        panel.add(createButtonPanel(), labels[21]);
        return panel;
    }

    private JPanel createHeaderPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(headerLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    @SuppressWarnings("rawtypes")
    private JPanel createFormPanel() {
        String layout = labels[12];
        String constraints = labels[15];
        String cols = labels[14];
        JPanel panel = new JPanel(new MigLayout(layout, constraints, cols));
        panel.add(aliasLabel);
        panel.add(aliasField);
        panel.add(browseButton, labels[16]);
        panel.add(passwordLabel);
        panel.add(passwordField, labels[13]);
        panel.add(confirmLabel);
        panel.add(confirmField, labels[13]);
        panel.add(typeLabel);
        panel.add(keyCombo, labels[17]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    /**
     * OK gets its own cell constraint from labels, while cancel uses the default; the row
     * constraints are left empty.
     */
    private JPanel createButtonPanel() {
        String layout = labels[12];
        String constraints = labels[25];
        String columns = "";
        JPanel panel = new JPanel(new MigLayout(layout, constraints, columns));
        panel.add(okButton, labels[24]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void setupKeyStrokes() {
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, labels[19], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, labels[18], okButton.getAction());
    }

    /**
     * Lookup table used by index across the class for the bundle name, resource keys, mnemonic
     * keys, action keys and layout constraints; entries are built during class initialization.
     */
    private static final String[] labels = new String[] {
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))
    };

    // Applies the single-character XOR step of the string table decoding.
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        // Only values shorter than two characters have their first character XORed here; longer
        // values pass through unchanged.
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 51);
        }
        return chars;
    }

    // Decodes a string table entry with a five-byte repeating XOR key.
    private static String fromXorChars(char[] chars) {
        int length = chars.length;
        for(int index = 0; index < length; ++index) {
            char key;
            // For example, index 3 gives 3 % 5 = 3, which selects key 29.
            switch(index % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 51;
            }

            chars[index] = (char)(chars[index] ^ key);
        }

        // Interning returns the pooled instance, so equal entries share one String.
        return (new String(chars)).intern();
    }
}
