/*
 * Turns the public and private blobs of a PuTTY DSA key into a KeyPairSpec for the shared
 * PuttyFormat flow. The public blob starts with a name checked against sshName, then holds p, q, g
 * and y as mpints. The private blob holds only x, which is paired with p, q and g taken from the
 * already parsed public spec, so the public side must be read first. Its three string constants
 * come from the static initializer.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DSAFormat extends PuttyFormat {

	@Override
	protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
		// The public spec is built first because the private spec borrows its domain parameters.
		DSAPublicKeySpec publicKeySpec = restorePublicKeySpec(record.getPublicKeyData());
		DSAPrivateKeySpec privateKeySpec = restorePrivateKeySpec(record.getPrivateKeyData(), publicKeySpec);
		return new KeyPairSpec(keyAlgorithm, publicKeySpec, privateKeySpec);
	}

	@Override
	protected String getSshAlgorithm() {
		return sshName;
	}

	protected DSAPublicKeySpec restorePublicKeySpec(byte[] keyData) throws IOException {
		DataReader dataReader = new DataReader(new ByteArrayInputStream(keyData));

		String name = dataReader.readString();
		// A blob for another key type stops here with mismatchMessage before any number is read.
		Assert.isTrue(sshName.equalsIgnoreCase(name), mismatchMessage);

		// The reads must follow the blob order p, q, g, y; DSAPublicKeySpec then takes them as (y,
		// p, q, g).
		BigInteger p = dataReader.readMpint();
		BigInteger q = dataReader.readMpint();
		BigInteger g = dataReader.readMpint();
		BigInteger y = dataReader.readMpint();

		return new DSAPublicKeySpec(y, p, q, g);
	}

	protected DSAPrivateKeySpec restorePrivateKeySpec(byte[] keyData, DSAPublicKeySpec publicKeySpec) throws IOException {
		DataReader dataReader = new DataReader(new ByteArrayInputStream(keyData));
		// Only the private value x is read; DataReader takes no more bytes than asked, so anything
		// after it is left unread.
		BigInteger x = dataReader.readMpint();
		return new DSAPrivateKeySpec(x, publicKeySpec.getP(), publicKeySpec.getQ(), publicKeySpec.getG());
	}

	static {
		mismatchMessage = decodeString(decodeChars(""));
		sshName = decodeString(decodeChars(""));
		keyAlgorithm = decodeString(decodeChars(""));
	}

	private static char[] decodeChars(String value) {
		char[] result = value.toCharArray();
		if (result.length < 2) {
			result[0] ^= 99;
		}
		return result;
	}

	// Restores an obfuscated string by XOR with a repeating five-value key
	private static String decodeString(char[] value) {
		// Decodes in place like the other formats' helpers, but with this class's own five keys.
		char[] result = value;
		for (int i = 0; i < result.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 24;
					break;
				case 1:
					key = 119;
					break;
				case 2:
					key = 20;
					break;
				case 3:
					key = 102;
					break;
				default:
					key = 99;
					break;
			}
			result[i] = (char) (result[i] ^ key);
		}
		return new String(result).intern();
	}

	private static final String sshName;
	private static final String keyAlgorithm;
	private static final String mismatchMessage;

}
