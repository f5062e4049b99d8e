/*
 * Holds one OpenSSH private key entry: key algorithm, proc type, encryption algorithm name, IV and
 * the key pair bytes. Instances are immutable: byte arrays are cloned on the way in and out, and
 * decrypt and encrypt build a new Record through the same constructor instead of changing this
 * one. Whether the data is encrypted is read from the encryption name alone, compared without case
 * against NO_ENCRYPTION, which decrypt stores in its result. The string constants are set once by
 * the static initializer through the two private decode helpers.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.Assert;

import javax.crypto.Cipher;

public class Record {

	/**
	 * Marker name meaning the key data is plain; it is assigned in the static initializer, so it
	 * is ready before any instance exists.
	 */
	public static final String NO_ENCRYPTION;

	private final String algorithm;
	private final String procType;
	private final String encryptionAlgorithm;
	private final byte[] iv;
	private final byte[] keyPairData;

	private static final String[] decodedStrings;

	/**
	 * procType only has to be non-null, while both algorithm names must also pass isValidString;
	 * the arrays are cloned so later changes by the caller do not reach this record.
	 */
	public Record(String algorithm, String procType, String encryptionAlgorithm, byte[] iv, byte[] keyPairData) {
		Assert.isValidString(algorithm);
		Assert.notNull(procType);
		Assert.isValidString(encryptionAlgorithm);
		Assert.notNull(iv);
		Assert.notNull(keyPairData);

		this.algorithm = algorithm;
		this.procType = procType;
		this.encryptionAlgorithm = encryptionAlgorithm;
		this.iv = (byte[]) iv.clone();
		this.keyPairData = (byte[]) keyPairData.clone();
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public String getProcType() {
		return procType;
	}

	public boolean isEncrypted() {
		return !encryptionAlgorithm.equalsIgnoreCase(NO_ENCRYPTION);
	}

	public String getEncryptionAlgorithm() {
		return encryptionAlgorithm;
	}

	public byte[] getIv() {
		return (byte[]) iv.clone();
	}

	public byte[] getKeyPairData() {
		return (byte[]) keyPairData.clone();
	}

	/**
	 * Returns this unchanged when already plain. Otherwise the cipher built from the encryption
	 * name and key factory decrypts the whole key pair data in one doFinal call, and the result
	 * keeps algorithm, procType and IV but is marked NO_ENCRYPTION. Any failure becomes a
	 * FormatException carrying only the original message.
	 */
	public Record decrypt(CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException {
		Assert.notNull(cipherFactory);
		Assert.notNull(keyFactory);

		if (!this.isEncrypted()) {
			return this;
		}

		try {
			Cipher decipher = cipherFactory.createDecipher(encryptionAlgorithm, keyFactory);
			byte[] decryptedData = decipher.doFinal(keyPairData);
			return new Record(algorithm, procType, NO_ENCRYPTION, iv, decryptedData);
		} catch (Exception e) {
			throw new FormatException(e.getMessage());
		}
	}

	/**
	 * The new record holds the whole current key pair data run through the cipher for the given
	 * name, and stores that name, so isEncrypted on the result is true unless the name equals
	 * NO_ENCRYPTION.
	 */
	public Record encrypt(String encryptionAlgorithm, CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException {
		Assert.isValidString(encryptionAlgorithm);
		Assert.notNull(cipherFactory);
		Assert.notNull(keyFactory);

		try {
			Cipher encipher = cipherFactory.createEncipher(encryptionAlgorithm, keyFactory);
			byte[] encryptedData = encipher.doFinal(keyPairData);
			return new Record(algorithm, procType, encryptionAlgorithm, iv, encryptedData);
		} catch (Exception e) {
			throw new FormatException(e.getMessage());
		}
	}

	@Override
	public String toString() {
		// Joins the algorithm and one fixed table entry, then adds entry 0 for encrypted records
		// or entry 2 for plain ones.
		return algorithm + decodedStrings[1] + (isEncrypted() ? decodedStrings[0] : decodedStrings[2]);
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
			result[0] ^= 66;
		}
		return result;
	}

	// Restores an obfuscated string by XOR with a repeating five-value key
	private static String decodeString(char[] value) {
		// No copy is made: the XOR loop below rewrites the caller's array in place, and interning
		// lets equal results share one String instance.
		char[] result = value;
		for (int i = 0; i < result.length; i++) {
			int key;
			// The key repeats every five positions; index 7 gives 7 % 5 = 2 and so uses the same
			// key as index 2.
			switch (i % 5) {
				case 0:
					key = 113;
					break;
				case 1:
					key = 32;
					break;
				case 2:
					key = 121;
					break;
				case 3:
					key = 15;
					break;
				default:
					key = 66;
					break;
			}
			result[i] = (char) (result[i] ^ key);
		}
		return new String(result).intern();
	}

}
