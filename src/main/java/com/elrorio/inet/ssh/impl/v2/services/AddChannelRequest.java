/*
 * An event that asks a connection's handlers to register a new channel, carrying that channel to
 * them. Callers build it with the connection context and the channel and then call fire. fire runs
 * the bound handlers, checks that one of them marked the event handled, and returns the same event
 * for chaining.
 */
package com.elrorio.inet.ssh.impl.v2.services;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ContextEvent;
import com.elrorio.inet.ssh.impl.v2.services.channels.Channel;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class AddChannelRequest extends ContextEvent {

  /**
   * Never null; the constructor enforces this.
   */
  private final Channel channel;

  //~----------------------------------------------------------------------------------------------
  // Constructors
  //~----------------------------------------------------------------------------------------------

  public AddChannelRequest(ConnectionContext2 connectionContext, Channel channel) {
    super(connectionContext);
    Assert.notNull(channel);
    this.channel = channel;
  }

  //~----------------------------------------------------------------------------------------------
  // Public methods
  //~----------------------------------------------------------------------------------------------

  public Channel getChannel() {
    return channel;
  }

  /**
   * Re-declared public and delegates straight to super, so any handler holding the event can mark
   * it handled.
   */
  @Override
  public void setHandled() {
    super.setHandled();
  }

  public AddChannelRequest fire() throws HandleException {
    iterateHandlers();
    // ConnectionService's handler marks the event handled only when no channel with the same local
    // number is stored yet. A duplicate number therefore leaves the event unhandled when this
    // check runs.
    assertHandled();
    return this;
  }

  //~----------------------------------------------------------------------------------------------
  // Overridden superclass protected methods
  //~----------------------------------------------------------------------------------------------

  @Override
  protected void accept(EventHandler handler) {
    ((Handler)handler).handle(this);
  }

  //~----------------------------------------------------------------------------------------------

  public static interface Handler extends EventHandler {
    /**
     * Handlers bound to this event type must implement this interface, because accept casts each
     * one to it.
     */
    void handle(AddChannelRequest request);
  }

  //~----------------------------------------------------------------------------------------------
}
