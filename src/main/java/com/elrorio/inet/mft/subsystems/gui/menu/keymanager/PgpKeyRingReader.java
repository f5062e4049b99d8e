/*
 * Reads one OpenPGP secret key ring from a stream and returns it re-encrypted under a new
 * passphrase, paired with the first user ID of its master key. The passphrases are fixed at
 * construction. Each read decodes the input, parses the ring, copies it under the new password
 * with Blowfish and a fresh SecureRandom, and wraps the result in a KeyEntry. Any failure along
 * the way is rethrown through IOTools.ioException.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataReader;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;

import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPUtil;

public class PgpKeyRingReader implements DataReader<KeyEntry> {

    private static final String ringIdentity = decodeString(decodeChars(""));

    /**
     * The caller's arrays are kept as given, not copied, so later changes the caller makes to them
     * are seen by read.
     */
    private final char[] oldPassword;
    private final char[] newPassword;

    public PgpKeyRingReader(char[] oldPassword, char[] newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    @Override
    public KeyEntry read(InputStream in) throws IOException {
        // getDecoderStream accepts ASCII-armored as well as binary input.
        InputStream stream = PGPUtil.getDecoderStream(in);
        try {
            PGPSecretKeyRing ring = new PGPSecretKeyRing(stream);
            // getSecretKey returns the ring's master key; next throws if that key has no user ID,
            // and the catch below rethrows the failure.
            String identity = (String) ring.getSecretKey().getPublicKey().getUserIDs().next();
            // ringIdentity goes in as the last argument, the security provider name in this form
            // of copyWithNewPassword; a wrong old password makes this call throw.
            PGPSecretKeyRing cloned = PGPSecretKeyRing.copyWithNewPassword(ring, oldPassword, newPassword, SymmetricKeyAlgorithmTags.BLOWFISH, new SecureRandom(), ringIdentity);
            return new KeyEntry(identity, cloned);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    // Single-character strings get an extra XOR before the main decoding pass
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            // A single character gets 67 here and 6 in the pass below, a net mask of 67 ^ 6 = 69.
            chars[0] = (char)(chars[0] ^ (char)67);
        }
        return chars;
    }

    // XORs each character with a five-value repeating key
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] = (char) (chars[i] ^ (char)
                    switch (i % 5) {
                        case 0 -> 6;
                        case 1 -> 119;
                        case 2 -> 47;
                        case 3 -> 60;
                        default -> 67;
                    });
        }
        return (new String(chars)).intern();
    }
}
