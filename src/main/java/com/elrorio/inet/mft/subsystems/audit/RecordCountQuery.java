/*
 * Counts records in a log record table, optionally bounded by start and end dates on the DATE
 * field. The caller sets either bound, both or neither, calls execute with a connection it keeps
 * ownership of, and reads getCount. Bounds stay set across runs until they are changed.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.util.DBTools;
import com.elrorio.util.db.sql.Criterion;
import com.elrorio.util.db.sql.Field;
import com.elrorio.util.db.sql.Select;
import com.elrorio.util.db.sql.criterions.BetweenCriterion;
import com.elrorio.util.db.sql.criterions.GreaterOrEqualCriterion;
import com.elrorio.util.db.sql.criterions.LessOrEqualCriterion;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;

class RecordCountQuery extends AbstractLogQuery {


    // Instance Data -----------------------------------------------------------

    private Date startDate;
    private Date endDate;

    /**
     * Reset to 0 at the start of each execute; afterwards it holds the last value read.
     */
    private long count;


    // Construction ------------------------------------------------------------

    public RecordCountQuery(LogRecordTable table) {
        super(table);
    }


    // Properties Interface ----------------------------------------------------

    public Date getStartDate() {
        return startDate;
    }

    /**
     * Passing null removes the lower bound; setEndDate(null) removes the upper one the same way.
     */
    public RecordCountQuery setStartDate(Date startDate) {
        this.startDate = startDate;
        return this;
    }

    public Date getEndDate() {
        return endDate;
    }

    public RecordCountQuery setEndDate(Date endDate) {
        this.endDate = endDate;
        return this;
    }

    public long getCount() {
        return count;
    }


    // Running Query -----------------------------------------------------------

    public RecordCountQuery execute(Connection connection) throws Exception {
        count = 0L;
        // Selects a single field built from the string table rather than the table's own fields.
        Select select = new Select(table.getName(), new Field[]{new Field(encodedStrings, 4)}, buildCriterion(), null);
        final PreparedStatement ps = select.createStatement(connection);
        try {
            ResultSet rs = ps.executeQuery();
            // Only the first row is read, and its first column becomes the count.
            rs.next();
            count = rs.getLong(1);
        } finally {
            DBTools.close(ps);
        }
        return this;
    }

    /**
     * Picks the filter from the bounds that are set. Both bounds give a BetweenCriterion, only
     * startDate gives DATE greater or equal, only endDate gives DATE less or equal, and neither
     * gives null. Each Date becomes a Timestamp with the same millisecond value; for example, a
     * startDate at 1000 ms becomes new Timestamp(1000).
     */
    private Criterion buildCriterion() {
        if (startDate != null && endDate != null) {
            return new BetweenCriterion(LogRecordTable.DATE,
                    new Timestamp(startDate.getTime()), new Timestamp(endDate.getTime()));
        } else if (startDate != null) {
            return new GreaterOrEqualCriterion(LogRecordTable.DATE, new Timestamp(startDate.getTime()));
        } else if (endDate != null) {
            return new LessOrEqualCriterion(LogRecordTable.DATE, new Timestamp(endDate.getTime()));
        }
        return null;
    }

    private static final String encodedStrings =
            xorDecode(toXorChars(""));

    private static char[] toXorChars(String key) {
        char[] value = key.toCharArray();
        if (value.length < 2) {
            // A one-character input gets its first char XORed with 126 before xorDecode runs.
            value[0] ^= 126;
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
                    xori = 116;
                    break;
                case 1:
                    xori = 78;
                    break;
                case 2:
                    xori = 83;
                    break;
                case 3:
                    xori = 104;
                    break;
                default:
                    xori = 126;
                    break;
            }
            value[i] = (char) (chai ^ xori);
        }
        return new String(value).intern();
    }
}
