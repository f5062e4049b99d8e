/*
 * Builds one INSERT from twelve column fields and the matching values that the table extracts from
 * the record, runs it on the given connection, and closes the statement. The record must be set
 * through setRecord before execute is called.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.util.DBTools;
import com.elrorio.util.db.sql.Field;
import com.elrorio.util.db.sql.Insert;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * Inserts a log record into the log table; the database numbers the record.
 */
class LogInsertStatement {

    private final LogRecordTable table;
    private LogRecord record;

    LogInsertStatement(LogRecordTable table) {
        this.table = table;
    }

    /**
     * Returns this, so a call such as setRecord(r).execute(c) can be chained. The record stays set
     * for later executions.
     */
    LogInsertStatement setRecord(LogRecord record) {
        this.record = record;
        return this;
    }

    void execute(Connection connection) throws Exception {
        // The fields and values arrays pair up by position, so their orders must match. Moving a
        // field without moving its value would write the value into the wrong column.
        Field[] fields = {LogRecordTable.DATE, LogRecordTable.SERVER_IP, LogRecordTable.SERVER_PORT,
                LogRecordTable.CLIENT_IP, LogRecordTable.CLIENT_PORT, LogRecordTable.USERNAME,
                LogRecordTable.CLIENT_REQUEST, LogRecordTable.CLIENT_MESSAGE, LogRecordTable.SERVER_STATUS,
                LogRecordTable.SERVER_MESSAGE, LogRecordTable.INBOUND_BYTES, LogRecordTable.OUTBOUND_BYTES};
        Object[] values = {table.getDateValue(record), table.getServerIpValue(record), table.getServerPortValue(record),
                table.getClientIpValue(record), table.getClientPortValue(record), table.getUsernameValue(record),
                table.getClientRequestValue(record), table.getClientMessageValue(record), table.getServerStatusValue(record),
                table.getServerMessageValue(record), table.getInboundBytesValue(record), table.getOutboundBytesValue(record)};
        // The id column is not among the fields, which leaves the database to number the record.
        PreparedStatement statement = new Insert(table.getName(), fields, values).createStatement(connection);
        // The finally block closes the statement even when the update fails. The connection is
        // left open, because the caller owns it.
        try {
            statement.executeUpdate();
        } finally {
            DBTools.close(statement);
        }
    }
}
