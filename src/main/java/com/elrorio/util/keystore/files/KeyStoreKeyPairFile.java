/*
 * Reads a KeyPair out of one alias of a key store reached through a wrapped key store file. It
 * pairs the private key under the alias with the public key of the first certificate in its chain.
 * The private key is recovered with the held password, which is separate from whatever the wrapped
 * file uses to open the store. Writing is not supported: write always throws an IOException.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.Cast;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataSource;
import com.elrorio.util.io.DataSourceFile;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;

public class KeyStoreKeyPairFile implements DataSourceFile<KeyPair> {

    private final DataSourceFile<KeyStore> base;
    private final String alias;
    /**
     * Password passed to KeyStore.getKey to recover the private key under alias; the constructor
     * requires it to be non-null.
     */
    private final String password;
    private static final String[] STRINGS = { decodeString(
        stringToChars("")), decodeString(stringToChars("")), decodeString(
        stringToChars("")), decodeString(stringToChars("")), decodeString(
        stringToChars("")) };

    public KeyStoreKeyPairFile(DataSourceFile<KeyStore> base,
                               String alias, String password) {
        Assert.notNull(base);
        this.base = base;
        Assert.isValidString(alias);
        this.alias = alias;
        Assert.notNull(password);
        this.password = password;
    }

    public boolean writeAllowed() {
        return base.writeAllowed();
    }

    public boolean readAllowed() {
        return base.readAllowed();
    }

    public void write(KeyPair value) throws IOException {
        // Fails on every call, whatever the value, so this class never changes the store.
        throw new IOException(STRINGS[0]);
    }

    public KeyPair read() throws IOException {
        try {
            KeyStore store = base.read();
            // getKey returns null when no key is under alias and throws when the password is
            // wrong. A key that isn't a PrivateKey, such as a secret key, fails the cast. Each of
            // these failures reaches the catch below.
            PrivateKey key = (PrivateKey)Cast.cast(store.getKey(alias, password.toCharArray()));
            if (key == null) {
                throw new Exception(STRINGS[3] + alias + STRINGS[4]);
            }
            // The public half comes from the first certificate of the chain for alias. With no
            // chain, getCertificateChain returns null, and the resulting exception is converted
            // like the others.
            return new KeyPair(store.getCertificateChain(alias)[0].getPublicKey(), key);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    public DataSourceFile<KeyPair> copy(DataSource source) {
        // The copy is bound to another source through a copy of the wrapped file, with the same
        // alias and key password.
        return new KeyStoreKeyPairFile(base.copy(source), alias, password);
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
            chars[0] ^= 43;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a repeating five-value key
    private static String decodeString(char[] chars) {
        char[] decoded = chars;
        for (int i = 0, length = decoded.length; i < length; ++i) {
            switch (i % 5) {
                case 0:
                    decoded[i] ^= 34;
                    break;
                case 1:
                    decoded[i] ^= 67;
                    break;
                case 2:
                    decoded[i] ^= 17;
                    break;
                case 3:
                    decoded[i] ^= 20;
                    break;
                case 4:
                    decoded[i] ^= 43;
                    break;
            }
        }
        return new String(decoded).intern();
    }

}
