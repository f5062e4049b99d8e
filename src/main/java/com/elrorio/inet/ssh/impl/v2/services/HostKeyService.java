/*
 * Serves one fixed KeyPair, checked at construction to have both a public and a private half, to
 * every GetHostKeysRequest fired on a context it is bound to. bind always registers and returns
 * true.
 */
package com.elrorio.inet.ssh.impl.v2.services;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.SocketBinder;
import com.elrorio.util.Assert;

import java.security.KeyPair;

public class HostKeyService implements SocketBinder, GetHostKeysRequest.Handler {

  private final KeyPair keyPair;

  public HostKeyService(KeyPair keyPair) {
    super();

    Assert.notNull(keyPair);
    this.keyPair = keyPair;
    Assert.notNull(this.keyPair.getPublic());
    Assert.notNull(this.keyPair.getPrivate());
  }

  public boolean bind(ConnectionContext2 connectionContext) {
    connectionContext.bind(GetHostKeysRequest.class, this);
    return true;
  }

  public void handle(GetHostKeysRequest request) {
    request.setKeyPair(keyPair);
  }
}
