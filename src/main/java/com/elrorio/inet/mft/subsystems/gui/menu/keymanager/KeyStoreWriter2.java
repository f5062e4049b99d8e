/*
 * Turns one KeyPairEntry into a fresh, empty KeyStore of the configured type, then writes that
 * store to a stream through JCEKeyStoreCodec. The store comes from a named provider when one is
 * set. The entry's description serves as the store password, the private-key password and the
 * codec's password. Any failure is rethrown as an IOException.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataWriter;
import com.elrorio.util.keystore.files.jce.JCEKeyStoreCodec;

import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyStore;

public class KeyStoreWriter2 implements DataWriter<KeyPairEntry> {
    private final String keyStoreType;
    /**
     * May be null, in which case KeyStore uses its default provider lookup for the type.
     */
    private final String provider;

    public KeyStoreWriter2(String keyStoreType, String provider) {
        Assert.notNull(keyStoreType);
        this.keyStoreType = keyStoreType;
        this.provider = provider;
    }

    public void write(KeyPairEntry entry, OutputStream outputStream) throws IOException {
        try {
            KeyStore keyStore;
            if (provider != null) {
                keyStore = KeyStore.getInstance(keyStoreType, provider);
            } else {
                keyStore = KeyStore.getInstance(keyStoreType);
            }
            // Loading with a null stream creates an empty store, which must happen before
            // setKeyEntry can succeed.
            keyStore.load(null, entry.description.toCharArray());
            // Stores the private key under entry.name together with its certificate chain.
            keyStore.setKeyEntry(entry.name,
                    entry.keyPair.getPrivate(),
                    entry.description.toCharArray(), entry.keyPair.getCertificates());
            JCEKeyStoreCodec codec = new JCEKeyStoreCodec(keyStoreType, provider, entry.description);
            codec.write(keyStore, outputStream);
        } catch (Throwable throwable) {
            throw IOTools.ioException(throwable);
        }
    }
}
