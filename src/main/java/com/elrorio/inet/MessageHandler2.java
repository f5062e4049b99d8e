/*
 * One handle method, which takes a ResponseRequest and the connection it came in on.
 */
package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

public interface MessageHandler2 extends ProtocolMarker {

    void handle(ResponseRequest request, AsyncMessageConnection<Message2> connection);
}
