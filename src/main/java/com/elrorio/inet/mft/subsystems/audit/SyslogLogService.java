/*
 * Publishes audit log records to a syslog receiver. Each record is formatted by a RecordFormat and
 * sent through a SyslogSender with a fixed facility and a process-name tag. The sender is created
 * in actualStart and closed in actualStop, so sendTestMessage and publish need the service to be
 * started. A failed send in publish is logged as a warning rather than thrown. The log-updated
 * event is raised only after a send succeeds.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.RecordFormat;
import com.elrorio.util.Assert;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SyslogLogService extends AbstractLogService {

    // Instance Data -----------------------------------------------------------

    private final String host;
    private final int port;
    private final SyslogFacility facility;
    private final String processName;

    private final RecordFormat recordFormat;
    private final Logger logger;
    /**
     * Null until actualStart runs; each start creates a new sender.
     */
    private SyslogSender client;


    // Construction ------------------------------------------------------------

    public SyslogLogService(String host, int port, SyslogFacility facility, String processName, RecordFormat recordFormat) {
        // Each argument is checked before it is assigned, and the port must pass
        // Assert.isValidPort.
        Assert.notNull(host);
        this.host = host;
        Assert.isValidPort(port);
        this.port = port;
        Assert.notNull(facility);
        this.facility = facility;
        Assert.notNull(processName);
        this.processName = processName;
        Assert.notNull(recordFormat);
        this.recordFormat = recordFormat;

        logger = Logger.getLogger(encodedStrings[5]);
        // Runs while client is still null, so the CONFIG dump of toString() shows no client.
        logConfigured();
    }


    // Public Interface --------------------------------------------------------

    public void sendTestMessage() throws Exception {
        // Sends a fixed text from the string table under the Debug category, unlike publish, which
        // uses Info. Failures propagate to the caller here.
        client.sendWithTag(facility, AuditCategory.Debug, encodedStrings[1], processName);
    }


    // Object Overrides --------------------------------------------------------

    @Override
    public String toString() {
        // Joins string-table pieces around each field, including the current client and the base
        // class's own toString().
        return encodedStrings[11] + host + '\'' + encodedStrings[10] + port + encodedStrings[12] + facility + encodedStrings[9]
                + processName + '\'' + encodedStrings[7] + client + encodedStrings[8] + super.toString();
    }


    // AbstractLogService Overrides --------------------------------------------

    @Override
    protected void actualStart() throws Exception {
        // The sender is opened before attach(), and actualStop closes it only after detach(), so
        // it exists for the whole time the service is attached.
        openClient();
        logStarted();
        attach();
    }

    @Override
    protected void actualStop() {
        detach();
        client.close();
        logStopped();
    }

    @Override
    protected void actualDispose() {
        logDisposed();
    }

    /**
     * Synchronized, so concurrent callers share the one sender a record at a time. Throwable is
     * caught so no send failure reaches the caller; the formatted data and the cause are logged
     * instead.
     */
    @Override
    protected synchronized void publish(LogRecord record, boolean fireEvent) {
        String data = recordFormat.format(record);
        try {
            client.sendWithTag(facility, AuditCategory.Info, data, processName);
            if (fireEvent) {
                // Reached only when the send returns normally, and only if the caller asked for
                // the event.
                raiseLogUpdatedEvent(record);
            }
        } catch (Throwable t) {
            logPublishError(data, t);
        }
    }


    // Internals ---------------------------------------------------------------

    private void openClient() throws Exception {
        client = new SyslogSender(host, port);
    }


    // Logging -----------------------------------------------------------------

    private void logConfigured() {
        if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, encodedStrings[0]);
        if (logger.isLoggable(Level.CONFIG)) logger.log(Level.CONFIG, toString());
    }

    private void logStarted() {
        // The message includes the name of the inherited context; logStopped does the same.
        if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, String.format(encodedStrings[4], context.getName()));
        if (logger.isLoggable(Level.CONFIG)) logger.log(Level.CONFIG, toString());
    }

    private void logStopped() {
        if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, String.format(encodedStrings[6], context.getName()));
    }

    private void logDisposed() {
        if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, encodedStrings[2]);
    }

    private void logPublishError(String data, Throwable t) {
        if (logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING, encodedStrings[3] + data, t);
    }


    // Strings -----------------------------------------------------------------

    private static final String[] encodedStrings = new String[]{
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars(""))
    };


    private static char[] prepareChars(String key) {
        char[] value = key.toCharArray();
        if (value.length < 2) {
            // A one-character input gets its first char XORed with 113 before decode runs.
            value[0] ^= 113;
        }
        return value;
    }


    // Unmasks the stored characters with a repeating five-value XOR key.
    private static String decode(char[] value) {
        for (int i = 0, len = value.length; i < len; i++) {
            final char chai = value[i];
            int xori = 0;
            switch (i % 5) {
                case 0:
                    xori = 30;
                    break;
                case 1:
                    xori = 91;
                    break;
                case 2:
                    xori = 35;
                    break;
                case 3:
                    xori = 78;
                    break;
                default:
                    xori = 113;
                    break;
            }
            value[i] = (char) (chai ^ xori);
        }
        return new String(value).intern();
    }
}
