/*
 * Turns the public and private blobs of a PuTTY RSA key into a KeyPairSpec for the shared
 * PuttyFormat flow. The public blob holds a name checked against sshName, then the exponent and
 * the modulus. The private blob holds the private exponent, p, q and a fourth mpint, and the
 * private spec is built from the private exponent plus the modulus taken from the public spec. Its
 * three string constants come from the static initializer.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RSAFormat extends PuttyFormat {

	@Override
	protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
		// The public spec is read first because the private spec reuses its modulus.
		RSAPublicKeySpec publicKeySpec = restorePublicKeySpec(record.getPublicKeyData());
		RSAPrivateKeySpec privateKeySpec = restorePrivateKeySpec(record.getPrivateKeyData(), publicKeySpec);

		return new KeyPairSpec(keyAlgorithm, publicKeySpec, privateKeySpec);
	}

	@Override
	protected String getSshAlgorithm() {
		return sshName;
	}

	private RSAPublicKeySpec restorePublicKeySpec(byte[] data) throws IOException {
		DataReader dataReader = new DataReader(new ByteArrayInputStream(data));

		String algorithm = dataReader.readString();
		// A blob for another key type stops here with mismatchMessage before any number is read.
		Assert.isTrue(sshName.equalsIgnoreCase(algorithm), mismatchMessage);

		// The exponent comes before the modulus in the blob, the reverse of RSAPublicKeySpec's
		// argument order.
		BigInteger exponent = dataReader.readMpint();
		BigInteger modulus = dataReader.readMpint();

		return new RSAPublicKeySpec(modulus, exponent);
	}

	private RSAPrivateKeySpec restorePrivateKeySpec(byte[] data, RSAPublicKeySpec publicKeySpec) throws IOException {
		DataReader dataReader = new DataReader(new ByteArrayInputStream(data));

		// Fields arrive as private exponent, p, q, then the mpint held in inverseQ; the returned
		// spec uses only the exponent with the public modulus, so it is a plain RSAPrivateKeySpec
		// and not a CRT spec.
		BigInteger exponent = dataReader.readMpint();
		BigInteger p = dataReader.readMpint();
		BigInteger q = dataReader.readMpint();
		BigInteger inverseQ = dataReader.readMpint();

		BigInteger dP = exponent.mod(p.subtract(BigInteger.ONE));
		byte[] dPBytes = dP.toByteArray();
		BigInteger dQ = exponent.mod(q.subtract(BigInteger.ONE));
		byte[] dQBytes = dQ.toByteArray();

		return new RSAPrivateKeySpec(publicKeySpec.getModulus(), exponent);
	}

	private static char[] decodeChars(String value) {
		char[] result = value.toCharArray();
		if (result.length < 2) {
			result[0] ^= 70;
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
					key = 100;
					break;
				case 1:
					key = 13;
					break;
				case 2:
					key = 38;
					break;
				case 3:
					key = 77;
					break;
				default:
					key = 70;
					break;
			}
			result[i] = (char) (result[i] ^ key);
		}
		return new String(result).intern();
	}

	private static final String mismatchMessage;
	private static final String keyAlgorithm;
	private static final String sshName;

	static {
		mismatchMessage = decodeString(decodeChars(""));
		keyAlgorithm = decodeString(decodeChars(""));
		sshName = decodeString(decodeChars(""));
	}

}
