package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.connection.channels.SessionClient;

/** A session whose incoming window is topped up to its full size as soon as data is consumed. */
public class StraightSessionRequest extends SessionRequest {

    public StraightSessionRequest(long windowSize, int packetSize) {
        super(windowSize, packetSize);
    }

    /**
     * Minimum and maximum are both windowSize, so the window has one target size.
     */
    protected void configureWindow(SessionClient session) {
        session.getIncomingWindow().setMinWindowSize(windowSize);
        session.getIncomingWindow().setMaxWindowSize(windowSize);
    }
}
