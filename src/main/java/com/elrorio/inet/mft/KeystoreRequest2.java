/*
 * Bundles six key and certificate stores and passes them to a KeystoreRequestHandler2. The stores
 * are client certificates, client public keys, host certificates, host public keys, server key
 * pairs and a PGP keystore. The bundle is built either from the six stores directly or from a Keys
 * object whose getters supply them in the same order. Handlers read the stores straight from
 * public final fields, and an unhandled request throws RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

public class KeystoreRequest2 implements Request<KeystoreRequestHandler2> {
    /**
     * The references are final, but the constructor stores the objects it is given, so a handler
     * works on the same maps the caller passed in.
     */
    public final CertificateMap clientCertificates;
    public final PublicKeyMap clientPublicKeys;
    public final CertificateMap hostCertificates;
    public final PublicKeyMap hostPublicKeys;
    public final KeyPairMap serverKeyPairs;
    public final PgpKeystore pgpKeystore;
    /**
     * Six pieces used by toString. Their indices do not follow the field order.
     */
    private static final String[] strings = {decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare(""))};

    // -- Initialization --------------------------------------------
    public KeystoreRequest2(CertificateMap clientCertificates, PublicKeyMap clientPublicKeys,
                            CertificateMap hostCertificates, PublicKeyMap hostPublicKeys,
                            KeyPairMap serverKeyPairs, PgpKeystore pgpKeystore) {
        // Every store is checked before it is assigned, so a missing one makes the constructor
        // fail at once.
        Assert.notNull(clientCertificates);
        this.clientCertificates = clientCertificates;
        Assert.notNull(clientPublicKeys);
        this.clientPublicKeys = clientPublicKeys;
        Assert.notNull(hostCertificates);
        this.hostCertificates = hostCertificates;
        Assert.notNull(hostPublicKeys);
        this.hostPublicKeys = hostPublicKeys;
        Assert.notNull(serverKeyPairs);
        this.serverKeyPairs = serverKeyPairs;
        Assert.notNull(pgpKeystore);
        this.pgpKeystore = pgpKeystore;
    }

    /**
     * Declares Exception so that anything thrown by the Keys getters reaches the caller. The
     * values the getters return are then checked by the main constructor, which rejects any null
     * store.
     */
    public KeystoreRequest2(Keys keys) throws Exception {
        this(keys.getClientCertificates(),
            keys.getClientPublicKeys(),
            keys.getHostCertificates(),
            keys.getHostPublicKeys(),
            keys.getServerKeyPairs(),
            keys.getPgpKeys());
    }

    // -- Interface Request<KeystoreRequestHandler2> ---------------
    public boolean accept(KeystoreRequestHandler2 requestHandler, EventContext context) throws RequestException {
        // Returns true after handleKeystore returns normally.
        requestHandler.handleKeystore(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    // -- Object overrides -------------------------------------
    public String toString() {
        // Uses strings 5, 0, 4, 1, 3, 2 in that order, one before each field in declaration order,
        // and closes with a brace.
        return strings[5] + clientCertificates +
            strings[0] + clientPublicKeys +
            strings[4] + hostCertificates +
            strings[1] + hostPublicKeys +
            strings[3] + serverKeyPairs +
            strings[2] + pgpKeystore +
            '}';
    }

    // -- String constants -------------------------------------
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            // Only a one-character input has its first char flipped with 0x28. Longer strings pass
            // unchanged.
            chars[0] ^= 0x28;
        }
        return chars;
    }

    // XOR-decodes an encoded string constant with a five-byte key
    private static String decode(char[] chars) {
        // Example: index 4 gives 4 % 5 = 4, which falls to the default key of 40.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
