/*
 * Shows a modal Swing dialog for editing one entry. It has a name field, a read-only value field,
 * a fixed type list, a hint, an image preview with a browse button, and OK and Cancel buttons. The
 * constructor creates every widget. init then lays them out, fills in texts and mnemonics from
 * Resources, and wires listeners. The protected on* hooks pass each user action to the
 * SubsystemListener given to show. That listener fills and reads the dialog through the getters
 * and setters, and ends it with close.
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

public class PartnerEditorDialog {

    /**
     * The dialog is shown at this fixed size, not packed to fit its content.
     */
    private static final Dimension dialogSize = new Dimension(400, 350);

    private static final String[] strings = {unmask(toMaskedChars("")), unmask(toMaskedChars("")),
            unmask(toMaskedChars("")), unmask(toMaskedChars("")),
            unmask(toMaskedChars("")), unmask(toMaskedChars("")),
            unmask(toMaskedChars("")), unmask(toMaskedChars("")), unmask(toMaskedChars("")),
            unmask(toMaskedChars("")), unmask(toMaskedChars("")),
            unmask(toMaskedChars("")), unmask(toMaskedChars("")),
            unmask(toMaskedChars("")), unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars(""))};

    /**
     * Every label, title and mnemonic set in applyTexts is looked up from this Resources instance.
     */
    private final Resources resources = new Resources(strings[27]);

    private final JDialog dialog;

    private final JLabel headerLabel;

    private final JLabel nameLabel;
    private final JTextField nameField;

    private final JLabel typeLabel;
    private final JComboBox typeCombo;

    private final JLabel valueLabel;
    private final JTextField valueField;

    private final JLabel hintLabel;
    private final JLabel previewLabel;
    private final JButton browseButton;

    private final JButton okButton;
    private final JButton cancelButton;

    /**
     * This is set only by show, and every on* hook dereferences it, so user actions must not reach
     * the hooks before show has run.
     */
    private SubsystemListener presenter;
    /**
     * Holds the raw bytes last passed to setImage, unchanged; getImage returns them, while the
     * preview shows an icon decoded from the same bytes.
     */
    private byte[] imageData;

    public PartnerEditorDialog(Component parent) {
        this.dialog = UITools.createDialog(parent);

        this.headerLabel = new JLabel();

        this.nameLabel = new JLabel();
        this.nameField = new JTextField();

        this.typeLabel = new JLabel();
        this.typeCombo = new JComboBox<String>();

        this.valueLabel = new JLabel();
        this.valueField = new JTextField();

        this.hintLabel = new JLabel();
        this.previewLabel = new JLabel();
        this.browseButton = new JButton();

        this.okButton = new JButton();
        this.cancelButton = new JButton();

        // init runs only after every final widget field is assigned, because the layout and
        // listener code adds and binds those components.
        init();
    }

    private void init() {
        // The content pane has to exist before addListeners, because setupKeyStrokes registers
        // keys on dialog.getContentPane() and casts it to JComponent.
        configureDialog();
        applyTexts();
        addListeners();
    }

    private void configureDialog() {
        dialog.setContentPane(buildContentPane());
        // Closing the window does not hide or dispose the dialog by itself; only the window
        // listener added in addListeners receives the close, and the dialog stays until close()
        // disposes it.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        // Because the dialog is modal, setVisible in show blocks its caller until the dialog is
        // disposed.
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        dialog.setLocationRelativeTo(dialog.getParent());
    }


    private JComponent buildContentPane() {
        JPanel contentPanel = new JPanel(new BorderLayout(0, 0));
        contentPanel.add(buildHeaderPanel(), strings[8]);
        contentPanel.add(buildFieldsPanel(), strings[9]);
        contentPanel.add(buildButtonPanel(), strings[7]);
        return contentPanel;
    }

    private JPanel buildHeaderPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(headerLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel buildFieldsPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[5], strings[4], strings[3]));
        panel.add(nameLabel);
        panel.add(nameField, strings[1]);
        panel.add(valueLabel);
        // The value can change only through setValue, not by typing.
        valueField.setEditable(false);
        panel.add(valueField, strings[1]);
        panel.add(typeLabel);
        // A non-editable combo limits the choice to the items loaded by setTypes.
        typeCombo.setEditable(false);
        panel.add(typeCombo, strings[2]);
        panel.add(hintLabel, strings[0]);
        panel.add(new JScrollPane(previewLabel), strings[6]);
        panel.add(browseButton, strings[1]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel buildButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[12], strings[11], ""));
        panel.add(okButton, strings[10]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void addListeners() {
        // Each listener is given this dialog, and the protected on* methods are the hooks it can
        // call back into.
        dialog.addWindowListener(new WindowCloseAdapter3(this));
        browseButton.addActionListener(new ForwardingActionListener(this));
        okButton.addActionListener(new PanelActionListener(this));
        cancelButton.addActionListener(new ConfigActionListener(this));
        nameField.getDocument().addDocumentListener(new ConfigDocumentListener(this));

        setupKeyStrokes();
        // Both text fields get the shared clipboard context menu.
        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(valueField);
    }


    /**
     * Confirming hands the whole dialog to presenter.accept, which can read the fields through the
     * getters.
     */
    protected void onAccept() {
        presenter.accept(this);
    }

    /**
     * Rejecting is reported through presenter.remove; the dialog does not close itself here.
     */
    protected void onReject() {
        presenter.remove(this);
    }

    protected void onExtra() {
        presenter.update(this);
    }

    /**
     * Enter goes through onExtra, so it triggers presenter.update, not accept.
     */
    protected void onEnter() {
        onExtra();
    }

    /**
     * This runs on every document change of the name field, so the presenter gets the current text
     * after each edit.
     */
    protected void onNameChanged() {
        presenter.acceptWithMessage(this, nameField.getText());
    }

    private void setupKeyStrokes() {
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, strings[13], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[14], cancelButton.getAction());
    }

    private void applyTexts() {
        dialog.setTitle(resources.getString(strings[24]));
        headerLabel.setText(resources.getString(strings[20]));
        nameLabel.setText(resources.getString(strings[15]));
        typeLabel.setText(resources.getString(strings[25]));
        valueLabel.setText(resources.getString(strings[19]));
        hintLabel.setText(resources.getString(strings[17]));
        browseButton.setText(resources.getString(strings[22]));
        browseButton.setMnemonic(resources.getChar(strings[21]));
        okButton.setText(resources.getString(strings[23]));
        okButton.setMnemonic(resources.getChar(strings[26]));
        cancelButton.setText(resources.getString(strings[16]));
        cancelButton.setMnemonic(resources.getChar(strings[18]));

        // Equal widths are set after the button texts are assigned, so the widths match the final
        // labels.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    /**
     * The presenter is stored before setVisible, because the modal call blocks and callbacks fired
     * while the dialog is open need it.
     */
    public void show(SubsystemListener presenter) {
        Assert.notNull(presenter);
        this.presenter = presenter;
        dialog.setVisible(true);
    }

    public void close() {
        dialog.dispose();
    }

    public String getName() {
        return nameField.getText();
    }

    public void setName(String name) {
        nameField.setText(name);
    }

    /**
     * The caller's list is sorted in place, so it must be modifiable and its order changes;
     * earlier items are cleared first.
     */
    public void setTypes(List<String> types) {
        typeCombo.setEditable(true);
        typeCombo.removeAllItems();
        Collections.sort(types);
        for (String type : types) {
            typeCombo.addItem(type);
        }
        typeCombo.setEditable(false);
    }

    public String getSelectedType() {
        // With no items, getSelectedItem returns null and this call throws a NullPointerException.
        return typeCombo.getSelectedItem().toString();
    }

    /**
     * On a non-editable combo, a type that is not in the list leaves the current selection
     * unchanged.
     */
    public void setSelectedType(String type) {
        typeCombo.setSelectedItem(type);
    }

    public String getValue() {
        return valueField.getText();
    }

    public void setValue(String value) {
        valueField.setText(value);
    }

    public byte[] getImage() {
        return imageData;
    }

    public void setImage(byte[] image) {
        imageData = image;
        previewLabel.setIcon(new ImageIcon(image));
    }

    private static char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x67;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String unmask(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 103;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
