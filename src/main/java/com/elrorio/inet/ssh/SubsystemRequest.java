/*
 * Opens a session through the wrapped SessionRequest and then asks the server to start the named
 * subsystem on that session. Its window and packet sizes are taken from the wrapped request. On
 * success the caller receives the session and owns it.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.connection.channels.SessionClient;

import java.io.IOException;

/** Opens a session and starts a subsystem such as "sftp" in it (RFC 4254, section 6.5). */
public class SubsystemRequest implements ChannelRequest {

    private final SessionRequest sessionRequest;
    private final String subsystem;
    private final boolean replyNeeded;

    public SubsystemRequest(SessionRequest sessionRequest, String subsystem, boolean replyNeeded) {
        this.sessionRequest = sessionRequest;
        this.subsystem = subsystem;
        this.replyNeeded = replyNeeded;
    }

    public long getWindowSize() {
        return sessionRequest.getWindowSize();
    }

    public int getPacketSize() {
        return sessionRequest.getPacketSize();
    }

    public Channel openChannel(ConnectionClient client) throws IOException {
        SessionClient session = (SessionClient) sessionRequest.openChannel(client);
        // If starting the subsystem throws, the session just opened is closed before the exception
        // is rethrown, so the caller never gets a channel whose subsystem did not start.
        try {
            session.startSubsystem(subsystem, replyNeeded);
        } catch (IOException e) {
            session.close();
            throw e;
        }
        return session;
    }
}
