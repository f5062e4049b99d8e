/*
 * Runs a server on an AsyncConnector, delegating protocol work to the ServerProtocol held in the
 * inherited context field. Each accepted raw connection is wrapped by the protocol, tracked in a
 * synchronized list, and started with this service as its listener. Messages, idle events and
 * errors then flow back to the protocol, and a closed connection leaves the list. The actualStart,
 * actualStop and actualDispose hooks start, stop and release the connector. Each logging helper
 * checks its level before formatting, and all log to a Logger named by logRef.
 */
package com.elrorio.util.net;

import com.elrorio.util.Assert;
import com.elrorio.util.service.AbstractService;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServerService<M> extends AbstractService<ServerProtocol<M>>
        implements AsyncConnector.Listener<SyncRawConnection>,
        AsyncMessageConnection.Listener<M> {

    private final AsyncConnector<SyncRawConnection> connector;
    /**
     * Connections are added on accept and removed on close or start failure. Iterating the list
     * requires holding its lock, as getConnectionsCopy does.
     */
    private final List<AsyncMessageConnection<M>> connections;
    private final Logger logger;

    public ServerService(
            AsyncConnector<SyncRawConnection> connector,
            String logRef
    ) {
        Assert.notNull(connector);
        this.connector = connector;
        connections = Collections.synchronizedList(new LinkedList<AsyncMessageConnection<M>>());
        logger = Logger.getLogger(logRef);
        logServiceCreated();
    }

    /**
     * Called once per accepted raw connection. If the protocol refuses it with OperationException,
     * the raw connection is closed and never tracked. The connection is added before start, so a
     * close reported while it starts can still remove it.
     */
    public void onConnection(AsyncConnector<SyncRawConnection> connector, SyncRawConnection connection) {
        logIncomingConnection(connection);

        try {
            AsyncMessageConnection<M> current = context.createConnection(connection);
            connections.add(current);
            startConnection(current);
        } catch (ServerProtocol.OperationException e) {
            connection.close();
        }
    }

    /**
     * A connector error stops the whole service, not just one connection.
     */
    public void onError(AsyncConnector<SyncRawConnection> connector, Throwable e) {
        logConnectorError(e);
        stop();
    }

    public void onMessage(AsyncMessageConnection<M> connection, M msg) {
        context.process(msg, connection);
    }

    public void onIdle(AsyncMessageConnection<M> connection) {
        logConnectionIdle(connection);
        context.onConnectionIdle(connection);
    }

    /**
     * Asks the protocol to close the failed connection. Removal from the list happens only in
     * onConnectionClosed.
     */
    public void onError(AsyncMessageConnection<M> connection, Throwable e) {
        logConnectionError(connection, e);
        context.close(connection);
    }

    public void onConnectionClosed(AsyncMessageConnection<M> connection) {
        logConnectionClosed(connection);
        connections.remove(connection);
    }

    public TransportAddress getBoundAddress() {
        return connector.getBoundAddress();
    }

    @Override
    public String toString() {
        return  encodedStrings[1] + connector +
                encodedStrings[3] + context +
                encodedStrings[2] + connections +
                '}';
    }

    /**
     * The connector is started before its bound address is read, so the protocol receives the
     * address of a running connector.
     */
    @Override
    protected void actualStart() throws Exception {
        connector.start(this);
        context.onServiceStarted(connector.getBoundAddress());
        logServiceStarted();
    }

    @Override
    protected void actualStop() {
        connector.stop();
        context.onServiceStopped();
        logServiceStopped();
    }

    /**
     * Disposes the connector, then asks the protocol to close each tracked connection. actualStop
     * leaves connections open; only dispose closes them.
     */
    @Override
    protected void actualDispose() {
        connector.dispose();
        closeConnections();
        logServiceDisposed();
    }

    /**
     * Iterates over a copy because closing can lead to onConnectionClosed, which removes entries
     * from the live list. Removals of that kind do not disturb this loop.
     */
    protected void closeConnections() {
        Queue<AsyncMessageConnection<M>> queue = getConnectionsCopy();
        while (!queue.isEmpty()) {
            AsyncMessageConnection<M> current = queue.remove();
            context.close(current);
        }
    }

    /**
     * Copies while holding the list's lock, as Collections.synchronizedList requires, because the
     * copy constructor iterates the source.
     */
    protected LinkedList<AsyncMessageConnection<M>> getConnectionsCopy() {
        synchronized(connections) {
            return new LinkedList<AsyncMessageConnection<M>>(connections);
        }
    }

    /**
     * If start fails, the connection is dropped from the list before the protocol closes it.
     */
    private void startConnection(AsyncMessageConnection<M> connection) {
        try {
            connection.start(this);
        } catch (ConnectionException e) {
            logErrorStartingConnection(connection, e);
            connections.remove(connection);
            context.close(connection);
        }
    }

    private void logServiceCreated() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, encodedStrings[9]);
        }
    }

    private void logServiceStarted() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(encodedStrings[7], connector.getBoundAddress()));
        }
    }

    private void logServiceStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, encodedStrings[4]);
        }
    }

    private void logServiceDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, encodedStrings[10]);
        }
    }

    /**
     * The isLoggable check keeps String.format and the two address lookups from running when FINE
     * is off.
     */
    private void logIncomingConnection(Connection connection) {
        if (logger.isLoggable(Level.FINE))  {
            logger.log(
                    Level.FINE,
                    String.format(
                            encodedStrings[0],
                            connection.getLocalAddress(),
                            connection.getRemoteAddress()
                    )
            );
        }
    }

    private void logConnectorError(Throwable e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, encodedStrings[8], e);
        }
    }

    private void logConnectionIdle(Connection connection) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(
                    Level.FINE,
                    String.format(
                            encodedStrings[6],
                            connection.getLocalAddress(),
                            connection.getRemoteAddress()
                    )
            );
        }
    }

    private void logConnectionError(Connection connection, Throwable e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(
                    Level.WARNING,
                    String.format(
                            encodedStrings[12],
                            connection.getLocalAddress(),
                            connection.getRemoteAddress()
                    ),
                    e
            );
        }
    }

    private void logConnectionClosed(Connection connection) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(
                    Level.FINE,
                    String.format(
                            encodedStrings[11],
                            connection.getLocalAddress(),
                            connection.getRemoteAddress()
                    )
            );
        }
    }

    private void logErrorStartingConnection(Connection connection, Throwable e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(
                    Level.WARNING,
                    String.format(
                            encodedStrings[5],
                            connection.getLocalAddress(),
                            connection.getRemoteAddress()
                    ),
                    e
            );
        }
    }

    private static final String[] encodedStrings = {

    /* 0 */ unscrambleString( toScrambledChars("") ),
    /* 1 */ unscrambleString( toScrambledChars("") ),
    /* 2 */ unscrambleString( toScrambledChars("") ),
    /* 3 */ unscrambleString( toScrambledChars("") ),
    /* 4 */ unscrambleString( toScrambledChars("") ),
    /* 5 */ unscrambleString( toScrambledChars("") ),
    /* 6 */ unscrambleString( toScrambledChars("") ),
    /* 7 */ unscrambleString( toScrambledChars("") ),
    /* 8 */ unscrambleString( toScrambledChars("") ),
    /* 9 */ unscrambleString( toScrambledChars("") ),
    /* 10 */ unscrambleString( toScrambledChars("") ),
    /* 11 */ unscrambleString( toScrambledChars("") ),
    /* 12 */ unscrambleString( toScrambledChars("") )

    };

    private static char [] toScrambledChars(String input) {
        char [] chars = input.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x6D;
        }
        return chars;
    }

    // XORs each char with a key picked by its position modulo 5.
    private static String unscrambleString(char [] buff) {
        // Works on the passed array in place, then interns the result.
        char [] out = buff;
        for (int i = 0, size = out.length; i < size; i++) {
            out[i] ^= i % 0x05 == 0 ? 0x0F : (i % 0x05 == 1 ? 0x1A : (i % 0x05 == 2 ? 0x1B : (i % 0x05 == 3 ? 0x5F : 0x6D)));
        }
        return new String(out).intern();
    }

}
