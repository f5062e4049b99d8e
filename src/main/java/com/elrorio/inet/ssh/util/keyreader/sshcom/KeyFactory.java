/*
 * Turns a passphrase into a symmetric key by chaining digests, and supplies all-zero IVs. The
 * passphrase is stored as bytes in a fixed charset. Each 16-byte block of key material is the
 * digest of the passphrase followed by every key byte produced so far, and the result is cut to
 * the requested length.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.Assert;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

public class KeyFactory implements IKeyFactory {

    private final byte[] passphraseBytes;

    private static final String digestAlgorithm = xorDecode(toXorChars(""));
    /**
     * Must equal the output size of the digest algorithm, because each round copies exactly this
     * many bytes out of the digest.
     */
    private static final int DIGEST_LENGTH = 16;
    private static final String charset = xorDecode(toXorChars(""));
    private static final String errorMessage = xorDecode(toXorChars(""));

    public KeyFactory(String passphrase) {
        Assert.notNull(passphrase);

        try {
            // The checked encoding exception is rethrown unchecked, keeping only its message.
            this.passphraseBytes = passphrase.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String getPassphrase() {
        try {
            return new String(passphraseBytes, charset);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * keyLength is in bytes. For 24: roundToBlock gives 32; at offset 0 the digest of the
     * passphrase fills bytes 0-15; at offset 16 the digest of the passphrase plus those 16 bytes
     * fills 16-31; offset 32 ends the loop; the key is bytes 0-23.
     */
    public Key createKey(String algorithm, int keyLength) {
        boolean guard = SSHComFormat.guard;
        try {
            MessageDigest md = MessageDigest.getInstance(digestAlgorithm);
            byte[] keyBytes = new byte[roundToBlock(keyLength)];

            int offset = 0;
            while (offset <= keyBytes.length - DIGEST_LENGTH) {
                md.update(passphraseBytes);
                md.update(keyBytes, 0, offset);

                // digest() resets the MessageDigest, so the next round starts from an empty state.
                System.arraycopy(md.digest(), 0, keyBytes, offset, DIGEST_LENGTH);

                offset += DIGEST_LENGTH;
                if(guard) break;
            }

            return new SecretKeySpec(keyBytes, 0, keyLength, algorithm);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Returns a fresh zero-filled array; ivSize must be above zero.
     */
    public byte[] createIv(int ivSize) {
        Assert.greater(ivSize, 0L, errorMessage);

        return new byte[ivSize];
    }

    /**
     * Raises the length to at least 16, then rounds up to a multiple of 16: 1 gives 16, 16 gives
     * 16, 17 gives 32.
     */
    private int roundToBlock(int keyLength) {
        int result = keyLength > DIGEST_LENGTH ? keyLength : DIGEST_LENGTH;
        int extra = result % DIGEST_LENGTH;

        if (extra != 0) {
            return result + (DIGEST_LENGTH - extra);
        } else {
            return result;
        }
    }
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if(chars.length < 2) chars[0] ^= '\'';
        return chars;
    }
    private static String xorDecode( char[] chars ) {
        for(int i=0,len; (len=chars.length)>i; i++)
            chars[i] ^= (i % 5 == 0) ? 'j' : (i% 5 == 1) ? 'h' :(i% 5 == 2) ? '\b' :(i% 5 == 3) ? 'v' : '\'';
        return new String(chars).intern();
    }
}
