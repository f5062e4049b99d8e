/*
 * Builds a modal Swing dialog with a white header, a form, and a button row at the bottom. The
 * form holds read-only name and value fields, a drop-down list, a description, a scrollable image
 * and the OK button. Callers fill it through the setters and then call show, which stays blocked
 * while the dialog is visible. Button presses and window events reach listener objects that hold
 * this dialog. The onOk, onCancel and onHelp methods forward to the SubsystemListener2 given to
 * show. Title, labels and mnemonics come from a Resources bundle, and close disposes the window.
 */
package com.elrorio.inet.mft.subsystems;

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
import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class EditThemeDialog {

    /**
     * Fixed 400 by 350 pixel size, applied with setSize rather than packing.
     */
    private static final Dimension dialogSize = new Dimension(400, 350);
    private final Resources resources;

    private final JDialog dialog;
    private final JLabel headerLabel;
    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JLabel listLabel;
    private final JComboBox listCombo;
    private final JLabel valueLabel;
    private final JTextField valueField;
    private final JLabel descriptionLabel;
    private final JLabel imageLabel;
    private final JButton okButton;
    private final JButton cancelButton;
    private final JButton helpButton;

    /**
     * Set only by show; until then it is null, so onOk, onCancel and onHelp require show to have
     * run first.
     */
    private SubsystemListener2 listener;
    /**
     * Bytes last passed to setImageData, returned exactly as given.
     */
    private byte[] imageData;

    /**
     * Every component is created before initComponents, because layout, text and listener setup
     * all reference them.
     */
    public EditThemeDialog(Component parent) {
        resources = new Resources(strings[27]);
        dialog = UITools.createDialog(parent);
        headerLabel = new JLabel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        listLabel = new JLabel();
        listCombo = new JComboBox();
        valueLabel = new JLabel();
        valueField = new JTextField();
        descriptionLabel = new JLabel();
        imageLabel = new JLabel();
        okButton = new JButton();
        cancelButton = new JButton();
        helpButton = new JButton();
        initComponents();
    }

    /**
     * Shortcuts are bound in bindListeners after configureDialog has set the content pane, because
     * setupShortcuts casts that pane to JComponent.
     */
    private  void initComponents() {
        configureDialog();
        applyText();
        disableEditing();
        bindListeners();
    }

    /**
     * DO_NOTHING_ON_CLOSE leaves closing to the window listener. The dialog is centred on its
     * parent only after sizing, so the final size is used for placement.
     */
    private void configureDialog() {
        dialog.setContentPane(createContentPane());
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    /**
     * Header, form and buttons go into BorderLayout regions named by table entries 15, 14 and 16.
     */
    private JComponent createContentPane() {
        JPanel contentPane = new JPanel(new BorderLayout(0, 0));
        contentPane.add(createHeaderPanel(), strings[15]);
        contentPane.add(createFormPanel(), strings[14]);
        contentPane.add(createButtonPanel(), strings[16]);
        return contentPane;
    }

    private JPanel createHeaderPanel() {
        JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        headerPanel.setBackground(Color.WHITE);
        headerPanel.add(headerLabel);
        headerPanel.setBorder(new ButtomEtchedBorder());
        return headerPanel;
    }

    /**
     * MigLayout takes its layout, column and row constraints from table entries. The combo is made
     * non-editable before it is added.
     */
    private JPanel createFormPanel() {
        JPanel formPanel = new JPanel(new MigLayout(strings[18], strings[23], strings[17]));
        formPanel.add(nameLabel);
        formPanel.add(nameField, strings[22]);
        formPanel.add(valueLabel);
        formPanel.add(valueField, strings[22]);
        formPanel.add(listLabel);
        listCombo.setEditable(false);
        formPanel.add(listCombo, strings[20]);
        formPanel.add(descriptionLabel, strings[19]);
        formPanel.add(new JScrollPane(imageLabel), strings[21]);
        formPanel.add(okButton, strings[22]);
        formPanel.setBorder(UITools.createDataBorder());
        return formPanel;
    }

    /**
     * Name and value are display-only; of the inputs, the user can change only the list selection.
     */
    private void disableEditing() {
        valueField.setEditable(false);
        nameField.setEditable(false);
    }

    /**
     * Cancel and help share the bottom row, and the row constraints are left empty.
     */
    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel(new MigLayout(strings[24], strings[26], ""));
        buttonPanel.add(cancelButton, strings[25]);
        buttonPanel.add(helpButton);
        buttonPanel.setBorder(UITools.createRecommendedBorder());
        return buttonPanel;
    }

    /**
     * Each button listener receives this dialog so it can call back into the on* methods. Both
     * text fields are registered with the shared clipboard menu controller.
     */
    private void bindListeners() {
        dialog.addWindowListener(new EditThemeWindowListener(this));
        okButton.addActionListener(new RefreshActionListener2(this));
        cancelButton.addActionListener(new ButtonActionListener2(this));
        helpButton.addActionListener(new EditThemeHelpActionListener(this));

        setupShortcuts();
        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(valueField);
    }

    /**
     * Forwards to onAdded; listener must have been set by show.
     */
    protected void onOk() {
        listener.onAdded(this);
    }

    protected void onCancel() {
        listener.onRemoved(this);
    }

    protected void onHelp() {
        listener.onUpdated(this);
    }

    /**
     * Routed through onHelp, so both end in onUpdated.
     */
    protected void onAlternate() {
        onHelp();
    }

    /**
     * Enter and Escape on the content pane are bound to the actions of the cancel and help
     * buttons, under action keys from the table.
     */
    private void setupShortcuts() {
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, strings[12], cancelButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[13], helpButton.getAction());
    }

    /**
     * The title is formatted with an empty argument until setName supplies the name. makeSameWidth
     * runs after the button texts are set, since widths depend on text.
     */
    private void applyText() {
        dialog.setTitle(resources.getString(strings[0], ""));
        headerLabel.setText(resources.getString(strings[7]));
        nameLabel.setText(resources.getString(strings[5]));
        listLabel.setText(resources.getString(strings[11]));
        valueLabel.setText(resources.getString(strings[6]));
        descriptionLabel.setText(resources.getString(strings[1]));

        okButton.setText(resources.getString(strings[4]));
        okButton.setMnemonic(resources.getChar(strings[9]));
        cancelButton.setText(resources.getString(strings[2]));
        cancelButton.setMnemonic(resources.getChar(strings[3]));
        helpButton.setText(resources.getString(strings[10]));
        helpButton.setMnemonic(resources.getChar(strings[8]));

        UITools.makeSameWidth(cancelButton, helpButton);
    }

    /**
     * The listener is stored before setVisible because, on a modal dialog, setVisible returns only
     * when the dialog is hidden or disposed. Events handled in the meantime need the listener.
     */
    public void show(SubsystemListener2 listener) {
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    /**
     * Disposing the window also lets a blocked show call return.
     */
    public void close() {
        dialog.dispose();
    }

    public String getName() {
        return nameField.getText();
    }

    /**
     * Also re-formats the title with the new name.
     */
    public void setName(String name) {
        nameField.setText(name);
        dialog.setTitle(resources.getString(strings[0], name));
    }

    /**
     * Replaces all items. The caller's list is sorted in place, so [b, a] becomes [a, b], and a
     * null element makes the sort throw.
     */
    public void setItems(List<String> values) {

        listCombo.setEditable(true);
        listCombo.removeAllItems();

        Collections.sort(values);

        for (String value : values) {
            listCombo.addItem(value);
        }

        listCombo.setEditable(false);
    }

    /**
     * Requires a selection: with an empty list, getSelectedItem returns null and the toString call
     * throws.
     */
    public String getSelectedItem() {
        return listCombo.getSelectedItem().toString();
    }

    /**
     * On the non-editable combo, an item not in the list leaves the selection unchanged.
     */
    public void setSelectedItem(String item) {
        listCombo.setSelectedItem(item);
    }

    public String getValue() {
        return valueField.getText();
    }

    public void setValue(String value) {
        valueField.setText(value);
    }

    public byte[] getImageData() {
        return imageData;
    }

    /**
     * Keeps the bytes and shows them as the image label's icon.
     */
    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
        imageLabel.setIcon(new ImageIcon(imageData));
    }

    private static final String[] strings = {
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars(""))
    };
    /**
     * For a one-character input, its only character is XORed with a fixed mask before being
     * decoded.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if(chars.length < 2) {
            chars[0] ^= 99;
        }
        return chars;
    }

    /**
     * XORs each character with one of five keys cycling by position, so position 5 reuses the
     * first key, then interns the result.
     */
    private static String decodeStrings(char[] encoded)
    {
        int length = encoded.length;
        for(int i = 0; length > i; i++)
        {
            int key;
            switch (i % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 99;
                    break;
            }
            encoded[i] = (char) (encoded[i] ^ key);
        }

        return (new String(encoded)).intern();
    }

}
