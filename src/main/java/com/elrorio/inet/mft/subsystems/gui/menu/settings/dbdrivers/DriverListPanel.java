/*
 * Shows an ordered list of driver names in a single-selection table, with buttons to move the
 * selected row up or down, edit it, remove it, or add a name. The panel never changes the list
 * itself: each button handler reads the selected row and hands the index or name to a
 * DriverListPanelListener, and the listener later passes the updated list back through setDrivers.
 * setListener must be called before any button is used, because the action methods call the
 * listener without a null check. After construction and after every setDrivers, the buttons stay
 * disabled until a row selection re-enables them.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers;

import com.elrorio.inet.mft.subsystems.gui.TabContent;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class DriverListPanel implements TabContent {
    
    /**
     * Resource bundle that supplies the button labels, mnemonics and tab title; it is opened with
     * the key strings[16].
     */
    final Resources r;
    private final JPanel panel;
    private final JTable table;
    private final JButton moveUpButton;
    private final JButton moveDownButton;
    private final JButton editButton;
    private final JButton removeButton;
    private final JButton addButton;
    /**
     * Starts as an immutable empty list, so the table has no rows until setDrivers supplies the
     * listener's list.
     */
    List<String> drivers;
    /**
     * Stays null until setListener is called.
     */
    private DriverListPanelListener listener;
    
    private static final String[] strings = new String[] {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };

    /**
     * All components are created before initialize() runs, because initialize lays them out and
     * wires listeners onto them. The table model is given this panel as its first argument.
     */
    public DriverListPanel() {
        boolean bypass = bypassFlag;
        r = new Resources(strings[16]);
        panel = new JPanel();
        table = new JTable(new DriverTableModel(this, null));
        moveUpButton = new JButton();
        moveDownButton = new JButton();
        editButton = new JButton();
        removeButton = new JButton();
        addButton = new JButton();
        drivers = Collections.emptyList();
        initialize();
        if (bypass)
            AbstractEvent.flipped = !AbstractEvent.flipped;
    }

    public String getTitle() {
        return r.getString(strings[17]);
    }
    
    public JComponent getComponent() {
        return panel;
    }
    
    public void setListener(DriverListPanelListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
    }
    
    /**
     * Stores the caller's list reference as given, and the presenter in this package keeps
     * mutating and re-passing that same list. After the table refresh, the move, remove and add
     * buttons are disabled again until the next row selection.
     */
    public void setDrivers(List<String> drivers) {
        Assert.notNull(drivers);
        this.drivers = drivers;
        refreshTable();
        moveUpButton.setEnabled(false);
        moveDownButton.setEnabled(false);
        removeButton.setEnabled(false);
        addButton.setEnabled(false);
    }
    
    /**
     * Does nothing when no row is selected. With 4 drivers, row 0 disables Up and enables Down,
     * and row 3 enables Up and disables Down. Remove and Add are enabled for any selected row.
     */
    protected void updateButtonStates() {
        int index = table.getSelectedRow();
        if (index != -1) {
            moveUpButton.setEnabled(index > 0);
            moveDownButton.setEnabled(index < drivers.size() - 1);
            removeButton.setEnabled(true);
            addButton.setEnabled(true);
        }
    }
    
    /**
     * After the listener swaps the rows, the selection is moved to the row's new index so it
     * follows the moved entry (row 3 becomes row 2). This is done after the call because
     * setDrivers refreshes the table.
     */
    protected void moveUp() {
        int index = table.getSelectedRow();
        if (index > 0) {
            listener.moveUp(index);
            table.getSelectionModel().setSelectionInterval(index - 1, index - 1);
        }
    }

    protected void moveDown() {
        int index = table.getSelectedRow();
        // The last row cannot move down: with 4 drivers, index 3 fails the size - 1 check. The
        // selection then moves to index + 1.
        if (index != -1 && (index < drivers.size() - 1)) {
            listener.moveDown(index);
            table.getSelectionModel().setSelectionInterval(index + 1, index + 1);
        }
    }

    protected void addDriver() {
        listener.openAddDialog();
    }

    /**
     * Passes both the name and its row so the listener can put the edited value back at the same
     * position.
     */
    protected void editDriver() {
        int index = table.getSelectedRow();
        if (index != -1) {
            String current = drivers.get(index);
            listener.openEditDialog(current, index);
        }
    }

    /**
     * Passes only the name, so the listener identifies the entry by value rather than by row.
     */
    protected void removeDriver() {
        int index = table.getSelectedRow();
        if (index != -1) {
            String current = drivers.get(index);
            listener.confirmRemove(current);
        }
    }

    /**
     * Order matters: the table is configured before it is wrapped in the layout, labels are set
     * before listeners are attached, and the button states are reset last.
     */
    private void initialize() {
        initializeTable();
        initContent();
        initButtonText();
        attachListeners();
        disableButtons();
    }
    
    private void initializeTable() {
        configureSelection();
    }
    
    private void initContent() {
        // The BorderLayout leaves a 12-pixel vertical gap between the table's scroll pane and the
        // button row below it.
        panel.setLayout(new BorderLayout(0, 12));
        panel.add(new JScrollPane(table), strings[4]);
        panel.add(createButtonPanel(), strings[5]);
        panel.setBorder(UITools.createRecommendedBorder());
    }
    
    private void initButtonText() {
        moveUpButton.setText(r.getString(strings[11]));
        moveUpButton.setMnemonic(r.getChar(strings[15]));
        moveDownButton.setText(r.getString(strings[8]));
        moveDownButton.setMnemonic(r.getChar(strings[10]));
        // Gives the two move buttons a shared width, and the three action buttons below share
        // another.
        UITools.makeSameWidth(moveUpButton, moveDownButton);
        editButton.setText(r.getString(strings[9]));
        editButton.setMnemonic(r.getChar(strings[6]));
        removeButton.setText(r.getString(strings[7]));
        removeButton.setMnemonic(r.getChar(strings[14]));
        addButton.setText(r.getString(strings[13]));
        addButton.setMnemonic(r.getChar(strings[12]));
        UITools.makeSameWidth(editButton, removeButton, addButton);
    }
    
    private void attachListeners() {
        table.getSelectionModel().addListSelectionListener(new DriverSelectionListener(this));
        moveUpButton.addActionListener(new MoveUpButtonListener(this));
        moveDownButton.addActionListener(new MoveDownButtonListener(this));
        editButton.addActionListener(new EditButtonListener(this));
        removeButton.addActionListener(new RemoveButtonListener(this));
        addButton.addActionListener(new AddButtonListener(this));
    }
    
    private void disableButtons() {
        moveUpButton.setEnabled(false);
        moveDownButton.setEnabled(false);
        removeButton.setEnabled(false);
        addButton.setEnabled(false);
    }
    
    /**
     * Single selection makes getSelectedRow the one row that each action works on. Column
     * reordering is turned off in the header.
     */
    private void configureSelection() {
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
    }

    private JPanel createButtonPanel() {
        // Builds the MigLayout from resource-key-like constraint strings, and strings[2] and
        // strings[0] are passed as component constraints for the first move and first action
        // buttons.
        JPanel p = new JPanel(new MigLayout(strings[3], strings[1], ""));
        p.add(moveUpButton, strings[2]);
        p.add(moveDownButton);
        p.add(editButton, strings[0]);
        p.add(removeButton);
        p.add(addButton);
        return p;
    }

    /**
     * The cast relies on the model still being the DriverTableModel installed in the constructor.
     */
    private void refreshTable() {
        ((DriverTableModel) table.getModel()).fireTableDataChanged();
    }
    
    /**
     * Public mutable static that this constructor, the presenter's validateEdit and
     * DriverMessages.confirmRemove read to alter their flow.
     */
    public static boolean bypassFlag;
    
    /**
     * Returns the literal's characters as a new mutable array for decode to change in place. A
     * one-character literal first has its character XORed with 28 here.
     */
    private static char[] toChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 28;
        }
        return chars;
    }
    
    // XORs each character with a repeating five-value key.
    private static String decode(char[] __chars) {
        int __size = __chars.length;
        for (int __i = 0; __size > __i; __i++) {
            int flag = 0;
            // Position i uses key entry i % 5, so positions 0, 5 and 10 share one value and
            // position 4 uses the default branch.
            switch (__i % 5) {
                case 0: {
                    flag = 5;
                    break;
                }
                case 1: {
                    flag = 91;
                    break;
                }
                case 2: {
                    flag = 13;
                    break;
                }
                case 3: {
                    flag = 24;
                    break;
                }
                default: {
                    flag = 28;
                    break;
                }
            }
            __chars[__i] ^= flag;
        }
        // Interning makes equal decoded strings share one instance.
        return new String(__chars).intern();
    }
}
