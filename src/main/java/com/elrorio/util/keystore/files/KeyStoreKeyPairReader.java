/*
 * Reads a KeyPair straight from a stream. The wrapped reader parses the stream into a key store;
 * then the private key under the alias is recovered with the held password and paired with the
 * public key of the first certificate in that alias's chain. There is no write side, and no state
 * is kept between calls.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.Cast;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataReader;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;

public class KeyStoreKeyPairReader implements DataReader<KeyPair> {

    /**
     * Reader that turns the raw stream into a KeyStore; this class only looks entries up in the
     * result.
     */
    private final DataReader<KeyStore> base;
    private final String alias;
    private final String password;
    private static final String[] STRINGS = { decodeString(
        stringToChars("")), decodeString(stringToChars("")), decodeString(
        stringToChars("")) };

    public KeyStoreKeyPairReader(DataReader<KeyStore> base, String alias,
                                 String password) {
        Assert.notNull(base);
        this.base = base;
        Assert.isValidString(alias);
        this.alias = alias;
        Assert.notNull(password);
        this.password = password;
    }

    public KeyPair read(InputStream in) throws IOException {
        try {
            // A new KeyStore is obtained from base on every call; nothing is cached between reads.
            KeyStore store = base.read(in);
            PrivateKey key = (PrivateKey)Cast.cast(store.getKey(alias, password.toCharArray()));
            if (key == null) {
                // A null key means the alias holds no key; it is reported as an exception naming
                // the alias and converted by the catch.
                throw new Exception(String.format(STRINGS[0], alias));
            }
            // In a key entry's chain, index 0 is the certificate matching the private key. A null
            // chain or a wrong key type ends in an exception that the catch converts.
            return new KeyPair(store.getCertificateChain(alias)[0].getPublicKey(), key);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append(STRINGS[2]).append(base).append(STRINGS[1]).append(alias).append('\'');
        builder.append('}');
        return builder.toString();
    }

    private static char[] stringToChars(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 84;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a repeating five-value key
    private static String decodeString(char[] chars) {
        char[] decoded = chars;
        for (int i = 0, length = decoded.length; i < length; ++i) {
            switch (i % 5) {
                case 0:
                    decoded[i] ^= 91;
                    break;
                case 1:
                    decoded[i] ^= 103;
                    break;
                case 2:
                    decoded[i] ^= 75;
                    break;
                case 3:
                    decoded[i] ^= 46;
                    break;
                case 4:
                    decoded[i] ^= 84;
                    break;
            }
        }
        return new String(decoded).intern();
    }

}
