/*
 * Counts a domain's connection and transfer activity from events on the event context and returns
 * a snapshot through getStatistics. A domain-start event stamps the start time and zeroes every
 * counter. A stop event only stamps the stop time. Connect, transfer and delete events adjust the
 * counters in between. Every handler and the snapshot are synchronized on the instance, so the
 * counts stay consistent with one another across event threads. Events arrive only between
 * actualStart and actualStop, which bind and unbind all ten event types.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.DomainStatistics;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.transport.events.EmailFileRetrievedEvent;
import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadStartedEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.transport.events.FileUploadStartedEvent;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.AbstractService;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DomainStatisticsCollector extends AbstractService<EventContext>
        implements DomainStartedEvent.Handler, DomainStoppedEvent.Handler, UserConnectEvent.Handler,
        UserDisconnectEvent.Handler, FileUploadStartedEvent.Handler, FileUploadEvent.Handler,
        FileDownloadStartedEvent.Handler, FileDownloadEvent.Handler, FileDeleteEvent.Handler,
        EmailFileRetrievedEvent.Handler {

    /**
     * Null until the first start event. Each start event sets stopTime back to null, so a
     * restarted domain does not report its old stop time.
     */
    private Date startTime;
    private Date stopTime;
    /**
     * Counts every connection since the last start event and is never decremented.
     * activeConnections goes up and down with connects and disconnects.
     */
    private int totalConnections;
    private int activeConnections;
    /**
     * Only successful start events raise this, but every finish event lowers it, so it can drop
     * below zero. For example, a failed upload start followed by its upload event takes 0 to -1.
     * getStatistics clamps the value it reports.
     */
    private int activeTransfers;
    private long uploadCount;
    private long downloadCount;
    private long deleteCount;
    /**
     * Sums of event byte counts since the last start, kept as long like the other totals.
     */
    private long uploadBytes;
    private long downloadBytes;

    /**
     * Static initializers run before any instance field, so logMessages is already built here even
     * though it is declared below.
     */
    private final Logger logger = Logger.getLogger(logMessages[0]);

    private static final String[] logMessages = {decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    public DomainStatisticsCollector() {
        // Only logs. Counters start at zero and both times stay null until a start event.
        logCreated();
    }

    /**
     * Clears every counter, so the statistics cover only the current run of the domain.
     * activeConnections and activeTransfers are zeroed even if users or transfers are still open.
     */
    public synchronized void handle(DomainStartedEvent event) {
        startTime = new Date();
        stopTime = null;
        totalConnections = 0;
        activeConnections = 0;
        activeTransfers = 0;
        uploadCount = 0;
        downloadCount = 0;
        deleteCount = 0;
        uploadBytes = 0;
        downloadBytes = 0;
    }

    public synchronized void handle(DomainStoppedEvent event) {
        stopTime = new Date();
    }

    public synchronized void handle(UserConnectEvent event) {
        totalConnections++;
        activeConnections++;
    }

    public synchronized void handle(UserDisconnectEvent event) {
        // Unlike activeTransfers, this count is reported without clamping.
        activeConnections--;
    }

    public synchronized void handle(FileUploadStartedEvent event) {
        // A failed start is not counted as an active transfer.
        if (event.isSuccess()) {
            activeTransfers++;
        }
    }

    public synchronized void handle(FileDownloadStartedEvent event) {
        if (event.isSuccess()) {
            activeTransfers++;
        }
    }

    public synchronized void handle(FileUploadEvent event) {
        if (event.isSuccess()) {
            uploadCount++;
            uploadBytes += event.getBytes();
        }
        // Runs for failed and successful finishes alike. After a failed start this leaves the
        // count one lower, which getStatistics hides by clamping at zero.
        activeTransfers--;
    }

    public synchronized void handle(FileDownloadEvent event) {
        if (event.isSuccess()) {
            downloadCount++;
            downloadBytes += event.getBytes();
        }
        activeTransfers--;
    }

    public synchronized void handle(FileDeleteEvent event) {
        if (event.isSuccess()) {
            deleteCount++;
        }
    }

    /**
     * Email retrieval counts as a download but has no start event, so it leaves activeTransfers
     * unchanged.
     */
    public synchronized void handle(EmailFileRetrievedEvent event) {
        if (event.isSuccess()) {
            downloadCount++;
            downloadBytes += event.getBytes();
        }
    }

    /**
     * The snapshot is taken under the same lock as the handlers, so all fields come from one
     * moment. An activeTransfers of -1 is reported as 0.
     */
    public synchronized DomainStatistics getStatistics() {
        return new DomainStatistics(
                context.getName(), startTime, stopTime, totalConnections,
                activeConnections, Math.max(activeTransfers, 0), uploadCount, downloadCount,
                deleteCount, uploadBytes, downloadBytes
        );
    }

    @Override
    public String toString() {
        // The labels come from the message table in a fixed order. activeTransfers is not part of
        // this text.
        return new StringBuilder()
                .append(logMessages[8])
                .append(startTime).append(logMessages[3])
                .append(stopTime).append(logMessages[10])
                .append(totalConnections).append(logMessages[6])
                .append(activeConnections).append(logMessages[4])
                .append(uploadCount).append(logMessages[7])
                .append(downloadCount).append(logMessages[9])
                .append(deleteCount).append(logMessages[2])
                .append(uploadBytes).append(logMessages[5])
                .append(downloadBytes).append('}')
                .toString();
    }

    @Override
    protected void actualStart() throws Exception {
        logStarted();
        // The CONFIG log shows the counters as they stand before any event is bound.
        bindEvents();
    }

    @Override
    protected void actualStop() {
        // Unbinding first stops updates before the stop is logged. The counters keep their values,
        // so getStatistics still works after stop.
        unbindEvents();
        logStopped();
    }

    @Override
    protected void actualDispose() {
        logDisposed();
    }

    /**
     * Must list the same types as unbindEvents. A type bound here but not unbound keeps delivering
     * events after stop.
     */
    protected void bindEvents() {
        context.bind(DomainStartedEvent.class, this);
        context.bind(DomainStoppedEvent.class, this);
        context.bind(UserConnectEvent.class, this);
        context.bind(UserDisconnectEvent.class, this);
        context.bind(FileUploadStartedEvent.class, this);
        context.bind(FileUploadEvent.class, this);
        context.bind(FileDownloadStartedEvent.class, this);
        context.bind(FileDownloadEvent.class, this);
        context.bind(FileDeleteEvent.class, this);
        context.bind(EmailFileRetrievedEvent.class, this);
    }

    protected void unbindEvents() {
        context.unbind(DomainStartedEvent.class, this);
        context.unbind(DomainStoppedEvent.class, this);
        context.unbind(UserConnectEvent.class, this);
        context.unbind(UserDisconnectEvent.class, this);
        context.unbind(FileUploadStartedEvent.class, this);
        context.unbind(FileUploadEvent.class, this);
        context.unbind(FileDownloadStartedEvent.class, this);
        context.unbind(FileDownloadEvent.class, this);
        context.unbind(FileDeleteEvent.class, this);
        context.unbind(EmailFileRetrievedEvent.class, this);
    }

    private void logCreated() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, logMessages[12]);
        }
    }

    private void logStarted() {
        if (logger.isLoggable(Level.INFO)) {
            // The message is a format string filled in with the context name. logStopped builds
            // its message the same way.
            logger.log(Level.INFO, String.format(logMessages[11], context.getName()));
        }

        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(logMessages[13], context.getName()));
        }
    }

    private void logDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, logMessages[1]);
        }
    }

    // Strings are stored XOR-masked and unmasked when the class loads.
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x35;
        }
        return chars;
    }

    /**
     * Each char is XORed with a key picked by its index mod 5. For example, index 3 gives key 7.
     * The result is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 53;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
