/*
 * Reads and writes OpenPGP key rings with Bouncy Castle. In memory, secret rings are held under
 * defaultPassphrase. readSecretKeyRing re-encrypts a ring from the caller's password to that
 * passphrase, and both writeSecretKeyRing and exportPublicKeyRing unlock keys with it. A ring
 * therefore has to come from readSecretKeyRing, or already use that passphrase, before the other
 * two methods work. Output is ASCII-armored. Input can be armored or binary, because
 * PGPUtil.getDecoderStream detects which one it is.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Iterator;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPUtil;

public class PgpKeyRingTools {

	/**
	 * Closing the decoder stream in the finally block also closes the caller's stream.
	 */
	public static PGPPublicKeyRing readPublicKeyRing(InputStream inputStream) throws Exception {
		InputStream in = null;

		try {
			in = PGPUtil.getDecoderStream(inputStream);
			PGPPublicKeyRing publicKeyRing = new PGPPublicKeyRing(in);
			return publicKeyRing;
		} finally {
			IOTools.close(in);
		}
	}

	public static PGPSecretKeyRing readSecretKeyRing(InputStream inputStream, char[] password) throws Exception {

		InputStream in = null;

		try {
			in = PGPUtil.getDecoderStream(inputStream);
			PGPSecretKeyRing secretKeyRing = new PGPSecretKeyRing(in);
			// A wrong password makes this copy fail with an exception. The returned copy is
			// encrypted with Blowfish under defaultPassphrase.
			secretKeyRing = PGPSecretKeyRing.copyWithNewPassword(secretKeyRing, password, defaultPassphrase,
					SymmetricKeyAlgorithmTags.BLOWFISH, new SecureRandom(), securityProvider);
			return secretKeyRing;
		} finally {
			IOTools.close(in);
		}
	}

	public static void writePublicKeyRing(PGPPublicKeyRing publicKeyRing, OutputStream outputStream) throws IOException {
		ArmoredOutputStream out = null;

		try {
			// Closing the armored stream writes the armor footer, so the output is incomplete
			// until the finally block runs.
			out = new ArmoredOutputStream(outputStream);
			publicKeyRing.encode(out);
		} finally {
			IOTools.close(out);
		}
	}

	public static void exportPublicKeyRing(PGPSecretKeyRing secretKeyRing, OutputStream outputStream) throws Exception {
                final boolean loopCheck = PgpKeyRingFactory.verbose;
		// The master key pair is rebuilt from the ring's first public key and its secret key,
		// unlocked with defaultPassphrase.
		PGPKeyPair keyPair = new PGPKeyPair(secretKeyRing.getPublicKey(), secretKeyRing.getSecretKey().extractPrivateKey(defaultPassphrase,
				securityProvider));

		// Re-certifies the master key under its first user ID, so a ring with no user ID fails
		// with NoSuchElementException. The 0 algorithm and the null passphrase only affect the
		// generator's secret ring, which is not used here.
		PGPKeyRingGenerator keyRingGenerator = new PGPKeyRingGenerator(PGPSignature.DEFAULT_CERTIFICATION, keyPair, keyPair.getPublicKey().getUserIDs().next()
				.toString(), 0, null, true, null, null, new SecureRandom(), securityProvider);

		int subKeyNo = 0;

		for (Iterator iterator = secretKeyRing.getSecretKeys(); iterator.hasNext();) {
			PGPSecretKey secretKey = (PGPSecretKey) iterator.next();
			if (subKeyNo++ == 0) {
				// skip first key because it is the master key
				continue;
			}

			keyRingGenerator.addSubKey(new PGPKeyPair(secretKey.getPublicKey(), secretKey.extractPrivateKey(defaultPassphrase, securityProvider)));
                        if (loopCheck) {
                            break;
                        }
		}

		PGPPublicKeyRing publicKeyRing = keyRingGenerator.generatePublicKeyRing();

		writePublicKeyRing(publicKeyRing, outputStream);
	}

	/**
	 * Works on a copy re-encrypted from defaultPassphrase to the caller's password, so the ring
	 * passed in keeps its in-memory passphrase.
	 */
	public static void writeSecretKeyRing(PGPSecretKeyRing secretKeyRing, OutputStream outputStream, char[] password) throws Exception {
		ArmoredOutputStream out = null;

		try {
			out = new ArmoredOutputStream(outputStream);

			PGPSecretKeyRing secretKeyRingForExport = PGPSecretKeyRing.copyWithNewPassword(secretKeyRing, defaultPassphrase, password, SymmetricKeyAlgorithmTags.BLOWFISH,
					new SecureRandom(), securityProvider);
			secretKeyRingForExport.encode(out);
		} finally {
			IOTools.close(out);
		}
	}

	private PgpKeyRingTools() {
	}

	/**
	 * The passphrase that every in-memory secret ring in this class is encrypted under; it is set
	 * in the static initializer.
	 */
	private static final char[] defaultPassphrase;
	private static final String securityProvider = decodeString(encodeChars("")); //$NON-NLS-1$

	private static char[] encodeChars(String from) {
		final char[] toReturn = from.toCharArray();
		if (toReturn.length < 2) {
		    toReturn[0] ^= 105;
		}
		return toReturn;
	}

	private static String decodeString(char[] from) {
		for (int i = 0, l = from.length; i < l; ++i) {
		    final int code;
		    switch (i % 5) {
		        case 0: {
		            code = 'k';
		            break;
		        }
		        case 1: {
		            code = 'G';
		            break;
		        }
		        case 2: {
		            code = 'y';
		            break;
		        }
		        case 3: {
		            code = '\026';
		            break;
		        }
		        default: {
		            code = 'i';
		            break;
		        }
		    }
		    from[i] ^= code;
		}
		return new String(from).intern();
	}

	static {
		char aschar[] = "".toCharArray();
		if (aschar.length < 2) {
			aschar[0] ^= 'i';
		}
		String aslit = decodeString(aschar);
		defaultPassphrase = aslit.toCharArray();
	}
}
