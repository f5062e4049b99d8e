/*
 * Manages named log searches per domain. Each search is stored through LogSearchRepository and
 * then run as an AuditSearchTask on a single background thread. Public calls wrap repository and
 * domain failures in SearchException. The executor and the list of submitted tasks exist only
 * between actualStart and actualStop. On start, every stored search in every domain that is not
 * yet completed is submitted again; on stop, each submitted task is cancelled before the executor
 * shuts down. A static instance gives global access to the object built by create.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.DomainService;
import com.elrorio.inet.mft.LogSearch;
import com.elrorio.inet.mft.RecordIterator;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.NamedThreadFactory;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.AbstractService;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LogSearchService extends AbstractService<EventContext> {


    // Class Data --------------------------------------------------------------

    private static LogSearchService instance;


    // Instance Data -----------------------------------------------------------

    private final DomainService domainService;
    private final LogSearchRepository searchStore;
    private final Logger logger;
    private ExecutorService executor;
    /**
     * Holds every task submitted since start, in submission order. Entries are not removed when a
     * task finishes, so stopSearches cancels finished tasks too. The field is null outside the
     * started state.
     */
    private List<AuditSearchTask> activeTasks;


    // Construction ------------------------------------------------------------

    public static LogSearchService create(DomainService domainService, LogSearchRepository searchStore) {
        // Each call replaces the shared instance that getInstance returns; nothing checks for an
        // existing one.
        instance = new LogSearchService(domainService, searchStore);
        return instance;
    }

    public static LogSearchService getInstance() {
        return instance;
    }

    public LogSearchService(DomainService domainService, LogSearchRepository searchStore) {
        Assert.notNull(domainService);
        this.domainService = domainService;
        Assert.notNull(searchStore);
        this.searchStore = searchStore;

        // The logger name and all log and error texts in this class come from the encodedStrings
        // table. That table is filled during class initialization, before any constructor can run.
        logger = Logger.getLogger(encodedStrings[2]);
        logInitialized();
    }


    // Public Interface --------------------------------------------------------

    public void startSearch(String domainName, LogSearch search) throws SearchException {
        // This check runs outside the try, so a duplicate-name SearchException reaches the caller
        // unchanged rather than wrapped again.
        checkSearchAbsent(domainName, search);
        try {
            searchStore.saveSearch(domainName, search);
            // Requires the service to be started, because submitSearch adds to activeTasks, which
            // is null otherwise. The resulting exception is wrapped like any other.
            submitSearch(domainService.getDomain(domainName), search);
        } catch (Exception e) {
            throw new SearchException(e);
        }
    }

    public List<LogSearch> listSearches(String domainName) {
        return searchStore.listSearches(domainName);
    }

    public LogSearch getSearch(String domainName, String searchName) throws SearchException {
        try {
            return searchStore.getSearch(domainName, searchName);
        } catch (AccessDeniedException e) {
            throw new SearchException(String.format(encodedStrings[7], searchName, domainName));
        } catch (Exception e) {
            throw new SearchException(e);
        }
    }

    public String readSearchResult(String domainName, String searchName, int monthToExport) throws SearchException {
        // The lookup happens before the try, so its SearchException propagates as is; only
        // failures while building the result file for monthToExport are wrapped.
        LogSearch search = getSearch(domainName, searchName);
        try {
            return searchStore.createResultFile(domainName, search, monthToExport);
        } catch (Exception e) {
            throw new SearchException(e);
        }
    }

    public RecordIterator iterateRecords(String domainName, String searchName) throws SearchException {
        LogSearch search = getSearch(domainName, searchName);
        try {
            return searchStore.openRecords(domainName, search);
        } catch (Exception e) {
            throw new SearchException(e);
        }
    }

    public void deleteSearch(String domainName, String searchName) throws SearchException {
        try {
            searchStore.deleteSearch(domainName, searchName);
        } catch (Exception e) {
            throw new SearchException(e);
        }
    }

    public void restartSearch(String domainName, String searchName) throws SearchException {
        try {
            // Resets the stored search so it starts now at 0 percent complete. The domain is
            // looked up before saving, so if the lookup throws, the stored search is left
            // untouched.
            final LogSearch search = searchStore.getSearch(domainName, searchName);
            search.setDate(new Date());
            search.setCompletenessPercents(0);
            final Domain domain = domainService.getDomain(domainName);
            searchStore.saveSearch(domainName, search);
            submitSearch(domain, search);
        } catch (Exception e) {
            throw new SearchException(e);
        }
    }


    // AbstractService Overrides -----------------------------------------------

    @Override
    protected void actualStart() throws Exception {
        // A single-thread executor runs searches one at a time in submission order, so one long
        // search delays every later one.
        executor = Executors.newSingleThreadExecutor(NamedThreadFactory.daemonsFactory(encodedStrings[5]));
        // The list must exist before resumeSearches runs, because that method adds each
        // resubmitted task to it.
        activeTasks = CollectionTools.newLinkedList();
        resumeSearches();
        logStarted();
    }

    @Override
    protected void actualStop() {
        // Tasks are cancelled before shutdown. ExecutorService.shutdown neither interrupts running
        // tasks nor discards queued ones, so any early stop comes from cancel().
        stopSearches();
        executor.shutdown();
        activeTasks = null;
        logStopped();
    }

    @Override
    protected void actualDispose() {
        logDisposed();
    }


    // Internals ---------------------------------------------------------------

    private void resumeSearches() {
        for (Domain domain : domainService.getDomains()) {
            for (LogSearch search : searchStore.listSearches(domain.getName())) {
                // Only searches whose completed() is false are resubmitted; finished searches stay
                // stored but idle.
                if (!search.completed()) {
                    submitSearch(domain, search);
                }
            }
        }
    }

    private void submitSearch(Domain domain, LogSearch search) {
        AuditSearchTask searchTask = new AuditSearchTask(domain, search, searchStore);
        activeTasks.add(searchTask);
        // The task is recorded before it is handed to the executor, so stopSearches reaches it
        // even while it is still queued.
        executor.submit(searchTask);
    }

    private void stopSearches() {
        for (AuditSearchTask searchTask : activeTasks) {
            searchTask.cancel();
        }
    }

    private void checkSearchAbsent(String domainName, LogSearch search) throws SearchException {
        try {
            // Absence is signalled by getSearch throwing AuditException, which is swallowed. A
            // lookup that returns normally means the name is already taken.
            searchStore.getSearch(domainName, search.getName());
            throw new SearchException(String.format(encodedStrings[6], search.getName(), domainName));
        } catch (AuditException e) {
            // ok
        }
    }


    // Logging -----------------------------------------------------------------

    private void logInitialized() {
        if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, encodedStrings[3]);
    }

    private void logStarted() {
        if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, encodedStrings[1]);
        // The level guards skip the message lookup when logging is off. For CONFIG they also skip
        // the toString() call.
        if (logger.isLoggable(Level.CONFIG)) logger.log(Level.CONFIG, toString());
    }

    private void logStopped() {
        if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, encodedStrings[0]);
    }

    private void logDisposed() {
        if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, encodedStrings[4]);
    }


    // Strings -----------------------------------------------------------------

    private static final String[] encodedStrings = new String[]{
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    /**
     * A one-character input gets its first char XORed with 59; longer inputs pass through
     * unchanged. Combined with the 54 that xorDecode applies at position 0, that char ends up
     * masked with 59 ^ 54 = 13.
     */
    private static char[] toXorChars(String string) {
        char[] value = string.toCharArray();
        if (value.length < 2) {
            value[0] ^= 59;
        }
        return value;
    }

    // Unmasks the stored characters with a repeating five-value XOR key.
    private static String xorDecode(char[] value) {
        for (int i = 0, len = value.length; i < len; i++) {
            char chai = value[i];
            int xori = 0;
            switch (i % 5) {
                case 0:
                    xori = 54;
                    break;
                case 1:
                    xori = 33;
                    break;
                case 2:
                    xori = 58;
                    break;
                case 3:
                    xori = 34;
                    break;
                default:
                    xori = 59;
                    break;
            }
            value[i] = (char) (chai ^ xori);
        }
        // Interning makes each result the canonical pooled String instance.
        return new String(value).intern();
    }
}
