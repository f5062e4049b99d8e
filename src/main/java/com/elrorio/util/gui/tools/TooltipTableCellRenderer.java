package com.elrorio.util.gui.tools;

import java.awt.Component;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer that shows the whole text of a cell as its tool tip.
 */
public class TooltipTableCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        // One renderer instance paints every cell, so the tool tip is set anew for each cell.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        String text = value != null ? value.toString() : null;
        // Null rather than an empty string removes the tool tip entirely.
        setToolTipText(text != null && text.length() != 0 ? text : null);
        return this;
    }
}
