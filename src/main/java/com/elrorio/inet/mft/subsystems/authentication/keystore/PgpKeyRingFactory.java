/*
 * Picks a PGP key ring factory by key-type name and gives subclasses shared helpers for making JCA
 * key pairs and a fixed-group ElGamal encryption key. forName maps the name to the RSA or DSA
 * subclass. Each subclass builds its master key through generateKeyPair, then adds an encryption
 * subkey. Every generator is requested from the single provider held in strings[6]. The
 * package-private constructor keeps all subclasses inside this package.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;

import org.bouncycastle.jce.spec.ElGamalParameterSpec;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public abstract class PgpKeyRingFactory {
	/**
	 * Passed as the passphrase that protects secret keys in both subclasses' key ring generators.
	 */
	static final char[] hexChars = decodeString(decodeChars("")).toCharArray();
	public static boolean verbose;

	private static final String[] strings = new String[]{
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars(""))
	};

	/**
	 * The match ignores case; RSA is tested before DSA, any other name throws with the name
	 * appended to the message, and a null type fails on the first equalsIgnoreCase call.
	 */
	public static PgpKeyRingFactory forName(final String type) {
		if (type.equalsIgnoreCase(strings[5]))
			return new RsaKeyRingFactory();
		if (type.equalsIgnoreCase(strings[4]))
			return new DsaKeyRingFactory();
		throw new IllegalArgumentException(strings[3] + type);
	}

	public abstract PGPSecretKeyRing generateSecretKeyRing(final int keyLength, final String identity) throws Exception;

	/**
	 * The ElGamal group is fixed: p and g are parsed as base-16 numbers, so every generated
	 * encryption subkey shares the same group.
	 */
	protected PGPKeyPair createEncryptionKeyPair(final Date date, final String provider) throws Exception {
		final BigInteger g = new BigInteger(strings[2], 16);
		final BigInteger p = new BigInteger(strings[0], 16);
		final ElGamalParameterSpec elGamalParameterSpec = new ElGamalParameterSpec(p, g);
		// keySize 0 makes generateKeyPair skip size-based initialization, so only the group
		// parameters take effect.
		return new PGPKeyPair(PGPPublicKey.ELGAMAL_ENCRYPT, generateKeyPair(strings[1], elGamalParameterSpec, 0), date, provider);
	}

	/**
	 * A null parameters argument or a zero keySize skips that initialize call; callers here pass
	 * one or the other, never both.
	 */
	protected KeyPair generateKeyPair(final String algorithm, final AlgorithmParameterSpec parameters, final int keySize) throws Exception {
		final KeyPairGenerator keyGen = KeyPairGenerator.getInstance(algorithm, strings[6]);
		if (null != parameters)
			keyGen.initialize(parameters);
		if (keySize != 0)
			keyGen.initialize(keySize);
		return keyGen.generateKeyPair();
	}

	PgpKeyRingFactory() {}

	private static char[] decodeChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length < 2) chars[0] ^= 0xe;
		return chars;
	}

	private static String decodeString(char[] chars) {
		char[] temp = chars;

		for (int i = 0, len = chars.length; i < len; ++i) {
			switch(i % 5) {
				case 0:
					temp[i] ^= 0x6f;
					break;
				case 1:
					temp[i] ^= 0x66;
					break;
				case 2:
					temp[i] ^= 0x11;
					break;
				case 3:
					temp[i] ^= 0x58;
					break;
				default:
					temp[i] ^= 0xe;
					break;
			}
		}

		return new String(temp).intern();
	}
}
