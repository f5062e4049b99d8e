/*
 * Polls a monitored local directory on a fixed-delay schedule and turns what it finds into events.
 * Each run refreshes a DirectorySnapshot and fires a quota-exceeded event when the snapshot
 * reports the quota passed. It then fires added, deleted and changed file events for whichever
 * kinds the DirectoryMonitor enables. While started, it also listens on the event context for file
 * operation requests and rejects those aimed inside the directory while the quota is exceeded.
 * actualStart must run before run or handle, because it builds the snapshot, attaches the listener
 * and schedules the task; actualStop undoes all three.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileAddedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileChangedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileDeletedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorQuotaExceededEvent;
import com.elrorio.inet.vfs.FileOperationRequest;
import com.elrorio.inet.vfs.FileOperationRequestHandler;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualLocalFile;
import com.elrorio.util.Assert;
import com.elrorio.util.Pair;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.AbstractService;

import java.io.File;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DirectoryMonitorService3 extends AbstractService<Pair<EventContext, ScheduledExecutorService>>
        implements Runnable, FileOperationRequestHandler {

    private final DirectoryMonitor monitor;
    private final Logger logger;

    /**
     * Handle of the periodic task; set by actualStart, then cancelled and cleared by actualStop.
     */
    private ScheduledFuture<?> scheduledTask;
    /**
     * Directory state built in actualStart and null while stopped, so run and handle rely on the
     * service having been started.
     */
    private DirectorySnapshot scanner;
    /**
     * Remembers that a quota-exceeded event was already fired, so checkQuota can avoid repeating
     * it on later polls.
     */
    private boolean quotaExceeded;

    public DirectoryMonitorService3(DirectoryMonitor monitor) {
        Assert.notNull(monitor);
        this.monitor = monitor;
        this.logger = Logger.getLogger(strings[4]);
    }

    /**
     * The snapshot is refreshed first so that the quota check and the added, removed and changed
     * lists all describe the same scan.
     */
    public void run() {
        scanner.refresh();
        checkQuota();
        dispatchChanges();
    }

    /**
     * Non-local files and files outside the monitored directory pass untouched. For a file inside
     * it, a RequestException carrying the quota message rejects the request while the snapshot
     * reports the quota exceeded. This reads the result of the last refresh, not a fresh scan.
     */
    public void handle(FileOperationRequest event, EventContext context) throws Request.RequestException {
        if (!isMonitoredFile(event.getFile()))
            return;
        if (scanner.isQuotaExceeded()) throw new Request.RequestException(event, strings[0]);
    }

    public DirectoryMonitor getMonitor() {
        return monitor;
    }

    @Override
    public String toString() {
        return strings[10] + monitor + strings[9] + scanner +
                strings[11] + quotaExceeded +
                strings[8] + scheduledTask +
                '}';
    }

    @Override
    protected void actualStart() throws Exception {
        // The snapshot takes the monitor's path, quota, recursion flag and latency period; the
        // listener is attached and the flag reset before anything is scheduled.
        scanner = new DirectorySnapshot(new File(monitor.getPathname()), monitor.getQuota(), monitor.getMonitorRecursively(), monitor.getLatencyPeriod());
        attachListener();
        quotaExceeded = false;
        logStart();
        // The monitor's timeout is both the initial delay and the gap between runs, in
        // milliseconds. For example, 5000 first runs after 5 s and then 5 s after each run ends.
        scheduledTask = context.getSecond().scheduleWithFixedDelay(this, monitor.getTimeout(), monitor.getTimeout(), TimeUnit.MILLISECONDS);
    }

    @Override
    protected void actualStop() {
        // cancel(true) may interrupt a run that is in progress; the cleared fields are rebuilt
        // from the monitor by the next actualStart.
        detachListener();
        scheduledTask.cancel(true);
        scheduledTask = null;
        scanner = null;
        logStop();
    }

    /**
     * When the snapshot reports the quota exceeded and the flag is clear, fires one
     * DirectoryMonitorQuotaExceededEvent and sets the flag. With ServiceFlags.mode at 0, later
     * polls that stay over quota return early without firing again. Once the snapshot is back
     * within quota the flag is cleared, so a new excess fires a new event.
     */
    private void checkQuota() {
        if (scanner.isQuotaExceeded()) {
            if (quotaExceeded) return;
            new DirectoryMonitorQuotaExceededEvent(context.getFirst(), monitor).fire();
            quotaExceeded = true;
            if (ServiceFlags.mode == 0) return;
        }
        quotaExceeded = false;
    }

    /**
     * On each run, added events go out first, then deleted, then changed.
     */
    private void dispatchChanges() {
        fireAddedEvents();
        fireDeletedEvents();
        fireChangedEvents();
    }

    /**
     * Does nothing unless the monitor watches additions. The paths are logged, then each gets an
     * event with a File built from its path string. When ServiceFlags.mode is nonzero the loop
     * stops after the first path.
     */
    private void fireAddedEvents() {
        int mode = ServiceFlags.mode;
        if (!monitor.getMonitorAdding()) return;
        List<String> paths = scanner.getAddedFiles();
        logAddedFiles(paths);
        for (String path : paths) {
            new DirectoryMonitorFileAddedEvent(context.getFirst(), monitor, new File(path)).fire();
            if (mode != 0) break;
        }
    }

    /**
     * Same pattern as fireAddedEvents, applied to removed paths and gated by the monitor's
     * deleting flag.
     */
    private void fireDeletedEvents() {
        int mode = ServiceFlags.mode;
        if (!monitor.getMonitorDeleting()) return;
        List<String> paths = scanner.getRemovedFiles();
        logDeletedFiles(paths);
        for (String path : paths) {
            new DirectoryMonitorFileDeletedEvent(context.getFirst(), monitor, new File(path)).fire();
            if (mode != 0) break;
        }
    }

    /**
     * Same pattern, applied to changed paths and gated by the monitor's changing flag.
     */
    private void fireChangedEvents() {
        int mode = ServiceFlags.mode;
        if (!monitor.getMonitorChanging()) return;
        List<String> paths = scanner.getChangedFiles();
        logChangedFiles(paths);
        for (String path : paths) {
            new DirectoryMonitorFileChangedEvent(context.getFirst(), monitor, new File(path)).fire();
            if (mode != 0) break;
        }
    }

    /**
     * Registers for FileOperationRequest on the same EventContext that the monitor events are
     * fired on.
     */
    private void attachListener() {
        context.getFirst().attach(this, FileOperationRequest.class);
    }

    private void detachListener() {
        context.getFirst().detach(this, FileOperationRequest.class);
    }

    /**
     * Only a VirtualLocalFile has a real path to compare, so any other VirtualFile counts as
     * outside the directory.
     */
    private boolean isMonitoredFile(VirtualFile file) {
        return file instanceof VirtualLocalFile &&
                scanner.isInsideDirectory(((VirtualLocalFile) file).getRealPath());
    }

    /**
     * The level check avoids formatting the message, including the toString call, when FINE is
     * off.
     */
    private void logStart() {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(strings[3], monitor.getName(),
                    context.getFirst().getName(), toString()));
        }
    }

    private void logStop() {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(strings[6], monitor.getName(),
                    context.getFirst().getName()));
        }
    }

    /**
     * Nothing is logged for an empty list. Otherwise the message gets the count, the monitored
     * path, the monitor and context names, and the joined paths.
     */
    private void logAddedFiles(List<String> paths) {
        if (logger.isLoggable(Level.FINE) && paths.size() > 0) {
            logger.log(Level.FINE,
                    String.format(strings[7],
                            paths.size(),
                            monitor.getPathname(),
                            monitor.getName(),
                            context.getFirst().getName(),
                            StringTools.combine(strings[2], paths))
            );
        }
    }

    private void logDeletedFiles(List<String> paths) {
        if (logger.isLoggable(Level.FINE) && paths.size() > 0) {
            logger.log(Level.FINE,
                    String.format(strings[1],
                            paths.size(),
                            monitor.getPathname(),
                            monitor.getName(),
                            context.getFirst().getName(),
                            StringTools.combine(strings[2], paths))
            );
        }
    }

    private void logChangedFiles(List<String> paths) {
        if (logger.isLoggable(Level.FINE) && paths.size() > 0) {
            logger.log(Level.FINE,
                    String.format(strings[5],
                            paths.size(),
                            monitor.getPathname(),
                            monitor.getName(),
                            context.getFirst().getName(),
                            StringTools.combine(strings[2], paths))
            );
        }
    }

    private static final String[] strings = {
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars(""))
    };

    private static char[] toKeyChars(String password) {
        char[] result = password.toCharArray();
        if (result.length < 2) result[0] ^= 0x6;
        return result;
    }

    /**
     * XORs each char in place with one of five constants chosen by index modulo 5, then interns
     * the resulting string; the passed array is modified.
     */
    private static String decodeString(char[] input) {
        for (int i = 0, l = input.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    input[i] ^= 0x29;
                    break;
                case 1:
                    input[i] ^= 0x10;
                    break;
                case 2:
                    input[i] ^= 0x63;
                    break;
                case 3:
                    input[i] ^= 0x65;
                    break;
                default:
                    input[i] ^= 0x6;
            }
        }
        return new String(input).intern();
    }
}
