/*
 * Callback invoked with a NameRequest and the connection it arrived on.
 */
package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

public interface MessageHandler3 extends ProtocolMarker {

    void handle(NameRequest msg, AsyncMessageConnection<Message2> connection);
}
