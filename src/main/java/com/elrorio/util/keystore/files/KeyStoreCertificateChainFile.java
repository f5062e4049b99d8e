/*
 * Exposes the certificate chain stored under one alias of a key store as a readable and writable
 * file of Certificate[]. Every access goes through the wrapped key store file. Read loads the
 * whole store and picks the chain for the alias; write loads the store, changes the alias entry
 * and writes the whole store back. Permissions, and the source used by copy, come from the wrapped
 * file, and failures leave as exceptions built by IOTools.ioException.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataSource;
import com.elrorio.util.io.DataSourceFile;

import java.io.IOException;
import java.security.KeyStore;
import java.security.cert.Certificate;

public class KeyStoreCertificateChainFile implements DataSourceFile<Certificate[]> {

    /**
     * Key store file that does the actual loading and saving; this class holds no store of its
     * own.
     */
    private final DataSourceFile<KeyStore> base;
    private final String alias;
    private static final String[] STRINGS = { decodeString(
        stringToChars("")), decodeString(stringToChars("")), decodeString(
        stringToChars("")) };

    public KeyStoreCertificateChainFile(DataSourceFile<KeyStore> base,
                                        String alias) {
        Assert.notNull(base);
        this.base = base;
        Assert.isValidString(alias);
        this.alias = alias;
    }

    public boolean writeAllowed() {
        return base.writeAllowed();
    }

    public boolean readAllowed() {
        return base.readAllowed();
    }

    public void write(Certificate[] value) throws IOException {
        try {
            // Read-modify-write: the current store is loaded first so that entries under other
            // aliases survive when the store is written back.
            KeyStore store = base.read();
            // Only the first certificate of the array is stored, as a certificate entry under
            // alias. An empty array fails here with an index exception that the catch below
            // converts.
            store.setCertificateEntry(alias, value[0]);
            base.write(store);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    public Certificate[] read() throws IOException {
        try {
            Certificate[] certificateChain = base.read().getCertificateChain(
                alias);
            // KeyStore.getCertificateChain returns null when the alias has no chain. That case is
            // turned into an error naming the alias instead of returning null.
            if (certificateChain == null) {
                throw new Exception(String.format(STRINGS[0], alias));
            }
            return certificateChain;
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    /**
     * The copy keeps the alias but reads and writes through a copy of the wrapped file bound to
     * the given source.
     */
    public DataSourceFile<Certificate[]> copy(DataSource source) {
        return new KeyStoreCertificateChainFile(base.copy(source), alias);
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append(STRINGS[1]).append(base).append(STRINGS[2]).append(alias).append('\'');
        builder.append('}');
        return builder.toString();
    }

    private static char[] stringToChars(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 40;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a repeating five-value key
    private static String decodeString(char[] chars) {
        char[] decoded = chars;
        for (int i = 0, length = decoded.length; i < length; ++i) {
            switch (i % 5) {
                case 0:
                    decoded[i] ^= 85;
                    break;
                case 1:
                    decoded[i] ^= 99;
                    break;
                case 2:
                    decoded[i] ^= 7;
                    break;
                case 3:
                    decoded[i] ^= 116;
                    break;
                case 4:
                    decoded[i] ^= 40;
                    break;
            }
        }
        return new String(decoded).intern();
    }

}
