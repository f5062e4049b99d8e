/*
 * Table model that shows a DialogContext's entries in three columns: the rule name, an enabled
 * check box and a localised access label. It reads context.entries on every call and keeps no copy
 * of its own. DialogContext must therefore fire a data-changed event after it replaces or edits
 * the list.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.DataLossPrevention;

import javax.swing.table.AbstractTableModel;

class EntryTableModel extends AbstractTableModel {

    final DialogContext context;

    EntryTableModel(DialogContext context) {
        this.context = context;
    }

    public int getRowCount() {
        return context.entries.size();
    }

    public int getColumnCount() {
        return 3;
    }

    /**
     * Column 2 looks up a resource whose key is a fixed prefix followed by the entry's access
     * value. Any other column index falls through to IndexOutOfBoundsException, whose message is
     * the row and column joined together, so row 4 and column 7 give "47".
     */
    public Object getValueAt(int row, int column) {
        DataLossPrevention.Entry entry = context.entries.get(row);
        switch (column) {
            case 0:
                return entry.getRuleName();
            case 1:
                return entry.isEnabled();
            case 2:
                return context.resources.getString(prefixes[1] + entry.getAccess());
        }
        throw new IndexOutOfBoundsException(row + "" + column);
    }

    @Override
    public String getColumnName(int column) {
        // Each heading is a resource keyed by a prefix plus the column number, so column 0 uses
        // the prefix followed by "0".
        return context.resources.getString(prefixes[0] + column);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Reporting Boolean for column 1 makes JTable use its check-box renderer there.
        return (columnIndex == 1) ? Boolean.class : Object.class;
    }

    /**
     * Two key prefixes: index 0 is used for column headings and index 1 for access labels.
     */
    private static final String[] prefixes = {
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    // Decodes an obfuscated string constant.
    private static char[] decodeChars(String str) {
        char c[] = str.toCharArray();
        if (c.length < 2) {
            c[0] = (char) (c[0] ^ 0x7a);
        }
        return c;
    }

    /**
     * The same in-place XOR transform as in DialogContext, keyed by position modulo 5 but with its
     * own keys, and the result is interned.
     */
    private static String decodeString(char c[]) {
        for (int i = 0; c.length > i; i++) {
            int k = c[i];
            switch (i % 5) {
                case 0:
                    k ^= 0x38;
                    break;
                case 1:
                    k ^= 0x55;
                    break;
                case 2:
                    k ^= 0x59;
                    break;
                case 3:
                    k ^= 0x7e;
                    break;
                default:
                    k ^= 0x7a;
                    break;
            }
            c[i] = (char) k;
        }

        return (new String(c)).intern();
    }
}
