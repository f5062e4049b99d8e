/*
 * Shows the panel's rule list as three columns: address mask, a label chosen by isAllowed, and
 * reason. It reads the panel's rules field on every call and keeps no copy. The table therefore
 * shows whatever list setRules last stored once the panel fires a data-changed event. Column
 * headers and labels come from the panel's Resources.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.manageraccess;

import com.elrorio.inet.mft.security.IPAccessRule;

import javax.swing.table.AbstractTableModel;

class RuleTableModel extends AbstractTableModel {

    final IpAccessRulesPanel panel;

    RuleTableModel(IpAccessRulesPanel panel) {
        this.panel = panel;
    }

    public int getRowCount() {
        return panel.rules.size();
    }

    public int getColumnCount() {
        // Must match the three cases in getValueAt and the column indexes sized in
        // IpAccessRulesPanel.configureTableColumns.
        return 3;
    }

    public Object getValueAt(int row, int column) {
        IPAccessRule rule = panel.rules.get(row);
        switch (column) {
            case 0:
                return rule.getAddressMask();
            case 1:
                // One of two resource strings is chosen by isAllowed, so this column holds text
                // rather than a Boolean.
                return rule.isAllowed() ? panel.resources.getString(strings[0]) : panel.resources.getString(strings[1]);
            case 2:
                return rule.getReason();
            default:
                // Any column outside 0 to 2 throws instead of returning null.
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public String getColumnName(int columnN) {
        // The resource key is strings[2] followed by the column number, so column 1 looks up
        // strings[2] + "1".
        return panel.resources.getString(strings[2] + columnN);
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= 'a';
        }

        return chars;
    }

    // strings are stored XOR-masked with a five-character repeating key
    private static String xorDecode(char[] encrypted) {
        // Uses its own five-position key table, different from the panel's, and changes the array
        // in place.
        for (int i = 0, j = encrypted.length; i < j; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 97;
                    break;
            }
            encrypted[i] ^= (char) key;
        }

        return new String(encrypted).intern();
    }
    /**
     * Static, so it is filled once when the class initializes, before any model call reads labels
     * or headers.
     */
    private static final String[] strings = new String[]{
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

}
