/*
 * Moves the private blob of one parsed PuTTY key file between encrypted and plain forms. Instances
 * are immutable: both blobs are cloned on the way in and out, and decrypt and encrypt build a new
 * Record through the constructor, keeping algorithm, comment, public blob and MAC as they are.
 * Whether the private blob is encrypted is read only from the encryption name, compared without
 * case against NO_ENCRYPTION. PuttyFormat creates records in parseRecord and calls decrypt with
 * its CipherFactory and a passphrase KeyFactory.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import javax.crypto.Cipher;

/**
 * The fields of a PuTTY key file: the public key algorithm, the encryption
 * algorithm protecting the private key, a comment, the public and private key
 * data in SSH binary format, and the MAC.
 */
public class Record {

	/**
	 * The encryption name that decrypt writes; any other name, compared without case, counts as
	 * encrypted.
	 */
	public static final String NO_ENCRYPTION;

	private final String algorithm;
	private final String encryptionAlgorithm;
	private final String comment;
	private final byte[] publicKeyData;
	private final byte[] privateKeyData;
	private final String mac;

	private static final String[] decodedStrings;

	/**
	 * All six arguments need only be non-null, so empty strings pass; both blobs are cloned so the
	 * caller's arrays stay separate from the record.
	 */
	public Record(String algorithm, String encryptionAlgorithm, String comment, byte[] publicKeyData, byte[] privateKeyData,
				  String mac) {
		int guard = PuttyFormat.guard;

		Assert.notNull(algorithm);
		Assert.notNull(encryptionAlgorithm);
		Assert.notNull(comment);
		Assert.notNull(publicKeyData);
		Assert.notNull(privateKeyData);
		Assert.notNull(mac);

		this.algorithm = algorithm;
		this.encryptionAlgorithm = encryptionAlgorithm;
		this.comment = comment;
		this.publicKeyData = (byte[]) publicKeyData.clone();
		this.privateKeyData = (byte[]) privateKeyData.clone();
		this.mac = mac;

		if (guard != 0) AbstractEvent.flipped = !AbstractEvent.flipped;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public boolean isEncrypted() {
		return !encryptionAlgorithm.equalsIgnoreCase(NO_ENCRYPTION);
	}

	public String getEncryptionAlgorithm() {
		return encryptionAlgorithm;
	}

	public String getComment() {
		return comment;
	}

	public byte[] getPublicKeyData() {
		return (byte[]) publicKeyData.clone();
	}

	public byte[] getPrivateKeyData() {
		return (byte[]) privateKeyData.clone();
	}

	public String getMac() {
		return mac;
	}

	/**
	 * Returns this when already plain. Otherwise only the private blob goes through one doFinal,
	 * the public blob and MAC are passed on unchanged, and the result is marked NO_ENCRYPTION. Any
	 * cipher failure is rethrown as FormatException with only its message.
	 */
	public Record decrypt(CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException {
		Assert.notNull(cipherFactory);
		Assert.notNull(keyFactory);

		if (!this.isEncrypted()) {
			return this;
		}

		try {
			Cipher decipher = cipherFactory.createDecipher(encryptionAlgorithm, keyFactory);
			byte[] decryptedData = decipher.doFinal(privateKeyData);
			return new Record(algorithm, NO_ENCRYPTION, comment, publicKeyData, decryptedData, mac);
		} catch (Exception e) {
			throw new FormatException(e.getMessage());
		}
	}

	/**
	 * Runs the current private blob through the cipher for the given name; the new record stores
	 * that name, while the public blob, comment and MAC stay as they were.
	 */
	public Record encrypt(String encryptionAlgorithm, CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException {
		Assert.isValidString(encryptionAlgorithm);
		Assert.notNull(cipherFactory);
		Assert.notNull(keyFactory);

		try {
			Cipher encipher = cipherFactory.createEncipher(encryptionAlgorithm, keyFactory);
			byte[] encryptedData = encipher.doFinal(privateKeyData);
			return new Record(algorithm, encryptionAlgorithm, comment, publicKeyData, encryptedData, mac);
		} catch (Exception e) {
			throw new FormatException(e.getMessage());
		}
	}

	@Override
	public String toString() {
		// Picks entry 2 when encrypted and entry 0 when plain, the opposite slots from the openssh
		// Record's toString.
		return algorithm + decodedStrings[1] + (this.isEncrypted() ? decodedStrings[2] : decodedStrings[0]);
	}

	static {
		String[] temp = new String[3];
		NO_ENCRYPTION = decodeString(decodeChars(""));
		temp[0] = decodeString(decodeChars(""));
		temp[1] = decodeString(decodeChars(""));
		temp[2] = decodeString(decodeChars(""));
		decodedStrings = temp;
	}

	private static char[] decodeChars(String value) {
		char[] result = value.toCharArray();
		if (result.length < 2) {
			result[0] ^= 85;
		}
		return result;
	}

	// Restores an obfuscated string by XOR with a repeating five-value key
	private static String decodeString(char[] value) {
		// Rewrites the passed array in place with this class's own five keys and interns the
		// result.
		char[] result = value;
		for (int i = 0; i < result.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 59;
					break;
				case 1:
					key = 2;
					break;
				case 2:
					key = 44;
					break;
				case 3:
					key = 93;
					break;
				default:
					key = 85;
					break;
			}
			result[i] = (char) (result[i] ^ key);
		}
		return new String(result).intern();
	}

}
