/*
 * Registers a remote port forward on an SSH connection and hands out the channels it receives. The
 * constructor sends a global open request carrying the bind address and port, and waits for the
 * server's success reply. If port 0 was asked for, the port the server allocated is adopted;
 * otherwise the server must confirm the same port. Threads block in accept() until a channel is
 * queued or the port is closed, and handle() wakes them. close() marks the port closed and sends a
 * matching cancel request built from the same payload.
 */
package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgRequestSuccess;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RemotePort {

    static {
        strings = new String[]{xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars(""))};

    }


    public static final String OPEN_REQUEST = xorDecode(toXorChars(""));
    public static final String CLOSE_REQUEST = xorDecode(toXorChars(""));
    public static final String ANY_HOST = xorDecode(toXorChars(""));
    /**
     * Port 0 means the server chooses the port, and applyAllocatedPort then stores the number it
     * reports.
     */
    public static final int ANY_PORT = 0;


    private final InetAddress address;
    private final Connection connection;

    /**
     * Starts as the requested port and, after a wildcard request, holds the server-allocated one,
     * so getPort() is only meaningful after construction completes.
     */
    private int port = ANY_PORT;

    /**
     * Synchronized list read by accept() under this object's monitor; accept() takes entries from
     * the front, oldest first.
     */
    private final List pendingChannels = Collections.synchronizedList(new ArrayList());
    private volatile boolean closed = false;

    private static final String[] strings;


    /**
     * Blocks on a global request with want-reply set, so construction fails with an exception
     * instead of returning an unregistered port when the server refuses or the port check fails.
     */
    public RemotePort(final InetAddress address, final int port, final Connection connection)
            throws IOException, ConnectionException {

        Assert.notNull(address);
        Assert.notNull(connection);

        this.address = address;
        this.port = port;
        this.connection = connection;


        SshMsgRequestSuccess requestSuccess = this.connection.globalRequest(
                OPEN_REQUEST, true, buildOpenPayload());
        applyAllocatedPort(requestSuccess);

    }

    /**
     * Payload is the host address text, encoded with the charset named by strings[0] and written
     * as an SSH length-prefixed string, followed by the port as a uint32; close() reuses it so the
     * cancel names the same address and port.
     */
    private byte[] buildOpenPayload() throws IOException {
        byte[] payload;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        {
            SshString.writeValue(address.getHostAddress().getBytes(strings[0]), out);
            SshUint32.writeIntTo(port, out);

            payload = out.toByteArray();
        }
        return payload;
    }

    /**
     * The reply data is read as a uint32: with a requested port of 0 and a reply of 5022, port
     * becomes 5022; with a requested 2222 and a reply of 2223, a ConnectionException naming 2222
     * is thrown.
     */
    private void
    applyAllocatedPort(SshMsgRequestSuccess requestSuccess) throws IOException, ConnectionException {
        int newPort = SshUint32.readIntFrom(new ByteArrayInputStream(requestSuccess.getData()));

        if (port == ANY_PORT) {
            port = newPort;
        } else if (port != newPort) {
            throw new ConnectionException(strings[1] + port);
        }

    }

    public InetAddress getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }


    /**
     * Waits on this object's monitor while nothing is pending and the port is open; interrupts are
     * swallowed and the loop simply re-checks.
     */
    public synchronized Channel accept() throws IOException {

        while (pendingChannels.isEmpty() && !isClosed()) {
            try {
                wait();
            } catch (InterruptedException ignore) {
            }
        }

        // Closed takes priority over pending channels, so once closed no further channels are
        // returned even if some are queued.
        if (isClosed()) {
            throw new IOException(strings[2]);
        }

        return (Channel) pendingChannels.remove(0);

    }

    /**
     * Only wakes threads blocked in accept() and returns null; it does not itself add a channel to
     * pendingChannels.
     */
    public synchronized Message handle(SshMsgChannelOpen msg) {

        // wakes threads blocked in accept()
        notifyAll();
        return null;
    }


    /**
     * The flag is set before the cancel is sent so a second call returns at once; the cancel asks
     * for no reply and any failure sending it is ignored.
     */
    public void close() {

        if (isClosed()) {
            return;
        }

        closed = true;

        try {
            connection.globalRequest(CLOSE_REQUEST, false, buildOpenPayload());
        } catch (Exception ignore) {
        }
    }

    public boolean isClosed() {
        return closed;
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 2);
        }
        return chars;
    }

    /**
     * Rewrites the given array in place, XOR-ing each char with a key chosen by its index modulo
     * 5, and returns the interned string.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            char in = chars[i];
            char out;
            switch (i % 5) {
                case 0:
                    out = (char) (in ^ 82);
                    break;
                case 1:
                    out = (char) (in ^ 3);
                    break;
                case 2:
                    out = (char) (in ^ 112);
                    break;
                case 3:
                    out = (char) (in ^ 64);
                    break;
                default:
                    out = (char) (in ^ 2);
                    break;
            }
            chars[i] = out;
        }
        String local = new String(chars);
        return local.intern();
    }
}
