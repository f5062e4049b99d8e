/*
 * Converts RSA public keys to and from a binary layout of a length-prefixed type-name string, then
 * the public exponent, then the modulus. Each number is written as a big-endian length followed by
 * its two's-complement bytes. Reading checks the type name and rebuilds the key through
 * KeyFactory, using the named provider when StringTools.isValidString accepts it.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.IntByteArrayCodec;
import com.elrorio.util.io.primitive.IntStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

public class SshRsaPublicKeyCodec implements DataCodec<PublicKey> {

    private final String provider;

    // encoded string table, decoded at class load
    private static final String[] STRINGS = {xorDecode(stringToChars("")),
            xorDecode(stringToChars("")), xorDecode(stringToChars("")), xorDecode(stringToChars("")),
            xorDecode(stringToChars(""))};

    public SshRsaPublicKeyCodec(String provider) {
        this.provider = provider;
    }

    public void write(PublicKey object, OutputStream target) throws IOException {
        try {
            // Non-RSA keys fail the cast and come back wrapped as an IOException.
            RSAPublicKey key = (RSAPublicKey) object;
            IntStringCodec.writeBigEndianValue(STRINGS[1], STRINGS[2], target);
            // The exponent is written before the modulus, and read() relies on this order.
            IntByteArrayCodec.writeBigEndianValue(key.getPublicExponent().toByteArray(), target);
            IntByteArrayCodec.writeBigEndianValue(key.getModulus().toByteArray(), target);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    public PublicKey read(InputStream source) throws IOException {
        try {
            // The type name is checked before the two numbers are read, so data with the wrong
            // type fails early.
            assertSupported(IntStringCodec.readBigEndianValue(STRINGS[2], source));
            BigInteger e = new BigInteger(IntByteArrayCodec.readBigEndianValue(source));
            BigInteger m = new BigInteger(IntByteArrayCodec.readBigEndianValue(source));
            // RSAPublicKeySpec takes the modulus first, so its arguments are the reverse of the
            // stream order.
            RSAPublicKeySpec spec = new RSAPublicKeySpec(m, e);
            return (StringTools.isValidString(provider) ? KeyFactory.getInstance(STRINGS[3], provider) : KeyFactory.getInstance(STRINGS[3]))
                    .generatePublic(spec);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    @Override
    public String toString() {
        return STRINGS[0] + provider + '\'' + '}';
    }

    /**
     * The accepted name is the same STRINGS[1] value that write() puts first.
     */
    private void assertSupported(String format) throws IOException {
        if (!format.equals(STRINGS[1])) {
            throw new IOException(STRINGS[4] + format);
        }
    }

    private static char[] stringToChars(String str){
        char[] chars = str.toCharArray();
        if( chars.length < 2 ){
            chars[ 0 ] = (char)( chars[ 0 ] ^ 0x57);
        }
        return chars;
    }

    private static String xorDecode(char[] chars){
        int i = 0;
        int t = chars.length;
        while( t > i ){
            chars[ i ] = (char)( chars[ i ] ^ ( i % 5 == 0 ? 26 : i % 5 == 1 ? 52 : i % 5 == 2 ? '}' : i % 5 == 3 ? 'c' : 'W' ) );
            i++;
        }
        return new String( chars ).intern();
    }

}
