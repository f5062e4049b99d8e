/*
 * Event that asks a handler to turn a public key into stored key bytes: fire() passes it to the
 * context's handlers, one answers through setKeyData, which also marks it handled, and fire() then
 * checks that it was handled. getKeyData() stays null until a handler supplies bytes.
 */
package com.elrorio.inet.ssh.impl.v2.services;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ContextEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.PublicKey;

public class StorePublicKeyRequest extends ContextEvent {

    private final PublicKey publicKey;
    private byte[] keyData;
    
    public StorePublicKeyRequest(ConnectionContext2 connectionContext, PublicKey publicKey) {
        super(connectionContext);

        Assert.notNull(publicKey);
        this.publicKey = publicKey;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }
    
    public byte[] getKeyData() {
        return keyData;
    }

    /**
     * Null is rejected, so a handled request always carries key bytes.
     */
    public void setKeyData(byte[] keyData) {
        Assert.notNull(keyData);
        this.keyData = keyData;
        
        setHandled();
    }
    
    /**
     * Returns this so the caller can read getKeyData() directly on the result.
     */
    public StorePublicKeyRequest fire() throws HandleException {
        iterateHandlers();
        assertHandled();
     
        return this;
    }
    
    @Override
    protected void accept(EventHandler handler) {
        ((StorePublicKeyRequest.Handler) handler).handle(this);
    }

    public static interface Handler extends EventHandler {
        public void handle(StorePublicKeyRequest request);
    }
}
