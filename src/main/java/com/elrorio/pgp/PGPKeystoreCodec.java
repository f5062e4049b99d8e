/*
 * Serializes a PgpKeystore to a byte stream and rebuilds it from one. The stream holds a
 * public-key section followed by a secret-key section. Each section is a big-endian int count,
 * then that many pairs of an alias string and the ring's encoded bytes. read must take the
 * sections in the same order write produced them, and any failure on either side reaches the
 * caller as an IOException through IOTools.ioException.
 */
package com.elrorio.pgp;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.IntByteArrayCodec;
import com.elrorio.util.io.primitive.IntCodec;
import com.elrorio.util.io.primitive.IntStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class PGPKeystoreCodec implements DataCodec<PgpKeystore> {
    /**
     * Both the writer and the reader use this charset for aliases, so an alias only round-trips if
     * the two sides agree on it.
     */
    private static final String CHARSET = decodeString(decodeChars(""));

    public void write(PgpKeystore object, OutputStream out) throws IOException {
        try {
            // Public keys go first, and read consumes them first. Swapping either order would
            // parse secret-ring bytes as public rings.
            writePublicKeys(object, out);
            writeSecretKeys(object, out);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    public PgpKeystore read(InputStream in) throws IOException {
        try {
            Map<String, PGPPublicKeyRing> publicKeys = readPublicKeys(in);
            Map<String, PGPSecretKeyRing> secretKeys = readSecretKeys(in);
            return new PgpKeystore(publicKeys, secretKeys);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    private void writePublicKeys(PgpKeystore object, OutputStream out) throws Exception {
        String[] aliases = object.getPublicAliases();
        // The count comes before the pairs so the reader knows how many to take. An empty keystore
        // writes just two zero counts.
        IntCodec.writeBigEndianValue(aliases.length, out);
        for (String alias : aliases) {
            IntStringCodec.writeBigEndianValue(alias, CHARSET, out);
            // The alias comes from getPublicAliases, so findPublicKey reaches the publicKeys map
            // entry rather than deriving a ring from a secret key.
            IntByteArrayCodec.writeBigEndianValue(object.findPublicKey(alias).getEncoded(), out);
        }
    }

    private void writeSecretKeys(PgpKeystore object, OutputStream out) throws Exception {
        String[] aliases = object.getSecretAliases();
        IntCodec.writeBigEndianValue(aliases.length, out);
        for (String alias : aliases) {
            IntStringCodec.writeBigEndianValue(alias, CHARSET, out);
            IntByteArrayCodec.writeBigEndianValue(object.findSecretKey(alias).getEncoded(), out);
        }
    }

    private Map<String, PGPPublicKeyRing> readPublicKeys(InputStream in) throws Exception {
        int count = IntCodec.readBigEndianValue(in);
        // If the stream repeats an alias, put keeps the last ring read. write cannot produce
        // repeats, because its aliases come from a key set.
        Map<String, PGPPublicKeyRing> keys = CollectionTools.newMap();
        for (int i = 0; i < count; i++) {
            String alias = IntStringCodec.readBigEndianValue(CHARSET, in);
            byte[] data = IntByteArrayCodec.readBigEndianValue(in);
            // The constructor parses the encoded ring, and malformed bytes throw. read wraps that
            // into an IOException.
            keys.put(alias, new PGPPublicKeyRing(data));
        }
        return keys;
    }

    private Map<String, PGPSecretKeyRing> readSecretKeys(InputStream in) throws Exception {
        int count = IntCodec.readBigEndianValue(in);
        Map<String, PGPSecretKeyRing> keys = CollectionTools.newMap();
        for (int i = 0; i < count; i++) {
            String alias = IntStringCodec.readBigEndianValue(CHARSET, in);
            byte[] data = IntByteArrayCodec.readBigEndianValue(in);
            // This mirrors readPublicKeys but parses secret rings. A count that does not match the
            // stream fails when the next pair cannot be read.
            keys.put(alias, new PGPSecretKeyRing(data));
        }
        return keys;
    }

    private static char[] decodeChars(String encodedChars) {
        char[] toDecodeChars = encodedChars.toCharArray();
        if (toDecodeChars.length < 2) {
            toDecodeChars[0] ^= (char)38;
        }
        return toDecodeChars;
    }

    private static String decodeString(char[] toDecodeChars) {
        for (int i = 0, c = toDecodeChars.length; i < c; i++) {
            int key = 38;
            switch (i % 5) {
                case 0:
                    key = 26;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 43;
                    break;
            }
            toDecodeChars[i] = (char)(toDecodeChars[i] ^ (char)key);
        }
        return new String(toDecodeChars).intern();
    }
}
