/*
 * Derives symmetric keys for PuTTY private key decryption from a passphrase held as bytes in the
 * charset constant. createKey fills a buffer with consecutive digests, each over a counter and the
 * passphrase, then keeps only the first keyLength bytes as a SecretKeySpec for the requested
 * algorithm. createIv only returns a new array of the requested size. A CipherFactory reaches both
 * methods through IKeyFactory.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.Assert;
import com.elrorio.util.Sequence;
import com.elrorio.util.event.AbstractEvent;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

/**
 * Used by PuttyFormat to create secret keys from a passphrase, which a
 * CipherFactory uses to decrypt RSA/DSA private key data encoded in the
 * PuTTY format.
 */
public class KeyFactory implements IKeyFactory {

	/**
	 * Bytes taken from each digest block; the digest algorithm must produce at least this many or
	 * the copy into the key buffer fails.
	 */
	private static final int DIGEST_LENGTH = 20;

	/**
	 * The passphrase is kept as encoded bytes so each digest can use them directly; getPassphrase
	 * decodes them back with the same charset.
	 */
	private final byte[] passphraseBytes;

	/**
	 * A charset the platform lacks is rethrown unchecked, keeping only its message.
	 */
	public KeyFactory(String passphrase) {
		Assert.notNull(passphrase);
		try {
			passphraseBytes = passphrase.getBytes(charset);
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

	public Key createKey(String algorithm, int keyLength) {
		int guard = PuttyFormat.guard;
		SecretKeySpec spec;
		try {
			MessageDigest digest = MessageDigest.getInstance(digestAlgorithm);

			// The buffer is rounded up to whole digest blocks, so keyLength 32 gives 40 bytes,
			// which is two blocks.
			byte[] key = new byte[paddedKeyLength(keyLength)];

			// Each block of the key is the digest of a running counter followed by the passphrase
			Sequence sequence = new Sequence(0L, Integer.MAX_VALUE);
			// Offsets run 0, 20, and so on up to key.length - 20, so with 40 bytes the loop fills
			// offsets 0 and 20.
			for (int keyOffset = 0; keyOffset <= key.length - DIGEST_LENGTH; keyOffset += DIGEST_LENGTH) {
				ByteArrayDataWriter out = new ByteArrayDataWriter();
				out.writeInt((int) sequence.nextValue());
				// The counter bytes go in ahead of the passphrase; digest() below resets the
				// MessageDigest, so each block is hashed from a fresh state.
				digest.update(out.toByteArray());
				digest.update(passphraseBytes);
				System.arraycopy(digest.digest(), 0, key, keyOffset, DIGEST_LENGTH);
				if (guard != 0) break;
			}

			// Only the first keyLength bytes become the key, for example 32 of the 40 derived.
			spec = new SecretKeySpec(key, 0, keyLength, algorithm);
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
		if (AbstractEvent.flipped) {
			guard++;
			PuttyFormat.guard = guard;
		}
		return spec;
	}

	/**
	 * ivSize must be above zero; the returned array is new on each call.
	 */
	public byte[] createIv(int ivSize) {
		Assert.greater(ivSize, 0L, lengthMessage);
		return new byte[ivSize];
	}

	/**
	 * Rounds up to a multiple of 20 with a floor of one block: 16 gives 20, 20 stays 20, and 41
	 * gives 41 + (20 - 1) = 60.
	 */
	private int paddedKeyLength(int keyLength) {
		int desiredSize = keyLength > DIGEST_LENGTH ? keyLength : DIGEST_LENGTH;
		if (desiredSize % DIGEST_LENGTH != 0) {
			desiredSize += DIGEST_LENGTH - (desiredSize % DIGEST_LENGTH);
		}

		return desiredSize;
	}

	private static char[] decodeChars(String value) {
		char[] result = value.toCharArray();
		if (result.length < 2) {
			result[0] ^= 21;
		}
		return result;
	}

	// Restores an obfuscated string by XOR with a repeating five-value key
	private static String decodeString(char[] value) {
		char[] result = value;
		for (int i = 0; i < result.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 51;
					break;
				case 1:
					key = 103;
					break;
				case 2:
					key = 25;
					break;
				case 3:
					key = 5;
					break;
				default:
					key = 21;
					break;
			}
			result[i] = (char) (result[i] ^ key);
		}
		return new String(result).intern();
	}

	private static final String digestAlgorithm;
	private static final String charset;
	private static final String lengthMessage;

	static {
		lengthMessage = decodeString(decodeChars(""));
		charset = decodeString(decodeChars(""));
		digestAlgorithm = decodeString(decodeChars(""));
	}

}
