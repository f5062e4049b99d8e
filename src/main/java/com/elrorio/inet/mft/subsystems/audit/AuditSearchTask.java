/*
 * Runs one log search: it gets a record iterator for the search's date range through the event
 * context, tests each record against the search criteria, and writes matches to a repository
 * session while updating the search's completeness percentage. run fixes the order: prepare,
 * process, save the search, then post a completed event. Any throwable instead stores an error on
 * the search and posts a failed event. Both paths close the iterator and the session. cancel may
 * be called from another thread and stops the loop before the next record is fetched.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.LogSearch;
import com.elrorio.inet.mft.RecordIterator;
import com.elrorio.inet.mft.RecordIteratorRequest;
import com.elrorio.inet.mft.events.LogSearchCompletedEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.workflow.ExpressionContext;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AuditSearchTask implements Runnable
{

    private EventContext context;
    private final LogSearch search;
    private final LogSearchRepository repository;
    private final Logger logger;

    /**
     * Volatile so that a cancel from another thread is seen by the processRecords loop without
     * locking.
     */
    private volatile boolean cancelled;

    private RecordIterator records;
    private AuditSession session;
    /**
     * Counts every record examined, matched or not; prepare resets it, and it decides how often
     * progress is reported.
     */
    private int processedCount;
	private static final String[] STRINGS = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),};
    public AuditSearchTask(EventContext context, LogSearch search, LogSearchRepository repository)
    {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(search);
        this.search = search;
        Assert.notNull(repository);
        this.repository = repository;
        logger = Logger.getLogger(STRINGS[1]);
    }
        
    public void cancel()
    {
        cancelled = true;
    }

    public void run()
    {
        // The iterator and session must be open before processing, and the search is saved and
        // reported complete only after processing ends without an exception.
        try{
            prepare();
            processRecords();
            markStarted();
            postCompletedEvent();
        } catch(Throwable failure){
            onFailure(failure);
        } finally{
            // Runs on success and on failure; the close helpers skip a resource that is still null
            // because prepare failed partway.
            cleanup();
        }
    }

    private void prepare() throws Exception
    {
        // The iterator opens before the session, so if opening it fails the session stays null and
        // closeSession ignores it.
        openRecords();
        openSession();
        // Clears progress and any error message left by an earlier run of the same search object.
        processedCount = 0;
        search.setCompletenessPercents(0);
        search.setErrorMessage(null);
    }

    private void processRecords() throws Exception
    {
    	int abort = AuditException.abortFlag;
    	LogRecord record;
        // Ends when the iterator returns null or cancel has been called; the flag is checked
        // before each fetch, so a cancel lets at most the current record finish.
        while(!cancelled && (record = records.next()) != null){
            processRecord(record);
            updateProgress();
            if (abort != 0) break;
        }
        // Reached on normal end and on cancellation alike, so a cancelled search is still saved at
        // 100 percent and reported as completed.
        search.setCompletenessPercents(100);
    }

    private void onFailure(Throwable failure)
    {
        logWarning(String.format(STRINGS[0], search.getName()), failure);
        // Progress goes back to 0 and failure.toString() becomes the error message before an event
        // with a false success flag is posted.
        search.setCompletenessPercents(0);
        search.setErrorMessage(failure.toString());
        postFailedEvent();
    }

    private void cleanup()
    {
        closeRecords();
        closeSession();
    }

    private void openRecords() throws Exception
    {
        // The request is posted through the context, and the iterator comes from its reply,
        // limited to the search's start and end dates.
        records = context.post(new RecordIteratorRequest(search.getStartDate(), search.getEndDate())).getIterator();
    }

    private void openSession() throws Exception
    {
        // The session is keyed by the context name and the search name.
        session = repository.openSession(context.getName(), search.getName());
    }

    private void processRecord(LogRecord record) throws Exception
    {
        if(matchesCriteria(record)){
            writeRecord(record);
        }
    }

    private void updateProgress()
    {
        processedCount++;
        // Progress is pushed only every 100 records, for example after records 100, 200 and 300,
        // and the percentage comes from the iterator, not from processedCount.
        if(shouldReportProgress()){
            int completeness = records.getCompletenessPercents();
            search.setCompletenessPercents(completeness);
        }
    }

    private boolean shouldReportProgress()
    {
        return processedCount % 100 == 0;
    }

    private boolean matchesCriteria(LogRecord record)
    {
        ExpressionContext c = buildContext(record);
        Object result = search.getCriteria().evaluate(c);
        // Only a Boolean TRUE result counts as a match; null, false or any non-Boolean value
        // rejects the record.
        return Boolean.TRUE.equals(result);
    }

    private ExpressionContext buildContext(LogRecord record)
    {
        ExpressionContext c = new ExpressionContext();
        // Every record field is exposed as a named variable for the criteria expression, with the
        // date passed as its getTime value.
        c.setVariable(STRINGS[13], record.getDate().getTime());
        c.setVariable(STRINGS[7], record.getServerIP());
        c.setVariable(STRINGS[9], record.getServerPort());
        c.setVariable(STRINGS[6], record.getClientIP());
        c.setVariable(STRINGS[5], record.getClientPort());
        c.setVariable(STRINGS[11], record.getUsername());
        c.setVariable(STRINGS[3], record.getClientRequest());
        c.setVariable(STRINGS[2], record.getClientMessage());
        c.setVariable(STRINGS[10], record.getServerStatus());
        c.setVariable(STRINGS[4], record.getServerMessage());
        c.setVariable(STRINGS[8], record.getInboundBytes());
        c.setVariable(STRINGS[12], record.getOutboundBytes());
        return c;
    }

    private void writeRecord(LogRecord record) throws Exception
    {
        session.writeRecord(record);
    }

    private void closeRecords()
    {
        if (records != null){
            records.close();
        }
    }

    private void closeSession()
    {
        if (session != null){
            session.close();
        }
    }

    private void postFailedEvent()
    {
        // Same event type as the completed path, differing only in the false success flag.
        LogSearchCompletedEvent completedEvent = new LogSearchCompletedEvent(context.getName(), search, false);
        context.post(completedEvent);
    }

    private void postCompletedEvent()
    {
        LogSearchCompletedEvent completedEvent = new LogSearchCompletedEvent(context.getName(), search, true);
        context.post(completedEvent);
    }

    private void markStarted() throws Exception
    {
        // Saves the search with its final completeness and cleared error under the context name;
        // if this throws, onFailure runs and no completed event is posted.
        repository.saveSearch(context.getName(), search);
    }

    private void logWarning(String message, Throwable failure)
    {
        // The level check skips building the log record when warnings are disabled.
        if (logger.isLoggable(Level.WARNING)){
            logger.log(Level.WARNING, message, failure);
        }
    }

    private static char[] decodeChars(String chars){ char[] buf = chars.toCharArray(); if(buf.length < 2) buf[0] ^= 108; return buf; }
    private static String decodeString(char[] chars){ for(int i = 0, len = chars.length; len > i; i++ ){ chars[i] ^= (i % 5) == 0 ? 87 : (i % 5) == 1 ? 87 : (i % 5) == 2 ? 7 : (i % 5) == 3 ? 77 :108; } return new String(chars).intern(); }
}
