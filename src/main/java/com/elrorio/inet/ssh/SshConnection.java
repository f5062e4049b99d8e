/*
 * Adapts one SSH channel to the generic Connection interface: streams and read timeout come from
 * the channel, while addresses and ports come from the socket under the SSH transport.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.connection.channels.Channel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/** A connection whose streams are those of one SSH channel; closing it closes the whole SSH connection. */
public class SshConnection implements com.elrorio.inet.util.connection.Connection {

    private final ConnectionClient client;
    private final Channel channel;

    public SshConnection(ConnectionClient client, Channel channel) {
        this.client = client;
        this.channel = channel;
    }

    public com.elrorio.inet.ssh.connection.Connection getConnection() {
        return client.getConnection();
    }

    public Channel getChannel() {
        return channel;
    }

    public String getRemoteAddress() {
        return socket().getInetAddress().getHostAddress();
    }

    public int getRemotePort() {
        return socket().getPort();
    }

    public String getLocalAddress() {
        return socket().getLocalAddress().getHostAddress();
    }

    public int getLocalPort() {
        return socket().getLocalPort();
    }

    public long getTimeout() throws IOException {
        return channel.getReadTimeout();
    }

    public void setTimeout(long timeoutMillis) throws IOException {
        // The channel takes an int, so the timeout must fit in one, at most Integer.MAX_VALUE
        // milliseconds.
        channel.setReadTimeout((int) timeoutMillis);
    }

    public InputStream getInputStream() throws IOException {
        return channel.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return channel.getOutputStream();
    }

    public void close() {
        // The channel is closed before the SSH connection that carries it.
        channel.close();
        client.close();
    }

    public boolean isClosed() {
        // Reports closed when either the channel or the SSH connection under it has closed.
        return channel.isClosed() || client.getConnection().isClosed();
    }

    /**
     * All address and port getters read this transport socket.
     */
    private Socket socket() {
        return client.getConnection().getTransport().getSocket();
    }
}
