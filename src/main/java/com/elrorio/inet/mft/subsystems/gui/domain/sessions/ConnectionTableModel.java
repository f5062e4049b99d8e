/*
 * Adapts the connection records held by a SessionListPanel to a Swing table with seven columns:
 * type, local endpoint, remote endpoint, user name, creation time, up time and path. No rows are
 * copied. Each call to getRowCount or getValueAt reads the panel's connections list directly, so
 * the table shows that list as it stands when Swing asks. Header texts and the date and duration
 * formats come from the panel's resources.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.sessions;

import com.elrorio.inet.mft.ConnectionStatistics;
import com.elrorio.util.time.Hours;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.table.AbstractTableModel;

public class ConnectionTableModel extends AbstractTableModel {

    /**
     * The owning panel supplies both the row data (its connections list) and the resources bundle
     * used for headers and formats.
     */
    final SessionListPanel outer;
    private static final String[] strings;

    static {
        String[] s = new String[5];
        s[0] = decodeString(decodeChars(""));
        s[1] = decodeString(decodeChars(""));
        s[2] = decodeString(decodeChars(""));
        s[3] = decodeString(decodeChars(""));
        s[4] = decodeString(decodeChars(""));
        strings = s;
    }

    public ConnectionTableModel(SessionListPanel sessionListPanel) {
        outer = sessionListPanel;
    }

    @Override
    public String getColumnName(int column) {
        // The header key is a fixed prefix with the column index appended, so each of the seven
        // columns needs its own resource entry under that prefix.
        return outer.resources.getString(strings[4] + column);
    }

    public int getRowCount() {
        return outer.connections.size();
    }

    public int getColumnCount() {
        // Must match cases 0 to 6 in getValueAt; a larger count would make the table ask for a
        // column that reaches the default branch and throws.
        return 7;
    }

    public Object getValueAt(int row, int column) {
        // Rows index straight into the panel's list, so the list must not shrink between
        // getRowCount and this call, and every element must be a ConnectionStatistics or the cast
        // fails.
        ConnectionStatistics statistics = (ConnectionStatistics) outer.connections.get(row);

        switch (column) {
            case 0:
                return statistics.getType();
            case 1:
                // Local and remote endpoints share one format, which is given the address string
                // and then the port number.
                return formatAddress(statistics.getLocalAddress(), statistics.getLocalPort());
            case 2:
                return formatAddress(statistics.getRemoteAddress(), statistics.getRemotePort());
            case 3:
                return statistics.getUsername();
            case 4:
                return formatCreationTime(statistics.getCreationTime());
            case 5:
                return formatUpTime(statistics.getUpTimeMillis());
            case 6:
                return statistics.getPath();
            default:
                // Reached only for a column outside 0 to 6.
                throw new IndexOutOfBoundsException(strings[1] + column);
        }
    }

    private String formatAddress(String address, int port) {
        return String.format(strings[0], address, port);
    }

    private String formatCreationTime(long time) {
        String pattern = outer.resources.getString(strings[3]);
        // A new SimpleDateFormat is built on each call, so no formatter instance is shared between
        // calls. The long is read as milliseconds since the epoch.
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    private String formatUpTime(long milliseconds) {
        // Hours splits the span into hours, minutes and seconds, and the three parts are passed as
        // arguments to a resource string that lays them out.
        Hours hours = Hours.forTimeSpan(milliseconds);
        return outer.resources.getString(strings[2], hours.hours, hours.minutes, hours.seconds);
    }

    // Decoding helpers for the obfuscated string constants.
    private static char[] decodeChars(final String s) {
        final char[] charArray = s.toCharArray();

        if (charArray.length < 2) {
            charArray[0] ^= 0x1C;
        }

        return charArray;
    }

    /**
     * Each character is XORed with a key character chosen by its position modulo 5, so positions
     * 0, 5 and 10 use the same key. The result is interned, so equal constants share one instance.
     */
    private static String decodeString(final char[] array) {
        final int length = array.length;
        final char[] array2 = array;
        for (int i = 0, length2 = length; i < length2; ++i) {
            final char[] array3 = array2;
            final int n = i;
            char c;
            switch (i % 5) {
                case 0: {
                    c = '\u0017';
                    break;
                }
                case 1: {
                    c = '\u0012';
                    break;
                }
                case 2: {
                    c = 'G';
                    break;
                }
                case 3: {
                    c = '\u0019';
                    break;
                }
                default: {
                    c = '\u001c';
                    break;
                }
            }
            array3[n] ^= c;
        }

        return new String(array2).intern();
    }
}
