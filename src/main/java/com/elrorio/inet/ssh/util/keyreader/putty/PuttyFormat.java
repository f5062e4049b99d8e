/*
 * Reads a PuTTY key file. The bytes are decoded as text and parsed line by line into a putty
 * Record, which is decrypted with a passphrase-derived key when it names an encryption algorithm
 * and is then handed to the subclass, which turns its public and private blobs into a KeyPairSpec.
 * Subclasses supply only that conversion and the SSH algorithm name that the first header must
 * carry. Each instance owns its Base64 decoder and a CipherFactory that the constructor adds an
 * entry to. Header names, the charset and messages are static constants set once by the static
 * initializer.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.inet.util.Base64;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;

/**
 * Base class for key pair formats which restore SSH key data encoded by the
 * PuTTY application. Subclasses handle RSA and DSA keys; encrypted private
 * key data is decrypted with the given passphrase.
 */
public abstract class PuttyFormat implements KeyPairFormat {

	/**
	 * The field initializers for base64 and cipherFactory run before this body even though they
	 * are declared lower down, so cipherFactory is already set here.
	 */
	protected PuttyFormat() {
		cipherFactory.add(decodedStrings[1], decodedStrings[2], 32);
	}

	/**
	 * Parse failures escape as IllegalArgumentException because parseRecord runs outside the try;
	 * only IOException and GeneralSecurityException from key building are wrapped as
	 * FormatException, and decrypt throws its own FormatException.
	 */
	public KeyPair restoreKeyPair(byte[] data, String passphrase) throws FormatException {
		Assert.notNull(data);
		Assert.notNull(passphrase);

		Record record = parseRecord(data);

		try {
			if (record.isEncrypted()) {
				// A KeyFactory is made only for encrypted records, so a plain record never uses
				// the passphrase.
				KeyFactory keyFactory = new KeyFactory(passphrase);
				record = record.decrypt(cipherFactory, keyFactory);
			}

			return restoreKeyPair(record).toKeyPair();
		} catch (IOException e) {
			throw new FormatException(e.getMessage());
		} catch (GeneralSecurityException e) {
			throw new FormatException(e.getMessage());
		}
	}

	protected abstract KeyPairSpec restoreKeyPair(Record record) throws IOException;

	protected abstract String getSshAlgorithm();

	/**
	 * Expects the headers in a fixed order: algorithm, encryption, comment, public line count,
	 * public data lines, private line count, private data lines, MAC. A failure at any step,
	 * including a missing line or a non-numeric count, is replaced by one IllegalArgumentException
	 * with the same message, so the cause is lost.
	 */
	private Record parseRecord(byte[] data) {
		try {
			BufferedReader reader = new BufferedReader(new StringReader(new String(data, charset)));

			String line = reader.readLine();
			String value = parseHeaderValue(algorithmHeader, line);
			// The header value must match this format's SSH name, ignoring case, so a file for
			// another key type fails here.
			Assert.isTrue(value.equalsIgnoreCase(getSshAlgorithm()), decodedStrings[4]);
			String algorithm = value;

			line = reader.readLine();
			value = parseHeaderValue(encryptionHeader, line);
			String encryptionAlgorithm = value;

			line = reader.readLine();
			value = parseHeaderValue(commentHeader, line);
			String comment = value;

			line = reader.readLine();
			value = parseHeaderValue(publicLengthHeader, line);
			int publicDataLines = Integer.parseInt(value);

			// The counted lines are joined with no separator before Base64 decoding; a count of 2
			// joins the next two lines into one string.
			line = readLines(reader, publicDataLines);
			byte[] publicKeyData = base64.decode(line.toCharArray());

			line = reader.readLine();
			value = parseHeaderValue(privateLengthHeader, line);
			int privateDataLines = Integer.parseInt(value);

			line = readLines(reader, privateDataLines);
			byte[] privateKeyData = base64.decode(line.toCharArray());

			line = reader.readLine();
			value = parseHeaderValue(macHeader, line);
			String mac = value;

			return new Record(algorithm, encryptionAlgorithm, comment, publicKeyData, privateKeyData, mac);
		} catch (Exception e) {
			throw new IllegalArgumentException(decodedStrings[3]);
		}
	}

	/**
	 * A null line, meaning the file ended early, and a line not starting with the expected header
	 * both fail an assertion; the value is the second element of the split, trimmed.
	 */
	private String parseHeaderValue(String expectedHeader, String line) {
		Assert.notNull(line);
		Assert.isTrue(line.startsWith(expectedHeader), decodedStrings[3]);

		String result = StringTools.split(line, EMPTY, false)[1];
		return result.trim();
	}

	/**
	 * Appends each line read; a count of zero or less returns an empty string, and running out of
	 * lines before count throws IOException.
	 */
	private String readLines(BufferedReader reader, int count) throws IOException {
		int guard = PuttyFormat.guard;
		StringBuffer result = new StringBuffer();
		int i = 0;
		while (i < count) {
			String line = reader.readLine();
			if (line != null) {
				result.append(line);
				if (guard == 0) {
					i++;
					if (guard != 0) break;
					continue;
				}
			}
			throw new IOException(decodedStrings[0]);
		}
		return result.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		return getClass().equals(obj.getClass());
	}

	private final Base64 base64 = new Base64();
	private final CipherFactory cipherFactory = new CipherFactory();

	private static char[] decodeChars(String value) {
		char[] result = value.toCharArray();
		if (result.length < 2) {
			result[0] ^= 7;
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
					key = 22;
					break;
				case 1:
					key = 40;
					break;
				case 2:
					key = 10;
					break;
				case 3:
					key = 1;
					break;
				default:
					key = 7;
					break;
			}
			result[i] = (char) (result[i] ^ key);
		}
		return new String(result).intern();
	}

	private static final String EMPTY = "";
	public static int guard;

	private static final String[] decodedStrings;
	private static final String algorithmHeader;
	private static final String charset;
	private static final String commentHeader;
	private static final String encryptionHeader;
	private static final String macHeader;
	private static final String privateLengthHeader;
	private static final String publicLengthHeader;

	static {
		// The message table is filled in temp and given to decodedStrings only after all five
		// entries are set.
		String[] temp = new String[5];
		privateLengthHeader = decodeString(decodeChars(""));
		commentHeader = decodeString(decodeChars(""));
		encryptionHeader = decodeString(decodeChars(""));
		macHeader = decodeString(decodeChars(""));
		charset = decodeString(decodeChars(""));
		publicLengthHeader = decodeString(decodeChars(""));
		algorithmHeader = decodeString(decodeChars(""));
		temp[0] = decodeString(decodeChars(""));
		temp[1] = decodeString(decodeChars(""));
		temp[2] = decodeString(decodeChars(""));
		temp[3] = decodeString(decodeChars(""));
		temp[4] = decodeString(decodeChars(""));
		decodedStrings = temp;
	}

}
