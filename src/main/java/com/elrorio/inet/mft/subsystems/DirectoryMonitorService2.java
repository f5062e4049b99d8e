/*
 * Runs a directory monitor as a service, tracking the monitored tree in a file-backed cache keyed
 * by the monitor's name. Starting submits an InitialScanTask to the executor. scanAndPersist
 * stores a full snapshot of the tree and schedules a timer task. refreshScan runs under a lock and
 * only while the service is started: it builds a SyncPlanner from the stored snapshot and a fresh
 * walk of the tree, runs it, stores its processed entries, checks the directory quota and
 * schedules the next scan. File add, replace and remove callbacks are logged at FINE and forwarded
 * to the context together with the monitor.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryQuota;
import com.elrorio.util.Assert;
import com.elrorio.util.service.AbstractService;

import java.io.File;
import java.util.Iterator;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DirectoryMonitorService2 extends AbstractService<DirectoryMonitorListener>
        implements CertificateChangeListener {

    private final DirectoryMonitor monitor;
    private final FileBackedObjectCache scanStore;
    private final Timer timer;
    private final ExecutorService executor;
    /**
     * Guards refreshScan and clearScanState, so stored state is never removed in the middle of a
     * rescan. Being private, no outside code can synchronize on it.
     */
    private final Object lock;
    private final Logger logger;
    /**
     * Non-null only between startIncrementalScan and releaseSession inside refreshScan.
     * isQuotaReached reads it, so checkQuota has to run before the session is released.
     */
    private SyncPlanner scanSession;
    /**
     * Remembers that the quota crossing was already reported, so context.startMonitoring is not
     * called again on every scan that stays over the quota.
     */
    private boolean quotaExceeded;
    /**
     * Looked up by index: 2 names the logger; 1, 5 and 6 are used for start, stop and dispose; 4,
     * 0 and 3 are used for add, replace and remove.
     */
    private static final String[] strings = new String[]{
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    /**
     * Each collaborator goes through Assert.notNull before assignment.
     */
    public DirectoryMonitorService2(DirectoryMonitor monitor,
                                    FileBackedObjectCache scanStore,
                                    Timer timer,
                                    ExecutorService executor) {

        Assert.notNull(monitor);
        this.monitor = monitor;
        Assert.notNull(scanStore);
        this.scanStore = scanStore;
        Assert.notNull(timer);
        this.timer = timer;
        Assert.notNull(executor);
        this.executor = executor;
        lock = new Object();
        logger = Logger.getLogger(strings[2]);
    }

    @Override
    public void onAdded(FileEntry2 entry) {
        logFileAdded(entry);
        context.addListener(monitor, entry);
    }

    @Override
    public void onReplaced(FileEntry2 oldEntry, FileEntry2 newEntry) {
        // Only the new entry's path is logged, while both entries are passed to the context.
        logFileChanged(oldEntry, newEntry);
        context.addListener(monitor, oldEntry, newEntry);
    }

    @Override
    public void onRemoved(FileEntry2 entry) {
        logFileRemoved(entry);
        context.removeListener(monitor, entry);
    }

    public DirectoryMonitor getMonitor() {
        return monitor;
    }

    @Override
    protected void actualStart() throws Exception {
        submitInitialScan();
        logStarted();
    }

    @Override
    protected void actualStop() {
        submitStop();
        logStopped();
    }

    @Override
    protected void actualDispose() {
        logDisposed();
    }

    /**
     * Protected so a subclass can supply entries from another source. By default it walks the
     * monitor's pathname and descends into subdirectories when getMonitorRecursively is true.
     */
    protected Iterator<FileEntry2> newFileIterator() {
        return new FileTreeIterator(new File(monitor.getPathname()), monitor.getMonitorRecursively());
    }

    private void submitInitialScan() {
        executor.submit(new InitialScanTask(this));
    }

    /**
     * Takes a full snapshot without comparing it to earlier state, then arms the timer. Unlike
     * refreshScan, it does not take the lock.
     */
    final void scanAndPersist() {
        scanDirectory();
        scheduleNextScan();
    }

    private void scanDirectory() {
        int ef = FileEntry2.controlFlag;
        // A fresh ServiceMap replaces whatever the cache held under the monitor's name.
        ServiceMap files = new ServiceMap();
        Iterator<FileEntry2> iter = newFileIterator();
        while (iter.hasNext()) {
            files.add(iter.next());
            if (ef != 0)
                break;
        }
        scanStore.put(monitor.getName(), files);
    }

    private void scheduleNextScan() {
        // A new task is created for every scan because a java.util.Timer task cannot be scheduled
        // twice. The delay is the monitor's timeout, read as milliseconds.
        ScheduledTask task = new ScheduledTask(this);
        timer.schedule(task, monitor.getTimeout());
    }

    final void submitRescan() {
        executor.submit(new DelegatingRunnable(this));
    }

    /**
     * The steps run in a fixed order: the session must exist before run, and its processed entries
     * are stored before the quota check reads its byte total. Only then is the session released.
     * When the service is no longer started, nothing runs and no next scan is scheduled, which
     * ends the timer cycle.
     */
    final void refreshScan() {
        synchronized (lock) {
            if (isStarted()) {
                startIncrementalScan();
                scanSession.run();
                saveScanState();
                checkQuota();
                releaseSession();
                scheduleNextScan();
            }
        }
    }

    private void startIncrementalScan() {
        ServiceMap previous = scanStore.get(monitor.getName());
        // A new iterator is made for every scan, so each comparison walks the current tree against
        // the last stored snapshot.
        Iterator<FileEntry2> iter = newFileIterator();
        scanSession = new SyncPlanner(this, previous, iter, new ExpiryTimestamp(monitor.getLatencyPeriod()));
    }

    private void saveScanState() {
        ServiceMap current = scanSession.getProcessed();
        scanStore.put(monitor.getName(), current);
    }

    /**
     * Example with FileEntry2.controlFlag at 0 and a quota of 1000 bytes: a 1200-byte scan calls
     * startMonitoring and sets the flag. A second 1200-byte scan returns with no call. A 900-byte
     * scan clears the flag.
     */
    private void checkQuota() {
        if (isQuotaReached()) {
            if (!quotaExceeded) {
                context.startMonitoring(monitor);
                quotaExceeded = true;
                if (FileEntry2.controlFlag == 0)
                    return;
            } else {
                return;
            }
        }
        quotaExceeded = false;
    }

    private boolean isQuotaReached() {
        DirectoryQuota quota = monitor.getQuota();
        // A missing quota never counts as reached. The comparison is strict: with a quota value of
        // 500, a total of 500 gives false and 501 gives true.
        return null != quota && quota.getValue() < scanSession.getTotalBytes();
    }

    private void releaseSession() {
        // Dropping the reference lets the planner and its entry map be collected. System.gc only
        // requests a collection.
        scanSession = null;
        System.gc();
    }

    private void submitStop() {
        // Stop work goes through the same executor as the scans.
        executor.submit(new StopTask(this));
    }

    final void clearScanState() {
        synchronized (lock) {
            scanStore.remove(monitor.getName());
        }
    }

    private void logStarted() {
        // The isLoggable check skips building the String.format message when FINE is disabled.
        // Each logging helper below follows this pattern.
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(strings[1], monitor.getName()));
        }
    }

    private void logStopped() {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(strings[5], monitor.getName()));
        }
    }

    private void logDisposed() {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(strings[6], monitor.getName()));
        }
    }

    private void logFileAdded(FileEntry2 entry) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(strings[4], monitor.getName(), entry.getPath()));
        }
    }

    private void logFileChanged(FileEntry2 oldEntry, FileEntry2 newEntry) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(strings[0], monitor.getName(), newEntry.getPath()));
        }
    }

    private void logFileRemoved(FileEntry2 entry) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(strings[3], monitor.getName(), entry.getPath()));
        }
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 124;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String xorDecode(char[] str) {
        int i = 0;
        for (int len = str.length; i < len; i++) {
            str[i] ^= (char) ((i % 5) == 0 ? 83
                    : (i % 5) == 1 ? 88
                    : (i % 5) == 2 ? 34
                    : (i % 5) == 3 ? 43
                    : 124);
        }
        return new String(str).intern();
    }

}
