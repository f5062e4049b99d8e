/*
 * Computes one Report's metrics from log records as a Runnable. If the report uses a log search,
 * run first waits for that search to finish, restarting it once when isReRunSearch is set. It then
 * opens a record iterator, feeds each record to every metric, and finally publishes the metrics at
 * 100 percent and fires a success event. Any Throwable instead resets progress, stores the error
 * text on the report and fires a failure event, and once the try block is entered the iterator is
 * closed in every case. A run cancelled without an error stores no metrics and fires no event.
 */
package com.elrorio.inet.mft.subsystems.reporting;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.LogSearch;
import com.elrorio.inet.mft.RecordIterator;
import com.elrorio.inet.mft.RecordIteratorRequest;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.audit.reporting.ReportCompletedEvent;
import com.elrorio.inet.mft.subsystems.audit.LogSearchService;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ReportTask implements Runnable {

    private final EventContext domain;

    private final Report report;

    private final LogSearchService searchService;

    private final Logger logger;

    /**
     * Volatile so that a cancel from another thread is seen by the loop in fillMetrics without
     * locking.
     */
    private volatile boolean cancelled;

    /**
     * Set in initIterator; it stays null if the run fails before then, which closeIterator allows
     * for.
     */
    private RecordIterator iterator;

    /**
     * Working copy of the report's metrics, built in initMetrics and handed to the report only
     * when the run completes.
     */
    private Metrics[] metrics;

    private int recordCount;

    public ReportTask(EventContext domain, Report report, LogSearchService searchService) {
        Assert.notNull(domain);
        this.domain = domain;

        Assert.notNull(report);
        this.report = report;

        Assert.notNull(searchService);
        this.searchService = searchService;

        // Each task gets its logger by the name held in messages[0].
        this.logger = Logger.getLogger(messages[0]);
    }

    public Report getReport() {
        return report;
    }

    public void cancel() {
        cancelled = true;
    }

    public void run() {
        // A task cancelled before it starts returns at once, without touching the report, firing
        // an event or entering cleanup.
        if(cancelled) {
            return;
        }

        try {

            // The search must finish before init, because initIterator reads that search's
            // records.
            awaitSearchResult();

            init();

            fillMetrics();

            setupResults();

        } catch (Throwable e) {
            // Catching Throwable means errors as well as exceptions end in the failure event
            // instead of leaving run.
            processError(e);
        } finally {
            cleanup();
        }
    }

    private void awaitSearchResult() throws Exception {
        if(!report.useSearchResult()) {
            return;
        }

        awaitSearchCompleted();

        // The existing search is awaited first, so restartSearch is never issued while that
        // earlier run is still going; the restarted search is then awaited too.
        if(report.isReRunSearch()) {
            searchService.restartSearch(domain.getName(), report.getSearchName());
            awaitSearchCompleted();
        }
    }

    private void init() throws Exception {
        initIterator();
        initMetrics();

        // Clears any progress or error message left on the report before counting starts.
        recordCount = 0;
        report.setCompletenessPercents(0);
        report.setErrorMessage(null);
    }

    private void fillMetrics() throws IOException {
        // Ends when next returns null or a cancel is seen; the flag is checked before each next
        // call, so after a cancel at most the current record is processed.
        for(LogRecord record; !cancelled && (record = iterator.next()) != null; ) {
            processRecord(record);

            updateCompletenessPercents();
        }
    }

    private void setupResults() {
        // Skipped when cancelled, which leaves the report's earlier metrics and its last partial
        // percentage in place.
        if(!cancelled) {
            report.setMetricses(metrics);
            report.setCompletenessPercents(100);

            raiseReportCompletedEvent();
        }
    }

    private void processError(Throwable e) {
        logError(e);

        report.setCompletenessPercents(0);
        // e.toString gives the exception's class name plus its message, if it has one.
        report.setErrorMessage(e.toString());

        raiseReportErrorEvent();
    }

    private void cleanup() {
        closeIterator();
    }

    private void awaitSearchCompleted() throws Exception {
        String searchName = report.getSearchName();
        // Polls every 10 seconds until the search reports completion or an error. Completion is
        // checked first, so a search flagged both ways counts as done. An InterruptedException
        // from Thread.sleep leaves through the throws clause and ends in processError.
        do {
            LogSearch search = searchService.getSearch(domain.getName(), searchName);
            if(search.completed()) {
                return;
            }
            if(search.errorOccurred()) {
                // messages[2] is formatted with the search name.
                throw new Exception(String.format(messages[2], searchName));
            }

            Thread.sleep(10000);
        } while(true);
    }

    private void initIterator() throws Exception {
        // Without a search, records come from the iterator in the reply to a RecordIteratorRequest
        // with two null arguments, posted to the domain.
        this.iterator = report.useSearchResult()
                            ? searchService.iterateRecords(domain.getName(), report.getSearchName())
                            : domain.post(new RecordIteratorRequest(null, null)).getIterator();
    }

    private void initMetrics() {
        // The task updates the array built from Algorithms.clone and swaps it into the report only
        // in setupResults.
        metrics = Algorithms.toArray(Algorithms.clone(report.getMetricses()), Metrics.class);
    }

    private void closeIterator() {
        // The iterator is null when init failed before it was assigned.
        if(iterator != null) {
            iterator.close();
        }
    }

    private void processRecord(LogRecord record) {
        updateMetrics(record);
    }

    private void updateMetrics(LogRecord record) {
        // Every metric sees every record, in the order of the report's metrics.
        for(Metrics metrics : this.metrics) {
            metrics.update(report, record);
        }
    }

    private void updateCompletenessPercents() {
        recordCount++;
        if(shouldUpdateCompletenessPercents()) {
            // Example: with 2500 records, the percentage is taken from the iterator's estimate at
            // records 1000 and 2000; setupResults then sets 100.
            report.setCompletenessPercents(iterator.getCompletenessPercents());
        }
    }

    private boolean shouldUpdateCompletenessPercents() {
        return recordCount % 1000 == 0;
    }

    private void logError(Throwable e) {
        // The message is formatted only when WARNING is loggable.
        if(logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, String.format(messages[1], report.getName()), e);
        }
    }

    private void raiseReportCompletedEvent() {
        // The true flag here, against false in raiseReportErrorEvent, is the only difference
        // between the two events.
        new ReportCompletedEvent(domain, report, true).fire();
    }

    private void raiseReportErrorEvent() {
        new ReportCompletedEvent(domain, report, false).fire();
    }

    /**
     * Index 0 names the logger, index 1 is the failure log message that takes the report name, and
     * index 2 is the search error message that takes the search name.
     */
    private static final String[] messages = {
        decode(unmask("")),
        decode(unmask("")),
        decode(unmask(""))
    };

    // Decoding of the obfuscated string constants
    private static char[] unmask(String text) {
        // Text of two or more characters is returned as its plain char array; the mask applies
        // only to shorter text.
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x6b;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // XORs each character with the key picked by its index modulo 5, then interns the decoded
        // String.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
