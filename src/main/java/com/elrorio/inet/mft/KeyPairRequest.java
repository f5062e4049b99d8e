/*
 * Asks a connection handler about the key pair under a given name: accept passes the request to
 * handleConnection and returns true. The record attached through setKeyPairRecord backs the public
 * key, private key, key pair and certificate getters.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.keystore.KeyPairRecord;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;

public class KeyPairRequest implements Request<ConnectionRequestHandler2> {

    private final String name;
    /**
     * Null until setKeyPairRecord runs, so getPublicKey, getPrivateKey, getKeyPair and
     * getCertificates throw NullPointerException if called before then.
     */
    private KeyPairRecord keyPairRecord;

    /**
     * Unlike the record set later, the name is not checked for null.
     */
    public KeyPairRequest(String name) {
        this.name = name;
    }

    public boolean accept(ConnectionRequestHandler2 handler, EventContext context) throws Request.RequestException {
        handler.handleConnection(this, context);
        return true;
    }

    public void onNotHandled() throws Request.RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    public String getName() {
        return name;
    }

    public PublicKey getPublicKey() {
        return keyPairRecord.getPublic();
    }

    public PrivateKey getPrivateKey() {
        return keyPairRecord.getPrivate();
    }

    public KeyPair getKeyPair() {
        return keyPairRecord.getKeyPair();
    }

    public Certificate[] getCertificates() {
        return keyPairRecord.getCertificates();
    }

    public KeyPairRecord getKeyPairRecord() {
        return keyPairRecord;
    }

    public void setKeyPairRecord(KeyPairRecord keyPairRecord) {
        Assert.notNull(keyPairRecord);
        this.keyPairRecord = keyPairRecord;
    }
}
