/*
 * Keeps one AuditLogFile per domain name inside a directory and serves domain requests from it.
 * Start creates the directory, opens each file accepted by PrefixSuffixFileFilter and then listens
 * for DomainCreatedEvent. Each new domain gets this service attached for record-iteration and
 * close requests, and for log-record requests only when updates are enabled. Writes create a
 * domain's store on first use, iteration hands out its records, close removes and deletes it, and
 * stop closes all stores. The request handlers are synchronized on the service because they share
 * the stores map.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.CloseRequest;
import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.LogRecordRequest;
import com.elrorio.inet.mft.LogRecordRequestHandler;
import com.elrorio.inet.mft.RecordIteratorRequest2;
import com.elrorio.inet.mft.RecordIteratorRequestHandler2;
import com.elrorio.inet.mft.ScheduleRequestHandler;
import com.elrorio.inet.mft.events.DomainCreatedEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.AbstractService;

import java.io.File;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RecordStoreService extends AbstractService<EventContext> implements
        DomainCreatedEvent.Handler, LogRecordRequestHandler,
        RecordIteratorRequestHandler2,
        ScheduleRequestHandler {

    /**
     * A store file is named storePrefix + domain name + storeSuffix, and loadStores strips both
     * parts to recover the domain name.
     */
    private static final String storePrefix;
    private static final String storeSuffix;

    private final File directory;
    /**
     * Decides in handle whether domains receive LogRecordRequest handling; without it, stores can
     * only be read and closed.
     */
    private final boolean enableUpdates;

    private final Logger logger;

    /**
     * Assigned in actualStart, so the request handlers rely on the service having started.
     */
    private Map<String, AuditLogFile> stores;
    public static boolean debugMode;

    /**
     * directory must be non-null. The logger name is strings[8], and creation is logged at once.
     */
    public RecordStoreService(File directory, boolean enableUpdates) {
        Assert.notNull(directory);
        this.directory = directory;
        this.enableUpdates = enableUpdates;
        this.logger = Logger.getLogger(strings[8]);
        logCreated();
    }

    /**
     * The casts select the RequestHandler overload of attach. Iteration and close are attached
     * whatever enableUpdates is set to.
     */
    public void handle(DomainCreatedEvent event, EventContext eventContext) {
        Domain domain = event.getDomain();
        if (enableUpdates) {
            domain.attach((Request.RequestHandler) this, LogRecordRequest.class);
        }
        domain.attach((Request.RequestHandler) this, RecordIteratorRequest2.class);
        domain.attach((Request.RequestHandler) this, CloseRequest.class);
    }

    /**
     * The first write for a domain opens storePrefix + name + storeSuffix under directory and
     * keeps it in the map for later writes. Any Throwable, including one thrown while opening the
     * file, is wrapped in a RequestException that carries the request.
     */
    public synchronized void handleLogRecordRequest(LogRecordRequest request, EventContext context) throws Request.RequestException {
        String name = context.getName();
        AuditLogFile log = stores.get(name);
        try {
            if (log == null) {
                log = new AuditLogFile(new File(directory, storePrefix + name + storeSuffix));
                stores.put(name, log);
            }
            log.write(request.getRecord());
        } catch (Throwable e) {
            throw new Request.RequestException(request, e);
        }
    }

    /**
     * A domain without a store leaves the request's iterator unset. A found store is closed right
     * after records() is taken but stays in the map.
     */
    public synchronized void handleRecordIteratorRequest(RecordIteratorRequest2 request, EventContext context) throws Request.RequestException {
        String name = context.getName();
        AuditLogFile log = stores.get(name);
        if (log != null) {
            request.setIterator(log.records());
            log.close();
        }
    }

    /**
     * The entry is removed before deletion, so the domain is forgotten even if delete throws. An
     * unknown name is a no-op.
     */
    public synchronized void handleCloseRequest(CloseRequest request, EventContext context) throws Request.RequestException {
        String name = context.getName();
        AuditLogFile log = stores.remove(name);
        if (log == null) {
            return;
        }
        try {
            log.delete();
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }
    }

    @Override
    protected void actualStart() throws Exception {
        // The directory must exist before it is listed, and the stores must be loaded before the
        // listener is attached so that request handling finds the map.
        FileTools.createDirectory(directory);
        stores = loadStores();
        logStarting();
        attachListener();
    }

    @Override
    protected void actualStop() {
        // Detaches first, so no new domain is wired up while stores are being closed.
        detachListener();
        closeStores();
        logStopped();
    }

    @Override
    protected void actualDispose() {
        logDisposed();
    }

    private void attachListener() {
        context.attach((Event.EventHandler) this, DomainCreatedEvent.class);
    }

    private void detachListener() {
        context.detach((Event.EventHandler) this, DomainCreatedEvent.class);
    }

    /**
     * Example: a file named storePrefix + "sales" + storeSuffix yields the key "sales", because
     * the substring drops exactly the prefix and suffix lengths.
     */
    private Map<String, AuditLogFile> loadStores() {
        Map<String, AuditLogFile> stores = CollectionTools.newMap();
        boolean verbose = debugMode;

        String[] filenames = directory.list(new PrefixSuffixFileFilter());
        for (final String filename : filenames) {
            String name = filename.substring(storePrefix.length(), filename.length() - storeSuffix.length());
            putStore(name, filename, stores);
            if (verbose) {
                break;
            }
        }

        return stores;
    }

    /**
     * A file that fails to open is logged at WARNING and left out of the map, and the rest still
     * load.
     */
    private void putStore(String name, String filename, Map<String, AuditLogFile> stores) {
        try {
            stores.put(name, new AuditLogFile(new File(directory, filename)));
        } catch (Exception e) {
            logFailure(e);
        }
    }

    /**
     * Closes every store but leaves the map entries in place.
     */
    private void closeStores() {
        boolean verbose = debugMode;
        for (AuditLogFile store : stores.values()) {
            store.close();
            if (verbose) {
                break;
            }
        }
    }

    /**
     * The isLoggable checks keep toString, which renders the whole stores map, from being built
     * when CONFIG is off.
     */
    private void logCreated() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[7]);
        }
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logStarting() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[0]);
        }
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[5]);
        }
    }

    private void logDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[4]);
        }
    }

    /**
     * The exception is passed as the thrown argument, so the log record carries its stack trace.
     */
    private void logFailure(Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, strings[6], e);
        }
    }

    @Override
    public String toString() {
        boolean verbose = debugMode;
        StringBuilder sb = new StringBuilder();
        // Renders the directory, enableUpdates and the stores map between the fixed texts
        // strings[1], strings[3] and strings[2]. Before start, the map part prints as null.
        sb.append(strings[1]).append(directory).append(strings[3]).append(enableUpdates).append(strings[2]).append(
                stores).append('}');
        String string = sb.toString();
        if (AbstractEvent.flipped) {
            debugMode = !verbose;
        }
        return string;
    }

    static {
        char[] chars;
        String[] decoded = new String[9];

        chars = "".toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x23;
        }
        storePrefix = decode(chars);

        chars = "".toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x23;
        }
        storeSuffix = decode(chars);

        chars = "".toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x23;
        }
        decoded[0] = decode(chars);

        chars = "".toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x23;
        }
        decoded[1] = decode(chars);

        chars = "".toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x23;
        }
        decoded[2] = decode(chars);

        chars = "".toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x23;
        }
        decoded[3] = decode(chars);

        chars = "".toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x23;
        }
        decoded[4] = decode(chars);

        chars = "".toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x23;
        }
        decoded[5] = decode(chars);

        chars = "".toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x23;
        }
        decoded[6] = decode(chars);

        chars = "".toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x23;
        }
        decoded[7] = decode(chars);

        chars = "".toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x23;
        }
        decoded[8] = decode(chars);
        strings = decoded;
    }

    // XOR-decodes an obfuscated string literal with a repeating five-value key.
    private static String decode(char[] cc) {
        char[] c = cc;
        for (int i = 0, len = cc.length, key; i < len; c[i] = (char) (c[i] ^ key), i++) {
            switch (i % 5) {
                case 0: {
                    key = 64;
                    break;
                }
                case 1: {
                    key = 14;
                    break;
                }
                case 2: {
                    key = 86;
                    break;
                }
                case 3: {
                    key = 40;
                    break;
                }
                default: {
                    key = 35;
                }
            }
        }
        return new String(c).intern();
    }

    /**
     * Indexes used: 0 starting, 1 to 3 toString parts, 4 disposed, 5 stopped, 6 store open
     * failure, 7 created, 8 logger name. The static initializer fills the table, so it is ready
     * before any constructor runs.
     */
    private static final String[] strings;

}
