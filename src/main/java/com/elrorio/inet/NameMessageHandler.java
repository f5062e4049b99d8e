/*
 * Callback for a NamedStringRequest plus the connection it arrived on.
 */
package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

public interface NameMessageHandler extends ProtocolMarker {

    void handle(NamedStringRequest message, AsyncMessageConnection<Message2> source);
}
