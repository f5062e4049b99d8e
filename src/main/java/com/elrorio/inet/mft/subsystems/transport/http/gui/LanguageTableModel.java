/*
 * Shows a Properties object as a two-column Swing table, with keys in column 0 and their values in
 * column 1. set() stores the key list in sorted order and notifies listeners. Edits to the value
 * column are written into that same Properties instance, which get() returns, so callers see
 * changes directly. Column headers come from a resource bundle.
 */
package com.elrorio.inet.mft.subsystems.transport.http.gui;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;

import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.swing.table.AbstractTableModel;

public final class LanguageTableModel extends AbstractTableModel {

    /**
     * Entry 0 names the resource bundle; entries 1 and 2 are the prefix and suffix of each
     * column's header key.
     */
    private static final String[] columnKeys = {decode(prepare("")),
            decode(prepare("")), decode(prepare(""))};

    private final Resources resources;
    private final List<String> keys;
    /**
     * Null until set() is called; keys stays empty until then, so no rows exist and no cell can
     * read it.
     */
    private Properties properties;

    public LanguageTableModel() {
        resources = new Resources(columnKeys[0]);
        // Row order of the table: the Properties keys as strings, sorted.
        keys = CollectionTools.newLinkedList();
    }

    public void set(Properties properties) {
        this.properties = properties;
        keys.clear();
        for(Object key : properties.keySet()) {
            keys.add(key.toString());
        }
        // Natural String order puts "Zeta" before "alpha", because uppercase sorts before
        // lowercase.
        Collections.sort(keys);

        // A full change event is needed because both the row count and the row order may differ
        // from before.
        fireTableDataChanged();
    }

    public Properties get() {
        return properties;
    }

    public int getColumnCount() {
        return 2;
    }

    public String getColumnName(int column) {
        // The header key is prefix, then column index, then suffix; column 1 gives prefix + "1" +
        // suffix.
        return resources.getString(columnKeys[1] + column + columnKeys[2]);
    }

    public int getRowCount() {
        return keys.size();
    }

    public Object getValueAt(int row, int column) {
        String key = keys.get(row);
        switch (column) {
            case 0:
                return key;
            case 1:
                return properties.getProperty(key);
            default:
                // Any column outside 0 to 1 is rejected.
                throw new IndexOutOfBoundsException();
        }
    }

    public void setValueAt(Object value, int row, int column) {
        // Whatever column is passed, the value is stored under the row's key; isCellEditable
        // limits editing to column 1, and a null value throws on toString.
        String key = keys.get(row);
        properties.setProperty(key, value.toString());
        fireTableCellUpdated(row, column);
    }

    public boolean isCellEditable(int row, int column) {
        // Keys are read-only, since renaming one would break the link between the sorted key list
        // and the Properties.
        return (column == 1);
    }

    public Class getColumnClass(int columnIndex) {
        return String.class;
    }

    // Reverses the XOR masking applied to embedded string constants.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x11;
        }
        return chars;
    }

    /**
     * Same five-position XOR scheme: the mask is chosen by index modulo 5, and the result is
     * interned.
     */
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            char c = chars[i];
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 10;
                    break;
                case 1:
                    mask = 113;
                    break;
                case 2:
                    mask = 88;
                    break;
                case 3:
                    mask = 113;
                    break;
                default:
                    mask = 17;
                    break;
            }
            chars[i] = (char) (c ^ mask);
        }
        return new String(chars).intern();
    }
}
