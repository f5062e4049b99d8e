/*
 * Shows the list of IP mask rules in a single-selection table, with Add, Edit and Remove buttons
 * beneath it. IpMaskTableModel reads its rows straight from the masks field and the shared
 * resources, so setMasks has to supply a list before the table asks for its rows. Button clicks
 * and selection changes go through small listener classes into the onAdd, onEdit, onRemove and
 * updateButtonState hooks. The first three forward to the IpMaskPanelListener set by setListener.
 * Edit and Remove start disabled and are enabled only while a row is selected.
 */
package com.elrorio.inet.mft.subsystems.gui.parts.access;

import com.elrorio.inet.mft.MaskIPAccessVerifier.IPMask;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class IpMaskPanel {
    public static int counter;

    /**
     * Package-visible so IpMaskTableModel can look up the Allow/Deny words and the column headers.
     */
    final Resources resources;
    private final JPanel panel;
    private final IpMaskTableModel tableModel;
    private final JTable table;
    private final JButton addButton;
    private final JButton editButton;
    private final JButton removeButton;
    /**
     * Package-visible and shared by reference with the table model and with the caller of
     * setMasks; the panel itself never changes the list.
     */
    List<IPMask> masks;
    /**
     * Must be set before any button click, since onAdd, onEdit and onRemove call it without a null
     * check.
     */
    private IpMaskPanelListener listener;

    private static final String[] strings = new String[]{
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

    public IpMaskPanel(){
        int current = counter;
        resources = new Resources(strings[2]);

        panel = new JPanel();
        tableModel = new IpMaskTableModel(this);
        table = new JTable(tableModel);
        addButton = new JButton();
        editButton = new JButton();
        removeButton = new JButton();

        initialize();
        if (AbstractEvent.flag) {
            current++;
            counter = current;
        }
    }

    public void setListener(IpMaskPanelListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
    }

    /**
     * Keeps the caller's list rather than a copy and fires a full data change, so the table
     * re-reads every row. JTable clears its selection on such an event, which lets the selection
     * listener disable Edit and Remove again.
     */
    public void setMasks(List<IPMask> masks) {
        Assert.notNull(masks);
        this.masks = masks;
        tableModel.fireTableDataChanged();
    }

    /**
     * Returns -1 when nothing is selected. No row sorter is set, so the view row equals the index
     * in masks.
     */
    public int getSelectedRow() {
        return table.getSelectedRow();
    }

    public JComponent getPanel() {
        return panel;
    }

    protected void onAdd() {
        listener.onAdd(this);
    }

    /**
     * Guarded so that a click with no row selected, for example through a mnemonic, does nothing
     * even if the button is enabled.
     */
    protected void onEdit() {
        if (hasSelection()) {
            listener.onEdit(this, getSelectedRow());
        }
    }

    protected void onRemove() {
        if (hasSelection()) {
            listener.onRemove(this, getSelectedRow());
        }
    }

    /**
     * Run on selection changes through the listener registered in addListeners; a result of -1
     * disables both row actions.
     */
    protected void updateButtonState() {
        boolean rowSelected = getSelectedRow() != -1;
        editButton.setEnabled(rowSelected);
        removeButton.setEnabled(rowSelected);
    }

    /**
     * disableButtons runs last, so Edit and Remove start off however the earlier steps left them.
     */
    private void initialize() {
        configureTable();
        layoutComponents();
        addListeners();
        setupButtonText();
        disableButtons();
    }

    private void configureTable() {
        // Single selection means getSelectedRow names the one row that Edit and Remove act on.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
    }

    private void layoutComponents() {
        panel.setLayout(new BorderLayout(0, 0));
        panel.add(createTablePanel(), strings[1]);
        panel.add(createButtonPanel(), strings[0]);
    }

    private JComponent createTablePanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        configureTable();
        // Wrapping the table in a JScrollPane is what makes JTable show its column header.
        panel.add(new JScrollPane(table), strings[1]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[4], strings[3], ""));
        panel.add(addButton, strings[5]);
        panel.add(editButton);
        panel.add(removeButton);
        panel.setBorder(UITools.createButtonsBorder());
        return panel;
    }

    private void addListeners() {
        table.getSelectionModel().addListSelectionListener(new TableSelectionListener(this));
        addButton.addActionListener(new AddButtonListener(this));
        editButton.addActionListener(new EditButtonListener(this));
        removeButton.addActionListener(new RemoveButtonListener(this));
    }

    private void setupButtonText() {
        addButton.setText(resources.getString(strings[11]));
        addButton.setMnemonic(resources.getChar(strings[10]));

        editButton.setText(resources.getString(strings[6]));
        editButton.setMnemonic(resources.getChar(strings[8]));

        removeButton.setText(resources.getString(strings[9]));
        removeButton.setMnemonic(resources.getChar(strings[7]));

        // Called after all texts are set, since the widths are derived from them.
        UITools.makeSameWidth(addButton, editButton, removeButton);
    }

    private void disableButtons() {
        editButton.setEnabled(false);
        removeButton.setEnabled(false);
    }

    /**
     * Same test as updateButtonState, written as greater than -1.
     */
    private boolean hasSelection() {
        return getSelectedRow() > -1;
    }

    /**
     * Turns the text into a char array; for exactly one character, that character is XORed with
     * 0x25 before xorDecode.
     */
    private static char[] toXorChars(String obfuscatedString) {
        char[] chars = obfuscatedString.toCharArray();

        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x25);
        }

        return chars;
    }

    // Decodes the XOR-obfuscated resource keys with a five-value cycling key.
    private static String xorDecode(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            char encoded = chars[i];
            int key;
            // The constant is chosen by position modulo 5. Positions 3 and 4 share 37, so index 8
            // (8 % 5 = 3) and index 9 both use 37.
            switch (i % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 37;
                    break;
            }
            chars[i] = (char) (encoded ^ key);
        }

        return new String(chars).intern();
    }


}
