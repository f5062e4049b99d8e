/*
 * Callback contract for receiving a PairStringMessage request together with the asynchronous
 * connection it arrived on.
 */
package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

public interface AsyncRequestHandler extends ProtocolMarker
{
    void handleRequest(PairStringMessage request, AsyncMessageConnection<Message2> connection);
}
