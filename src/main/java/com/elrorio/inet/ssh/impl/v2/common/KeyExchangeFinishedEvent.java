/*
 * Carries the result of a finished key exchange to handlers: the connection, the shared secret,
 * the exchange hash and the Hash used, all fixed at construction. Handlers get it through accept,
 * which casts them to the nested Handler type.
 */
package com.elrorio.inet.ssh.impl.v2.common;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.TargetEvent;
import com.elrorio.inet.ssh.impl.common.Hash;
import com.elrorio.util.event.EventHandler;

/** Tells the transport that a key exchange produced the shared secret K and the exchange hash H. */
public class KeyExchangeFinishedEvent extends TargetEvent {

    /**
     * The arrays are stored as given, without copying, so the sender and every handler see the
     * same bytes.
     */
    private final byte[] sharedSecret;
    private final byte[] exchangeHash;
    private final Hash hash;

    public KeyExchangeFinishedEvent(ConnectionContext2 connection, byte[] sharedSecret, byte[] exchangeHash, Hash hash) {
        super(connection);
        this.sharedSecret = sharedSecret;
        this.exchangeHash = exchangeHash;
        this.hash = hash;
    }

    public ConnectionContext2 getConnection() {
        return getTarget();
    }

    public byte[] getSharedSecret() {
        return sharedSecret;
    }

    public byte[] getExchangeHash() {
        return exchangeHash;
    }

    public Hash getHash() {
        return hash;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(KeyExchangeFinishedEvent event);
    }
}
