package com.elrorio.inet.ssh;

/** An SshListener that ignores every event; subclasses override the events they follow. */
public class SshAdapter implements SshListener {

    /**
     * Each method does nothing, so any event not overridden is dropped.
     */
    public void connected(SshConnectedEvent event) {
    }

    public void disconnected(SshDisconnectedEvent event) {
    }

    public void dataReceived(SshDataReceivedEvent event) {
    }
}
