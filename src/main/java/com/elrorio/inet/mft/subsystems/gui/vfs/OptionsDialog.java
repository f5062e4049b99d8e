/*
 * Builds a fixed-size modal dialog. It has a white header message, two mutually exclusive radio
 * buttons, a combo box tied to the second radio, and OK and Cancel buttons. The constructor
 * creates the components and runs init, which lays them out, sets their texts, selects the first
 * radio and wires the listeners. Callers fill the combo box and radio state through the setters,
 * then call show with an ItemActionListener, which stays blocked while the modal dialog is
 * visible. OK and Cancel presses reach the listener through OkListener and CancelListener, and the
 * dialog passes itself so the listener can read the choices back.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.util.Collection;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class OptionsDialog {

    /**
     * Fixed 480x300 size applied in configureDialog; the layout does not resize the dialog to fit
     * its contents.
     */
    private static final Dimension DIALOG_SIZE = new Dimension(480, 300);

    /**
     * The static strings array is filled when the class loads, before any instance field
     * initializer runs, so strings[5] is already available here even though the array is declared
     * later in the source.
     */
    private final Resources resources = new Resources(strings[5]);
    private final JDialog dialog;
    private final JLabel messageLabel;
    private final JRadioButton enabledRadio;
    private final JRadioButton secondRadio;
    private final JComboBox comboBox;
    private final JButton okButton;
    private final JButton cancelButton;
    /**
     * Set only by show. onOk and onCancel dereference it, so show must run before either button
     * can be pressed.
     */
    private ItemActionListener listener;

    private static final String[] strings = {
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    public OptionsDialog(Component parent) {
        dialog = UITools.createDialog(parent);
        messageLabel = new JLabel();
        enabledRadio = new JRadioButton();
        secondRadio = new JRadioButton();
        comboBox = new JComboBox();
        okButton = new JButton();
        cancelButton = new JButton();
        // init needs every component above to exist, because it lays out, labels and wires them.
        init();
    }

    public JDialog getDialog() {
        return dialog;
    }

    public void show(ItemActionListener l) {
        // The listener is stored before setVisible because, for a modal dialog, setVisible does
        // not return until the dialog is hidden, and button callbacks arrive during that time.
        Assert.notNull(l);
        listener = l;
        dialog.setVisible(true);
    }

    public void dispose() {
        dialog.dispose();
    }

    public void setItems(Collection<String> keys) {
        // The flag is read once before the loop. A nonzero value stops the loop after the first
        // key, so only one item is added.
        int skip = FileDescriptorPanel.skipFlag;
        // Clears the previous items first, so an empty collection leaves the combo box empty and
        // getSelectedItem then returns null.
        comboBox.removeAllItems();
        for (String key : keys) {
            comboBox.addItem(key);
            if (skip != 0) break;
        }
    }

    public boolean isEnabledSelected() {
        return enabledRadio.isSelected();
    }

    public void setEnabledSelected(boolean selected) {
        enabledRadio.setSelected(selected);
    }

    public boolean isSecondSelected() {
        return secondRadio.isSelected();
    }

    public void setSecondSelected(boolean selected) {
        secondRadio.setSelected(selected);
    }

    public String getSelectedItem() {
        // The combo box only ever receives Strings from setItems, which makes this cast hold. It
        // returns null when nothing is selected.
        return (String) comboBox.getSelectedItem();
    }

    public void setSelectedItem(String item) {
        comboBox.setSelectedItem(item);
    }

    protected void onOk() {
        // Confirm is reported to the listener as onItemAdded, with this dialog as the argument so
        // the listener can query the selections.
        listener.onItemAdded(this);
    }

    protected void onCancel() {
        // Cancel is reported to the listener as onItemChanged.
        listener.onItemChanged(this);
    }

    public void selectEnabled() {
        enabledRadio.setSelected(true);
    }

    /**
     * The order matters. Layout comes first so the components are placed, and texts come next
     * because makeSameWidth measures the labelled buttons. The default selection is set before the
     * listeners are bound, and key strokes are set up last because they attach to the finished
     * content pane.
     */
    private void init() {
        configureDialog();
        setTexts();
        selectDefault();
        bindListeners();
    }

    private void configureDialog() {
        dialog.setContentPane(createContentPane());
        // The window's close button does not hide the dialog by itself. Closing is left to the
        // VcWindowCloseListener added in bindListeners.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(DIALOG_SIZE);
        // Positioning runs after setSize so the centering uses the final 480x300 bounds.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void setTexts() {
        dialog.setTitle(resources.getString(strings[20]));
        messageLabel.setText(resources.getString(strings[17]));
        enabledRadio.setText(resources.getString(strings[16]));
        secondRadio.setText(resources.getString(strings[14]));
        okButton.setText(resources.getString(strings[15]));
        okButton.setMnemonic(resources.getChar(strings[19]));
        cancelButton.setText(resources.getString(strings[18]));
        cancelButton.setMnemonic(resources.getChar(strings[13]));
        // Runs after both button texts are set, so the widths it equalizes reflect the real
        // labels.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    private void bindListeners() {
        // The ButtonGroup makes the two radios mutually exclusive, so selecting one clears the
        // other.
        ButtonGroup group = new ButtonGroup();
        group.add(enabledRadio);
        group.add(secondRadio);
        // Ties the combo box to the second radio button through Enabler.
        Enabler.bind(secondRadio, comboBox);
        // Each listener gets this dialog and calls back into it, which keeps the event handling
        // outside the Swing component classes.
        dialog.addWindowListener(new VcWindowCloseListener(this));
        okButton.addActionListener(new OkListener(this));
        cancelButton.addActionListener(new CancelListener(this));
        setupKeyStrokes();
    }

    private void selectDefault() {
        enabledRadio.setSelected(true);
    }

    private JComponent createContentPane() {
        // A BorderLayout with no gaps; the header, options and buttons panels are placed under the
        // constraints held in strings[12], strings[11] and strings[10].
        JPanel contentPane = new JPanel(new BorderLayout(0, 0));
        contentPane.add(createHeaderPanel(), strings[12]);
        contentPane.add(createOptionsPanel(), strings[11]);
        contentPane.add(createButtonPanel(), strings[10]);
        return contentPane;
    }

    private JPanel createHeaderPanel() {
        // Left-aligned flow with 12-pixel gaps gives the message padding inside the white header
        // band.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(messageLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel createOptionsPanel() {
        // MigLayout constraints are taken from the strings table. The first radio gets its own
        // constraint, strings[9], and the combo box is placed with strings[8] after the second
        // radio.
        JPanel panel = new JPanel(new MigLayout(strings[4], strings[6], strings[7]));
        panel.add(enabledRadio, strings[9]);
        panel.add(secondRadio);
        panel.add(comboBox, strings[8]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel createButtonPanel() {
        // Uses the same layout constraint as the options panel, strings[4], with column
        // constraints from strings[3] and empty row constraints.
        JPanel panel = new JPanel(new MigLayout(strings[4], strings[3], ""));
        panel.add(okButton, strings[2]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void setupKeyStrokes() {
        // Registers Enter and Escape on the content pane under the action keys strings[1] and
        // strings[0], using whatever Action each button currently holds.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, strings[1], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[0], cancelButton.getAction());
    }

    // Decodes an obfuscated string constant with a repeating five-key XOR.
    private static String xorDecode(char[] chars) {
        // The key cycles by index modulo 5. For example, index 3 is XORed with 0x4f and index 5
        // wraps back to 0x56.
        for (int i = 0, n = chars.length; i < n; i++)
            chars[i] = (char) (chars[i] ^ ((i % 5) == 0 ? 0x56 : (i % 5) == 1 ? 0x01 : (i % 5) == 2 ? 0x30 : (i % 5) == 3 ? 0x4f : 0x28));
        return new String(chars).intern();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character input is XORed here with 0x28 before xorDecode applies its index-0 key
        // of 0x56.
        if (chars.length < 2)
            chars[0] ^= 0x28;
        return chars;
    }
}
