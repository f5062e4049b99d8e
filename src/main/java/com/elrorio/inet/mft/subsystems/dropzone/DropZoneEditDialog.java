/*
 * Modal Swing dialog for changing an existing drop zone. Zone name and base URL are shown
 * read-only; the account, virtual directory, two option check boxes and optional owner and
 * branding choices can be changed. The caller fills the name lists and values through the setters,
 * then calls showDialog, which blocks until the dialog is disposed. OK, Cancel and window closing
 * are forwarded to the listener given there, which reads values back through the getters and calls
 * closeDialog. Owner and branding each pair a check box with a combo box through an
 * EnablingController, and their getters return null when the check box is cleared.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.StringTools;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * The whole component tree is built once in the constructor; later calls only change contents, so
 * one instance can be reused for successive edits.
 */
public class DropZoneEditDialog {
    /**
     * A fixed size is applied in configureDialog instead of sizing the dialog to its content.
     */
    private static final Dimension DIALOG_SIZE = new Dimension(400, 420);

    private final Resources resources;
    private final JDialog dialog;
    private final JLabel headerLabel;
    private final JLabel zoneNameLabel;
    private final JTextField zoneNameField;
    private final JLabel baseUrlLabel;
    private final JTextField baseUrlField;
    private final JLabel accountLabel;
    private final JComboBox accountCombo;
    private final JLabel ownerLabel;
    private final JTextField virtualDirectoryField;
    private final JCheckBox createDirectoryCheckBox;
    private final JCheckBox overwriteFileCheckBox;
    private final JCheckBox ownerCheckBox;
    private final JComboBox ownerCombo;
    private final JCheckBox brandingCheckBox;
    private final JComboBox brandingCombo;
    private final JButton okButton;
    private final JButton cancelButton;
    /**
     * Set by showDialog and called by onOk and onCancel; it stays null until the first showDialog.
     */
    private DropZoneEditDialogListener listener;
    
    /**
     * Built once at class load through stringToChars and charsToString. Entries are passed to
     * Resources, BorderLayout constraints, MigLayout and setupStroke.
     */
    private static final String[] labels = {
        /*0*/charsToString(stringToChars("")),
        /*1*/charsToString(stringToChars("")),
        /*2*/charsToString(stringToChars("")),
        /*3*/charsToString(stringToChars("")),
        /*4*/charsToString(stringToChars("")),
        /*5*/charsToString(stringToChars("")),
        /*6*/charsToString(stringToChars("")),
        /*7*/charsToString(stringToChars("")),
        /*8*/charsToString(stringToChars("")),
        /*9*/charsToString(stringToChars("")),
        /*10*/charsToString(stringToChars("")),
        /*11*/charsToString(stringToChars("")),
        /*12*/charsToString(stringToChars("")),
        /*13*/charsToString(stringToChars("")),
        /*14*/charsToString(stringToChars("")),
        /*15*/charsToString(stringToChars("")),
        /*16*/charsToString(stringToChars("")),
        /*17*/charsToString(stringToChars("")),
        /*18*/charsToString(stringToChars("")),
        /*19*/charsToString(stringToChars("")),
        /*20*/charsToString(stringToChars("")),
        /*21*/charsToString(stringToChars("")),
        /*22*/charsToString(stringToChars("")),
        /*23*/charsToString(stringToChars("")),
        /*24*/charsToString(stringToChars("")),
        /*25*/charsToString(stringToChars("")),
        /*26*/charsToString(stringToChars("")),
        /*27*/charsToString(stringToChars(""))
    };

    /**
     * All components exist before initialize runs, because the layout, text and listener steps all
     * work on these fields.
     */
    public DropZoneEditDialog(Component parent) {
        this.resources = new Resources(labels[17]);
        this.dialog = UITools.createDialog(parent);
        this.headerLabel = new JLabel();
        this.zoneNameLabel = new JLabel();
        this.zoneNameField = new JTextField();
        this.baseUrlLabel = new JLabel();
        this.baseUrlField = new JTextField();
        this.accountLabel = new JLabel();
        this.accountCombo = new JComboBox();
        this.ownerLabel = new JLabel();
        this.virtualDirectoryField = new JTextField();
        this.createDirectoryCheckBox = new JCheckBox();
        this.overwriteFileCheckBox = new JCheckBox();
        this.ownerCheckBox = new JCheckBox();
        this.ownerCombo = new JComboBox();
        this.brandingCheckBox = new JCheckBox();
        this.brandingCombo = new JComboBox();
        this.okButton = new JButton();
        this.cancelButton = new JButton();
        this.initialize();
    }

    /**
     * configureDialog must come first: setupKeyStrokes casts the dialog's content pane to
     * JComponent and binds to it, so the pane from createContentPane has to be installed already.
     */
    private void initialize() {
        this.configureDialog();
        this.applyText();
        this.bindListeners();
    }

    private void configureDialog() {
        this.dialog.setContentPane(this.createContentPane());
        // 0 is WindowConstants.DO_NOTHING_ON_CLOSE, so the window's close button does not hide the
        // dialog by itself; hiding happens only in closeDialog.
        this.dialog.setDefaultCloseOperation(0);
        // Because the dialog is modal, setVisible(true) in showDialog blocks the caller until the
        // dialog is disposed.
        this.dialog.setModal(true);
        this.dialog.setSize(DIALOG_SIZE);
        this.dialog.setLocationRelativeTo(this.dialog.getParent());
    }

    private JComponent createContentPane() {
        JPanel pane = new JPanel(new BorderLayout(0, 0));
        pane.add(this.createHeaderPanel(), labels[15]);
        pane.add(this.createFieldsPanel(), labels[14]);
        pane.add(this.createButtonPanel(), labels[16]);
        return pane;
    }

    private JPanel createHeaderPanel() {
        // FlowLayout alignment 0 is FlowLayout.LEFT, with 12-pixel horizontal and vertical gaps.
        JPanel header = new JPanel(new FlowLayout(0, 12, 12));
        header.setBackground(Color.WHITE);
        header.add(this.headerLabel);
        header.setBorder(new ButtomEtchedBorder());
        return header;
    }

    private JPanel createFieldsPanel() {
        // Zone name and base URL are read-only, so an edit cannot rename the zone; this is why the
        // controller checks only the directory on submit.
        this.zoneNameField.setEditable(false);
        this.baseUrlField.setEditable(false);
        this.accountCombo.setEditable(false);
        this.ownerCombo.setEditable(false);
        new EnablingController(this.ownerCheckBox, new JComponent[]{this.ownerCombo});
        this.brandingCombo.setEditable(false);
        new EnablingController(this.brandingCheckBox, new JComponent[]{this.brandingCombo});
        JPanel fields = new JPanel(new MigLayout(labels[26], labels[24], labels[27]));
        fields.add(this.zoneNameLabel);
        fields.add(this.zoneNameField);
        fields.add(this.baseUrlLabel);
        fields.add(this.baseUrlField);
        fields.add(this.accountLabel);
        fields.add(this.accountCombo, labels[25]);
        fields.add(this.ownerLabel);
        fields.add(this.virtualDirectoryField);
        fields.add(this.ownerCheckBox);
        fields.add(this.ownerCombo, labels[25]);
        fields.add(this.brandingCheckBox);
        fields.add(this.brandingCombo, labels[25]);
        fields.add(this.createDirectoryCheckBox, labels[23]);
        fields.add(this.overwriteFileCheckBox, labels[23]);
        fields.setBorder(UITools.createDataBorder());
        return fields;
    }

    private JPanel createButtonPanel() {
        JPanel buttons = new JPanel(new MigLayout(labels[22], labels[20], ""));
        buttons.add(this.okButton, labels[21]);
        buttons.add(this.cancelButton);
        buttons.setBorder(UITools.createRecommendedBorder());
        return buttons;
    }

    private void bindListeners() {
        this.dialog.addWindowListener(new EditDialogWindowHandler(this));
        this.okButton.addActionListener(new EditDialogOkHandler(this));
        this.cancelButton.addActionListener(new EditDialogCancelHandler(this));
        this.setupKeyStrokes();
        Registry.getClipboardMenuController().bind(this.zoneNameField);
        Registry.getClipboardMenuController().bind(this.baseUrlField);
        Registry.getClipboardMenuController().bind(this.virtualDirectoryField);
    }

    protected void onOk() {
        this.listener.onEditSubmit(this);
    }

    protected void onCancel() {
        this.listener.onEditCancel(this);
    }

    /**
     * Closing the window is handled the same way as Cancel.
     */
    protected void onClose() {
        this.onCancel();
    }

    private void setupKeyStrokes() {
        // Binds the OK and Cancel buttons' actions to keystrokes on the content pane.
        UITools.setupStroke((JComponent) this.dialog.getContentPane(), 10, labels[18], this.okButton.getAction());
        UITools.setupStroke((JComponent) this.dialog.getContentPane(), 27, labels[19], this.cancelButton.getAction());
    }

    private void applyText() {
        // The title is first formatted with an empty zone name; setZoneName rebuilds it with the
        // real name.
        this.dialog.setTitle(this.resources.getString(labels[6], ""));
        this.headerLabel.setText(this.resources.getString(labels[4]));
        this.zoneNameLabel.setText(this.resources.getString(labels[9]));
        this.baseUrlLabel.setText(this.resources.getString(labels[0]));
        this.accountLabel.setText(this.resources.getString(labels[8]));
        this.ownerLabel.setText(this.resources.getString(labels[2]));
        this.createDirectoryCheckBox.setText(this.resources.getString(labels[7]));
        this.overwriteFileCheckBox.setText(this.resources.getString(labels[5]));
        this.ownerCheckBox.setText(this.resources.getString(labels[13]));
        this.brandingCheckBox.setText(this.resources.getString(labels[3]));
        this.okButton.setText(this.resources.getString(labels[11]));
        // Mnemonics come from getChar on their own entries, separate from the button text.
        this.okButton.setMnemonic(this.resources.getChar(labels[12]));
        this.cancelButton.setText(this.resources.getString(labels[1]));
        this.cancelButton.setMnemonic(this.resources.getChar(labels[10]));
        UITools.makeSameWidth(this.okButton, this.cancelButton);
    }

    public void showDialog(DropZoneEditDialogListener listener) {
        // The listener is stored before setVisible, because the modal call blocks here and OK or
        // Cancel pressed in the meantime reach it.
        Assert.notNull(listener);
        this.listener = listener;
        this.dialog.setVisible(true);
    }

    public void closeDialog() {
        // Disposing hides the modal dialog, which lets the blocked showDialog call return.
        this.dialog.dispose();
    }

    public void setAccountNames(Iterable<String> accountNames) {
        this.fillComboBox(this.accountCombo, accountNames);
    }

    /**
     * With no owners, the check box is cleared and disabled, so getOwner returns null instead of
     * reading a selection from an empty combo box. With any owner it is enabled again, since the
     * controller reuses one dialog for every edit.
     */
    public void setOwnerNames(Iterable<String> accountNames) {
        this.fillComboBox(this.ownerCombo, accountNames);
        if (this.ownerCombo.getItemCount() == 0) {
            this.ownerCheckBox.setSelected(false);
            this.ownerCheckBox.setEnabled(false);
        } else {
            this.ownerCheckBox.setEnabled(true);
        }
    }

    /**
     * Applies the same rule as setOwnerNames to the branding choice.
     */
    public void setBrandingNames(Iterable<String> brandingNames) {
        this.fillComboBox(this.brandingCombo, brandingNames);
        if (this.brandingCombo.getItemCount() == 0) {
            this.brandingCheckBox.setSelected(false);
            this.brandingCheckBox.setEnabled(false);
        } else {
            this.brandingCheckBox.setEnabled(true);
        }
    }

    public String getZoneName() {
        return this.zoneNameField.getText();
    }

    /**
     * Also puts the zone name into the title through the labels[6] entry.
     */
    public void setZoneName(String zoneName) {
        this.zoneNameField.setText(zoneName);
        this.dialog.setTitle(this.resources.getString(labels[6], zoneName));
    }

    public void setBaseUrl(String url) {
        this.baseUrlField.setText(url);
    }

    public String getAccountName() {
        return this.accountCombo.getSelectedItem().toString();
    }

    public void setAccountName(String account) {
        this.accountCombo.setSelectedItem(account);
    }

    public String getVirtualDirectory() {
        return this.virtualDirectoryField.getText();
    }

    public void setVirtualDirectory(String path) {
        this.virtualDirectoryField.setText(path);
    }

    public boolean isCreateDirectoryIfNotExists() {
        return this.createDirectoryCheckBox.isSelected();
    }

    public void setCreateDirectoryIfNotExists(boolean value) {
        this.createDirectoryCheckBox.setSelected(value);
    }

    public boolean isOverwriteFileIfExists() {
        return this.overwriteFileCheckBox.isSelected();
    }

    public void setOverwriteFileIfExists(boolean value) {
        this.overwriteFileCheckBox.setSelected(value);
    }

    public String getOwner() {
        // Null when the check box is cleared, even if the combo box still shows a name.
        return this.ownerCheckBox.isSelected() ? this.ownerCombo.getSelectedItem().toString() : null;
    }

    public void setOwner(String owner) {
        // A string that fails StringTools.isValidString leaves the combo box untouched and only
        // clears the check box.
        if (StringTools.isValidString(owner)) {
            this.ownerCombo.setSelectedItem(owner);
            this.ownerCheckBox.setSelected(true);
        } else {
            this.ownerCheckBox.setSelected(false);
        }
    }

    public String getUrlBrandingName() {
        return this.brandingCheckBox.isSelected() ? this.brandingCombo.getSelectedItem().toString() : null;
    }

    public void setUrlBrandingName(String urlBrandingName) {
        if (StringTools.isValidString(urlBrandingName)) {
            this.brandingCombo.setSelectedItem(urlBrandingName);
            this.brandingCheckBox.setSelected(true);
        } else {
            this.brandingCheckBox.setSelected(false);
        }
    }

    /**
     * Clears the box and refills it in the iteration order of values, which is sorted for the
     * TreeSets the controller passes. On the emptied box, the first added item becomes the
     * selection, so getAccountName sees a value whenever at least one name was given. The box is
     * editable only during the refill and ends non-editable.
     */
    private void fillComboBox(JComboBox comboBox, Iterable<String> values) {
        comboBox.setEditable(true);
        comboBox.removeAllItems();
        Iterator<String> iterator = values.iterator();
        while (iterator.hasNext()) {
            comboBox.addItem(iterator.next());
        }
        comboBox.setEditable(false);
    }

    /**
     * Only arrays shorter than two chars are changed: the first char is XORed with 0x2A.
     */
    private static char[] stringToChars(String original) {
        char[] characters = original.toCharArray();
        if (characters.length < 2) {
            int n = 0;
            characters[n] = (char)(characters[n] ^ 0x2A);
        }
        return characters;
    }

    /**
     * XORs each char in place with a value chosen by its index modulo 5, then interns the result.
     * For example, index 3 uses 37, and index 5 wraps back to 30.
     */
    private static String charsToString(char[] characters) {
        char[] charArray;
        for (int length = (charArray = characters).length, i = 0; i < length; ++i) {
            charArray[i] = (char)(charArray[i] ^ (i % 5 == 0 ? 30 : (i % 5 == 1 ? 13 : (i % 5 == 2 ? 96 : (i % 5 == 3 ? 37 : 42)))));
        }
        return new String(characters).intern();
    }
}
