/*
 * Carries a raw SSH signature blob to the handlers bound on a connection, and returns the bare
 * signature bytes that one of them extracts. setSignature stores the result and marks the event
 * handled. fire runs the handlers and then asserts that one handled it, so getSignature is read
 * after fire returns.
 */
package com.elrorio.inet.ssh.impl.v2.services;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ContextEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class RestoreSignatureRequest extends ContextEvent {

    private final byte[] rawData;
    private byte[] signature;

    public RestoreSignatureRequest(ConnectionContext2 context, byte[] rawData) {
        super(context);
        Assert.notNull(rawData);
        this.rawData = rawData;
    }

    public byte[] getRawData() {
        return rawData;
    }

    public byte[] getSignature() {
        return signature;
    }

    /**
     * A null result is refused, so a handled event always has signature bytes.
     */
    public void setSignature(byte[] signature) {
        Assert.notNull(signature);

        this.signature = signature;
        setHandled();
    }

    public RestoreSignatureRequest fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {

        void handle(RestoreSignatureRequest restoreSignature);
    }
}
