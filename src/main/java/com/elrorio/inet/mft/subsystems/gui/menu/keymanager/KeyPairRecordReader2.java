/*
 * Reads a key store through a wrapped reader and extracts one private key with its certificate
 * chain as a KeyPairRecord. A non-empty alias picks the entry directly; an empty one falls back to
 * the first key entry found. Any failure after the store is read, including casts and missing
 * chains, reaches the caller as an IOException.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataReader;
import com.elrorio.util.keystore.KeyPairRecord;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Enumeration;

public class KeyPairRecordReader2 implements DataReader<KeyPairRecord> {

    private final DataReader<KeyStore> keyStoreReader;

    private final String alias;

    private final String password;

    /**
     * All three arguments must be non-null; an empty alias means the key entry is searched for.
     */
    public KeyPairRecordReader2(DataReader<KeyStore> keyStoreReader, String alias, String password) {
        Assert.notNull(keyStoreReader);
        this.keyStoreReader = keyStoreReader;
        Assert.notNull(alias);
        this.alias = alias;
        Assert.notNull(password);
        this.password = password;
    }

    @Override
    public KeyPairRecord read(InputStream is) throws IOException {
        KeyStore keyStore = keyStoreReader.read(is);

        try {
            String keyAlias = alias.length() > 0 ? alias : findKeyAlias(keyStore);
            // The same password is used to unlock the private key entry.
            PrivateKey privateKey = (PrivateKey) keyStore.getKey(keyAlias, password.toCharArray());
            Certificate[] chain = keyStore.getCertificateChain(keyAlias);
            // The public key comes from the first certificate, which by KeyStore convention
            // belongs to the entry itself; a null chain makes this line throw, and the catch turns
            // that into an IOException.
            PublicKey publicKey = chain[0].getPublicKey();

            return new KeyPairRecord(new KeyPair(publicKey, privateKey), chain);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    /**
     * Returns the first alias that is a key entry, or "" when none is; with KeyManagerPanel.flag
     * nonzero, only the first alias is checked.
     */
    private String findKeyAlias(KeyStore keyStore) throws Exception {
        int i = KeyManagerPanel.flag;
        for (Enumeration nameEnum = keyStore.aliases(); nameEnum.hasMoreElements(); ) {
            String key = (String) nameEnum.nextElement();
            if (keyStore.isKeyEntry(key)) {
                return key;
            }
            if (i != 0)
                break;
        }

        return "";
    }

}
