/*
 * Event that asks handlers bound on a connection context for the host KeyPair. setKeyPair rejects
 * null and marks the event handled. fire iterates the handlers, asserts the event was handled and
 * returns it so getKeyPair can be read.
 */
package com.elrorio.inet.ssh.impl.v2.services;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ContextEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.KeyPair;

public class GetHostKeysRequest extends ContextEvent {

  public GetHostKeysRequest(ConnectionContext2 connectionContext) {
    super(connectionContext);
  }

  public KeyPair getKeyPair() {
    return keyPair;
  }

  /**
   * The first handler to call this makes the event handled.
   */
  public void setKeyPair(KeyPair keyPair) {
    Assert.notNull(keyPair);
    this.keyPair = keyPair;
    setHandled();
  }

  public GetHostKeysRequest fire() throws HandleException {
    iterateHandlers();
    assertHandled();
    return this;
  }

  protected void accept(EventHandler eventHandler) {
    ((Handler) eventHandler).handle(this);
  }

  private KeyPair keyPair;

  public interface Handler extends EventHandler {
    public void handle(GetHostKeysRequest getHostKeysRequest);
  }
}
