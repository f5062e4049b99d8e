package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.connection.channels.SessionClient;

/** A session whose incoming window is refilled to its full size only when it shrinks to one packet. */
public class AdaptiveSessionRequest extends SessionRequest {

    public AdaptiveSessionRequest(long windowSize, int packetSize) {
        super(windowSize, packetSize);
    }

    /**
     * The minimum is one packet and the maximum is the full window. With 131072 and 32768, the
     * window refills to 131072 once it falls to 32768.
     */
    protected void configureWindow(SessionClient session) {
        session.getIncomingWindow().setMinWindowSize(packetSize);
        session.getIncomingWindow().setMaxWindowSize(windowSize);
    }
}
