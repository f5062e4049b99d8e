/*
 * Keeps a saved list of driver class names and loads each one into the JVM with Class.forName. On
 * start it reads the list from its DataFile and loads it, only logging failures. It then attaches
 * to the event context for two request types. A StringArrayRequest2 is answered with the current
 * names. A StringArrayRequest supplies a new list, which is loaded strictly, written back and
 * announced as a DBDriversChangedEvent. Both handlers are synchronized on the instance, so a
 * replacement and a read never interleave.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.ArchiveRequestHandler;
import com.elrorio.inet.mft.StringArrayRequest;
import com.elrorio.inet.mft.StringArrayRequest2;
import com.elrorio.inet.mft.StringArrayRequestHandler;
import com.elrorio.inet.mft.events.DBDriversChangedEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.service.AbstractService;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DbDriverService extends AbstractService<EventContext> implements ArchiveRequestHandler, StringArrayRequestHandler {

    private final DataFile<String[]> driverFile;
    private final Logger logger;
    /**
     * Stays null until actualStart, and toString prints it as null. A request replaces it only
     * after every class in the new list has loaded.
     */
    private String[] driverNames;

    /**
     * Built once when the class loads. The entries serve as log texts, as the toString labels and
     * as the logger name.
     */
    private static final String[] logMessages = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    /**
     * The configuration is logged right away, so the CONFIG output shows driverNames as null at
     * this point.
     */
    public DbDriverService(DataFile<String[]> driverFile) {
        Assert.notNull(driverFile);
        this.driverFile = driverFile;
        logger = Logger.getLogger(logMessages[5]);
        logConfiguration();
    }

    public synchronized void handleArchive(StringArrayRequest2 request, EventContext context) {
        // Answers with whatever list is current, which is null if the service has not started.
        request.setNames(driverNames);
    }

    public synchronized void handle(StringArrayRequest request, EventContext context) throws Request.RequestException {
        String[] drivers = request.getValues();
        try {
            // Loading strictly comes first, so a list with any class that cannot be loaded is
            // rejected before anything is saved or swapped in. Classes earlier in that list stay
            // loaded.
            loadDrivers(drivers, false);
            // saveDrivers swallows write errors, so a list that loads but cannot be written still
            // becomes current and is announced.
            saveDrivers(drivers);
            driverNames = drivers;
            this.context.post(new DBDriversChangedEvent(driverNames));
        } catch (Exception e) {
            // Any failure, such as a driver name that cannot be found, goes back to the caller
            // wrapped together with its request.
            throw new Request.RequestException(request, e);
        }
    }

    @Override
    public String toString() {
        return new StringBuilder()
            .append(logMessages[6])
            .append(driverFile).append(logMessages[7])
            .append(driverNames == null ? null : Arrays.asList(driverNames))
            .append('}')
            .toString();
    }

    @Override
    protected void actualStart() throws Exception {
        // If the read fails this is an empty array, so start goes on with no drivers instead of
        // failing.
        driverNames = readDrivers();
        // Silent mode: a class that cannot be loaded at startup is logged and skipped, and the
        // rest of the list still loads.
        loadDrivers(driverNames, true);
        logStarted();
        // Listeners are attached last, so no request is served before the list has been read and
        // loaded.
        attachListeners();
    }

    @Override
    protected void actualStop() {
        // Detaching first stops requests from arriving before the stop is logged.
        detachListeners();
        logStopped();
    }

    @Override
    protected void actualDispose() {
        logDisposed();
    }

    private void attachListeners() {
        context.attach(this, StringArrayRequest2.class);
        context.attach(this, StringArrayRequest.class);
    }

    private void detachListeners() {
        context.detach(this, StringArrayRequest2.class);
        context.detach(this, StringArrayRequest.class);
    }

    private String[] readDrivers() {
        try {
            return driverFile.read();
        } catch (Exception e) {
            logReadFailure(e);
            return new String[0];
        }
    }

    /**
     * Declared to throw, but any exception from the write is caught and only logged, so callers go
     * on as if the write succeeded.
     */
    private void saveDrivers(String[] drivers) throws Exception {
        try {
            driverFile.write(drivers);
        } catch (Exception e) {
            logWriteFailure(e);
        }
    }

    private void loadDrivers(String[] drivers, boolean silent) throws Exception {
        for (String driver : drivers) {
            loadDriver(driver, silent);
        }
    }

    /**
     * Class.forName also runs the class's static initializer. Only Exceptions are caught, so
     * linkage Errors pass through even in silent mode. When not silent, the same exception is
     * rethrown after it is logged.
     */
    private void loadDriver(String driver, boolean silent) throws Exception {
        try {
            Class.forName(driver);
        } catch (Exception e) {
            logLoadFailure(driver, e);
            if (!silent) {
                throw e;
            }
        }
    }

    private void logConfiguration() {
        // The isLoggable checks mean the toString text is built only when CONFIG output is
        // enabled.
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, logMessages[4]);
        }

        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logLoadFailure(String driver, Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, logMessages[2] + driver, e);
        }
    }

    private void logStarted() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, logMessages[8]);
        }

        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, logMessages[1]);
        }
    }

    private void logDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, logMessages[3]);
        }
    }

    private void logReadFailure(Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, logMessages[0], e);
        }
    }

    private void logWriteFailure(Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, logMessages[9], e);
        }
    }

    // Strings are stored XOR-masked and unmasked when the class loads.
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x19;
        }
        return chars;
    }

    /**
     * Each char is XORed with a key picked by its index mod 5. For example, index 7 gives 7 % 5 =
     * 2 and key 109. intern returns the pooled instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
