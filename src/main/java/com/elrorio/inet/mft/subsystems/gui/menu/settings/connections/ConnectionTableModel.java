/*
 * Presents ConnectionsPanel's connection list to a JTable in four columns: name, host, port and a
 * flag for the panel's selected connection. The model keeps no rows of its own. Every call reads
 * the panel's connections, selectedConnection and resources fields, so counts and values reflect
 * the panel's state at the moment of the call. Column headers are resource lookups keyed by a
 * prefix built at class load plus the column index.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

import com.elrorio.inet.mft.subsystems.management.ManagerConnection;

import javax.swing.table.AbstractTableModel;

class ConnectionTableModel extends AbstractTableModel {

    static {
        // Runs at class load and assigns the final field declared at the end of the class. Java
        // permits this assignment before the declaration.
        columnKeyPrefix = xorDecode(toXorChars(""));
    }

    // Decodes an XOR-obfuscated string with a five-character key.
    private static String xorDecode(char[] chars) {
        // Changes the array in place, with the key repeating every five positions.
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            if (i % 5 == 0) {
                chars[i] = (char) (chars[i] ^ (char) 0x31);
            }
            else if (i % 5 == 1) {
                chars[i] = (char) (chars[i] ^ (char) 0x68);
            }
            else if (i % 5 == 2) {
                chars[i] = (char) (chars[i] ^ (char) 0x32);
            }
            else if (i % 5 == 3) {
                chars[i] = (char) (chars[i] ^ (char) 0x37);
            }
            else {
                chars[i] = (char) (chars[i] ^ (char) 0x35);
            }
        }
        return (new String(chars)).intern();
    }

    /**
     * Input shorter than two characters gets its first character XORed with 0x35 before decoding.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ (char) 0x35);
        }

        return chars;
    }

    private final ConnectionsPanel connectionsPanel;

    ConnectionTableModel(ConnectionsPanel connectionsPanel) {
        this.connectionsPanel = connectionsPanel;
    }

    public int getRowCount() {
        // Follows the panel's list size, so an empty list shows no rows.
        return connectionsPanel.connections.size();
    }

    public int getColumnCount() {
        return 4;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        // A rowIndex outside the list throws from get before the column is examined.
        ManagerConnection connection = connectionsPanel.connections.get(rowIndex);

        switch (columnIndex) {
            case 0:
                return connection.getName();
            case 1:
                return connection.getHost();
            case 2:
                return connection.getPort();
            case 3:
                // Compares by identity, so an equal but distinct ManagerConnection is not flagged.
                return connection == connectionsPanel.selectedConnection;
            default:
                // Row and column are joined with no separator. For example, row 1 and column 12
                // give "112".
                throw new IndexOutOfBoundsException(rowIndex + "" + columnIndex);
        }
    }

    public String getColumnName(int columnIndex) {
        // Column 2 looks up the prefix followed by "2".
        return connectionsPanel.resources.getString(columnKeyPrefix + columnIndex);
    }

    public Class<?> getColumnClass(int columnIndex) {
        // Declaring Boolean lets JTable's default renderer draw column 3 as a check box.
        return columnIndex == 3 ? Boolean.class : Object.class;
    }

    private static final String columnKeyPrefix;
}
