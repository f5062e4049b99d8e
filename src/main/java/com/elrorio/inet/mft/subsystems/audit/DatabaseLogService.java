/*
 * Stores log records in a database reached through a DataSource, and keeps recent records in a
 * RecordBuffer. publish adds each record to the buffer and then inserts it. If the insert fails,
 * it posts the record to the event context as a LogRecordRequest. On start, the service checks
 * that a connection can be opened and replays any records held through RecordIteratorRequest2,
 * then closes them with CloseRequest. Only after that does it attach, so it can answer
 * RecordIteratorRequest with a LogQueryResponse over a date range.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.CloseRequest;
import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.LogRecordRequest;
import com.elrorio.inet.mft.RecordFormat;
import com.elrorio.inet.mft.RecordIterator;
import com.elrorio.inet.mft.RecordIteratorRequest;
import com.elrorio.inet.mft.RecordIteratorRequest2;
import com.elrorio.inet.mft.RecordIteratorRequestHandler;
import com.elrorio.util.Assert;
import com.elrorio.util.DBTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class DatabaseLogService extends AbstractLogService implements RecordIteratorRequestHandler {

    private final RecordFormat format;
    private final DataSource dataSource;
    private final LogRecordTable columns;
    private final RecordBuffer buffer;
    private final Logger logger;

    public DatabaseLogService(RecordFormat format, DataSource dataSource, LogRecordTable columns, RecordBuffer buffer,
            boolean verbose) {
        Assert.notNull(format);
        this.format = format;
        Assert.notNull(dataSource);
        this.dataSource = dataSource;
        Assert.notNull(columns);
        this.columns = columns;
        Assert.notNull(buffer);
        this.buffer = buffer;
        logger = Logger.getLogger(messages[5]);

        setVerbose(verbose);
        logCreated();
    }

    /**
     * A new connection goes to the LogQueryResponse and is not closed here. Any failure, including
     * opening the connection, is wrapped in a RequestException tied to the request.
     */
    public synchronized void handle(RecordIteratorRequest e, EventContext context) throws Request.RequestException {
        try {
            e.setIterator(new LogQueryResponse(columns, e.getStartDate(), e.getEndDate(), openConnection()));
        } catch (Throwable t) {
            throw new Request.RequestException(e, t);
        }
    }
    /**
     * The messages are used by index: index 5 is the logger name, and the other indexes are
     * message texts or String.format patterns for the log helpers below.
     */
    private static final String[] messages = {decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars(""))};

    public synchronized String getRecordsAsText(int maxRecords) throws Exception {
        boolean guard = LogRecordTable.loopGuard;
        Connection cn = null;
        try {
            cn = openConnection();
            // Fetches at most maxRecords rows through RecentRecordsQuery on a connection that is
            // closed in the finally block.
            LogRecord[] records = new RecentRecordsQuery(columns).setMaxRows(maxRecords).fetchRecords(cn).getRecords();
            StringBuffer b = new StringBuffer();
            for (LogRecord r : records) {
                // Each record is inserted on the first line of the result:
                b.insert(0, format.format(r));
                if (guard) break;
            }
            return b.toString();
        }
        finally {
            DBTools.close(cn);
        }
    }

    public void setBufferSize(int size) {
        buffer.setCapacity(size);
    }

    public List<LogRecord> getRecordsSince(long minRecordId) {
        return buffer.getRecordsSince(minRecordId);
    }

    @Override
    protected void actualStart() throws Exception {
        // An unreachable database makes start fail with SQLException before records are replayed
        // or any handler is attached.
        testConnection();
        restoreRecords();
        logStarted();
        // Attaching comes last, so requests are only handled once the replay has finished.
        attach();
    }

    @Override
    protected void actualStop() {
        detach();
        logStopped();
    }

    @Override
    protected void actualDispose() {
        logDisposed();
    }

    @Override
    protected void attach() {
        super.attach();
        context.attach(this, RecordIteratorRequest.class);
    }

    @Override
    protected void detach() {
        // Detaching runs in the reverse order of attach.
        context.detach(this, RecordIteratorRequest.class);
        super.detach();
    }

    @Override
    protected synchronized void publish(LogRecord r, boolean cluster) {
        // The record enters the in-memory buffer before the insert, so getRecordsSince sees it
        // even when the database write fails.
        buffer.add(r);
        Connection cn = null;
        try {
            cn = openConnection();
            new LogInsertStatement(columns).setRecord(r).execute(cn);
            // The update event is raised only after a successful insert, and only when cluster is
            // true.
            if (cluster) {
                raiseLogUpdatedEvent(r);
            }
        }
        catch (Throwable t) {
            // On any failure the formatted record is logged as a warning and handed to postEvent.
            logPublishFailure(format.format(r), t);
            postEvent(r);
        }
        finally {
            DBTools.close(cn);
        }
    }

    // Writes the records kept aside while the database could not be reached (see postEvent), then drops them.
    private void restoreRecords() {
        try {
            // A null iterator means there is nothing to replay.
            RecordIterator records = context.post(new RecordIteratorRequest2()).getIterator();
            if (records == null) {
                return;
            }
            Connection cn = openConnection();
            try {
                for (LogRecord r = records.next(); r != null; r = records.next()) {
                    // Every held record is inserted on the same connection. The first failed
                    // insert stops the loop.
                    new LogInsertStatement(columns).setRecord(r).execute(cn);
                }
            } finally {
                // The iterator and the connection are closed even when an insert throws.
                records.close();
                DBTools.close(cn);
            }
            // CloseRequest is posted only after every held record was inserted without an
            // exception.
            context.post(new CloseRequest());
        } catch (Exception e) {
            // Failures are logged and not rethrown, so actualStart continues to logStarted and
            // attach.
            logError(e);
        }
    }

    private void testConnection() throws SQLException {
        Connection cn = openConnection();
        DBTools.close(cn);
    }

    private void postEvent(LogRecord r) {
        // A null record is ignored.
        if (r == null) return;
        try {
            context.post(new LogRecordRequest(r));
        } catch (Exception e) {
            // If posting also fails, the record is kept only in the in-memory buffer.
            logPostFailure(r, e);
        }
    }

    private Connection openConnection() throws SQLException {
        // Locking on the shared DataSource serializes connection requests across all users of this
        // lock. The first failure is logged at FINE and retried once, and an exception from the
        // second attempt propagates.
        synchronized (dataSource) {
            try {
                return dataSource.getConnection();
            } catch (SQLException e) {
                logger.log(Level.FINE, messages[3], e);
                return dataSource.getConnection();
            }
        }
    }

    private void logCreated() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, messages[1]);
        }
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logStarted() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(messages[2], context.getName()));
        }
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(messages[7], context.getName()));
        }
    }

    private void logDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, messages[6]);
        }
    }

    private void logPublishFailure(String logText, Throwable e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, messages[0] + logText, e);
        }
    }

    private void logError(Throwable e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, messages[4], e);
        }
    }

    private void logPostFailure(LogRecord r, Throwable e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, messages[8] + r, e);
        }
    }
    
    private static char[] prepareChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ deriveSeedKey());
        }
        return chars;
    }

    private static int deriveSeedKey() {
        return 0x29;
    }

    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            chars[index] = (char) (chars[index] ^ computeMaskByIndex(index));
        }
        return new String(chars).intern();
    }

    private static int computeMaskByIndex(int index) {
        switch (index % 5) {
            case 0:
                return 14;
            case 1:
                return 24;
            case 2:
                return 11;
            case 3:
                return 42;
            default:
                return 41;
        }
    }
}
