/*
 * Runs an FTP listener as a managed service. Start builds a passive socket connector for the
 * configured host and port and wraps it in a connection handler task with a multi-threaded
 * executor. It then binds five handlers to ResultEvent on the event context, runs the task on a
 * daemon thread and fires a start event. Stop reverses this: it cancels the task, fires a
 * notification event and a stop event, and unbinds the same handlers. connectionTask is the state
 * shared by start, stop and toString, so start must run before stop.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.NotificationEvent;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.ConnectionHandlerTask;
import com.elrorio.inet.mft.subsystems.PasswordChangeHandler;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;
import com.elrorio.inet.ftp.handler.FtpCommandHandler;
import com.elrorio.inet.util.connection.ConnectionTask;
import com.elrorio.inet.util.connection.PassiveSocketConnector;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.AbstractService;
import com.elrorio.util.task.MultiThreadedExecutor;

import java.util.logging.Level;
import java.util.logging.Logger;

public class FtpTransportService extends AbstractService<EventContext> {

    private final String host;
    private final int port;
    private final ConnectionEventListener sessionHandler;
    private final AccountAuthenticator authHandler;
    private final TransportUserEventBridge passwordHandler;
    private final CommandEventBridge accountHandler;
    private final PasswordChangeHandler transferHandler;
    private final FtpCommandHandler ftpSettings;
    private final EventContext eventContext;
    private final Logger logger;

    /**
     * Null until actualStart assigns it and null again after each actualStop. toString prints it
     * whether or not the service is running.
     */
    private ConnectionTask connectionTask;

    private static final String[] strings = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    /**
     * Every reference argument must be non-null and port must pass the port check. The logger is
     * assigned before logInitialized because that call uses it.
     */
    public FtpTransportService(String host, int port, ConnectionEventListener sessionHandler, AccountAuthenticator authHandler,
                               TransportUserEventBridge passwordHandler, CommandEventBridge accountHandler, PasswordChangeHandler transferHandler,
                               FtpCommandHandler ftpSettings, EventContext eventContext) {
        Assert.notNull(host);
        this.host = host;
        Assert.isValidPort(port);
        this.port = port;
        Assert.notNull(sessionHandler);
        this.sessionHandler = sessionHandler;
        Assert.notNull(authHandler);
        this.authHandler = authHandler;
        Assert.notNull(passwordHandler);
        this.passwordHandler = passwordHandler;
        Assert.notNull(accountHandler);
        this.accountHandler = accountHandler;
        Assert.notNull(transferHandler);
        this.transferHandler = transferHandler;
        Assert.notNull(ftpSettings);
        this.ftpSettings = ftpSettings;
        Assert.notNull(eventContext);
        this.eventContext = eventContext;

        logger = Logger.getLogger(strings[0]);
        logInitialized();
    }

    @Override
    public String toString() {
        // Builds the text from table entries interleaved with host, port, settings, context and
        // the current task. The task appears as null when the service is not running.
        return strings[9] + host
                + '\'' + strings[7] + port
                + strings[8] + ftpSettings
                + strings[10] + eventContext
                + strings[6] + connectionTask +
                '}';
    }

    @Override
    protected void actualStart() throws Exception {

        try {

            // Null is passed for both the local address and the local port. SecureTransportService
            // passes its configured values in these positions instead.
            PassiveSocketConnector connector = new PassiveSocketConnector(host, port, null, null);
            connectionTask = new ConnectionHandlerTask(connector, strings[3], eventContext, new MultiThreadedExecutor(true));

            // Handlers are bound before the listener thread starts, so they are registered before
            // the task can run.
            bindServices();

            Thread thread = new Thread(connectionTask);
            // Daemon status keeps this thread from holding the JVM open by itself.
            thread.setDaemon(true);
            thread.start();

            // The success event reports the connector's resolved address rather than the
            // configured host string.
            new ServiceStartEvent(context, strings[2], connectionTask.getConnector().getAddress(), port, true).fire();

            logStarted();

        } catch (Exception x) {

            // The failure event uses the configured host, because the connector may not have been
            // created when the exception was thrown.
            new ServiceStartEvent(context, strings[2], host, port, false).fire();

            // Rethrowing after the failure event lets the caller of start see the original
            // exception.
            throw x;

        }

    }

    @Override
    protected void actualStop() {

        // Any exception from these steps is logged at WARNING level and not rethrown. Steps after
        // the one that failed are skipped.
        try {

            // The address is read before the task is cancelled and the field is cleared, because
            // the stop event needs it afterwards.
            String address = connectionTask.getConnector().getAddress();

            connectionTask.cancel();
            connectionTask = null;

            new NotificationEvent(eventContext).fire();
            new ServiceStopEvent(context, strings[2], address, port).fire();

            unbindServices();

            logStopped();

        } catch (Exception x) {

            logStopError(x);

        }

    }

    @Override
    protected void actualDispose() {

        logDisposed();

    }

    /**
     * All five handlers listen on ResultEvent. unbindServices removes the same five, in the same
     * order.
     */
    private void bindServices() {

        eventContext.bind(ResultEvent.class, sessionHandler);
        eventContext.bind(ResultEvent.class, passwordHandler);
        eventContext.bind(ResultEvent.class, accountHandler);
        eventContext.bind(ResultEvent.class, authHandler);
        eventContext.bind(ResultEvent.class, transferHandler);

    }

    private void unbindServices() {

        eventContext.unbind(ResultEvent.class, sessionHandler);
        eventContext.unbind(ResultEvent.class, passwordHandler);
        eventContext.unbind(ResultEvent.class, accountHandler);
        eventContext.unbind(ResultEvent.class, authHandler);
        eventContext.unbind(ResultEvent.class, transferHandler);

    }

    /**
     * Each log helper checks isLoggable first, so a message is only built when its level is
     * enabled.
     */
    private void logInitialized() {

        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[12]);
        }

    }

    private void logStarted() {

        if (logger.isLoggable(Level.INFO)) {
            // String.format inserts the service context's name into the table entry.
            logger.log(Level.INFO, String.format(strings[1], context.getName()));
        }

        if (logger.isLoggable(Level.CONFIG)) {
            // At CONFIG level the full toString is logged, including host, port, settings and the
            // task.
            logger.log(Level.CONFIG, toString());
        }

    }

    private void logStopped() {

        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[11], context.getName()));
        }

    }

    private void logDisposed() {

        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[4]);
        }

    }

    private void logStopError(Exception x) {

        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, strings[5], x);
        }

    }

    // Decoding of the encoded string table
    private static char[] toChars(String s) {
        // Only strings shorter than two characters are changed here, by XORing the first character
        // with a fixed mask.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x29;
        }
        return chars;
    }

    /**
     * XORs each character with a key chosen by its position modulo 5; for example, position 6
     * gives 6 % 5 = 1 and key 83. The result is interned, so equal table entries share one
     * instance.
     */
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 41;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
