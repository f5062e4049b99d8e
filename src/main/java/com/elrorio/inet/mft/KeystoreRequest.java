/*
 * Gathers six key stores in public fields: certificate and public-key maps, their CA counterparts,
 * key pairs and a PGP keystore. Callers or a KeystoreRequestHandler may assign them. createKeys
 * passes all six, in that fixed order, to a new Keys object. accept returns true after the handler
 * runs, and onNotHandled throws RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

public class KeystoreRequest implements Request<KeystoreRequestHandler> {
    /**
     * The fields are public and never checked here, so any of them may still be null when
     * createKeys runs.
     */
    public CertificateMap certificates;
    public PublicKeyMap publicKeys;
    public CertificateMap caCertificates;
    public PublicKeyMap caPublicKeys;
    public KeyPairMap keyPairs;
    public PgpKeystore pgpKeystore;

    public boolean accept(final KeystoreRequestHandler handler, final EventContext context)
        throws RequestException {

        handler.handleKeystore(this, context);
        return true;
    }

    public void onNotHandled()
        throws RequestException {

        throw new RequestNotHandledException(this);
    }

    public Keys createKeys()
        throws Exception {

        // Order must match the Keys constructor. certificates and caCertificates share a type, as
        // do publicKeys and caPublicKeys, so swapping either pair would still compile.
        return new Keys(
            certificates,
            publicKeys,
            caCertificates,
            caPublicKeys,
            keyPairs,
            pgpKeystore);
    }
}
