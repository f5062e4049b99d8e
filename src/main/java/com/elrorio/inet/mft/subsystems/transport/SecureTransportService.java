/*
 * Runs the SSH/SFTP listener as a managed service. Start builds a passive socket connector from
 * host, port and the optional local address and port, and wraps it in a connection handler task
 * with a multi-threaded executor. It binds the listeners, runs the task on a daemon thread and
 * fires a start event. Stop cancels the task, fires a notification event and a stop event, then
 * unbinds. Seven listeners, the SSH protocol service among them, are bound to ResultEvent on the
 * event context, and the command bridge is also bound on the SFTP protocol service. connectionTask
 * is shared by start, stop and toString.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.NotificationEvent;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.ConnectionHandlerTask;
import com.elrorio.inet.mft.subsystems.PasswordChangeHandler;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;
import com.elrorio.inet.ssh.impl.ServerProtocolService;
import com.elrorio.inet.util.connection.ConnectionTask;
import com.elrorio.inet.util.connection.PassiveSocketConnector;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.AbstractService;
import com.elrorio.util.task.MultiThreadedExecutor;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SecureTransportService extends AbstractService<EventContext> {

    private final String host;
    private final int port;
    /**
     * Neither value is checked. Both go straight to the connector, which decides what a null
     * means.
     */
    private final Integer localAddress;
    private final Integer localPort;
    private final ConnectionEventListener sessionHandler;
    private final AccountAuthenticator passwordHandler;
    private final TransportUserEventBridge accountHandler;
    private final CommandEventBridge transferHandler;
    private final ProtocolVersionEventBridge keyHandler;
    private final PasswordChangeHandler subsystem;
    private final ServerProtocolService sshProtocolService;
    private final EventContext eventContext;
    private final com.elrorio.inet.sftp.impl.ServerProtocolService sftpProtocolService;
    private final Logger logger;

    /**
     * Assigned in actualStart and cleared in actualStop, so it is null whenever the service is not
     * running.
     */
    private ConnectionTask connectionTask;

    private static final String[] strings = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    /**
     * All arguments except localAddress and localPort must be non-null, and port must pass the
     * port check.
     */
    public SecureTransportService(String host, int port, Integer localAddress, Integer localPort,
                                  ConnectionEventListener sessionHandler, AccountAuthenticator passwordHandler,
                                  TransportUserEventBridge accountHandler, CommandEventBridge transferHandler,
                                  ProtocolVersionEventBridge keyHandler, PasswordChangeHandler subsystem,
                                  ServerProtocolService sshProtocolService,
                                  com.elrorio.inet.sftp.impl.ServerProtocolService sftpProtocolService,
                                  EventContext eventContext) {
        Assert.notNull(host);
        this.host = host;
        Assert.isValidPort(port);
        this.port = port;
        this.localAddress = localAddress;
        this.localPort = localPort;
        Assert.notNull(sessionHandler);
        this.sessionHandler = sessionHandler;
        Assert.notNull(passwordHandler);
        this.passwordHandler = passwordHandler;
        Assert.notNull(accountHandler);
        this.accountHandler = accountHandler;
        Assert.notNull(transferHandler);
        this.transferHandler = transferHandler;
        Assert.notNull(keyHandler);
        this.keyHandler = keyHandler;
        Assert.notNull(subsystem);
        this.subsystem = subsystem;
        Assert.notNull(sshProtocolService);
        this.sshProtocolService = sshProtocolService;
        Assert.notNull(sftpProtocolService);
        this.sftpProtocolService = sftpProtocolService;
        Assert.notNull(eventContext);
        this.eventContext = eventContext;

        // The logger must be set before logInitialized, which writes through it.
        logger = Logger.getLogger(strings[2]);
        logInitialized();
    }

    @Override
    public String toString() {
        // The text includes the local address and port and the SSH protocol service. The SFTP
        // service and the handlers are not printed.
        return strings[10] + host
                + '\'' + strings[5] + port
                + strings[7] + localAddress
                + strings[11] + localPort
                + strings[6] + eventContext
                + strings[8] + sshProtocolService
                + strings[9] + connectionTask +
                '}';
    }

    @Override
    protected void actualStart() throws Exception {

        try {

            // Unlike the FTP service, this passes the configured local address and port to the
            // connector.
            PassiveSocketConnector connector = new PassiveSocketConnector(host, port, localAddress, localPort);
            connectionTask = new ConnectionHandlerTask(connector, strings[3], eventContext, new MultiThreadedExecutor(true));

            // Listeners are registered before the thread starts, so they are in place before the
            // task can run.
            bindServices();

            Thread thread = new Thread(connectionTask);
            // As a daemon, the listener thread does not keep the JVM running by itself.
            thread.setDaemon(true);
            thread.start();

            // Reports the connector's own address on success. The failure event below falls back
            // to host, because the connector may not exist yet.
            new ServiceStartEvent(context, strings[4], connectionTask.getConnector().getAddress(), port, true).fire();

            logStarted();

        } catch (Exception x) {

            new ServiceStartEvent(context, strings[4], host, port, false).fire();

            // The exception is rethrown after the failure event, so start still fails for its
            // caller.
            throw x;

        }

    }

    @Override
    protected void actualStop() {

        // Failures anywhere in the stop sequence are logged at WARNING level instead of being
        // thrown. The remaining steps do not run.
        try {

            // Captured first, because connectionTask is set to null before the stop event that
            // needs the address is fired.
            String address = connectionTask.getConnector().getAddress();

            connectionTask.cancel();
            connectionTask = null;

            new NotificationEvent(eventContext).fire();
            new ServiceStopEvent(context, strings[4], address, port).fire();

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
     * transferHandler is bound twice: once on the shared event context and once on the SFTP
     * protocol service. unbindServices must undo both.
     */
    private void bindServices() {

        eventContext.bind(ResultEvent.class, sessionHandler);
        eventContext.bind(ResultEvent.class, accountHandler);
        eventContext.bind(ResultEvent.class, transferHandler);
        sftpProtocolService.bind(ResultEvent.class, transferHandler);
        eventContext.bind(ResultEvent.class, keyHandler);
        eventContext.bind(ResultEvent.class, passwordHandler);
        eventContext.bind(ResultEvent.class, sshProtocolService);
        eventContext.bind(ResultEvent.class, subsystem);

    }

    /**
     * Mirrors bindServices one for one, including the separate unbind on the SFTP protocol
     * service.
     */
    private void unbindServices() {

        eventContext.unbind(ResultEvent.class, sessionHandler);
        eventContext.unbind(ResultEvent.class, accountHandler);
        eventContext.unbind(ResultEvent.class, transferHandler);
        sftpProtocolService.unbind(ResultEvent.class, transferHandler);
        eventContext.unbind(ResultEvent.class, keyHandler);
        eventContext.unbind(ResultEvent.class, passwordHandler);
        eventContext.unbind(ResultEvent.class, sshProtocolService);
        eventContext.unbind(ResultEvent.class, subsystem);

    }

    /**
     * Checks the level before logging, as every log helper here does, so a disabled level costs
     * only the check.
     */
    private void logInitialized() {

        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[13]);
        }

    }

    private void logStarted() {

        if (logger.isLoggable(Level.INFO)) {
            // Inserts the service context's name into the formatted table entry.
            logger.log(Level.INFO, String.format(strings[1], context.getName()));
        }

        if (logger.isLoggable(Level.CONFIG)) {
            // The full toString is logged only at CONFIG level.
            logger.log(Level.CONFIG, toString());
        }

    }

    private void logStopped() {

        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[12], context.getName()));
        }

    }

    private void logDisposed() {

        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[14]);
        }

    }

    private void logStopError(Exception x) {

        if (logger.isLoggable(Level.WARNING)) {
            // The exception is passed to the logger, so its stack trace is recorded along with the
            // message.
            logger.log(Level.WARNING, strings[0], x);
        }

    }

    // Decoding of the encoded string table
    private static char[] toChars(String s) {
        // A string shorter than two characters gets its first character XORed with a fixed mask.
        // Longer strings are returned as arrays unchanged.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x79;
        }
        return chars;
    }

    /**
     * Each character is XORed with a key picked by position modulo 5, so the keys cycle every five
     * characters; for example, position 9 gives 9 % 5 = 4 and key 121. The decoded text is
     * interned.
     */
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 121;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
