/*
 * Holds a table's title, column names and rows as the given arrays. The column count comes from
 * the names and the row count from the outer array, and getValueAt reads the row first, then the
 * column.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

/**
 * A titled table of values, row by row, under named columns.
 */
public class Table {

    private final String title;
    private final String[] columnNames;
    private final Object[][] values;

    public Table(String title, String[] columnNames, Object[][] values) {
        this.title = title;
        this.columnNames = columnNames;
        this.values = values;
    }

    public String getTitle() {
        return title;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    public int getRowCount() {
        return values.length;
    }

    public Object getValueAt(int row, int column) {
        return values[row][column];
    }
}
