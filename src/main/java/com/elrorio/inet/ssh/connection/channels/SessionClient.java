/*
 * Opens and drives the client end of a session channel. The static create method allocates a local
 * channel number, sends an open request of type TYPE through the Connection and combines the local
 * arguments with the peer's confirmation into a Parameters object for the new instance. Each
 * request method serializes its payload into a ByteArrayOutputStream and sends it as an
 * SshMsgChannelRequest addressed to getRemoteNo(). The strings table, built once at class load,
 * supplies the request-type names and charset names these methods pass along. The sending methods
 * other than requestPty are synchronized on the instance.
 */
package com.elrorio.inet.ssh.connection.channels;

import com.elrorio.inet.ssh.connection.Connection;
import com.elrorio.inet.ssh.connection.ConnectionException;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class SessionClient extends Channel {

    /**
     * Sent as the channel type in the open message and recorded again in Parameters, so both carry
     * the same value.
     */
    public static final String TYPE = dc(ec(""));

    /**
     * Indexed by position: entries 1 and 3 are passed to String.getBytes as charset names, and the
     * rest go to SshMsgChannelRequest after the remote channel number (5 pty, 0 environment, 8
     * shell, 4 exec, 2 subsystem, 7 window change, 6 flow control, 9 signal).
     */
    private static final String[] strings = new String[] {
                                             dc(ec("")),
                                             dc(ec("")),
                                             dc(ec("")),
                                             dc(ec("")),
                                             dc(ec("")),
                                             dc(ec("")),
                                             dc(ec("")),
                                             dc(ec("")),
                                             dc(ec("")),
                                             dc(ec("")),
    };

    /**
     * Any IOException or ConnectionException from requestChannel reaches the caller, and no
     * instance is built. On success, the remote channel number, window and packet size come from
     * the confirmation, and the local ones come from the arguments.
     */
    public static SessionClient create(long initialWindowSize, long maxPacketSize,
                                       Connection connection) throws IOException, ConnectionException {
        Assert.notNull(connection);
        // The id is taken before the request so that the open message and the stored Parameters
        // name the same local channel.
        long localNumber = connection.getNextChannelId();
        SshMsgChannelOpenConfirmation confirmation = connection.requestChannel(
                new SshMsgChannelOpen(TYPE, localNumber, initialWindowSize, maxPacketSize, new byte[0]));
        Parameters parameters = new Parameters(TYPE, localNumber, initialWindowSize, maxPacketSize,
                confirmation.getSenderChannel(), confirmation.getInitialWindowSize(), confirmation.getMaxPacketSize());
        return new SessionClient(parameters, connection);
    }

    /**
     * Private, so an instance exists only after create has received a confirmation.
     */
    private SessionClient(Parameters parameters, Connection connection) {
        super(parameters, connection);
    }

    /**
     * Payload order is the term string, then whatever TerminalWindow.writeTo emits, then the
     * encoded modes as a string. Unlike the other senders, this method wraps an IOException in a
     * ConnectionException.
     */
    public void requestPty(String term, TerminalWindow terminalWindow,
                           byte[] encodedTerminalModes) throws ConnectionException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            // A null term fails here with a NullPointerException, before anything is sent.
            SshString.writeValue(term.getBytes(strings[3]), os);
            terminalWindow.writeTo(os);
            SshString.writeValue(encodedTerminalModes, os);
            sendRequest(new SshMsgChannelRequest(getRemoteNo(), strings[5], false, os
                    .toByteArray()));
        }
        catch (IOException e) {
            throw new ConnectionException(e);
        }
    }

    public void requestX11Forwarding() {
        throw new UnsupportedOperationException();
    }

    public X11Client openX11Channel() {
        throw new UnsupportedOperationException();
    }

    /**
     * The name is written before the value, and both are encoded with the charset in strings[1]
     * rather than strings[3].
     */
    public synchronized void sendEnvironmentVariable(String name,
                                                    String value) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        SshString.writeValue(name.getBytes(strings[1]), os);
        SshString.writeValue(value.getBytes(strings[1]), os);
        sendRequest(new SshMsgChannelRequest(getRemoteNo(), strings[0], false, os
                .toByteArray()));
    }

    /**
     * Sends no payload and asks for no reply.
     */
    public synchronized void startShell() throws IOException {
        sendRequest(new SshMsgChannelRequest(getRemoteNo(), strings[8], false));
    }

    public synchronized void execCommand(String command) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        SshString.writeValue(command.getBytes(strings[3]), os);
        sendRequest(new SshMsgChannelRequest(getRemoteNo(), strings[4], false, os
                .toByteArray()));
    }

    /**
     * The only request here that passes the caller's wantReply through; every other method sends
     * false.
     */
    public synchronized void startSubsystem(String name,
                                            boolean wantReply) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        SshString.writeValue(name.getBytes(strings[3]), os);
        sendRequest(new SshMsgChannelRequest(getRemoteNo(), strings[2], wantReply, os.toByteArray()));
    }

    /**
     * Sends only the window encoding, with no term or modes, so it can follow an earlier
     * requestPty.
     */
    public synchronized void changeTerminalWindow(
                                                  TerminalWindow terminalWindow) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        terminalWindow.writeTo(os);
        sendRequest(new SshMsgChannelRequest(getRemoteNo(), strings[7], false,
                os.toByteArray()));
    }

    public synchronized void switchLocalFlowControl(boolean enable) throws IOException {
        sendRequest(new SshMsgChannelRequest(getRemoteNo(), strings[6], false));
    }

    public synchronized void signal(String signalName) throws IOException {
        // Rejects null before any bytes are written, whereas the other string arguments are not
        // checked.
        Assert.notNull(signalName);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        SshString.writeValue(signalName.getBytes(strings[3]), os);
        sendRequest(new SshMsgChannelRequest(getRemoteNo(), strings[9], false, os
                .toByteArray()));
    }

    // Prepares an encoded string constant for decoding.
    private static char[] ec(String s) {
        char[] ca = s.toCharArray();
        if (ca.length < 2) {
            ca[0] ^= 0xe;
        }
        return ca;
    }

    // Decodes a string constant with a repeating XOR key.
    private static String dc(char[] ca) {
        // The key value is chosen by ii % 5, so it repeats every five characters; for example
        // index 7 gives 7 % 5 = 2 and uses 33.
        for (int ii = 0, sz = ca.length; ii < sz; ii++){
            ca[ii] ^= switch (ii % 5) {
                case 0  -> 62;
                case 1  -> 120;
                case 2  -> 33;
                case 3  -> 43;
                default -> 14;
            };
        }
        // Interning makes equal decoded constants share one String instance.
        return new String(ca).intern();
    }

}
