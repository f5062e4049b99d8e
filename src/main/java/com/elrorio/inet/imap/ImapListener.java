/*
 * Callbacks for an IMAP client's events: connecting and disconnecting, commands sent, responses
 * received, progress during a retrieval, and each retrieved message.
 */
package com.elrorio.inet.imap;

import java.util.EventListener;

/**
 * Receives the events of a {@link Imap} client.
 */
public interface ImapListener extends EventListener {

    void commandSent(ImapCommandEvent event);

    void connected(ImapConnectedEvent event);

    void disconnected(ImapDisconnectedEvent event);

    void progress(ImapMessageProgressEvent event);

    void messageRetrieved(ImapMessageEvent event);

    void responseReceived(ImapResponseEvent event);
}
