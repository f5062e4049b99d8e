package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.SessionEvent;
import com.elrorio.inet.StatusEventHandler2;
import com.elrorio.inet.ftp.a.Transfer;
import com.elrorio.inet.ftp.a.TransferListener;
import com.elrorio.inet.ftp.handler.ConnectionEvent;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.SSLSocketConnection;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.task.AbstractTask;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Data transfer over FTP connection.
 */
public class TransferTask extends AbstractTask implements StatusEventHandler2 {

    /**
    * Context of a session for which this transfer task is created.
    */
    private final ConnectionContext2 session;

    /**
    * A connection that is used for data transfer.
    */
    private final Connection connection;

    /**
    * Used data transfer protocol.
    */
    private Transfer protocol;

    /**
    * An input stream of a data to be sent.
    */
    private InputStream input;

    /**
    * An output stream to which the received data is written.
    */
    private OutputStream output;

    /**
    * A listener of task execution events.
    */
    private TransferListener listener;

    /**
    * Logger.
    */
    private final Logger log;
    
    private static final String[] labels = new String[] {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    /**
     * Creates task for data transfer.
     *
     * @param session    the context of a session for which this transfer
     *                   task is created.
     * @param connection a connection used for data transfer.
     * @param protocol   protocol for data transferring.
     */
    public TransferTask(final ConnectionContext2 session,
                        final Connection connection,
                        final Transfer protocol) {
        Assert.notNull(session);
        this.session = session;
        Assert.notNull(connection);
        this.connection = connection;
        Assert.notNull(protocol);
        this.protocol = protocol;
        this.session.bind(SessionEvent.class, this);
        this.log = Logger.getLogger(labels[2]);
    }

    /**
     * Set transfer protocol.
     *
     * @param protocol used data transfer protocol.
     */
    public void setProtocol(final Transfer protocol) {
        Assert.notNull(protocol);
        this.protocol = protocol;
    }

    /**
     * Create a new thread and start data transfer task.
     *
     * @param out      an output stream to which the received data is written.
     * @param listener a listener of task execution events.
     */
    public void startSending(final OutputStream out,
                             final TransferListener listener) {
        this.input = null;
        Assert.notNull(out);
        this.output = out;
        Assert.notNull(listener);
        this.listener = listener;
        final Thread t = new Thread(this);
        t.setDaemon(true);
        logStart();
        t.start();
    }

    /**
     * Create a new thread and start data transfer task.
     *
     * @param is       an input stream of a data to be sent.
     * @param listener a listener of task execution events.
     */
    public void startReceiving(final InputStream is,
                               final TransferListener listener) {
        Assert.notNull(is);
        this.input = is;
        this.output = null;
        Assert.notNull(listener);
        this.listener = listener;
        final Thread t = new Thread(this);
        t.setDaemon(true);
        logInput();
        t.start();
    }
    
    public boolean isSecure() {
        return connection instanceof SSLSocketConnection;
    }

    /**
     * Returns true if the protocol closes the data connection once the transfer is done.
     */
    public boolean closesConnection() {
        return protocol.closesConnection();
    }
    
    public boolean isConnectionClosed() {
        return connection.isClosed();
    }

    /**
     * Returns true if the transfer task has been canceled;
     * and false otherwise.
     */
    @Override
    public boolean isCanceled() {
        return canceled.isTrue();
    }

    @Override
    public void cancel() {
        logCancel();
        super.cancel();
        connection.close();
        session.post(new ConnectionEvent(connection));
        new com.elrorio.inet.ConnectionEvent(session).fire();
        IOTools.close(input);
        IOTools.close(output);
        session.unbind(SessionEvent.class, this);
    }

    public void handle(final SessionEvent evt) {
        if(session == evt.getSession())
            cancel();
    }

    /**
     * Execute the established data transfer task.
     */
    @Override
    protected void execute() throws Exception {
        if(input != null) {
            protocol.upload(input,
                    connection.getOutputStream(), listener);
        } else if(output != null) {
            protocol.download(connection.getInputStream(),
                    output, listener);
        }
    }

    /**
     * Catch the error occurred during the task executing.
     */
    @Override
    protected void onError(final Throwable th) {
        logError2(th);
        listener.transferCompleted(protocol, 0L, th);
    }

    /**
     * Releases the streams once the task has finished.
     */
    @Override
    protected void onDone() {
        super.onDone();
        if(protocol.closesConnection()) {
            connection.close();
            session.post(new ConnectionEvent(connection));
            new com.elrorio.inet.ConnectionEvent(session).fire();
            session.unbind(SessionEvent.class, this);
        }
        IOTools.close(input);
        IOTools.close(output);
        logFinish();
    }

    private void logStart() {
        if(log.isLoggable(Level.FINE)) {
            log.log(Level.FINE, String.format(labels[3],
                    describe(session.getConnection()),
                    describe(connection)));
        }
    }

    private void logInput() {
        if(log.isLoggable(Level.FINE)) {
            log.log(Level.FINE, String.format(labels[5],
                    describe(session.getConnection()),
                    describe(connection)));
        }
    }

    private void logCancel() {
        if(log.isLoggable(Level.FINE)) {
            log.log(Level.FINE, String.format(labels[6],
                    describe(session.getConnection()),
                    describe(connection)));
        }
    }

    private void logError2(final Throwable th) {
        if(log.isLoggable(Level.FINE)) {
            log.log(Level.FINE, String.format(labels[0],
                    describe(session.getConnection()),
                    describe(connection)), th);
        }
    }

    private void logFinish() {
        if(log.isLoggable(Level.FINE)) {
            log.log(Level.FINE, String.format(labels[1],
                    describe(session.getConnection()),
                    describe(connection)));
        }
    }

    private String describe(final Connection conn) {
        return String.format(labels[4],
                conn.getLocalAddress(), conn.getLocalPort(),
                conn.getRemoteAddress(), conn.getRemotePort());
    }
       
    private static char[] decodeChars(String val) {
        final char[] chars = val.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 67;
            return chars;
        }
        return chars;
    }
    
    private static String decodeString(final char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            final char ch = chars[i];
            final int j = i % 5;
            int enc = -1;
            switch (j) {
                case 0:
                    enc = 107;
                    break;
                case 1:
                    enc = 64;
                    break;
                case 2:
                    enc = 104;
                    break;
                case 3:
                    enc = 85;
                    break;
                default:
                    enc = 67;
                    break;
            }
            chars[i] = (char)(ch ^ enc);
        }
        return new String(chars).intern();
    }    
}
