/*
 * Backs the keystore web views. It offers fixed lists of key types, lengths and file formats, and
 * issues and checks form challenges. It also holds generated private key bytes in the HTTP session
 * and parses uploaded public keys. Every session value goes through the RequestContext given to
 * the constructor, so one helper covers one user's session. Generated keys reach the session
 * either as an encoded key-pair export (storePrivateKey with a format) or as a written PGP secret
 * ring. They can be read back, hashed or cleared later.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.PgpKeystoreRequest2;
import com.elrorio.inet.mft.subsystems.authentication.keystore.KeyExporter;
import com.elrorio.inet.mft.subsystems.authentication.keystore.KeyStoreBuilder;
import com.elrorio.inet.mft.subsystems.authentication.keystore.PemKeyEncoder;
import com.elrorio.inet.mft.subsystems.authentication.keystore.PgpKeyRingTools;
import com.elrorio.inet.mft.subsystems.authentication.keystore.Pkcs8KeyEncoder;
import com.elrorio.inet.mft.subsystems.authentication.keystore.SelfSignedCertificate;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.util.MD5;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.Identifier;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.ByteArrayOutputStream;
import com.elrorio.util.io.DataTools;
import com.elrorio.util.io.MemorySource;
import com.elrorio.util.keystore.files.Base64Codec;
import com.elrorio.util.keystore.files.OneLinePublicKeyCodec;
import com.elrorio.util.keystore.files.PemPublicKeyReader;
import com.elrorio.util.keystore.files.PuttyPublicKeyCodec;
import com.elrorio.util.keystore.files.SshDsaPublicKeyCodec;
import com.elrorio.util.keystore.files.SshRsaPublicKeyCodec;
import com.elrorio.util.keystore.files.jce.JCEPublicKeyReader;

import java.io.IOException;
import java.security.KeyPair;
import java.security.PublicKey;

import org.bouncycastle.openpgp.PGPSecretKeyRing;

@SuppressObfuscation
public class ViewHelper {
	/**
	 * Session key under which generated private key bytes are kept between requests.
	 */
	private static final String KEY_DATA_SESSION_ATTRIBUTE;
	/**
	 * Session key for the most recently issued form challenge.
	 */
	private static final String CHALLENGE_SESSION_ATTRIBUTE;
	private static final String[] GENERATE_KEY_FILE_FORMATS;
	private static final String[] IMPORT_KEY_FILE_FORMATS;
	private static final String[] KEY_TYPES;
	private static final int[] KEY_LENGTHS;
	private RequestContext context;
	private static final String[] labels;

	static {
		final String[] temp = new String[4];
		temp[3] = decodeString(decodeChars(""));
		temp[2] = decodeString(decodeChars(""));
		temp[1] = decodeString(decodeChars(""));
		temp[0] = decodeString(decodeChars(""));
		labels = temp;
	}

	static {
		KEY_DATA_SESSION_ATTRIBUTE = decodeString(decodeChars(""));
		CHALLENGE_SESSION_ATTRIBUTE = decodeString(decodeChars(""));

		// The formats offered for exporting generated keys differ from the import list: PKCS8,
		// PKCS12 and JKS appear only here, and X509, Putty and SSH only for import.
		GENERATE_KEY_FILE_FORMATS = new String[]{
				KeyFormat2.PEM.name(),
				KeyFormat2.PKCS8.name(),
				KeyFormat2.PKCS12.name(),
				KeyFormat2.JKS.name()
		};

		IMPORT_KEY_FILE_FORMATS = new String[]{
				KeyFormat2.X509.name(),
				KeyFormat2.PEM.name(),
				KeyFormat2.Putty.name(),
				KeyFormat2.SSH.name()
		};

		KEY_TYPES = new String[]{
				labels[1],
				labels[2]
		};

		// Both the public-key and PGP getters return this same array, so the two forms offer
		// identical lengths.
		KEY_LENGTHS = new int[]{1024, 2048};
	}

	public ViewHelper(RequestContext context) {
		Assert.notNull(context);
		this.context = context;
	}

	public int[] getPublicKeyLengths() {
		return KEY_LENGTHS;
	}

	public String[] getPublicKeyTypes() {
		return KEY_TYPES;
	}

	public String[] getPgpKeyTypes() {
		return KEY_TYPES;
	}

	public int[] getPgpKeyLengths() {
		return KEY_LENGTHS;
	}

	public String[] getImportKeyFileFormats() {
		return IMPORT_KEY_FILE_FORMATS;
	}

	public String[] getGenerateKeyFileFormats() {
		return GENERATE_KEY_FILE_FORMATS;
	}

	/**
	 * Each call overwrites the stored challenge, so only the most recently rendered form passes
	 * isOriginalForm.
	 */
	public String getFormChallenge() {
		final String challenge = new String(new Identifier().generate(new Identifier.Policy.AlphaNumeric(32)));
		context.setHttpSessionAttribute(CHALLENGE_SESSION_ATTRIBUTE, challenge);
		return challenge;
	}

	public String getPrivateKeyHash() {
		final byte[] data = getPrivateKeyData();
		// Missing data is hashed as an empty byte array, so a hash string is returned even when no
		// key is stored.
		final MD5 digest = new MD5(null != data ? data : new byte[0]);
		return digest.getHash();
	}

	public boolean isOriginalForm(final String formChallenge) {
		final String challenge = (String) context.getHttpSessionAttribute(CHALLENGE_SESSION_ATTRIBUTE);
		// Returns false when no challenge was issued in this session, and also for a null
		// formChallenge.
		return null != challenge && challenge.equals(formChallenge);
	}

	byte[] getPrivateKeyData() {
		return (byte[]) context.getHttpSessionAttribute(KEY_DATA_SESSION_ATTRIBUTE);
	}

	void setPrivateKeyData(final byte[] data) {
		context.setHttpSessionAttribute(KEY_DATA_SESSION_ATTRIBUTE, data);
	}

	void clearPrivateKeyData() {
		context.removeHttpSessionAttribute(KEY_DATA_SESSION_ATTRIBUTE);
	}

	void storePrivateKey(final KeyPair keyPair, final KeyFormat2 format, final char[] password) throws Exception {
		final byte[] key = formatPrivateKey(keyPair, format, password);
		setPrivateKeyData(key);
	}

	/**
	 * The bytes go into the session only after the ring is written successfully; the stream is
	 * closed in both cases.
	 */
	void storePrivateKey(final PGPSecretKeyRing keyRing, final char[] password) throws Exception {
		ByteArrayOutputStream os = null;
		try {
			os = new ByteArrayOutputStream();
			PgpKeyRingTools.writeSecretKeyRing(keyRing, os, password);
			setPrivateKeyData(os.toByteArray());
		} finally {
			IOTools.close(os);
		}
	}

	PgpKeystore getPgpKeys() {
		try {
			return context.postDomainRequest(new PgpKeystoreRequest2()).getKeystore();
		} catch (Request.RequestException e) {
			// Request failures are rethrown as an unchecked KeystoreRequestException tied to this
			// helper.
			throw new KeystoreRequestException(this, e);
		}
	}

	/**
	 * Each case hands the same bytes to DataTools.read with candidate readers for the two key
	 * types in labels[1] and labels[2].
	 */
	PublicKey readPublicKey(final KeyFormat2 format, final byte[] publicKey) throws IOException {
		switch (format) {
			case X509:
				return DataTools.read(new MemorySource(publicKey),
						new JCEPublicKeyReader(labels[1], null),
						new JCEPublicKeyReader(labels[2], null));
			case PEM:
				return DataTools.read(new MemorySource(publicKey),
						new PemPublicKeyReader(new JCEPublicKeyReader(labels[1], null)),
						new PemPublicKeyReader(new JCEPublicKeyReader(labels[2], null)));
			case Putty:
				return DataTools.read(new MemorySource(publicKey),
						new PuttyPublicKeyCodec(new SshDsaPublicKeyCodec(null)),
						new PuttyPublicKeyCodec(new SshRsaPublicKeyCodec(null)));
			// SSH input is offered to six readers: Base64-wrapped, one-line and raw forms, each
			// for RSA and DSA.
			case SSH:
				return DataTools.read(new MemorySource(publicKey),
						new Base64Codec<PublicKey>(new SshRsaPublicKeyCodec(null)),
						new Base64Codec<PublicKey>(new SshDsaPublicKeyCodec(null)),
						new OneLinePublicKeyCodec(new SshRsaPublicKeyCodec(null)),
						new OneLinePublicKeyCodec(new SshDsaPublicKeyCodec(null)),
						new SshRsaPublicKeyCodec(null),
						new SshDsaPublicKeyCodec(null));

			default:
				// Formats outside the four handled cases, such as PKCS12 or JKS, are rejected with
				// the format in the message.
				throw new IllegalArgumentException(String.format(labels[3], format));
		}
	}

	private byte[] formatPrivateKey(final KeyPair pair, final KeyFormat2 format, final char[] password) throws Exception {
		final boolean keyStoreTooltip = KeystoreAccountHandler.flag;
		KeyExporter exporter;

		// With KeystoreAccountHandler.flag false, each case sets its exporter and breaks. The
		// PKCS12 and JKS builders also get the password as store password and a self-signed
		// certificate chain made from the pair.
		switch (format) {
			case PEM:
				exporter = new PemKeyEncoder(password);
				if (!keyStoreTooltip)
					break;
			case PKCS8:
				exporter = new Pkcs8KeyEncoder();
				if (!keyStoreTooltip)
					break;
			case PKCS12:
				exporter = KeyStoreBuilder.createPkcs12();
				KeyStoreBuilder builder = (KeyStoreBuilder) exporter;
				builder.setStorePassword(password);
				builder.setCertificateChain(new SelfSignedCertificate().createCertificate(pair));
				if (!keyStoreTooltip)
					break;
			case JKS:
				exporter = KeyStoreBuilder.createJks();
				final KeyStoreBuilder builder2 = (KeyStoreBuilder) exporter;
				builder2.setStorePassword(password);
				builder2.setCertificateChain(new SelfSignedCertificate().createCertificate(pair));
				if (!keyStoreTooltip)
					break;
			default:
				throw new IllegalArgumentException(String.format(labels[0], format));
		}

		// Only the private key is exported; the public half is used just to make the certificate
		// for keystore formats.
		return exporter.export(pair.getPrivate());
	}

	private static char[] decodeChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length < 2) chars[0] ^= 0x33;
		return chars;
	}

	private static String decodeString(char[] chars) {
		char[] temp = chars;

		// Each char is XORed in place with a mask chosen by its index modulo 5.
		for (int i = 0, len = chars.length; i < len; ++i) {
			switch (i % 5) {
				case 0:
					temp[i] ^= 0x7c;
					break;
				case 1:
					temp[i] ^= 0x6e;
					break;
				case 2:
					temp[i] ^= 0x01;
					break;
				case 3:
					temp[i] ^= 0x4c;
					break;
				default:
					temp[i] ^= 0x33;
					break;
			}
		}

		return new String(temp).intern();
	}
}
