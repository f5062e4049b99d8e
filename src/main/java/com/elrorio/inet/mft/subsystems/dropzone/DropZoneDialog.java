/*
 * Builds and runs a modal Swing dialog for editing a drop zone: a path, a read-only alias, a
 * primary item, a tag, two optional option choices and two checkboxes. The constructor creates
 * every widget. initComponents then lays them out, sets their texts from a Resources bundle and
 * wires listeners built with this dialog. Callers fill the combos and fields through the setters,
 * then call show(), which stores a DropZoneEditListener and blocks on the modal dialog. The
 * protected notify methods forward to that listener, so show() must come before any of them.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class DropZoneDialog {

    /**
     * Bundle opened with LABELS[25] as its name; applyLabels reads every visible text and both
     * button mnemonics from it.
     */
    private final Resources resources;
    private final JDialog dialog;
    private final JLabel headerLabel;
    private final JLabel hostLabel;
    private final JTextField pathField;
    private final JLabel pathLabel;
    private final JTextField aliasField;
    private final JLabel aliasLabel;
    private final JComboBox primaryCombo;
    private final JLabel primaryLabel;
    private final JTextField tagField;
    private final JCheckBox enabledCheck;
    private final JCheckBox secondaryCheck;
    private final JCheckBox primaryOptionCheck;
    private final JComboBox primaryOptionCombo;
    private final JCheckBox secondaryOptionCheck;
    private final JComboBox secondaryOptionCombo;
    private final JButton okButton;
    private final JButton cancelButton;
    /**
     * Fixed size applied in configureDialog before centering, so the dialog is not sized to its
     * content.
     */
    private static final Dimension DIALOG_SIZE = new Dimension(400, 420);
    /**
     * Constant strings used by index as the bundle name, resource keys, BorderLayout and MigLayout
     * constraints and keystroke binding names; each entry is decoded once when the class loads, so
     * a wrong index changes a layout or a text rather than failing to compile.
     */
    private static final String [] LABELS = new String [] {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };
    /**
     * Set by show() and null until then, so notifyAccept, notifyCancel and notifySubmit must not
     * run before the dialog is shown.
     */
    private DropZoneEditListener listener;

    /**
     * Every widget is created before initComponents because the layout, label and listener steps
     * all read these final fields.
     */
    public DropZoneDialog(Component parent) {
        int flag = DropZoneFlags.state;
        resources = new Resources(LABELS[25]);
        dialog = UITools.createDialog(parent);
        headerLabel = new JLabel();
        hostLabel = new JLabel();
        pathField = new JTextField();
        pathLabel = new JLabel();
        aliasField = new JTextField();
        aliasLabel = new JLabel();
        primaryCombo = new JComboBox();
        primaryLabel = new JLabel();
        tagField = new JTextField();
        enabledCheck = new JCheckBox();
        secondaryCheck = new JCheckBox();
        primaryOptionCheck = new JCheckBox();
        primaryOptionCombo = new JComboBox();
        secondaryOptionCheck = new JCheckBox();
        secondaryOptionCombo = new JComboBox();
        okButton = new JButton();
        cancelButton = new JButton();
        initComponents();
        // When AbstractEvent.flipped is set, the shared DropZoneFlags.state value read above is
        // raised by one for each dialog constructed; fillCombo and the option setters behave
        // differently once that value is nonzero.
        if (AbstractEvent.flipped) {
            flag++;
            DropZoneFlags.state = flag;
        }
    }

    /**
     * Order matters: configureDialog installs the content pane that bindListeners casts for key
     * strokes, and applyLabels gives both buttons their text before it sizes them to the same
     * width.
     */
    private void initComponents() {
        configureDialog();
        applyLabels();
        bindListeners();
    }

    private void configureDialog() {
        dialog.setContentPane(createContentPane());
        // Closing the window neither hides nor disposes it; only close() disposes the dialog, so
        // what a close means is decided by the window listener added in bindListeners.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        // Size is set before setLocationRelativeTo because the centered position is computed from
        // the current size.
        dialog.setSize(DIALOG_SIZE);
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    /**
     * Header, fields and buttons go into the three BorderLayout regions named by LABELS[24],
     * LABELS[23] and LABELS[22].
     */
    private JComponent createContentPane() {
        JPanel contentPane = new JPanel(new BorderLayout(0 , 0));
        contentPane.add(createHeaderPanel(), LABELS[24]);
        contentPane.add(createFieldPanel(), LABELS[23]);
        contentPane.add(createButtonPanel(), LABELS[22]);
        return contentPane;
    }

    private JPanel createHeaderPanel() {
        JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        headerPanel.setBackground(Color.WHITE);
        headerPanel.add(headerLabel);
        headerPanel.setBorder(new ButtomEtchedBorder());
        return headerPanel;
    }

    private JPanel createFieldPanel() {
        // The alias field and all three combos are read-only; the combos offer only the values
        // passed to the set...Items and set...Options methods.
        aliasField.setEditable(false);
        primaryCombo.setEditable(false);
        primaryOptionCombo.setEditable(false);
        // Each option combo is paired with its checkbox, matching getPrimaryOption and
        // getSecondaryOption, which ignore the combo while its box is clear.
        new EnablingController(primaryOptionCheck, new JComponent[]{primaryOptionCombo});
        secondaryOptionCombo.setEditable(false);
        new EnablingController(secondaryOptionCheck, new JComponent[]{secondaryOptionCombo});
        // MigLayout takes layout, column and row constraints in that order; components are added
        // as label and field in turn, with LABELS[4] as the cell constraint for the three combos
        // and LABELS[3] for the two bottom checkboxes.
        JPanel fieldPanel = new JPanel(new MigLayout(LABELS[2], LABELS[1], LABELS[0]));
        fieldPanel.add(hostLabel);
        fieldPanel.add(pathField);
        fieldPanel.add(pathLabel);
        fieldPanel.add(aliasField);
        fieldPanel.add(aliasLabel);
        fieldPanel.add(primaryCombo, LABELS[4]);
        fieldPanel.add(primaryLabel);
        fieldPanel.add(tagField);
        fieldPanel.add(primaryOptionCheck);
        fieldPanel.add(primaryOptionCombo, LABELS[4]);
        fieldPanel.add(secondaryOptionCheck);
        fieldPanel.add(secondaryOptionCombo, LABELS[4]);
        fieldPanel.add(enabledCheck, LABELS[3]);
        fieldPanel.add(secondaryCheck, LABELS[3]);
        fieldPanel.setBorder(UITools.createDataBorder());
        return fieldPanel;
    }

    private JPanel createButtonPanel() {
        // Only layout and column constraints are given; the row constraint is empty.
        JPanel buttonPanel = new JPanel(new MigLayout(LABELS[20], LABELS[21], ""));
        buttonPanel.add(okButton, LABELS[19]);
        buttonPanel.add(cancelButton);
        buttonPanel.setBorder(UITools.createRecommendedBorder());
        return buttonPanel;
    }

    private void bindListeners() {
        dialog.addWindowListener(new DropZoneDialogWindowListener(this));
        okButton.addActionListener(new DropZoneDialogOkListener(this));
        cancelButton.addActionListener(new DropZoneDialogCancelListener(this));
        pathField.getDocument().addDocumentListener(new DropZoneDialogPathListener(this));
        setupKeyStrokes();
        // Only the three editable text fields get the shared clipboard menu from Registry.
        Registry.getClipboardMenuController().bind(pathField);
        Registry.getClipboardMenuController().bind(aliasField);
        Registry.getClipboardMenuController().bind(tagField);
    }

    /**
     * Precondition: show() has set listener; called earlier, this throws NullPointerException.
     */
    protected void notifyAccept() {
        listener.dialogAccepted(this);
    }

    protected void notifyCancel() {
        listener.dialogCancelled(this);
    }

    /**
     * Closing the window is reported to the listener exactly as pressing Cancel is.
     */
    protected void onWindowClosing() {
        notifyCancel();
    }

    /**
     * Sends the path text as it is at this moment; bindListeners registers a document listener on
     * pathField that is built with this dialog.
     */
    protected void notifySubmit() {
        listener.pathChanged(this, pathField.getText());
    }

    private void setupKeyStrokes() {
        // Enter and Escape are bound on the content pane, under the names LABELS[26] and
        // LABELS[27], to the OK and Cancel buttons' actions; the cast holds because
        // createContentPane returns a JPanel.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, LABELS[26], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, LABELS[27], cancelButton.getAction());
    }

    private void applyLabels() {
        // Every text is looked up by key in the bundle, and the two mnemonics are read as single
        // characters with getChar.
        dialog.setTitle(resources.getString(LABELS[5]));
        headerLabel.setText(resources.getString(LABELS[13]));
        hostLabel.setText(resources.getString(LABELS[10]));
        pathLabel.setText(resources.getString(LABELS[11]));
        aliasLabel.setText(resources.getString(LABELS[18]));
        primaryLabel.setText(resources.getString(LABELS[12]));
        enabledCheck.setText(resources.getString(LABELS[9]));
        secondaryCheck.setText(resources.getString(LABELS[15]));
        primaryOptionCheck.setText(resources.getString(LABELS[6]));
        secondaryOptionCheck.setText(resources.getString(LABELS[17]));
        okButton.setText(resources.getString(LABELS[14]));
        okButton.setMnemonic(resources.getChar(LABELS[16]));
        cancelButton.setText(resources.getString(LABELS[8]));
        cancelButton.setMnemonic(resources.getChar(LABELS[7]));
        // Runs after both buttons have their text, so the shared width fits the longer label.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    /**
     * The listener is stored before setVisible because a modal setVisible(true) blocks until the
     * dialog is hidden or disposed, and callbacks fired during that time read this field; a null
     * listener fails the assertion.
     */
    public void show(DropZoneEditListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    /**
     * Disposing a modal dialog also ends the blocking setVisible call in show().
     */
    public void close() {
        dialog.dispose();
    }

    public void setPrimaryItems(Iterable<String> items) {
        fillCombo(primaryCombo, items);
    }

    /**
     * An empty option list clears and disables the checkbox; while DropZoneFlags.state is zero it
     * stays disabled, otherwise control falls through and it is enabled again. A non-empty list
     * always enables it.
     */
    public void setPrimaryOptions(Iterable<String> options) {
        fillCombo(primaryOptionCombo, options);
        if (primaryOptionCombo.getItemCount() == 0) {
            primaryOptionCheck.setSelected(false);
            primaryOptionCheck.setEnabled(false);
            if (DropZoneFlags.state == 0) {
                return;
            }
        }
        primaryOptionCheck.setEnabled(true);
    }

    /**
     * Same rule as setPrimaryOptions, applied to the secondary checkbox and combo.
     */
    public void setSecondaryOptions(Iterable<String> options) {
        fillCombo(secondaryOptionCombo, options);
        if (secondaryOptionCombo.getItemCount() == 0) {
            secondaryOptionCheck.setSelected(false);
            secondaryOptionCheck.setEnabled(false);
            if (DropZoneFlags.state == 0) {
                return;
            }
        }
        secondaryOptionCheck.setEnabled(true);
    }

    public String getPath() {
        return pathField.getText();
    }

    public void setPath(String path) {
        pathField.setText(path);
    }

    public void setAlias(String alias) {
        aliasField.setText(alias);
    }

    /**
     * The selected item is converted with toString, so a selection must exist; fill the combo with
     * setPrimaryItems first.
     */
    public String getPrimary() {
        return primaryCombo.getSelectedItem().toString();
    }

    public void setPrimary(String primary) {
        // On a non-editable combo, setSelectedItem changes the selection only when the value is
        // already in its list.
        primaryCombo.setSelectedItem(primary);
    }

    public String getTag() {
        return tagField.getText();
    }

    public void setTag(String tag) {
        tagField.setText(tag);
    }

    public boolean isEnabledChecked() {
        return enabledCheck.isSelected();
    }

    public void setEnabledChecked(boolean checked) {
        enabledCheck.setSelected(checked);
    }

    public boolean isSecondaryChecked() {
        return secondaryCheck.isSelected();
    }

    public void setSecondaryChecked(boolean checked) {
        secondaryCheck.setSelected(checked);
    }

    /**
     * Returns null while the checkbox is clear, which separates no option from a chosen one; when
     * it is ticked, a selection must exist.
     */
    public String getPrimaryOption() {
        return primaryOptionCheck.isSelected() ? primaryOptionCombo.getSelectedItem().toString() : null;
    }

    /**
     * A string that StringTools.isValidString accepts is selected and its checkbox ticked, and any
     * other value clears the checkbox; when DropZoneFlags.state is nonzero, the checkbox is
     * cleared even after a valid option was selected.
     */
    public void setPrimaryOption(String option) {
        if (StringTools.isValidString(option)) {
            primaryOptionCombo.setSelectedItem(option);
            primaryOptionCheck.setSelected(true);
            if (DropZoneFlags.state == 0) {
                return;
            }
        }
        primaryOptionCheck.setSelected(false);
    }

    public String getSecondaryOption() {
        return secondaryOptionCheck.isSelected() ? secondaryOptionCombo.getSelectedItem().toString() : null;
    }

    /**
     * Same rule as setPrimaryOption, applied to the secondary checkbox and combo.
     */
    public void setSecondaryOption(String option) {
        if (StringTools.isValidString(option)) {
            secondaryOptionCombo.setSelectedItem(option);
            secondaryOptionCheck.setSelected(true);
            if (DropZoneFlags.state == 0) {
                return;
            }
        }
        secondaryOptionCheck.setSelected(false);
    }

    /**
     * Replaces the combo's items with the given strings in iteration order, and an empty iterable
     * leaves it empty, which the option setters test next; when DropZoneFlags.state is nonzero the
     * loop stops after the first item. The combo ends non-editable, as createFieldPanel set it.
     */
    private void fillCombo(JComboBox box, Iterable<String> options) {
        int flag = DropZoneFlags.state;
        box.setEditable(true);
        box.removeAllItems();
        for (String option : options) {
            box.addItem(option);
            if (flag != 0) {
                break;
            }
        }
        box.setEditable(false);
    }

    private static char [] toXorChars(String s) {
        // Subtraction binds tighter than XOR, so this is 0x1d ^ 0, which is 0x1d.
        int mask = '\u001d' ^ 0x1d - 0x1d;
        char [] chars = s.toCharArray();
        // Only a string shorter than two characters has its first character XORed with mask;
        // longer ones are returned unchanged.
        if (chars.length < 2) {
            chars[0] ^= mask;
        }
        return chars;
    }

    // Decodes a string constant masked with a repeating five-value XOR key.
    private static String xorDecode(char [] chars) {
        // Character i is XORed with the key value for i % 5, so for example i = 7 takes the
        // remainder-2 value 32.
        for (int i = 0, l = chars.length; l > i; i++) {
            char c = chars[i];
            int d;
            switch (i % 5) {
                case 0: d = 118; break;
                case 1: d = 86; break;
                case 2: d = 32; break;
                case 3: d = 85; break;
                default: d = 29; break;
            }
            chars[i] = (char)(c ^ d);
        }
        // Interned so equal decoded constants share one String instance.
        return new String(chars).intern();
    }
}
