/*
 * Drives one interactive shell. connect builds a ConnectionClient from the SshParameters, opens a
 * session and asks for a pseudo terminal, then starts a daemon thread reading the session's output
 * before starting the shell. The reader turns each chunk into an SshDataReceivedEvent. Listeners
 * are called from a copied array, so they may add or remove listeners while being called.
 * disconnect clears client and session, after which getOutputStream has no session to use.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.connection.channels.SessionClient;
import com.elrorio.inet.ssh.connection.channels.TerminalWindow;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.inet.util.ConnectionParameters;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An interactive SSH shell: opens a session with a pseudo terminal, starts the shell and hands
 * everything the shell sends to the listeners as SshDataReceivedEvents.
 */
public class Ssh {

    private static final String TERMINAL = "vt100";
    /**
     * Terminal mode opcodes of the SSH connection protocol: 53 is ECHO and 0 ends the list.
     */
    private static final int TTY_OP_ECHO = 53;
    private static final int TTY_OP_END = 0;
    /**
     * The window holds four packets: 131072 / 32768 = 4.
     */
    private static final int WINDOW_SIZE = 131072;
    private static final int PACKET_SIZE = 32768;

    private final SshParameters parameters;
    private final List listeners = new ArrayList();
    private boolean debug;
    private PrintStream debugStream = System.out;
    private boolean echo = true;
    /**
     * 0 keeps the connection timeout from the parameters.
     */
    private long timeout;
    private ConnectionClient client;
    private SessionClient session;

    public Ssh(SshParameters parameters) {
        this.parameters = parameters;
    }

    public synchronized void connect() throws SshException {
        try {
            ConnectionParameters connectionParameters = new ConnectionParameters(parameters.getConnectionParameters());
            if (timeout > 0) {
                connectionParameters.setConnectionTimeout(timeout);
            }
            SshConfiguration configuration = new SshConfiguration();
            configuration.getTransportConfiguration().setHostKeyVerifier(parameters.getHostKeyVerifier());
            client = configuration.createConnectionClient(connectionParameters, parameters.getUser());
            session = client.openSession(WINDOW_SIZE, PACKET_SIZE);
            // Asks for an 80x24 vt100 terminal with no pixel size. The modes are opcode 53, then
            // the echo flag as a big-endian uint32 (0,0,0,1 or 0,0,0,0), then the end opcode.
            session.requestPty(TERMINAL, new TerminalWindow(80, 24, 0, 0),
                new byte[] {TTY_OP_ECHO, 0, 0, 0, (byte) (echo ? 1 : 0), TTY_OP_END});
            // The reader starts before the shell so it is already reading when the shell's first
            // output arrives; as a daemon thread it does not keep the JVM alive.
            Thread reader = new Thread(new Runnable() {
                public void run() {
                    readShell(session.getInputStream());
                }
            });
            reader.setDaemon(true);
            reader.start();
            session.startShell();
        } catch (IOException e) {
            // Closes whatever was opened; String.valueOf turns a null message into "null".
            disconnect();
            throw new SshException(String.valueOf(e.getMessage()));
        }
        SshConnectedEvent event = new SshConnectedEvent(this, parameters.getSshHostname(), parameters.getSshPort());
        for (SshListener listener : listeners()) {
            listener.connected(event);
        }
    }

    public synchronized void disconnect() {
        // Does nothing when not connected, so repeated calls and the call from a failed connect
        // end here.
        if (client == null) {
            return;
        }
        client.close();
        client = null;
        session = null;
        SshDisconnectedEvent event = new SshDisconnectedEvent(this, parameters.getSshHostname(), parameters.getSshPort());
        for (SshListener listener : listeners()) {
            listener.disconnected(event);
        }
    }

    public OutputStream getOutputStream() {
        return session.getOutputStream();
    }

    public void addSshListener(SshListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeSshListener(SshListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public boolean getDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public PrintStream getDebugStream() {
        return debugStream;
    }

    public void setDebugStream(PrintStream debugStream) {
        this.debugStream = debugStream;
    }

    public void debug(String message) {
        if (debug && debugStream != null) {
            debugStream.println(message);
        }
    }

    /** Whether the remote pseudo terminal echoes what is typed; takes effect at the next connect. */
    public boolean getEcho() {
        return echo;
    }

    public void setEcho(boolean echo) {
        this.echo = echo;
    }

    /** The time to wait for the connection to open, in milliseconds. */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    private SshListener[] listeners() {
        synchronized (listeners) {
            // A snapshot taken under the lock lets events be delivered without holding it.
            return (SshListener[]) listeners.toArray(new SshListener[listeners.size()]);
        }
    }

    private void readShell(InputStream in) {
        byte[] buffer = new byte[4096];
        try {
            int count;
            while ((count = in.read(buffer)) != -1) {
                // ISO-8859-1 maps each byte to one char, so a read of up to 4096 bytes gives the
                // same number of characters and no multibyte sequence is split across chunks.
                SshDataReceivedEvent event = new SshDataReceivedEvent(this, new String(buffer, 0, count, "ISO-8859-1"));
                for (SshListener listener : listeners()) {
                    listener.dataReceived(event);
                }
            }
        } catch (IOException e) {
            // A read failure ends the thread and is reported only through debug.
            debug(String.valueOf(e));
        }
    }
}
