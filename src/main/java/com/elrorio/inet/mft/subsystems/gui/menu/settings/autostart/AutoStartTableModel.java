/*
 * Serves table rows straight from the owning panel's entries list. The model keeps no data of its
 * own and shows whatever list the panel holds at the time. Each row has two columns: the entry's
 * string key and its Boolean flag. The flag column reports Boolean.class, so JTable's default
 * renderer shows it as a check box.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.autostart;

import com.elrorio.util.Pair;

import javax.swing.table.AbstractTableModel;

class AutoStartTableModel extends AbstractTableModel {

    private AutoStartTableModel(AutoStartPanel owner) {
        this.owner = owner;
    }

    public int getRowCount() {
        return owner.entries.size();
    }

    public int getColumnCount() {
        return columnCount;
    }

    /**
     * Column 0 returns the pair's first value and column 1 its second. Any other column throws,
     * with a message that joins row and column, so row 3 and column 2 give "32".
     */
    public Object getValueAt(int r, int c) {
        Pair<String, Boolean> row = owner.entries.get(r);
        switch (c) {
        case 0:
            return row.first;
        case 1:
            return row.second;
        default:
            throw new IndexOutOfBoundsException(r + "" + c);
        }
    }

    public String getColumnName(int c) {
        // Header text is read from resources under the prefix followed by the column index, so the
        // second column uses prefix + 1.
        return owner.resources.getString(columnPrefix + c);
    }

    public Class<?> getColumnClass(int columnIndex) {
        return columnIndex == 1 ? Boolean.class : Object.class;
    }


    private static final String columnPrefix = unscramble(toScrambled(""));
    private static final int columnCount = 2;

    private final AutoStartPanel owner;

    /**
     * The comparator argument is ignored and only the panel is kept.
     */
    AutoStartTableModel(AutoStartPanel panel, EntryComparator entriesComparator) {
    	this(panel);
    }

    private static char[] toScrambled(String s) {
        char[] cs = s.toCharArray();
        if (cs.length < 2) {
            cs[0] ^= 'x';
        }

        return cs;
    }

    private static String unscramble(char[] cs) {
        int n = cs.length;
        for (int i = 0; n > i; i++) {
            char c = cs[i];
            switch (i % 5) {
                case 0 :
                    c = (char) (c ^ '\n');
                    break;
                case 1 :
                    c = (char) (c ^ 'z');
                    break;
                case 2 :
                    c = (char) (c ^ '\u0010');
                    break;
                case 3 :
                    c = (char) (c ^ 'H');
                    break;
                default :
                    c = (char) (c ^ 'x');
                    break;
            }

            cs[i] = c;
        }

        return new String(cs).intern();
    }

}
