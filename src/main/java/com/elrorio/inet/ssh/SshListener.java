/*
 * Callbacks of an Ssh shell; dataReceived is called on its reader thread, once per chunk read.
 */
package com.elrorio.inet.ssh;

import java.util.EventListener;

/** Follows an Ssh shell session. */
public interface SshListener extends EventListener {

    void connected(SshConnectedEvent event);

    void disconnected(SshDisconnectedEvent event);

    void dataReceived(SshDataReceivedEvent event);
}
