/*
 * Callback told of each ServiceRequest together with the asynchronous connection that carries it.
 */
package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

public interface ConnectionListener extends ProtocolMarker {

    void onConnection(ServiceRequest request, AsyncMessageConnection<Message2> connection);

}
