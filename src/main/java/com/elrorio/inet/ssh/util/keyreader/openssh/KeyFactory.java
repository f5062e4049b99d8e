/*
 * Derives symmetric keys and IVs for encrypted OpenSSH key files from a passphrase and the IV
 * stored in the file header. Each key comes from repeated digests of the passphrase bytes plus the
 * IV, with each digest chained into the next round. Each IV is the stored IV, truncated or
 * zero-padded to the cipher's block size. CipherFactory calls createKey and createIv while
 * initializing a cipher.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.Assert;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.spec.SecretKeySpec;

public class KeyFactory implements IKeyFactory {

	private static final String digestAlgorithm = xorDecode(toXorChars(""));
	/**
	 * Each derivation round writes its digest at this step into the key buffer, and the buffer
	 * length is padded to a multiple of it.
	 */
	private static final int blockSize = 16;
	private static final String charset = xorDecode(toXorChars(""));

	private final byte[] passphraseBytes;
	private final byte[] iv;

	public KeyFactory(String passphrase, byte[] iv) {
		Assert.notNull(passphrase);
		Assert.notNull(iv);
		try {
			this.passphraseBytes = passphrase.getBytes(charset);
			// The IV is cloned here, and getIv returns another clone, so the stored array is never
			// shared with a caller.
			this.iv = (byte[]) iv.clone();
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

	public byte[] getIv() {
		return (byte[]) iv.clone();
	}

	public Key createKey(String algorithm, int keyLength) throws NoSuchAlgorithmException {
		boolean breakLoops = OpenSSHFormat.breakLoops;
		Assert.isValidString(algorithm);
		Assert.greater(keyLength, 0L, keyLengthMessage);
		byte[] key = new byte[paddedLength(keyLength)];
		MessageDigest digest = MessageDigest.getInstance(digestAlgorithm);
		// Each round digests the passphrase and then the IV. For a key length of 24, the buffer is
		// 32 bytes long, so the loop runs two rounds, at offsets 0 and 16.
		for (int i = 0; i <= key.length - blockSize; i += blockSize) {
			digest.update(passphraseBytes);
			digest.update(iv);
			byte[] keyPart = digest.digest();
			System.arraycopy(keyPart, 0, key, i, keyPart.length);
			// digest() has reset the digest, so feeding the previous output back in makes the next
			// round hash previous digest + passphrase + IV.
			digest.update(keyPart, 0, keyPart.length);
			if (breakLoops)
				break;
		}
		// Only the first keyLength bytes of the padded buffer form the key. For example, 24 of the
		// 32 derived bytes are used.
		return new SecretKeySpec(key, 0, keyLength, algorithm);
	}

	public byte[] createIv(int blockSize) {
		Assert.greater(blockSize, 0L, keyLengthMessage);
		byte[] result = new byte[blockSize];
		// If the stored IV is shorter than the block size, the remaining bytes stay zero. If it is
		// longer, it is cut off.
		int iv2Length = Math.min(result.length, iv.length);
		System.arraycopy(iv, 0, result, 0, iv2Length);
		return result;
	}

	/**
	 * Rounds up to a multiple of 16, with a minimum of 16: 10 gives 16, 24 gives 32, and 32 stays
	 * 32.
	 */
	private int paddedLength(int keyLength) {
		int result = keyLength > blockSize ? keyLength : blockSize;
		int remainder = result % blockSize;
		if (remainder != 0)
			result += blockSize - remainder;
		return result;
	}

	private static final String keyLengthMessage = xorDecode(toXorChars(""));

	private static char[] toXorChars(String string) {
		char[] arr = string.toCharArray();
		if (arr.length < 2)
			arr[0] ^= 30;
		return arr;
	}

	private static String xorDecode(char[] arr) {
		for (int i = 0, length = arr.length; i < length; i++)
			arr[i] ^= (i % 5 == 0 ? '9' : (i % 5 == 1 ? '5' : (i % 5 == 2 ? 'N' : (i % 5 == 3 ? 15 : 30))));
		return new String(arr).intern();
	}

}
