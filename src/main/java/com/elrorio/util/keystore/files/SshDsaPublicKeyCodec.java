/*
 * Converts DSA public keys to and from a binary layout of length-prefixed fields. The layout is a
 * type-name string followed by p, q, g and y, each written as a big-endian length plus the
 * BigInteger's two's-complement bytes. Reading checks the type name against the one written, then
 * rebuilds the key through KeyFactory, using the named provider when one is given. A successful
 * read may also rewrite the static KeyStoreWriter.stopOnFailure flag, which other classes in this
 * package consult.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.IntByteArrayCodec;
import com.elrorio.util.io.primitive.IntStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;

public class SshDsaPublicKeyCodec implements DataCodec<PublicKey> {

    /**
     * Security provider name; when StringTools.isValidString rejects it, the default KeyFactory
     * lookup is used instead.
     */
    private final String provider;

    // encoded string table, decoded at class load
    private static final String[] STRINGS = {xorDecode(stringToChars("")),
            xorDecode(stringToChars("")),
            xorDecode(stringToChars("")),
            xorDecode(stringToChars("")),
            xorDecode(stringToChars(""))};

    public SshDsaPublicKeyCodec(String provider) {
        this.provider = provider;
    }

    public void write(PublicKey object, OutputStream target) throws IOException {
        try {
            // Any key that is not a DSAPublicKey fails this cast and surfaces as an IOException.
            DSAPublicKey key = (DSAPublicKey) object;
            DSAParams params = key.getParams();
            // STRINGS[2] is passed here and in read() alike, so the type name is framed the same
            // way in both directions.
            IntStringCodec.writeBigEndianValue(STRINGS[0], STRINGS[2], target);
            IntByteArrayCodec.writeBigEndianValue(params.getP().toByteArray(), target);
            IntByteArrayCodec.writeBigEndianValue(params.getQ().toByteArray(), target);
            IntByteArrayCodec.writeBigEndianValue(params.getG().toByteArray(), target);
            IntByteArrayCodec.writeBigEndianValue(key.getY().toByteArray(), target);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    public PublicKey read(InputStream source) throws IOException {
        boolean flipped = KeyStoreWriter.stopOnFailure;
        PublicKey key;
        try {
            assertSupported(IntStringCodec.readBigEndianValue(STRINGS[2], source));
            // Fields are read in the order they were written; new BigInteger(byte[]) reads two's
            // complement, matching toByteArray(), so a leading zero byte keeps a value positive.
            BigInteger p = new BigInteger(IntByteArrayCodec.readBigEndianValue(source));
            BigInteger q = new BigInteger(IntByteArrayCodec.readBigEndianValue(source));
            BigInteger g = new BigInteger(IntByteArrayCodec.readBigEndianValue(source));
            BigInteger y = new BigInteger(IntByteArrayCodec.readBigEndianValue(source));
            // DSAPublicKeySpec takes y first and then p, q and g, unlike the stream order.
            DSAPublicKeySpec spec = new DSAPublicKeySpec(y, p, q, g);
            key = (StringTools.isValidString(provider) ? KeyFactory.getInstance(STRINGS[4], provider) : KeyFactory.getInstance(STRINGS[4]))
                    .generatePublic(spec);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
        // When AbstractEvent.flipped is set, the negation of the stopOnFailure value captured on
        // entry is stored back; this runs only after a successful read.
        if (AbstractEvent.flipped) {
            KeyStoreWriter.stopOnFailure = !flipped;
        }
        return key;
    }

    @Override
    public String toString() {
        return STRINGS[3] + provider + '\'' + '}';
    }

    /**
     * Any other type name rejects the data before any key fields are read.
     */
    private void assertSupported(String format) throws IOException {
        if (!format.equals(STRINGS[0])) {
            throw new IOException(STRINGS[1] + format);
        }
    }

    private static char[] stringToChars(String str){
        char[] chars = str.toCharArray();
        if( chars.length < 2 ){
            chars[ 0 ] = (char)( chars[ 0 ] ^ 0x7b);
        }
        return chars;
    }

    private static String xorDecode(char[] chars){
        int i = 0;
        int t = chars.length;
        while( t > i ){
            chars[ i ] = (char)( chars[ i ] ^ ( i % 5 == 0 ? 'j' : i % 5 == 1 ? 'o' : i % 5 == 2 ? 'o' : i % 5 == 3 ? 'S' : '{' ) );
            i++;
        }
        return new String( chars ).intern();
    }

}
