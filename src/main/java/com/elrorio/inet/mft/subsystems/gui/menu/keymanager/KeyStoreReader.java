/*
 * Loads a KeyStore through a wrapped reader and returns the certificate chain stored under one
 * alias. A non-empty alias given at construction is used as it is. An empty alias makes read pick
 * the first alias that holds a key entry. Any exception raised after the keystore is loaded is
 * rethrown as an IOException.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataReader;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Enumeration;

public class KeyStoreReader implements DataReader<Certificate[]> {

    private final DataReader<KeyStore> keyStoreReader;
    private final String alias;

    public KeyStoreReader(DataReader<KeyStore> keyStoreReader, String alias) {
        Assert.notNull(keyStoreReader);
        this.keyStoreReader = keyStoreReader;
        Assert.notNull(alias);
        this.alias = alias;
    }

    public Certificate[] read(InputStream source) throws IOException {
        KeyStore keyStore = keyStoreReader.read(source);
        try {
            // The alias is chosen on each read, so an empty constructor alias can resolve
            // differently for each keystore.
            return keyStore.getCertificateChain(alias.length() > 0 ? alias : findAlias(keyStore));
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    /**
     * Returns the first key-entry alias in enumeration order and skips certificate-only entries.
     * It returns an empty string when there is none, or when a nonzero KeyManagerPanel.flag stops
     * the loop early.
     */
    private String findAlias(KeyStore keyStore) throws Exception {
        for (Enumeration<String> keys = keyStore.aliases(); keys.hasMoreElements(); ) {
            String alias = keys.nextElement();
            if (keyStore.isKeyEntry(alias)) {
                return alias;
            }
            if (KeyManagerPanel.flag != 0) {
                break;
            }
        }
        return "";
    }

}
