/*
 * Callback contract for handling a ConnectionProcessor message received on an asynchronous
 * connection.
 */
package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

public interface EmptyMessageHandler extends ProtocolMarker
{
    void handleMessage(ConnectionProcessor pr, AsyncMessageConnection<Message2> connection);
}
