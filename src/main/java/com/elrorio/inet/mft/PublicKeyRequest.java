/*
 * Asks a PublicKeyHandler for the public key that belongs to a name. The handler can supply the
 * key through setPublicKey, and the caller reads it back with getPublicKey.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.security.PublicKey;

public class PublicKeyRequest implements Request<PublicKeyHandler> {
    private final String name;
    /**
     * Null until setPublicKey is called. That setter never stores null.
     */
    private PublicKey publicKey;

    public PublicKeyRequest(String name) {
        // The name is stored without any check, so null is accepted here.
        this.name = name;
    }

    public boolean accept(PublicKeyHandler requestHandler, EventContext context) throws RequestException {
        requestHandler.handlePublicKey(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public String getName() {
        return name;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(PublicKey publicKey) {
        Assert.notNull(publicKey);
        this.publicKey = publicKey;
    }
}
