/*
 * Modal Swing dialog with a text field, an accept button beside it, a combo box of public-key
 * writers, and decline and remove buttons. The constructor creates the widgets and runs
 * initComponents, which sets the combo renderer, builds the layout, fills texts from a Resources
 * bundle and attaches listeners. open stores the controller and shows the dialog. The protected
 * onAccept, onDecline and onRemove forward this dialog to the controller, so open must run before
 * any of them. Resource keys and layout constraints come from a static string table decoded at
 * class load.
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
import java.security.PublicKey;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class PublicKeyDialog {

    private static final Dimension dialogSize = new Dimension(450, 250);

    /**
     * This instance initializer can read the static table declared below, because static
     * initialization finishes before any instance is built.
     */
    final Resources resources = new Resources(strings[0]);
    private final JDialog dialog;
    private final JLabel headerLabel;
    private final JLabel fieldLabel;
    private final JTextField textField;
    private final JButton acceptButton;
    private final JLabel infoLabel;
    private final JComboBox keyComboBox;
    private final JButton declineButton;
    private final JButton removeButton;

    /**
     * Null until open is called; the three forwarding methods dereference it.
     */
    private KeyListListener controller;

    public PublicKeyDialog(Component parent) {
        dialog = UITools.createDialog(parent);

        headerLabel = new JLabel();
        fieldLabel = new JLabel();
        textField = new JTextField();
        acceptButton = new JButton();
        infoLabel = new JLabel();
        keyComboBox = new JComboBox();
        declineButton = new JButton();
        removeButton = new JButton();

        initComponents();
    }

    /**
     * The controller is stored before setVisible because the dialog is modal: setVisible blocks
     * until the dialog is hidden, and events fired meanwhile need the controller.
     */
    public void open(KeyListListener controller) {
        Assert.notNull(controller);
        this.controller = controller;
        dialog.setVisible(true);
    }

    public void close() {
        dialog.dispose();
    }

    public JDialog getDialog() {
        return dialog;
    }

    public String getText() {
        return textField.getText();
    }

    public void setText(String text) {
        textField.setText(text);
    }

    /**
     * Replaces all entries. When KeyManagerPanel.flag is nonzero, only the first writer from pks
     * is added. An empty collection leaves the box empty, and getSelectedKey then returns null.
     */
    public void setKeys(Collection<KeyFormatWriter<PublicKey>> pks) {
        int flag = KeyManagerPanel.flag;
        keyComboBox.removeAllItems();
        for(KeyFormatWriter<PublicKey> k : pks) {
            keyComboBox.addItem(k);
            if(flag != 0) {
                break;
            }
        }
    }

    /**
     * Unchecked cast of the selected item; null when nothing is selected.
     */
    public KeyFormatWriter<PublicKey> getSelectedKey() {
        return (KeyFormatWriter<PublicKey>) keyComboBox.getSelectedItem();
    }

    /**
     * In this non-editable box, a key that is not already in the list leaves the selection
     * unchanged.
     */
    public void setSelectedKey(KeyFormatWriter<PublicKey> key) {
        keyComboBox.setSelectedItem(key);
    }

    public void clearText() {
        textField.setText("");
    }

    /**
     * Forwards to the controller's onAdded with this dialog.
     */
    protected void onAccept() {
        controller.onAdded(this);
    }

    /**
     * Forwards to the controller's onRemoved with this dialog.
     */
    protected void onDecline() {
        controller.onRemoved(this);
    }

    /**
     * Forwards to the controller's onChanged with this dialog.
     */
    protected void onRemove() {
        controller.onChanged(this);
    }

    /**
     * Order matters: initListeners ends in setupStrokes, which casts the content pane that
     * layoutDialog installs.
     */
    private void initComponents() {
        initRenderer();
        layoutDialog();
        initText();
        initListeners();
    }

    private void initRenderer() {
        keyComboBox.setRenderer(new KeyAliasCellRenderer(this));
    }

    private void layoutDialog() {
        dialog.setContentPane(createContentPane());

        // The close button does nothing by itself; only the window listener added in initListeners
        // reacts, and the dialog stays until close disposes it.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        // Runs after setSize so that centering uses the final dimensions.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    /**
     * Title, texts and mnemonics are looked up in resources by keys from the string table.
     */
    private void initText() {
        dialog.setTitle(resources.getString(strings[22]));

        headerLabel.setText(resources.getString(strings[20]));
        fieldLabel.setText(resources.getString(strings[17]));
        acceptButton.setText(resources.getString(strings[16]));
        acceptButton.setMnemonic(resources.getChar(strings[13]));
        infoLabel.setText(resources.getString(strings[21]));
        declineButton.setText(resources.getString(strings[18]));
        declineButton.setMnemonic(resources.getChar(strings[14]));
        removeButton.setText(resources.getString(strings[19]));
        removeButton.setMnemonic(resources.getChar(strings[15]));

        UITools.makeSameWidth(declineButton, removeButton);
    }

    /**
     * Window closing and each of the three buttons get their own listener object holding this
     * dialog.
     */
    private void initListeners() {
        dialog.addWindowListener(new WindowCloseListener(this));
        acceptButton.addActionListener(new DialogActionListener(this));
        declineButton.addActionListener(new ActionDelegateH(this));
        removeButton.addActionListener(new FdActionListener(this));
        // Attaches the shared clipboard menu controller to the text field.
        Registry.getClipboardMenuController().bind(textField);

        setupStrokes();
    }

    private JComponent createContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));

        panel.add(createHeaderPanel(), strings[10]);
        panel.add(createFormPanel(), strings[11]);
        panel.add(createButtonPanel(), strings[12]);

        return panel;
    }

    private JPanel createHeaderPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));

        panel.setBackground(Color.WHITE);
        panel.add(headerLabel);
        panel.setBorder(new ButtomEtchedBorder());

        return panel;
    }

    private JPanel createFormPanel() {
        // MigLayout takes layout, column and row constraints in that order; the accept button and
        // combo box carry extra component constraints.
        JPanel panel = new JPanel(new MigLayout(strings[4], strings[1], strings[3]));

        panel.add(fieldLabel);
        panel.add(textField);
        panel.add(acceptButton, strings[5]);
        panel.add(infoLabel);
        panel.add(keyComboBox, strings[2]);
        panel.setBorder(UITools.createDataBorder());

        return panel;
    }

    private JPanel createButtonPanel() {
        // Uses the same layout constraints as the form and no row constraints.
        JPanel panel = new JPanel(new MigLayout(strings[4], strings[9], ""));

        panel.add(declineButton, strings[8]);
        panel.add(removeButton);
        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    private void setupStrokes() {
        // Enter and Escape on the content pane are both bound to the decline button's action,
        // under names from the table. The cast holds because createContentPane returns a JPanel.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, strings[6], declineButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[7], declineButton.getAction());
    }

    /**
     * Decoded once during class initialization; each of the 23 entries is used above.
     */
    private static final String[] strings = {
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars(""))
    };

    /**
     * Inputs of two or more chars pass through; a one-char input has its char XORed with 0x15.
     */
    private static char[] encodeChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x00000015;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five constants cycling by index % 5, so index 6 uses the
     * second. The result is interned, so equal results share one instance.
     */
    private static String decodeString(char[] chars) {
        for (int index = 0, length = chars.length; index < length; ++index) {
            char c = chars[index];
            switch (index % 5) {
                case 0:
                    c ^= 66;
                    break;
                case 1:
                    c ^= 14;
                    break;
                case 2:
                    c ^= 90;
                    break;
                case 3:
                    c ^= 101;
                    break;
                default:
                    c ^= 21;
                    break;
            }
            chars[index] = c;
        }
        return new String(chars).intern();
    }
}
