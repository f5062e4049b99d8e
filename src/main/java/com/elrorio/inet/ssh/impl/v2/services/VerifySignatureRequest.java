/*
 * Event that asks a handler to check a raw signature over data against a public key. Unlike the
 * signing and key-storing requests it carries no result field: a handler signals that the
 * signature is valid by calling setHandled(), and fire() then checks that some handler did so
 * after iterating. All three inputs are required non-null at construction.
 */
package com.elrorio.inet.ssh.impl.v2.services;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ContextEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.PublicKey;

public class VerifySignatureRequest extends ContextEvent {

    private final byte[] data;
    private final byte[] rawSignature;
    private final PublicKey publicKey;

    public VerifySignatureRequest(
            ConnectionContext2 connectionContext,
            byte[] data,
            byte[] rawSignature,
            PublicKey publicKey
        ) {
        super(connectionContext);

        Assert.notNull(data);
        this.data = data;
        
        Assert.notNull(rawSignature);
        this.rawSignature = rawSignature;
        
        Assert.notNull(publicKey);
        this.publicKey = publicKey;
    }

    public byte[] getData() {
        return data;
    }
    
    public byte[] getRawSignature() {
        return rawSignature;
    }
    
    public PublicKey getPublicKey() {
        return publicKey;
    }

    /**
     * Declared public so a handler can mark a successful verification; leaving it unmarked is how
     * a rejected signature shows up when fire() checks.
     */
    @Override
    public void setHandled() {
        super.setHandled();
    }

    /**
     * Returns this for chaining.
     */
    public VerifySignatureRequest fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((VerifySignatureRequest.Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        public void handle(VerifySignatureRequest request);
    }
}
