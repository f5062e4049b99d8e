/*
 * Maps LogRecord objects to a thirteen-column audit table. The static Field constants name each
 * column with its JDBC type, and getFields lists them. readRecord builds a LogRecord from the
 * current ResultSet row through one reader per column. The get...Value methods go the other way,
 * turning record properties into JDBC-ready objects such as Timestamp and boxed numbers. Readers
 * look columns up by name, so their results do not depend on the query's column order.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.util.db.sql.Field;
import com.elrorio.util.db.sql.Table;
import com.elrorio.util.event.AbstractEvent;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

public class LogRecordTable implements Table {
    public static boolean loopGuard;

    private static final String STRINGS = decode(toChars(""));

    private static final String TABLE_NAME = decode(toChars(""));

    /**
     * readId fetches this column with getLong, and getIdValue boxes it as a Long.
     */
    public static final Field ID = new Field(decode(toChars("")), Types.INTEGER);

    public static final Field DATE = new Field(decode(toChars("")), Types.TIMESTAMP);

    public static final Field SERVER_IP = new Field(decode(toChars("")), Types.VARCHAR);

    public static final Field SERVER_PORT = new Field(decode(toChars("")), Types.INTEGER);

    public static final Field CLIENT_IP = new Field(decode(toChars("")), Types.VARCHAR);

    public static final Field CLIENT_PORT = new Field(decode(toChars("")), Types.INTEGER);

    public static final Field USERNAME = new Field(decode(toChars("")), Types.VARCHAR);

    public static final Field CLIENT_REQUEST = new Field(decode(toChars("")), Types.VARCHAR);

    public static final Field CLIENT_MESSAGE = new Field(decode(toChars("")), Types.VARCHAR);

    public static final Field SERVER_STATUS = new Field(decode(toChars("")), Types.VARCHAR);

    public static final Field SERVER_MESSAGE = new Field(decode(toChars("")), Types.VARCHAR);

    public static final Field INBOUND_BYTES = new Field(decode(toChars("")), Types.INTEGER);

    public static final Field OUTBOUND_BYTES = new Field(decode(toChars("")), Types.INTEGER);

    public String getName() {
        return TABLE_NAME;
    }

    /**
     * A new array is built on each call, so a caller that changes it cannot disturb the order seen
     * by others; the Field objects inside are shared constants.
     */
    public Field[] getFields() {
        return new Field[]{
                ID,
                DATE,
                SERVER_IP,
                SERVER_PORT,
                CLIENT_IP,
                CLIENT_PORT,
                USERNAME,
                CLIENT_REQUEST,
                CLIENT_MESSAGE,
                SERVER_STATUS,
                SERVER_MESSAGE,
                INBOUND_BYTES,
                OUTBOUND_BYTES
        };
    }

    
    public boolean exists(Connection connection) throws SQLException {
        throw new SQLException(STRINGS);
    }

    public void create(Connection connection) throws SQLException {
        throw new SQLException(STRINGS);
    }

    public void delete(Connection connection) throws SQLException {
        throw new SQLException(STRINGS);
    }

    /**
     * The ResultSet must already be positioned on a row. A failure reading any column throws
     * SQLException before a record is returned.
     */
    public LogRecord readRecord(ResultSet rs) throws SQLException {
        boolean guard = toggleFlag;
        LogRecord record = new LogRecord();
        record.setId(readId(rs));
        record.setDate(readDate(rs));
        record.setServerIP(readServerIp(rs));
        record.setServerPort(readServerPort(rs));
        record.setClientIP(readClientIp(rs));
        record.setClientPort(readClientPort(rs));
        record.setUsername(readUsername(rs));
        record.setClientRequest(readClientRequest(rs));
        record.setClientMessage(readClientMessage(rs));
        record.setServerStatus(readServerStatus(rs));
        record.setServerMessage(readServerMessage(rs));
        record.setInboundBytes(readInboundBytes(rs));
        record.setOutboundBytes(readOutboundBytes(rs));
        if (guard) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
        return record;
    }

    public long readId(final ResultSet rs) throws SQLException {
        // getLong returns 0 for SQL NULL, so a missing id reads as 0.
        return rs.getLong(ID.getName());
    }


    public Object getIdValue(final LogRecord record) {
        // Boxes the id as a Long, the same width that readId returns.
        return new Long(record.getId());
    }

    public Date readDate(final ResultSet rs) throws SQLException {
        // The Timestamp becomes a plain java.util.Date through its millisecond value, so precision
        // below a millisecond is dropped.
        return new Date(rs.getTimestamp(DATE.getName()).getTime());
    }

    public Object getDateValue(final LogRecord record) {
        // Converts back to java.sql.Timestamp, matching the TIMESTAMP type declared on DATE.
        return new Timestamp(record.getDate().getTime());
    }

public String readServerIp(final ResultSet rs) throws SQLException {
        // getString returns null for SQL NULL, and that null passes into the record unchanged.
        return rs.getString(SERVER_IP.getName());
    }

    public String getServerIpValue(final LogRecord record) {
        return record.getServerIP();
    }

public int readServerPort(final ResultSet rs) throws SQLException {
        // getInt yields 0 for a NULL port, as the other numeric readers do for their columns.
        return rs.getInt(SERVER_PORT.getName());
    }

    public Integer getServerPortValue(final LogRecord record) {
        return new Integer(record.getServerPort());
    }

public String readClientIp(final ResultSet rs) throws SQLException {
        return rs.getString(CLIENT_IP.getName());
    }

    public String getClientIpValue(final LogRecord record) {
        return record.getClientIP();
    }

public int readClientPort(final ResultSet rs) throws SQLException {
        return rs.getInt(CLIENT_PORT.getName());
    }

    public Integer getClientPortValue(final LogRecord record) {
        return new Integer(record.getClientPort());
    }

public String readUsername(final ResultSet rs) throws SQLException {
        return rs.getString(USERNAME.getName());
    }

    public String getUsernameValue(final LogRecord record) {
        return record.getUsername();
    }

public String readClientRequest(final ResultSet rs) throws SQLException {
        return rs.getString(CLIENT_REQUEST.getName());
    }

    public String getClientRequestValue(final LogRecord record) {
        return record.getClientRequest();
    }

public String readClientMessage(final ResultSet rs) throws SQLException {
        return rs.getString(CLIENT_MESSAGE.getName());
    }

    public String getClientMessageValue(final LogRecord record) {
        return record.getClientMessage();
    }

public String readServerStatus(final ResultSet rs) throws SQLException {
        return rs.getString(SERVER_STATUS.getName());
    }

    public String getServerStatusValue(final LogRecord record) {
        return record.getServerStatus();
    }

public String readServerMessage(final ResultSet rs) throws SQLException {
        return rs.getString(SERVER_MESSAGE.getName());
    }

    public String getServerMessageValue(final LogRecord record) {
        return record.getServerMessage();
    }

public long readInboundBytes(final ResultSet rs) throws SQLException {
        // Byte counts are read with getLong even though the column is declared INTEGER.
        return rs.getLong(INBOUND_BYTES.getName());
    }

    public Long getInboundBytesValue(final LogRecord record) {
        // Boxed as a Long, matching the long that readInboundBytes returns.
        return new Long(record.getInboundBytes());
    }

public long readOutboundBytes(final ResultSet rs) throws SQLException {
        return rs.getLong(OUTBOUND_BYTES.getName());
    }

    public Long getOutboundBytesValue(final LogRecord record) {
        // Like the inbound count, the outbound count is boxed as a Long.
        return new Long(record.getOutboundBytes());
    }
    public static boolean toggleFlag;

    // First pass of the string constant decoding: flips a single-char string.
    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2)
            chars[0]  ^= 'A';
        return chars;
    }

    // Second pass: XORs every char with a five-value rotating key.
    private static String decode(char[] chars) {

        // The key repeats every five chars, so indexes 0, 5 and 10 share one value; the interned
        // result lets equal constants share one instance.
        for (int i = 0, length = chars.length; i < length; i++) {
            char c = chars[i];
            int r = 0;
            switch (i % 5) {
                case 0:
                    r = 'm';
                    break;
                case 1:
                    r = 7;
                    break;
                case 2:
                    r = '#';
                    break;
                case 3:
                    r = 20;
                    break;
                default:
                    r = 'A';
            }
            c = (char) (c ^ r);
            chars[i] = c;
        }

        return new String(chars).intern();
    }
}
