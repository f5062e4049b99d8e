/*
 * Opens a session channel with the window and packet sizes held by AbstractChannelRequest. It
 * passes the channel to configureWindow before returning it, so each subclass sets the incoming
 * window's rules before the caller uses the channel.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.connection.channels.SessionClient;

import java.io.IOException;

/** Opens a "session" channel; subclasses decide how its incoming window is refilled. */
public abstract class SessionRequest extends AbstractChannelRequest {

    protected SessionRequest(long windowSize, int packetSize) {
        super(windowSize, packetSize);
    }

    public Channel openChannel(ConnectionClient client) throws IOException {
        SessionClient session = client.openSession(windowSize, packetSize);
        configureWindow(session);
        return session;
    }

    protected abstract void configureWindow(SessionClient session);
}
