/*
 * Reads and writes a public key stored as the raw bytes of its encoding, which a reader parses as
 * an X.509 encoded key spec. Reading loads the whole file, then tries two KeyFactory algorithms in
 * turn, with an optional provider, and keeps the first key that parses. Writing stores
 * PublicKey.getEncoded unchanged. File access is synchronized on the instance, while the provider
 * accessors are not.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

public class X509PublicKeyFile implements PublicKeyImporter, PublicKeyExporter {

    public X509PublicKeyFile(String s, File file) {
        setProvider(s);
        setFile(file);
    }

    public X509PublicKeyFile(File file) {
        this(null, file);
    }

    public String getProvider() {
        return provider;
    }

    /**
     * A null or blank provider makes generateKey look up factories without one.
     */
    public void setProvider(String s) {
        provider = s;
    }

    public synchronized File getFile() {
        return file;
    }

    public synchronized void setFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    public synchronized PublicKeyRecord getPublicKey()
        throws IOException {
        // The buffer is sized to the file's length at the moment of the call; a missing file gives
        // a zero length, and the stream opening below then fails.
        byte abyte0[] = new byte[(int)file.length()];
        FileInputStream fileinputstream = new FileInputStream(file);
        try {
            IOTools.read(abyte0, fileinputstream);
            PublicKey publickey = restoreKey(abyte0);
            if (publickey == null) {
                // Reached only when neither algorithm could build a key from the bytes.
                throw new IOException(strings[0]);
            } else {
                return new PublicKeyRecord(publickey);
            }
        } finally {
            IOTools.close(fileinputstream);
        }
    }

    public synchronized void setPublicKey(PublicKeyRecord publickeyrecord)
        throws IOException {
        // Opening the stream truncates any existing file before the encoding is written.
        FileOutputStream fileoutputstream = new FileOutputStream(file);
        try {
            fileoutputstream.write(publickeyrecord.getKey().getEncoded());
        } finally {
            IOTools.close(fileoutputstream);
        }
    }

    private PublicKey restoreKey(byte abyte0[])
        throws IOException {
        try {
            X509EncodedKeySpec x509encodedkeyspec = new X509EncodedKeySpec(abyte0);
            PublicKey publickey;
            // The strings[1] algorithm is tried first and strings[2] only if it yields null; the
            // same spec object is reused for both.
            if ((publickey = generateKey(x509encodedkeyspec, strings[1])) == null) {
                publickey = generateKey(x509encodedkeyspec, strings[2]);
            }
            return publickey;
        } catch (Exception exception) {
            // Only failures outside generateKey reach here, because generateKey turns its own
            // errors into null.
            throw IOTools.ioException(exception);
        }
    }

    /**
     * Returns null both when the factory cannot be obtained and when the bytes do not form a key
     * for that algorithm, so restoreKey cannot tell the two apart.
     */
    private PublicKey generateKey(KeySpec keyspec, String s) {
        KeyFactory keyfactory;
        try {
            keyfactory = !StringTools.isValidString(provider) ?
                         KeyFactory.getInstance(s) :
                         KeyFactory.getInstance(s, provider);
        } catch (Exception exception) {
            return null;
        }
        try {
            return keyfactory.generatePublic(keyspec);
        } catch (Exception exception1) {
            return null;
        }
    }

    private String provider;
    protected File file;
    /**
     * Entry 0 is the error message for an unparsable file; entries 1 and 2 are the algorithm names
     * tried in order.
     */
    private static final String strings[] = {
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars(""))
    };

    // XOR decoding of the obfuscated string constants
    private static char[] prepareChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) chars[0] ^= 0x1f;
        return chars;
    }

    /**
     * XORs each character with a five-value key chosen by index mod 5 and returns the interned
     * string.
     */
    private static String decryptString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++)
            chars[i] = (char)(chars[i] ^ ((char)(i % 5 == 0? 0x6C: i % 5 == 1? 0x45: i % 5 == 2? 0x2E: i % 5 == 3? 0x03: 0x1F)));
        return (new String(chars)).intern();
    }
}
