/*
 * Callback that receives a ThrottledRequest together with the connection it arrived on.
 */
package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

public interface ConnectionHandler extends ProtocolMarker {

    void onMessage(ThrottledRequest message, AsyncMessageConnection<Message2> connection);
}
