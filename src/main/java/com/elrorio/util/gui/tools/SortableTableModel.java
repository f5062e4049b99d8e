/*
 * Wraps a base table model and shows its rows in an order sorted by one column, keeping columns
 * and cell values unchanged. The order lives in a lazily built array that maps each view row to a
 * base row. Events from the base model and clicks on the table header both discard that array, and
 * it is rebuilt on the next cell access. Each cell read, write or editability check goes through
 * this array to reach the base row.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Shows the rows of a base table model sorted by one column. A click on a column header sorts by that
 * column: ascending, then descending, then unsorted.
 */
public class SortableTableModel extends AbstractTableModel {

    public static final int DESCENDING = -1;
    public static final int NOT_SORTED = 0;
    public static final int ASCENDING = 1;

    private final TableModel base;
    /**
     * -1 means no column has been chosen; getViewToModel leaves rows in base order while it is out
     * of range.
     */
    private int sortColumn = -1;
    private int sortingStatus = NOT_SORTED;
    /**
     * Index i holds the base row shown at view row i; null means it must be rebuilt on the next
     * access.
     */
    private Integer[] viewToModel;

    public SortableTableModel(TableModel base, final JTableHeader header) {
        Assert.notNull(base);
        this.base = base;
        base.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                // Dropped on every base change because base row indices or values may have
                // shifted, which would make the cached order stale.
                viewToModel = null;
                // A HEADER_ROW event means the columns changed, so listeners are told to rebuild
                // the structure rather than just reload the data.
                if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
                    fireTableStructureChanged();
                } else {
                    fireTableDataChanged();
                }
            }
        });
        header.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int viewColumn = header.columnAtPoint(e.getPoint());
                if (viewColumn >= 0) {
                    // The header's view index is turned into a model index because the user may
                    // have dragged columns into a different order.
                    int column = header.getColumnModel().getColumn(viewColumn).getModelIndex();
                    // A click on a new column starts with ascending; repeated clicks on the same
                    // column go ascending, descending, unsorted, then ascending again.
                    int status = column != sortColumn ? ASCENDING
                            : sortingStatus == ASCENDING ? DESCENDING
                            : sortingStatus == DESCENDING ? NOT_SORTED : ASCENDING;
                    setSortingStatus(column, status);
                }
            }
        });
    }

    public TableModel getBase() {
        return base;
    }

    /**
     * Sorts by the given column of the base model.
     *
     * @param status {@link #ASCENDING}, {@link #DESCENDING} or {@link #NOT_SORTED}.
     */
    public void setSortingStatus(int column, int status) {
        sortColumn = column;
        sortingStatus = status;
        viewToModel = null;
        fireTableDataChanged();
    }

    /**
     * @return the row of the base model shown in the given row.
     */
    public int getBaseIndex(int row) {
        // A row outside the current row count throws ArrayIndexOutOfBoundsException.
        return getViewToModel()[row];
    }

    public int getRowCount() {
        return base.getRowCount();
    }

    public int getColumnCount() {
        return base.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return base.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return base.getColumnClass(column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Only the row is remapped; columns match the base model one to one.
        return base.isCellEditable(getBaseIndex(row), column);
    }

    public Object getValueAt(int row, int column) {
        return base.getValueAt(getBaseIndex(row), column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        base.setValueAt(value, getBaseIndex(row), column);
    }

    private Integer[] getViewToModel() {
        // The array is also rebuilt when the row count differs, which covers base changes made
        // without firing an event.
        if (viewToModel == null || viewToModel.length != base.getRowCount()) {
            Integer[] rows = new Integer[base.getRowCount()];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = i;
            }
            // A sort column that is no longer valid, for example after the columns change, leaves
            // the rows in base order instead of failing.
            if (sortingStatus != NOT_SORTED && sortColumn >= 0 && sortColumn < base.getColumnCount()) {
                Arrays.sort(rows, new Comparator<Integer>() {
                    public int compare(Integer a, Integer b) {
                        // Multiplying by sortingStatus, which is 1 or -1, flips the order for
                        // descending. For example, values 3, 1, 2 in base rows 0, 1, 2 give [1, 2,
                        // 0] ascending and [0, 2, 1] descending. Arrays.sort on objects is stable,
                        // so equal values keep their base order.
                        return sortingStatus * compareValues(base.getValueAt(a, sortColumn), base.getValueAt(b, sortColumn));
                    }
                });
            }
            viewToModel = rows;
        }
        return viewToModel;
    }

    @SuppressWarnings("unchecked")
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            // Two nulls are equal, and a null sorts before any value when ascending.
            return a == b ? 0 : a == null ? -1 : 1;
        }
        // compareTo is used only when both values have the same class, so an Integer and a Long
        // fall through to comparing their text.
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable<Object>) a).compareTo(b);
        }
        // As a fallback, values are compared by their text ignoring case, so "apple" sorts before
        // "Banana".
        return a.toString().compareToIgnoreCase(b.toString());
    }
}
