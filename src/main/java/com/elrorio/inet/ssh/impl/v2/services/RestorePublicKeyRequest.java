/*
 * Carries an algorithm name and an SSH key blob to the handlers bound on a connection, and brings
 * back the PublicKey that one of them builds. A handler answers by calling setPublicKey, which
 * stores the key and marks the event handled. fire runs the handlers and then asserts that one
 * handled it, so callers read getPublicKey after fire returns.
 */
package com.elrorio.inet.ssh.impl.v2.services;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ContextEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.PublicKey;

public class RestorePublicKeyRequest extends ContextEvent {

    private final String algorithm;
    private final byte[] keyData;
    private PublicKey publicKey;

    public RestorePublicKeyRequest(ConnectionContext2 context, String algorithm, byte[] keyData) {
        super(context);
        Assert.notNull(algorithm);
        this.algorithm = algorithm;
        Assert.notNull(keyData);
        this.keyData = keyData;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public byte[] getKeyData() {
        return keyData;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    /**
     * A null key is refused, so a handled event carries a non-null key.
     */
    public void setPublicKey(PublicKey publicKey) {
        Assert.notNull(publicKey);

        this.publicKey = publicKey;
        setHandled();
    }

    public RestorePublicKeyRequest fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {

        void handle(RestorePublicKeyRequest restorePublicKey);
    }
}
