/*
 * Event asking the handlers bound on a connection context for the Channel with the id given at
 * construction. A handler answers through setChannel, which rejects null and marks the event
 * handled. fire iterates the handlers, asserts that one answered and returns the event for
 * getChannel.
 */
package com.elrorio.inet.ssh.impl.v2.services;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ContextEvent;
import com.elrorio.inet.ssh.impl.v2.services.channels.Channel;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class GetChannelRequest extends ContextEvent {

  public GetChannelRequest(ConnectionContext2 connectionContext, long id) {
    super(connectionContext);
    this.id = id;
  }

  public long getId() {
    return id;
  }

  public Channel getChannel() {
    return channel;
  }

  public void setChannel(Channel channel) {
    Assert.notNull(channel);
    this.channel = channel;
    setHandled();
  }

  public GetChannelRequest fire() throws HandleException {
    iterateHandlers();
    assertHandled();
    return this;
  }

  /**
   * The cast means every handler bound for this event class must implement the nested Handler
   * interface.
   */
  protected void accept(EventHandler eventHandler) {
    ((Handler) eventHandler).handle(this);
  }

  private final long id;
  private Channel channel;

  public interface Handler extends EventHandler {
    public void handle(GetChannelRequest getChannelRequest);
  }
}
