/*
 * Checks a sorting wrapper over a plain table model. Sorting by a column reorders the rows it
 * reports, and getBaseIndex maps a shown row back to the base row. Rows added to the base show up
 * in the sorted view, and clicks on the header cycle the sort state.
 */
package com.elrorio.util.gui.tools;

import java.awt.event.MouseEvent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SortableTableModelTest {

    /**
     * The base rows are b/2, c/1 and a/3, so each column sorts into a different order.
     */
    private final DefaultTableModel base = new DefaultTableModel(new Object[][]{{"b", 2}, {"c", 1}, {"a", 3}},
            new Object[]{"name", "size"});
    private final JTable table = new JTable();
    private final SortableTableModel model = new SortableTableModel(base, table.getTableHeader());

    @Test
    void sortsRowsAndMapsThemBackToTheBase() {
        table.setModel(model);
        model.setSortingStatus(0, SortableTableModel.ASCENDING);
        assertEquals("a", model.getValueAt(0, 0));
        // Sorted by name, row 0 is a, which is row 2 of the base.
        assertEquals(2, model.getBaseIndex(0));
        model.setSortingStatus(1, SortableTableModel.DESCENDING);
        assertEquals(3, model.getValueAt(0, 1));
        model.setSortingStatus(1, SortableTableModel.NOT_SORTED);
        // Unsorted, the rows follow the base order again.
        assertEquals(0, model.getBaseIndex(0));
    }

    @Test
    void followsChangesOfTheBase() {
        model.setSortingStatus(0, SortableTableModel.ASCENDING);
        base.addRow(new Object[]{"0", 9});
        assertEquals("0", model.getValueAt(0, 0));
        // The added row "0" sorts first by name and is base row 3.
        assertEquals(3, model.getBaseIndex(0));
    }

    @Test
    void headerClicksCycleAscendingDescendingUnsorted() {
        table.setModel(model);
        JTableHeader header = table.getTableHeader();
        header.setSize(200, 20);
        table.setSize(200, 100);
        table.doLayout();
        String[] firstRows = new String[3];
        for (int i = 0; i < 3; i++) {
            // Each click at x=5 hits column 0; first rows of a, c and b mean ascending, then
            // descending, then unsorted.
            header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
            firstRows[i] = (String) model.getValueAt(0, 0);
        }
        assertEquals("a c b", String.join(" ", firstRows));
    }
}
