/*
 * Iterates over the log records between optional start and end dates, reading them in id windows
 * of at most BATCH_SIZE rows. The constructors first run the range query to learn the lowest id,
 * the highest id and the row count. They then prepare the batch statement and fetch the first
 * window, starting from the lowest id. next walks the current result set, fetches the following
 * window whenever it runs dry, and counts each record for getCompletenessPercents. close releases
 * the result set, the statement and the connection together.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.RecordIterator;
import com.elrorio.util.DBTools;
import com.elrorio.util.db.PooledDataSourceFactory;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

class LogQueryResponse
    implements RecordIterator
{

    /**
     * Base query of each window. Its parameters 1 and 2 are the window's id bounds, and any date
     * bounds follow at positions 3 and 4.
     */
    private static final String BATCH_QUERY;
    private static final LogRecordTable mapper;
	private static final int BATCH_SIZE;
	private final Date startDate;
    private final Date endDate;
    private final Connection connection;
    /**
     * Lowest id, highest id and matching row count, read from columns 1 to 3 of the range query.
     * They are fixed after construction.
     */
    private long minId;
    private long maxId;
    private long totalCount;
    /**
     * Counts only the records that next has returned.
     */
    private long processedCount;
    private long currentId;
    /**
     * Starts at 0, so when maxId is 0 or below fetchBatch fetches nothing, batchResults stays null
     * and next returns null at once.
     */
    private long batchEndId;
    private PreparedStatement batchStatement;
    private ResultSet batchResults;
	private static final String RANGE_QUERY;
	/**
	 * Statement suffixes chosen by which dates are given. Indexes 0 to 2 extend the range query
	 * (both dates, end only, start only), and indexes 3 to 5 extend the batch query (both dates,
	 * start only, end only).
	 */
	private static final String[] STRINGS;

	static {
		// Window width in ids, not a row count. A window can return fewer rows when ids are
		// missing.
		BATCH_SIZE = 100;
		RANGE_QUERY = decodeString(decodeChars(""));
		BATCH_QUERY = decodeString(decodeChars(""));
		STRINGS = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),};
		mapper = new LogRecordTable();
	}

    //-------------------------------------------------------------- Methods --

    public LogQueryResponse(String driver, String url, String username, Date startDate, Date endDate) throws Exception
    {
        // Obtains its own connection from a pooled data source, and close releases it with the
        // rest.
        connection = new PooledDataSourceFactory(driver, url, username).create().getConnection();
        this.startDate = startDate;
        this.endDate = endDate;
        readRange();
        prepareBatchStatement();
        fetchBatch(minId);
    }

    public LogQueryResponse(LogRecordTable columns, Date startDate, Date endDate, Connection connection) throws Exception
    {
        // The caller's connection is also handed to DBTools.close when close runs.
        this.connection = connection;
        this.startDate = startDate;
        this.endDate = endDate;
        readRange();
        prepareBatchStatement();
        fetchBatch(minId);
    }

    public LogRecord next() throws IOException
    {
        try{
            if (batchResults == null){
                return null;
            }
            // Loops because a window can hold no matching rows. Each empty window moves on to the
            // next one, until batchEndId reaches maxId and the iteration ends.
            while (!batchResults.next()){
                if (batchEndId >= maxId){
                    return null;
                }
                fetchBatch(batchEndId + 1L);
            }
            processedCount++;
            return mapper.readRecord(batchResults);
        } catch (Throwable failure){
            throw new IOException(failure.getMessage());
        }
    }

    public void close()
    {
        DBTools.close(batchResults, batchStatement, connection);
    }

    /**
     * Integer percent of the counted rows returned so far: 37 of 200 gives 3700 / 200 = 18. A
     * count of 0 gives 0 rather than a division by zero.
     */
    public int getCompletenessPercents()
    {
        return (int)(totalCount != 0 ? (processedCount * 100 / totalCount) : 0);
    }


    //---------------------------------------------------------- Auxiliaries --

    private void readRange() throws SQLException
    {
        PreparedStatement statement = createRangeStatement();
        ResultSet results = null;
        try{
            results = statement.executeQuery();
            // Reads the first row's three columns. JDBC getLong returns 0 for an SQL NULL.
            results.next();
            minId = results.getLong(1);
            maxId = results.getLong(2);
            totalCount = results.getLong(3);
        } finally{
            DBTools.close(results, statement, null);
        }
    }

    private PreparedStatement createRangeStatement() throws SQLException
    {
        String query = RANGE_QUERY;
        // The date parameters start at position 1 here, because the range query has no id
        // parameters.
        if (startDate == null && endDate == null){
            return connection.prepareStatement(query);
        } else if (startDate != null && endDate == null){
            PreparedStatement ps = connection.prepareStatement(query + STRINGS[2]);
            ps.setTimestamp(1, new Timestamp(startDate.getTime()));
            return ps;
        } else if (startDate == null && endDate != null){
            PreparedStatement ps = connection.prepareStatement(query + STRINGS[1]);
            ps.setTimestamp(1, new Timestamp(endDate.getTime()));
            return ps;
        } else{
            PreparedStatement ps = connection.prepareStatement(query + STRINGS[0]);
            ps.setTimestamp(1, new Timestamp(startDate.getTime()));
            ps.setTimestamp(2, new Timestamp(endDate.getTime()));
            return ps;
        }
    }

    private void prepareBatchStatement() throws SQLException {
    	boolean logs = LogRecordTable.toggleFlag;
        String query = BATCH_QUERY;
        if (startDate == null && endDate == null) {
            batchStatement = connection.prepareStatement(query);  if (!logs) return;
        } if (startDate != null && endDate == null) {
            batchStatement = connection.prepareStatement(query + STRINGS[4]);
            // Uses position 3 because positions 1 and 2 are the window bounds, which
            // bindBatchParameters sets before each fetch.
            batchStatement.setTimestamp(3, new Timestamp(startDate.getTime()));
            if (!logs) return;
        } if (startDate == null && endDate != null) {
            batchStatement = connection.prepareStatement(query + STRINGS[5]);
            batchStatement.setTimestamp(3, new Timestamp(endDate.getTime()));  if (!logs) return;
        }
        batchStatement = connection.prepareStatement(query + STRINGS[3]);
        batchStatement.setTimestamp(3, new Timestamp(startDate.getTime()));
        batchStatement.setTimestamp(4, new Timestamp(endDate.getTime()));
    }

    private void fetchBatch(long startingId) throws SQLException
    {
        // With minId 1 and maxId 250 the windows are 1..100, 101..200 and 201..250, the last one
        // clamped to maxId. The check batchEndId < currentId also clamps when adding BATCH_SIZE
        // overflows a long.
        if (batchEndId < maxId){
            currentId = startingId;
            batchEndId = currentId + BATCH_SIZE - 1;
            if(batchEndId < currentId || batchEndId > maxId){
                batchEndId = maxId;
            }
            // Rebinds only the id bounds. Date parameters set once in prepareBatchStatement stay
            // bound across executions.
            bindBatchParameters();
            // Re-executing the statement closes the result set of the previous window, as JDBC
            // specifies.
            batchResults = batchStatement.executeQuery();
        }
    }

    private void bindBatchParameters() throws SQLException
    {
        batchStatement.setLong(1, currentId);
        batchStatement.setLong(2, batchEndId);
    }

    private static char[] decodeChars(String chars){ char[] buf = chars.toCharArray(); if(buf.length < 2) buf[0] ^= 43; return buf; }
    private static String decodeString(char[] chars){ for(int i = 0, len = chars.length; len > i; i++ ){ chars[i] ^= (i % 5) == 0 ? 109 : (i % 5) == 1 ? 95 : (i % 5) == 2 ? 68 : (i % 5) == 3 ? 60 :43; } return new String(chars).intern(); }
}
