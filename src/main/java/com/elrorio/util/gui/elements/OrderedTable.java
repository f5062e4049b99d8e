/*
 * Shows a table whose rows the user can reorder one step at a time, through two Swing actions that
 * call the model's rowUp or rowDown and then re-select the moved row. The table forces single
 * selection and listens to its own selection, so every selection change re-evaluates whether each
 * action is enabled. Both actions start disabled and become usable only once a row is selected,
 * and the model passed in must implement the two move methods.
 */
package com.elrorio.util.gui.elements;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class OrderedTable extends JTable implements ListSelectionListener {

    /**
     * Kept typed as Model as well as handed to JTable, so the move methods can be called without
     * casting getModel().
     */
    private final Model model;
    private final RowUpAction rowUpAction;
    private final RowDownAction rowDownAction;

    public OrderedTable(Model model) {
        super(model);
        this.model = model;
        rowUpAction = new RowUpAction();
        rowDownAction = new RowDownAction();
        compose();
    }

    /**
     * Runs on every selection change; super is kept so JTable still repaints the selection. With 4
     * rows, selecting row 0 enables only down, row 3 only up, row 1 both, and no selection (-1)
     * disables both.
     */
    public void valueChanged(ListSelectionEvent event) {
        super.valueChanged(event);
        int selectedRow = getSelectedRow();
        rowUpAction.setEnabled(selectedRow> 0);
        rowDownAction.setEnabled(0 <= selectedRow && selectedRow < getRowCount() - 1);
    }

    public RowUpAction getRowUpAction() {
        return rowUpAction;
    }

    public RowDownAction getRowDownAction() {
        return rowDownAction;
    }

    /**
     * Setting both minimum and preferred width stops the column from being squeezed below the
     * given width when the table is resized.
     */
    public void setColumnWidth(int columnIndex, int width) {
        TableColumn column = getColumnModel().getColumn(columnIndex);
        column.setMinWidth(width);
        column.setPreferredWidth(width);
    }

    private void compose() {
        // Single selection keeps getSelectedRow meaningful as the one row the actions move.
        getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setIntercellSpacing(new Dimension(0, 0));
        // With column dragging off, view column indices stay in model order, so setColumnWidth
        // finds the column it expects.
        getTableHeader().setReorderingAllowed(false);
        // Nothing is selected yet, so neither move is possible until valueChanged runs.
        rowUpAction.setEnabled(false);
        rowDownAction.setEnabled(false);
    }

    private void moveRowUp() {
        int selectedRow = getSelectedRow();
        if (selectedRow > 0) {
            // Selecting the new position fires valueChanged, which refreshes both actions for the
            // row's new place; moving row 1 up selects row 0 and so disables the up action.
            model.rowUp(selectedRow);
            getSelectionModel().setSelectionInterval(selectedRow - 1, selectedRow - 1);
        }
    }

    private void moveRowDown() {
        int selectedRow = getSelectedRow();
        // The last row cannot move down; the same bounds as in valueChanged are rechecked because
        // the action can be invoked directly.
        if (0 <= selectedRow && selectedRow < getRowCount() - 1) {
            model.rowDown(selectedRow);
            getSelectionModel().setSelectionInterval(selectedRow + 1, selectedRow + 1);
        }
    }

    public interface Model extends TableModel {

        void rowUp(int index);

        void rowDown(int index);
    }

    public class RowUpAction extends AbstractAction {

        /**
         * Action property keys, decoded once when the class loads; initLabels stores the label
         * under the first and the mnemonic under the second.
         */
        private static final String[] labelKeys = {decodeString(toKeyChars("")), decodeString(toKeyChars(""))};

        public void actionPerformed(ActionEvent event) {
            moveRowUp();
        }

        /**
         * The owner calls this to give the bound button its text and mnemonic; the mnemonic char
         * is boxed as an Integer because Swing reads that property as an Integer key code.
         */
        public void initLabels(String label, char mnemonic) {
            putValue(labelKeys[0], label);
            putValue(labelKeys[1], new Integer(mnemonic));
        }

        private static char[] toKeyChars(String str) {
            char[] chars = str.toCharArray();
            // A one-character input has its only char XORed with an extra constant before
            // decoding; longer inputs pass through unchanged.
            if (chars.length < 2) {
                chars[0] ^= 0x34;
            }
            return chars;
        }

        // XOR-decodes the stored label keys
        private static String decodeString(char[] chars) {
            // Each char is XORed with one of five constants chosen by its position modulo 5, so
            // the pattern repeats every five chars; interning returns the shared canonical String.
            for (int i = 0; i < chars.length; i++) {
                switch (i % 5) {
                    case 0: chars[i] ^= 69; break;
                    case 1: chars[i] ^= 97; break;
                    case 2: chars[i] ^= 5; break;
                    case 3: chars[i] ^= 18; break;
                    default: chars[i] ^= 52;
                }
            }
            return new String(chars).intern();
        }
    }

    public class RowDownAction extends AbstractAction {

        /**
         * This class decodes its own key table with different constants, and its initLabels pairs
         * the label with the second entry and the mnemonic with the first.
         */
        private static final String[] labelKeys = {decodeString(toKeyChars("")), decodeString(toKeyChars(""))};

        public void actionPerformed(ActionEvent event) {
            moveRowDown();
        }

        public void initLabels(String label, char mnemonic) {
            putValue(labelKeys[1], label);
            putValue(labelKeys[0], new Integer(mnemonic));
        }

        private static char[] toKeyChars(String str) {
            char[] chars = str.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 0x4e;
            }
            return chars;
        }

        // XOR-decodes the stored label keys
        private static String decodeString(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                switch (i % 5) {
                    case 0: chars[i] ^= 29; break;
                    case 1: chars[i] ^= 53; break;
                    case 2: chars[i] ^= 71; break;
                    case 3: chars[i] ^= 33; break;
                    default: chars[i] ^= 78;
                }
            }
            return new String(chars).intern();
        }
    }
}
