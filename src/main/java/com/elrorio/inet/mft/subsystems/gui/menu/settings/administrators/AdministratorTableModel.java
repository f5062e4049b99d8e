/*
 * Exposes the panel's administrator list to a Swing table as three columns: name, username and
 * enabled flag. The model holds no copy of the data. Row count and cell values are read from
 * panel.administrators on every call, and column headers come from the panel's resources.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators;

import com.elrorio.inet.mft.Administrator;

import javax.swing.table.AbstractTableModel;

class AdministratorTableModel extends AbstractTableModel {

    final AdministratorPanel panel;
    /**
     * Prefix for the column-header resource keys. getColumnName appends the column index, so
     * column 2 looks up this prefix followed by "2".
     */
    private static final String columnKeyPrefix = unscramble(scramble(""));

    AdministratorTableModel(AdministratorPanel panel) {
        super();
        this.panel = panel;
    }

    public int getRowCount() {
        return panel.administrators.size();
    }

    public int getColumnCount() {
        return 3;
    }

    /**
     * Casts each list entry to Administrator. Column 2 is autoboxed to a Boolean, which matches
     * getColumnClass, so a JTable draws it with its default check-box renderer.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        Administrator administrator = (Administrator) panel.administrators.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return administrator.getName();
            case 1:
                return administrator.getUsername();
            case 2:
                return administrator.isEnabled();
            default:
                // Row and column are joined with no separator, so row 1, column 5 gives the
                // message "15".
                throw new IndexOutOfBoundsException(rowIndex + "" + columnIndex);
        }
    }

    @Override
    public String getColumnName(int column) {
        return panel.resources.getString(columnKeyPrefix + column);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return (columnIndex == 2) ? Boolean.class : Object.class;
    }

    private static char[] scramble(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 3);
        }
        return chars;
    }

    /**
     * XORs each character with the five-entry key table, cycling through it by index modulo 5. It
     * writes into the given array and returns the result as an interned String.
     */
    private static String unscramble(char[] chars) {
        char[] keys = {103, 35, 119, 28, 3};
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^ keys[i % keys.length]);
        }
        return new String(chars).intern();
    }

}
