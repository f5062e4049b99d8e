/*
 * Callback for a NamedRequest with the connection it came from.
 */
package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

public interface RequestListener extends ProtocolMarker {

    void handle(NamedRequest request, AsyncMessageConnection<Message2> source);
}
