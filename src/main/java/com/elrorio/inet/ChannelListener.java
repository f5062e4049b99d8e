/*
 * Callback that receives a PayloadMessage response together with the asynchronous connection it
 * came on.
 */
package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

public interface ChannelListener extends ProtocolMarker {

    void onResponse(PayloadMessage message, AsyncMessageConnection<Message2> connection);

}
