/*
 * Packs one private key and its certificate chain into a serialized key store and returns the
 * bytes. The two factories or the constructor fix the store type, provider, alias and store
 * password, and the synchronized setters can change them afterwards. setCertificateChain must be
 * called before export, or export fails. export creates a key store, adds a single key entry under
 * the alias, protects it with the key password, and stores the whole store with the store password
 * into an in-memory buffer.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.keystore.KeyStoreTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;

public class KeyStoreBuilder implements KeyExporter {

	private String keyStoreType;
	private String keyStoreProvider;
	private char[] storePassword;
	private String keyAlias;
	private char[] keyPassword;
	private Certificate[] certificateChain;

	/**
	 * Starts with an empty store password; the constructor also sets the key password to an empty
	 * array.
	 */
	public static KeyStoreBuilder createPkcs12() {
		return new KeyStoreBuilder(constants[2], constants[0], constants[1], new char[0]);
	}

	public static KeyStoreBuilder createJks() {
		// Unlike createPkcs12, this passes a null provider through to KeyStoreTools.create.
		return new KeyStoreBuilder(constants[6], null, constants[1], new char[0]);
	}

	/**
	 * The key password always starts empty here, so setKeyPassword must be called if the entry
	 * needs its own password. The store password must be non-null.
	 */
	public KeyStoreBuilder(String keyStoreType, String keyStoreProvider, String keyAlias, char[] storePassword) {
		setKeyStoreType(keyStoreType);
		setKeyStoreProvider(keyStoreProvider);
		setStorePassword(storePassword);
		setKeyAlias(keyAlias);
		setKeyPassword(new char[0]);
	}

	public synchronized void setKeyStoreType(String keyStoreType) {
		Assert.isValidString(keyStoreType);
		this.keyStoreType = keyStoreType;
	}

	public synchronized void setKeyStoreProvider(String keyStoreProvider) {
		this.keyStoreProvider = keyStoreProvider;
	}

	public synchronized void setStorePassword(char[] storePassword) {
		Assert.notNull(storePassword);
		this.storePassword = storePassword;
	}

	public synchronized void setKeyAlias(String keyAlias) {
		this.keyAlias = keyAlias;
	}

	public synchronized void setKeyPassword(char[] keyPassword) {
		Assert.notNull(keyPassword);
		this.keyPassword = keyPassword;
	}

	/**
	 * Rejects an empty chain. The array is kept as given, not copied, so later changes to it by
	 * the caller are seen by export.
	 */
	public synchronized void setCertificateChain(Certificate... certificateChain) {
		Assert.isTrue(certificateChain.length > 0, constants[5]);
		this.certificateChain = certificateChain;
	}

	/**
	 * Checks the alias and the chain first, so a builder whose chain was never set fails with an
	 * IOException before any key store is created.
	 */
	public byte[] export(PrivateKey privateKey) throws Exception {

		if (keyAlias == null) {
			throw new IOException(constants[3]);
		}
		if (certificateChain == null) {
			throw new IOException(constants[4]);
		}

		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();

			// Only one entry is added to this store, so the output holds just the key passed in
			// under keyAlias.
			final KeyStore toReturn = KeyStoreTools.create(keyStoreType, "", keyStoreProvider);
			toReturn.setKeyEntry(keyAlias, privateKey, keyPassword, certificateChain);
			// A fresh copy of the store password is passed to store, not the field array itself.
			toReturn.store(out, new String(storePassword).toCharArray());
			out.flush();

			return out.toByteArray();

		} finally {
			// The bytes are copied out before this close runs, so closing cannot affect the
			// returned array.
			IOTools.close(out);
		}
	}

	private static char[] encodeChars(String from) {
		final char[] toReturn = from.toCharArray();
		if (toReturn.length < 2) {
		    toReturn[0] ^= 4;
		}
		return toReturn;
	}

	private static String decodeString(char[] from) {
		for (int i = 0, l = from.length; i < l; ++i) {
		    final int code;
		    switch (i % 5) {
		        case 0: {
		            code = 'd';
		            break;
		        }
		        case 1: {
		            code = '~';
		            break;
		        }
		        case 2: {
		            code = '\31';
		            break;
		        }
		        case 3: {
		            code = '\013';
		            break;
		        }
		        default: {
		            code = 4;
		            break;
		        }
		    }
		    from[i] ^= code;
		}
		return new String(from).intern();
	}

	private static final String[] constants = { decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), //$NON-NLS-1$ //$NON-NLS-2$
			decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")) };
}
