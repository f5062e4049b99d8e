/*
 * Event that asks a registered handler to sign data with a private key: the requester builds it
 * with a key and data, fire() offers it to the context's handlers, and a handler supplies the
 * bytes through setSignature, which also marks the event handled. After iterating, fire() checks
 * that some handler handled it, so callers read getSignature() only from a request that was
 * handled.
 */
package com.elrorio.inet.ssh.impl.v2.services;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ContextEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.PrivateKey;

public class SignDataRequest extends ContextEvent {

    private final PrivateKey privateKey;
    private final byte[] data;
    /**
     * Stays null until a handler calls setSignature.
     */
    private byte[] signature;

    public SignDataRequest(ConnectionContext2 connectionContext, PrivateKey privateKey, byte[] data) {
        super(connectionContext);

        Assert.notNull(privateKey);
        this.privateKey = privateKey;
        
        Assert.notNull(data);
        this.data = data;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public byte[] getData() {
        return data;
    }
    
    public byte[] getSignature() {
        return signature;
    }

    /**
     * Rejects null and marks the event handled in the same step, so supplying a result and
     * claiming the request cannot drift apart.
     */
    public void setSignature(byte[] signature) {
        Assert.notNull(signature);
        this.signature = signature;
        
        setHandled();
    }
    
    public SignDataRequest fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        
        return this;
    }
    
    @Override
    protected void accept(EventHandler handler) {
        ((SignDataRequest.Handler) handler).handle(this);
    }
    
    public static interface Handler extends EventHandler {
        public void handle(SignDataRequest request);
    }
}
