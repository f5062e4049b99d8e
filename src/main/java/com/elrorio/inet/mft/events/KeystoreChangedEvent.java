package com.elrorio.inet.mft.events;

import com.elrorio.inet.mft.Keys;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

public class KeystoreChangedEvent implements Event<KeystoreChangedEvent.Handler> {
    public final CertificateMap clientCertificates;
    public final PublicKeyMap clientPublicKeys;
    public final CertificateMap hostCertificates;
    public final PublicKeyMap hostPublicKeys;
    public final KeyPairMap serverKeyPairs;
    public final PgpKeystore pgpKeys;

    public KeystoreChangedEvent(CertificateMap clientCertificates,
                                PublicKeyMap clientPublicKeys,
                                CertificateMap hostCertificates,
                                PublicKeyMap hostPublicKeys,
                                KeyPairMap serverKeyPairs,
                                PgpKeystore pgpKeys) {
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
        Assert.notNull(pgpKeys);
        this.pgpKeys = pgpKeys;
    }

    public void accept(KeystoreChangedEvent.Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    public Keys getKeys() throws Exception {
        return new Keys(clientCertificates, clientPublicKeys,
                hostCertificates, hostPublicKeys, serverKeyPairs, pgpKeys);
    }

    @Override
    public String toString() {
        return strings[0]
                + this.clientCertificates
                + strings[2]
                + this.clientPublicKeys
                + strings[1]
                + this.hostCertificates
                + strings[4]
                + this.hostPublicKeys
                + strings[3]
                + this.serverKeyPairs
                + strings[5]
                + this.pgpKeys
                + '}';
    }

    private static final String[] strings = new String[]{
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };

    private static char[] toChars(final String value) {
        final char[] chars = value.toCharArray();
        if (chars.length < 2)
            chars[0] ^= '\167';
        return chars;
    }

    // XORs each character with a key that cycles every five positions
    private static String decode(final char[] chars) {
        final int length = chars.length;
        int i = 0;
        char[] buffer = chars;
        final int end = length;
        while (i < end) {
            char[] target = buffer;
            final int index = i;
            target[index] ^= (char) ((i % 5) != 0 ? (((i % 5) != 1) ? (((i % 5) != 2) ? 'w' : 'U') : '\u0004') : '\u0003');
            ++i;
        }
        return new String(buffer).intern();
    }

    public interface Handler extends Event.EventHandler {
        void handle(KeystoreChangedEvent event, EventContext context);
    }
}
