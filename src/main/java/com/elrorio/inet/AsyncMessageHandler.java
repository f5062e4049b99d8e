/*
 * Callback contract for handling a string-value request on an asynchronous message connection.
 */
package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

public interface AsyncMessageHandler extends ProtocolMarker {
  void handle(StringValueMessage request, AsyncMessageConnection<Message2> connection);
}
