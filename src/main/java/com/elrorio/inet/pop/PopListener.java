/*
 * Callback interface through which a Pop client reports sent commands, server responses,
 * connection changes, retrieval progress and retrieved messages.
 */
package com.elrorio.inet.pop;

import java.util.EventListener;

/**
 * Receives the events of a {@link Pop} client.
 */
public interface PopListener extends EventListener {

    void commandSent(PopCommandEvent event);

    void connected(PopConnectedEvent event);

    void disconnected(PopDisconnectedEvent event);

    void progress(PopMessageProgressEvent event);

    void messageRetrieved(PopMessageEvent event);

    void responseReceived(PopResponseEvent event);
}
