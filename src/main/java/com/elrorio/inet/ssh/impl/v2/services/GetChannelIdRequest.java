/*
 * Event fired on a connection context to obtain a numeric channel id from whichever bound Handler
 * calls setId. fire runs all handlers, asserts that one answered and returns the event so the
 * caller can read getId.
 */
package com.elrorio.inet.ssh.impl.v2.services;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ContextEvent;
import com.elrorio.util.event.EventHandler;

public class GetChannelIdRequest extends ContextEvent {

  public GetChannelIdRequest(ConnectionContext2 connectionContext) {
    super(connectionContext);
  }

  public long getId() {
    return channelId.longValue();
  }

  public void setId(long id) {
    // getId unboxes this field, so it depends on setId having run. setId also marks the event
    // handled.
    channelId = new Long(id);
    setHandled();
  }

  public GetChannelIdRequest fire() {
    iterateHandlers();
    assertHandled();
    return this;
  }

  protected void accept(EventHandler eventHandler) {
    ((Handler) eventHandler).handle(this);
  }

  private Long channelId;

  public interface Handler extends EventHandler {
    public void handle(GetChannelIdRequest getChannelIdRequest);
  }
}
