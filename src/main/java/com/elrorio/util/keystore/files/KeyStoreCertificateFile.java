/*
 * Presents the single certificate stored under one alias of a key store as a file of one
 * Certificate. It adds no storage of its own. Read loads the wrapped key store and looks the alias
 * up; write loads the store, sets the certificate entry and saves the whole store. Permissions
 * come from the wrapped file, and any failure, including a missing alias, ends in an exception
 * built by IOTools.ioException.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataSource;
import com.elrorio.util.io.DataSourceFile;

import java.io.IOException;
import java.security.KeyStore;
import java.security.cert.Certificate;

public class KeyStoreCertificateFile implements DataSourceFile<Certificate> {

    private final DataSourceFile<KeyStore> base;
    /**
     * Alias naming the entry; the constructor passes it through Assert.isValidString before
     * storing it.
     */
    private final String alias;
    private static final String[] STRINGS = { decodeString(stringToChars("")),
        decodeString(stringToChars("")), decodeString(stringToChars("")),
        decodeString(stringToChars("")) };

    public KeyStoreCertificateFile(DataSourceFile<KeyStore> base, String alias) {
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

    public void write(Certificate value) throws IOException {
        try {
            // The store is read before it is changed, so the write replaces only this alias and
            // keeps every other entry.
            KeyStore store = base.read();
            // setCertificateEntry makes this a trusted certificate entry. KeyStore rejects the
            // call with a KeyStoreException when the alias already holds an entry of another kind,
            // and the catch below converts that exception.
            store.setCertificateEntry(alias, value);
            base.write(store);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    public Certificate read() throws IOException {
        try {
            Certificate certificate = base.read().getCertificate(alias);
            // A null from getCertificate means there is no certificate under alias. The message is
            // built around the alias so the caller can see which one was missing.
            if (certificate == null) {
                throw new Exception(STRINGS[0] + alias + STRINGS[1]);
            }
            return certificate;
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    public DataSourceFile<Certificate> copy(DataSource source) {
        // The copy keeps the alias and points a copy of the wrapped file at another source.
        return new KeyStoreCertificateFile(base.copy(source), alias);
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append(STRINGS[2]).append(base).append(STRINGS[3]).append(alias).append('\'');
        builder.append('}');
        return builder.toString();
    }

    private static char[] stringToChars(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 120;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a repeating five-value key
    private static String decodeString(char[] chars) {
        char[] decoded = chars;
        for (int i = 0, length = decoded.length; i < length; ++i) {
            switch (i % 5) {
                case 0:
                    decoded[i] ^= 33;
                    break;
                case 1:
                    decoded[i] ^= 96;
                    break;
                case 2:
                    decoded[i] ^= 62;
                    break;
                case 3:
                    decoded[i] ^= 18;
                    break;
                case 4:
                    decoded[i] ^= 120;
                    break;
            }
        }
        return new String(decoded).intern();
    }

}
