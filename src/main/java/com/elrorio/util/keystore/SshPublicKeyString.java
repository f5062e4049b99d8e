/*
 * Converts an RSA or DSA public key to and from a Base64 string held in memory, using the same
 * blob layout as the file-based SSH key class: a string tag, then length-prefixed big-endian
 * numbers. getPublicKey decodes the whole string, tries the RSA layout, then falls back to DSA,
 * and throws one IOException if both return null. setPublicKey picks the layout by the key's
 * runtime type and replaces the stored string. The string must be the bare Base64 blob, because no
 * tag or comment tokens are stripped.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.io.primitive.IntByteArrayCodec;
import com.elrorio.util.io.primitive.IntStringCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class SshPublicKeyString
    implements PublicKeyImporter, PublicKeyExporter {

    /**
     * Leaves string null until setString or setPublicKey assigns it.
     */
    public SshPublicKeyString() {
    }

    public SshPublicKeyString(String s) {
        setString(s);
    }

    public synchronized String getString() {
        return string;
    }

    public synchronized void setString(String s) {
        // Null is rejected here, but the text is not checked until getPublicKey parses it.
        Assert.notNull(s);
        string = s;
    }

    public synchronized PublicKeyRecord getPublicKey()
        throws IOException {
        // The entire string is decoded, so text such as "tag AAAA note" is not split first as the
        // file variant does.
        byte abyte0[] = Base64Format.parseData(string);
        // RSA is tried first; each restore method returns null on a tag mismatch or any error, so
        // a DSA blob falls through.
        PublicKey publickey = restoreRSAKey(abyte0);
        if (publickey == null) {
            publickey = restoreDSAKey(abyte0);
        }
        if (publickey == null) {
            throw new IOException(strings[6]);
        } else {
            return new PublicKeyRecord(publickey);
        }
    }

    public synchronized void setPublicKey(PublicKeyRecord publickeyrecord)
        throws IOException {
        int flag = KeyPairRecord.loopBreakFlag;
        PublicKey publickey = publickeyrecord.getKey();
        byte abyte0[];
        // The encoder is chosen by the key's runtime type; a key that is neither RSA nor DSA
        // reaches the throw and string keeps its previous value.
        encoded: {
            if (publickey instanceof RSAPublicKey) {
                abyte0 = storeRSAKey((RSAPublicKey)publickey);
                if (flag == 0)
                    break encoded;
            }
            if (publickey instanceof DSAPublicKey) {
                abyte0 = storeDSAKey((DSAPublicKey)publickey);
                if (flag == 0)
                    break encoded;
            }
            throw new IOException(strings[2]);
        }
        // string is replaced only after encoding succeeds.
        string = Base64Format.formatData(abyte0);
    }

    protected byte[] storeRSAKey(RSAPublicKey rsapublickey)
        throws IOException {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        IntStringCodec.writeBigEndianValue(strings[4], strings[0], bytearrayoutputstream);
        // toByteArray adds a leading zero byte when the top bit is set, so new BigInteger(byte[])
        // in restoreRSAKey reads the value back as positive.
        byte abyte0[] = rsapublickey.getPublicExponent().toByteArray();
        // The exponent precedes the modulus, matching the read order in restoreRSAKey.
        IntByteArrayCodec.writeBigEndianValue(abyte0, 0, abyte0.length, bytearrayoutputstream);
        byte abyte1[] = rsapublickey.getModulus().toByteArray();
        IntByteArrayCodec.writeBigEndianValue(abyte1, 0, abyte1.length, bytearrayoutputstream);
        return bytearrayoutputstream.toByteArray();
    }

    protected PublicKey restoreRSAKey(byte abyte0[]) {
        PublicKey publickey;
        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
        try {
            String s = IntStringCodec.readBigEndianValue(strings[0], bytearrayinputstream);
            if (!s.equals(strings[4])) {
                return null;
            }
            BigInteger biginteger = new BigInteger(IntByteArrayCodec.readBigEndianValue(bytearrayinputstream));
            BigInteger biginteger1 = new BigInteger(IntByteArrayCodec.readBigEndianValue(bytearrayinputstream));
            // RSAPublicKeySpec takes the modulus first, so the second value read goes first.
            java.security.spec.KeySpec keyspec = new RSAPublicKeySpec(biginteger1, biginteger);
            KeyFactory keyfactory = KeyFactory.getInstance(strings[3]);
            publickey = keyfactory.generatePublic(keyspec);
        } catch (Throwable throwable) {
            return null;
        }
        return publickey;
    }

    protected byte[] storeDSAKey(DSAPublicKey dsapublickey)
        throws IOException {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        // p, q and g come from the domain parameters and y from the key, in the order
        // restoreDSAKey expects.
        DSAParams dsaparams = dsapublickey.getParams();
        IntStringCodec.writeBigEndianValue(strings[1], strings[0], bytearrayoutputstream);
        byte abyte0[] = dsaparams.getP().toByteArray();
        IntByteArrayCodec.writeBigEndianValue(abyte0, 0, abyte0.length, bytearrayoutputstream);
        byte abyte1[] = dsaparams.getQ().toByteArray();
        IntByteArrayCodec.writeBigEndianValue(abyte1, 0, abyte1.length, bytearrayoutputstream);
        byte abyte2[] = dsaparams.getG().toByteArray();
        IntByteArrayCodec.writeBigEndianValue(abyte2, 0, abyte2.length, bytearrayoutputstream);
        byte abyte3[] = dsapublickey.getY().toByteArray();
        IntByteArrayCodec.writeBigEndianValue(abyte3, 0, abyte3.length, bytearrayoutputstream);
        return bytearrayoutputstream.toByteArray();
    }

    protected PublicKey restoreDSAKey(byte abyte0[]) {
        PublicKey publickey;
        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
        try {
            String s = IntStringCodec.readBigEndianValue(strings[0], bytearrayinputstream);
            if (!s.equals(strings[1])) {
                return null;
            }
            BigInteger biginteger = new BigInteger(IntByteArrayCodec.readBigEndianValue(bytearrayinputstream));
            BigInteger biginteger1 = new BigInteger(IntByteArrayCodec.readBigEndianValue(bytearrayinputstream));
            BigInteger biginteger2 = new BigInteger(IntByteArrayCodec.readBigEndianValue(bytearrayinputstream));
            BigInteger biginteger3 = new BigInteger(IntByteArrayCodec.readBigEndianValue(bytearrayinputstream));
            // DSAPublicKeySpec expects y, p, q, g, so y, read last, is passed first.
            java.security.spec.KeySpec keyspec = new DSAPublicKeySpec(biginteger3, biginteger, biginteger1, biginteger2);
            KeyFactory keyfactory = KeyFactory.getInstance(strings[5]);
            publickey = keyfactory.generatePublic(keyspec);
        } catch (Throwable throwable) {
            return null;
        }
        return publickey;
    }


    /**
     * Holds the Base64 text read by getPublicKey and written by setPublicKey; protected so
     * subclasses can reach it directly.
     */
    protected String string;
    /**
     * Entries are used by position: 0 is passed to the string-field codec, 4 and 1 are the RSA and
     * DSA tags, 3 and 5 are KeyFactory algorithm names, and 2 and 6 are error messages.
     */
    private static final String strings[];

    // XOR decoding of the obfuscated string constants
    private static char[] prepareChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) chars[0] ^= 0x2e;
        return chars;
    }

    /**
     * XORs each character with a key that repeats every five positions and returns the interned
     * result.
     */
    private static String decryptString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++)
            chars[i] = (char)(chars[i] ^ ((char)(i % 5 == 0? 0x1A: i % 5 == 1? 0x17: i % 5 == 2? 0x2B: i % 5 == 3? 0x34: 0x2E)));
        return (new String(chars)).intern();
    }

    static{
        // Filled once when the class is initialized, before any instance method can use it.
        strings = (new String[] {
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars(""))
        });
    }
}
