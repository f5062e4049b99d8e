/*
 * A modal form dialog that collects two text values, an algorithm and a key size, and reports OK
 * or Cancel to a KeyPanelListener2 presenter. The constructor creates every widget and then calls
 * initialize, which builds the layout, sets texts from resources and wires listeners, in that
 * order. Callers fill the combos with setAlgorithms and setKeySizes, then call show, which stores
 * the presenter and blocks until the dialog is disposed. During the presenter callbacks, the
 * presenter reads the entered values through the getters and calls close.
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
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class KeyDetailsDialog2 {

    /**
     * Fixed 400x300 size, assigned in the static block after messages.
     */
    private static final Dimension size;

    private final Resources resources;
    private final JDialog dialog;
    private final JLabel headerLabel;
    private final JLabel firstLabel;
    private final JTextField firstField;
    private final JLabel secondLabel;
    private final JTextField secondField;
    private final JLabel thirdLabel;
    private final JComboBox algorithmCombo;
    private final JLabel fourthLabel;
    private final JComboBox keySizeCombo;
    private final JButton okButton;
    private final JButton cancelButton;

    /**
     * Null until show is called; onOk and onCancel dereference it, so they depend on show having
     * run first.
     */
    private KeyPanelListener2 presenter;

    /**
     * Keys for the resource bundle (index 0), label texts, mnemonics, BorderLayout positions and
     * MigLayout constraints, all filled at class load.
     */
    private static final String[] messages;

    public KeyDetailsDialog2(Component parent) {
        this.resources = new Resources(messages[0]);
        this.dialog = UITools.createDialog(parent);
        this.headerLabel = new JLabel();
        this.firstLabel = new JLabel();
        this.firstField = new JTextField();
        this.secondLabel = new JLabel();
        this.secondField = new JTextField();
        this.fourthLabel = new JLabel();
        this.keySizeCombo = new JComboBox();
        this.thirdLabel = new JLabel();
        this.algorithmCombo = new JComboBox();
        this.okButton = new JButton();
        this.cancelButton = new JButton();
        // Runs last, so that every final widget field already exists when layout and listeners use
        // it.
        initialize();
    }

    public void show(KeyPanelListener2 presenter1) {
        // Assert.notNull checks the presenter before the dialog becomes visible.
        Assert.notNull(presenter1);
        presenter = presenter1;
        // The dialog is modal, so this call does not return until the dialog is hidden or
        // disposed.
        dialog.setVisible(true);
    }

    public void close() {
        dialog.dispose();
    }

    public JDialog getDialog() {
        return dialog;
    }

    public String getFirstValue() {
        return firstField.getText();
    }

    public void setFirstValue(String value) {
        firstField.setText(value);
    }

    public String getSecondValue() {
        return secondField.getText();
    }

    public void setSecondValue(String value) {
        secondField.setText(value);
    }

    public void setAlgorithms(String[] values) {
        // The flag is read once. When it is nonzero, the loop returns after adding the first
        // value.
        int runtime = KeyManagerPanel.flag;
        // Clearing first keeps repeated calls from piling up entries from earlier lists.
        algorithmCombo.removeAllItems();
        for (String value : values) {
            algorithmCombo.addItem(value);
            if (runtime != 0) {
                return;
            }
        }
    }

    public String getSelectedAlgorithm() {
        // getSelectedItem is null when the combo is empty, and calling toString on it then throws
        // a NullPointerException.
        return algorithmCombo.getSelectedItem().toString();
    }

    public void setSelectedAlgorithm(String value) {
        algorithmCombo.setSelectedItem(value);
    }

    public void setKeySizes(Integer[] values) {
        int runtime = KeyManagerPanel.flag;
        keySizeCombo.removeAllItems();
        for (Integer value : values) {
            keySizeCombo.addItem(value);
            if (runtime != 0) {
                return;
            }
        }
    }

    public int getSelectedKeySize() {
        // The selected item is unboxed, so an empty combo gives a NullPointerException here.
        return (Integer) keySizeCombo.getSelectedItem();
    }

    public void setSelectedKeySize(int value) {
        // The int is autoboxed and matched with equals, so 2048 selects the Integer 2048 entry. A
        // value that is not in a non-editable combo leaves the current selection as it was.
        keySizeCombo.setSelectedItem(value);
    }

    /**
     * Only the two text fields are reset; both combos keep their items and selection.
     */
    public void clearFields() {
        firstField.setText("");
        secondField.setText("");
    }

    protected void onOk() {
        // Passing this lets the presenter read the field values and close the dialog.
        presenter.onConfirm(this);
    }

    protected void onCancel() {
        presenter.onCancel(this);
    }

    private void initialize() {
        // bindListeners must come after configureDialog, because setupShortcuts casts the content
        // pane that configureDialog installs.
        configureDialog();
        applyLabels();
        bindListeners();
    }

    private void configureDialog() {
        dialog.setContentPane(createContentPane());
        // Closing the window does nothing by itself; the WindowCloseAdapter3 bound later decides
        // what happens.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(size);
        // Placed after setSize, so the position relative to the parent is worked out from the
        // final 400x300 size.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void applyLabels() {
        dialog.setTitle(resources.getString(messages[19]));
        headerLabel.setText(resources.getString(messages[12]));
        firstLabel.setText(resources.getString(messages[16]));
        secondLabel.setText(resources.getString(messages[14]));
        thirdLabel.setText(resources.getString(messages[13]));
        fourthLabel.setText(resources.getString(messages[17]));
        okButton.setText(resources.getString(messages[18]));
        // Mnemonics come from resources as single characters, for example a key whose char is 'O'
        // gives Alt+O.
        okButton.setMnemonic(resources.getChar(messages[10]));
        cancelButton.setText(resources.getString(messages[15]));
        cancelButton.setMnemonic(resources.getChar(messages[11]));
        // Called after both texts are set, so the shared width fits the longer label.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    private void bindListeners() {
        dialog.addWindowListener(new WindowCloseAdapter3(this));
        okButton.addActionListener(new OhActionListener(this));
        cancelButton.addActionListener(new RefreshActionListener(this));
        setupShortcuts();
        // Both text fields get the shared clipboard context menu from the Registry.
        Registry.getClipboardMenuController().bind(firstField);
        Registry.getClipboardMenuController().bind(secondField);
    }

    private Container createContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        // The three panels go to BorderLayout positions named by messages 22, 20 and 21.
        panel.add(createHeaderPanel(), messages[22]);
        panel.add(createDataPanel(), messages[20]);
        panel.add(createButtonPanel(), messages[21]);
        return panel;
    }

    private JComponent createHeaderPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(headerLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private Component createDataPanel() {
        // MigLayout takes layout, column and row constraints; labels and their fields alternate,
        // so each pair fills one row.
        JPanel panel = new JPanel(new MigLayout(messages[1], messages[9], messages[7]));
        panel.add(firstLabel);
        panel.add(firstField, messages[8]);
        panel.add(secondLabel);
        panel.add(secondField, messages[8]);
        panel.add(thirdLabel);
        panel.add(algorithmCombo, messages[6]);
        panel.add(fourthLabel);
        panel.add(keySizeCombo, messages[6]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel createButtonPanel() {
        // The button row uses the same layout constraints as the data panel, its own column
        // constraints, and no row constraints.
        JPanel panel = new JPanel(new MigLayout(messages[1], messages[2], ""));
        panel.add(okButton, messages[3]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void setupShortcuts() {
        // Enter and Escape are bound on the content pane under the action names messages[5] and
        // messages[4].
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, messages[5], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, messages[4], cancelButton.getAction());
    }

    // Helpers that decode the obfuscated string constants.
    private static char[] prepareChars(String s) {
        // A one-character input gets one extra XOR on its only char before the cyclic keys are
        // applied.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x37;
        }
        return chars;
    }

    private static String decodeChars(char[] chars) {
        // Each char is XORed with a key chosen by index modulo 5, so chars 0, 5, 10 and so on
        // share one key; the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // All twenty-three resource and layout keys are built once at class load.
        messages = new String[]{decodeChars(prepareChars("")),
                decodeChars(prepareChars("")),
                decodeChars(prepareChars("")),
                decodeChars(prepareChars("")),
                decodeChars(prepareChars("")),
                decodeChars(prepareChars("")),
                decodeChars(prepareChars("")),
                decodeChars(prepareChars("")),
                decodeChars(prepareChars("")),
                decodeChars(prepareChars("")),
                decodeChars(prepareChars("")),
                decodeChars(prepareChars("")),
                decodeChars(prepareChars("")),
                decodeChars(prepareChars("")),
                decodeChars(prepareChars("")),
                decodeChars(prepareChars("")),
                decodeChars(prepareChars("")),
                decodeChars(prepareChars("")),
                decodeChars(prepareChars("")),
                decodeChars(prepareChars("")),
                decodeChars(prepareChars("")),
                decodeChars(prepareChars("")),
                decodeChars(prepareChars("")),
        };
        // Assigned after messages, inside the same static block.
        size = new Dimension(400, 300);
    }
}
