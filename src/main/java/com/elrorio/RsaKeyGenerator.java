/*
 * Generates an RSA-style key pair from two probable primes, and main demonstrates it by encrypting
 * and decrypting a fixed message with TextCipher. generateKeyPair builds the modulus, picks a
 * random probable-prime public exponent and derives the private exponent with modInverse, an
 * extended Euclidean algorithm. Exponents and modulus reach the key classes as text.
 */
package com.elrorio;

import java.math.BigInteger;
import java.security.SecureRandom;

public class RsaKeyGenerator {
	/**
	 * Certainty for the BigInteger prime constructor: a result is composite with probability at
	 * most 2^-100.
	 */
	private final int certainty = 100;

	private int keySize = 1024;

	private static final String[] messages = {
			decodeString(xorChars("")),
			decodeString(xorChars("")),
			decodeString(xorChars("")),
			decodeString(xorChars("")),
			decodeString(xorChars("")),
			decodeString(xorChars("")),
	};

	public RsaKeyGenerator() {
	}

	public RsaKeyGenerator(int keySize) {
		this.keySize = keySize;
	}

	public RsaKeyPair generateKeyPair()
			throws InvalidValueException {

		// p and q each get keySize bits, so the default 1024 gives a modulus of about 2048 bits. q
		// is redrawn until its decimal text differs from p's.
		BigInteger p = new BigInteger(keySize, certainty, new SecureRandom());
		BigInteger q;
		do {
			q = new BigInteger(keySize, certainty, new SecureRandom());
		}

		while (q.toString().equals(p.toString()));

		// Modulus
		BigInteger n = p.multiply(q);

		// PhiN
		BigInteger phiN = p.subtract(new BigInteger(""))
				.multiply(q.subtract(new BigInteger("")));
		// The exponent candidate is a probable prime about half as long as phiN, stepped upward
		// while the remainder test holds.
		BigInteger tmp_e = new BigInteger(phiN.bitLength() / 2, 100,
				new SecureRandom());
		while ((phiN.remainder(tmp_e).toString().equals(""))) {
			tmp_e = tmp_e.add(new BigInteger(""));
			System.out.print("");
		}
		BigInteger e = tmp_e;

		BigInteger d = modInverse(e, phiN);


		System.out.println("");

		BigIntegerPair publicKey = new BigIntegerPair(e + ""
				+ n);

		BigIntegerPairAlt privateKey = new BigIntegerPairAlt(d + ""
				+ n);

		RsaKeyPair pair = new RsaKeyPair(privateKey,
				publicKey);

		return pair;
	}

	/**
	 * Extended Euclid: q and r carry the successive remainders, and u keeps only the last three
	 * coefficients in a ring indexed by i mod 3. After the break, u[i mod 3] is the result, raised
	 * into range by adding a multiple of m when negative.
	 */
	private BigInteger modInverse(BigInteger b, BigInteger m) {
		BigInteger[] u = new BigInteger[3];
		BigInteger q = m;
		BigInteger r = b;
		BigInteger t = new BigInteger("");
		BigInteger negCount = new BigInteger("");
		u[0] = new BigInteger("");
		u[1] = new BigInteger("");
		int i = 1;
		do {
			BigInteger qq = q.divide(r);
			BigInteger rr = q.subtract(qq.multiply(r));
			q = r;
			r = rr;
			u[((i + 1) % 3)] = u[((i - 1) % 3)].subtract(u[(i % 3)]
					.multiply(qq));

			if (rr.equals(new BigInteger("")))
				break;
			// Wrapping i from 300 to 0 bounds the index without changing i mod 3: 300 becomes 0
			// then 1, and 301 mod 3 is also 1.
			if (i == 300)
				i = 0;
			i++;
		}

		while (true);
		t = u[(i % 3)];

		if (t.compareTo(new BigInteger("")) < 0) {
			negCount = new BigInteger("")
					.subtract(t.divide(m));
			t = t.add(m.multiply(negCount));
		}
		return t;
	}

	public static void main(String[] args) {
		try {
			String plainText = messages[3];

			RsaKeyPair pair = new RsaKeyGenerator(1024).generateKeyPair();

			System.out.println(messages[4]);

			BigIntegerPairAlt privateKey = pair.getPrivateKey();
			BigIntegerPair publicKey = pair.getPublicKey();
			System.out.println(messages[2]
					+ privateKey.encode());
			System.out.println(messages[5]
					+ publicKey.encode());
			TextCipher cipher = new TextCipher();

			String cipherText = cipher.encrypt(plainText, pair.getPublicKey());
			System.out.println(messages[1] + cipherText);

			String decrypted = cipher.decrypt(cipherText, pair.getPrivateKey());
			System.out.println(messages[0] + decrypted);

		}

		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static char[] xorChars(String input) {
		char[] chars = input.toCharArray();
		if (chars.length < 2)
			chars[0] ^= 124;
		return chars;
	}

	private static String decodeString(char[] chars) {
		for (int i = 0, length = chars.length; i < length; i++) {
			final int key;
			switch(i % 5) {
				case 0: key = 101; break;
				case 1: key = 9; break;
				case 2: key = 17; break;
				case 3: key = 4; break;
				default: key = 124; break;
			}
			chars[i] ^= key;
		}
		return new String(chars).intern();
	}
}
