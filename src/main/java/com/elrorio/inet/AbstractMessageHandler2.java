/*
 * Abstract message type whose subclasses handle a request of a protocol-marker type over an
 * asynchronous message connection.
 */
package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

abstract public class AbstractMessageHandler2<H extends ProtocolMarker> extends Message2 {
  public static boolean active;

  public abstract void handle(H request, AsyncMessageConnection<Message2> connection);
}
