/*
 * Builds an OpenPGP secret key ring whose master key is a DSA signing key and whose subkey is an
 * ElGamal encryption key. It uses the base class's generateKeyPair and createEncryptionKeyPair,
 * and both keys are made with the same creation date and provider name.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore;

import java.security.SecureRandom;
import java.util.Date;

import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;

class DsaKeyRingFactory extends PgpKeyRingFactory {

	private static final String[] names = new String[]{
			decodeString(decodeChars("")),
			decodeString(decodeChars(""))
	};

	@Override
	public PGPSecretKeyRing generateSecretKeyRing(final int keyLength, final String identity) throws Exception {
		final Date date = new Date();
		final String provider = names[0];
		// Both keys take this one Date, so master and subkey carry the same creation time;
		// keyLength goes straight to the generator's initialize.
		final PGPKeyPair keyPair = new PGPKeyPair(PGPPublicKey.DSA, generateKeyPair(names[1], null, keyLength), date, provider);
		final SecureRandom secureRandom = new SecureRandom();
		// The ring's secret keys are protected with Blowfish under the shared hexChars passphrase;
		// the master key self-certifies the identity with a positive certification, and no extra
		// signature subpackets are given.
		final PGPKeyRingGenerator keyRingGenerator = new PGPKeyRingGenerator(
				PGPSignature.POSITIVE_CERTIFICATION, keyPair, identity, PGPEncryptedData.BLOWFISH,
				hexChars, true, null, null, secureRandom, provider);
		keyRingGenerator.addSubKey(createEncryptionKeyPair(date, provider));
		return keyRingGenerator.generateSecretKeyRing();
	}

	private static char[] decodeChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length < 2) chars[0] ^= 8;
		return chars;
	}

	private static String decodeString(char[] chars) {
		char[] temp = chars;

		// Each char is XORed in place with a mask picked by its index modulo 5, so the pattern
		// repeats every five chars.
		for (int i = 0, len = chars.length; i < len; ++i) {
			switch (i % 5) {
				case 0:
					temp[i] ^= 0x30;
					break;
				case 1:
					temp[i] ^= 0x44;
					break;
				case 2:
					temp[i] ^= 0x12;
					break;
				case 3:
					temp[i] ^= 0x7d;
					break;
				default:
					temp[i] ^= 8;
					break;
			}
		}

		return new String(temp).intern();
	}
}
