/*
 * Reads up to maxRows records from a log record table, ordered on the DATE field, into an array.
 * The caller sets maxRows, calls fetchRecords with a connection it keeps ownership of, then reads
 * getRecords. Each fetch replaces the previous result.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.DBTools;
import com.elrorio.util.db.sql.Field;
import com.elrorio.util.db.sql.Order;
import com.elrorio.util.db.sql.Select;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

class RecentRecordsQuery extends AbstractLogQuery {


    // Instance Data -----------------------------------------------------------

    private int maxRows;

    /**
     * Null until a fetch completes, and set back to null at the start of each fetch.
     */
    private LogRecord[] records;


    // Construction ------------------------------------------------------------

    public RecentRecordsQuery(LogRecordTable table) {
        super(table);
    }


    // Properties Interface ----------------------------------------------------

    public int getMaxRows() {
        return maxRows;
    }

    public RecentRecordsQuery setMaxRows(int maxRows) {
        // Only positive limits are accepted.
        Assert.greater(maxRows, 0L, encodedStrings);
        this.maxRows = maxRows;
        return this;
    }

    public LogRecord[] getRecords() {
        return records;
    }


    // Running Query -----------------------------------------------------------

    public RecentRecordsQuery fetchRecords(Connection connection) throws Exception {
        // Cleared first, so a fetch that throws leaves null rather than the previous result.
        records = null;
        // Selects every column of the table with no filter, ordered by DATE with the Order flag
        // false. The row cap comes from setMaxRows below.
        Select select = new Select(table.getName(), table.getFields(), null,
                new Order(new Field[]{LogRecordTable.DATE}, false));
        final PreparedStatement ps = select.createStatement(connection);
        try {
            // JDBC drops rows past this limit: with maxRows 50 and 200 rows in the table, the
            // array holds 50 records. If maxRows was never set it stays 0, which JDBC treats as no
            // limit.
            ps.setMaxRows(maxRows);
            List<LogRecord> records = new LinkedList<LogRecord>();
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                final LogRecord record = table.readRecord(rs);
                records.add(record);
            }
            // The field is assigned only after every row is read, so it never holds a partial
            // result.
            this.records = records.toArray(new LogRecord[records.size()]);
        } finally {
            // Under JDBC, closing the statement also closes its ResultSet; the connection stays
            // open for the caller.
            DBTools.close(ps);
        }
        return this;
    }

    private static final String encodedStrings =
            xorDecode(toXorChars(""));

    private static char[] toXorChars(String key) {
        char[] value = key.toCharArray();
        if (value.length < 2) {
            // A one-character input gets its first char XORed with 99 before xorDecode runs.
            value[0] ^= 99;
        }
        return value;
    }

    // Unmasks the stored characters with a repeating five-value XOR key.
    private static String xorDecode(char[] value) {
        for (int i = 0, len = value.length; i < len; i += 1) {
            final char chai = value[i];
            int xori = 0;
            switch (i % 5) {
                case 0:
                    xori = 81;
                    break;
                case 1:
                    xori = 32;
                    break;
                case 2:
                    xori = 78;
                    break;
                case 3:
                    xori = 56;
                    break;
                default:
                    xori = 99;
                    break;
            }
            value[i] = (char) (chai ^ xori);
        }
        return new String(value).intern();
    }
}
