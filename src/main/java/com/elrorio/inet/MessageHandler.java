/*
 * Callback that receives a NameValueMessage together with the connection it arrived on.
 */
package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

public interface MessageHandler extends ProtocolMarker {

    void handleMessage(NameValueMessage message, AsyncMessageConnection<Message2> connection);
}
