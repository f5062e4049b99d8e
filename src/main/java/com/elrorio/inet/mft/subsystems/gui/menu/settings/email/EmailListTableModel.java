/*
 * Single-column table model that reads its rows live from the items list of the owning
 * EmailSettingsPanel2, and its header text from that panel's resources. It stores no data of its
 * own, so after items change, a table-changed event must be fired for the table to refresh.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

import javax.swing.table.AbstractTableModel;

class EmailListTableModel extends AbstractTableModel {

    private static final String headerPrefix = xorToString(toXorChars(""));

    final EmailSettingsPanel2 panel;

    private EmailListTableModel(EmailSettingsPanel2 optionsPanel) {
        super();
        panel = optionsPanel;
    }

    public int getRowCount() {
        // Follows items.size() on every call, with no caching.
        return panel.items.size();
    }

    public int getColumnCount() {
        return 1;
    }

    public Object getValueAt(int row, int column) {
        // Each item is cast to String, and the row is fetched before the column is checked, so a
        // bad row index fails in get first.
        String key = (String) panel.items.get(row);
        switch (column) {
            case 0:
                return key;
            // Only column 0 exists, and any other index throws.
            default:
                throw new IndexOutOfBoundsException(row + "" + column);
        }
    }

    @Override
    public String getColumnName(int column) {
        // The header key is headerPrefix plus the column number, for example the prefix followed
        // by "0" for the only column.
        return panel.resources.getString(headerPrefix + column);
    }

    /**
     * Package-private route to the private constructor; the tag argument is not used.
     */
    EmailListTableModel(EmailSettingsPanel2 optionsPanel, EmailSettingsPanel2AccessTag tag) {
        this(optionsPanel);
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 42;
        }
        return chars;
    }

    /**
     * The key cycles 74, 19, 72, 46 and 42 by position modulo 5. toXorChars first XORs
     * one-character input with 42.
     */
    private static String xorToString(char[] chars) {
        int key = 0;

        for (int i = 0, length = chars.length; i < length; i++) {
            key = 42;
            if (i % 5 == 0) {
                key = 74;
            } else if (i % 5 == 1) {
                key = 19;
            } else if (i % 5 == 2) {
                key = 72;
            } else if (i % 5 == 3) {
                key = 46;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }

}
