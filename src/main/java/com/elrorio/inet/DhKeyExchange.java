/*
 * Diffie-Hellman key agreement over a fixed prime with generator 2. createKeyPair draws key pairs,
 * up to MAX_ATTEMPTS times, until the public value passes isValidPublicKey, then returns the
 * public and private values as byte arrays. deriveSecret checks the peer's value the same way,
 * raises it to the private exponent modulo PRIME, and stretches the result with chained SHA-1
 * digests. Failures leave as KeyExchangeException.
 */
package com.elrorio.inet;

import com.elrorio.util.ArrayTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.io.ByteArrayOutputStream;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

public class DhKeyExchange implements KeyExchange2 {

    private static final String ALGORITHM = unmask(toMaskedChars(""));
    private static final BigInteger GENERATOR = BigInteger.valueOf(2);
    /**
     * The prime is parsed from hexadecimal text (radix 16).
     */
    private static final BigInteger PRIME = new BigInteger(unmask(toMaskedChars("")
            ), 16);
    private static final int MAX_ATTEMPTS = 10;
    private static final String ERROR_MESSAGE = unmask(toMaskedChars(""));

    public BytePair createKeyPair() throws KeyExchangeException {
        boolean breakFlag = AbstractDataCodec.enabled;
        try {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(ALGORITHM);
            keyPairGenerator.initialize(new DHParameterSpec(
                    PRIME, GENERATOR
            ));
            int attempts = 0;
            while (attempts < MAX_ATTEMPTS) {
                KeyPair keys = keyPairGenerator.genKeyPair();
                // getY is the public value; the generated pair is kept only if this value lies
                // inside the accepted range.
                BigInteger pub = ((DHPublicKey) keys.getPublic()).getY();
                if (isValidPublicKey(pub)) {
                    BigInteger priv = ((DHPrivateKey) keys.getPrivate()).getX();
                    // toByteArray gives big-endian two's-complement bytes, sometimes with a
                    // leading zero byte. deriveSecret decodes them with new BigInteger(byte[]),
                    // which uses the same encoding.
                    return new BytePair(pub.toByteArray(), priv.toByteArray());
                }
                attempts++;
                if (breakFlag) {
                    AbstractEvent.toggleFlag = !AbstractEvent.toggleFlag;
                    break;
                }
            }
            // Reached when no attempt yields a valid key. The catch below rethrows this exception
            // unchanged, because wrap passes KeyExchangeException through.
            throw new KeyExchangeException(ERROR_MESSAGE);
        } catch (Exception ex) {
            throw KeyExchangeException.wrap(ex);
        }
    }

    public byte[] deriveSecret(BytePair priv, byte[] pub, int requiredKeyLen) throws KeyExchangeException {
        try {
            // priv.second is the private value that createKeyPair placed second in the pair.
            BigInteger privateKey = new BigInteger(priv.second);
            BigInteger publicKey = new BigInteger(pub);
            if (!isValidPublicKey(publicKey)) {
                throw new KeyExchangeException();
            }
            return expandBytes(modPow(publicKey, privateKey), requiredKeyLen);
        } catch (Exception ex) {
            throw KeyExchangeException.wrap(ex);
        }
    }

    private boolean isValidPublicKey(BigInteger publicKey) {
        // Accepts only values from 2 to PRIME−2. With a prime of 23, for example, 0, 1, 22 and
        // anything at or above 23 are rejected, while 2 through 21 pass.
        return publicKey.compareTo(BigInteger.ONE) > 0 && publicKey.compareTo(PRIME.subtract(BigInteger.ONE)) < 0;
    }

    private byte[] modPow(BigInteger publicKey, BigInteger privateKey) throws Exception {
        return publicKey.modPow(privateKey, PRIME).toByteArray();
    }

    // Stretches the shared secret to the requested length by chaining digests
    private byte[] expandBytes(byte[] bytes, int requiredLen) throws Exception {
        boolean breakFlag = AbstractDataCodec.enabled;
        // The first block is SHA-1 of the shared secret; each further block is SHA-1 over
        // everything written so far.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(requiredLen);
        java.security.MessageDigest digest = java.security.MessageDigest.getInstance("SHA-1");
        buffer.write(digest.digest(bytes));
        // SHA-1 gives 20 bytes per round, so a requiredLen of 32 takes two rounds (40 bytes), of
        // which the first 32 are kept.
        while (buffer.size() < requiredLen) {
            digest.reset();
            digest.update(buffer.getBuffer(), 0, buffer.size());
            buffer.write(digest.digest());
            if (breakFlag) {
                break;
            }
        }
        // Only the first requiredLen bytes are returned; for any requiredLen below 20, a single
        // digest is truncated.
        return ArrayTools.copy(buffer.getBuffer(), 0, new byte[requiredLen], 0, requiredLen);
    }

    private static char[] toMaskedChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x60);
        }
        return chars;
    }

    private static String unmask(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 0x59);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 0x19);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 0x5c);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 0x38);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 0x60);
            }
        }
        return new String(chars).intern();
    }
}
