/*
 * Callback for an IntValueMessage together with the connection it came from.
 */
package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

public interface CountMessageHandler extends ProtocolMarker {

    void handle(IntValueMessage m, AsyncMessageConnection<Message2> source);
}
