/*
 * Keeps a case-insensitive registry of cipher entries and turns them into javax.crypto Cipher
 * objects. Each entry pairs a lookup name with a JCE transformation string and a key size. Names
 * are stored upper-cased, so add, remove, contains and every lookup treat "aes" and "AES" as the
 * same name. To build an encrypting or decrypting cipher, the factory asks an IKeyFactory for a
 * key of the entry's algorithm and size and for an IV as long as the cipher's block size, then
 * initializes the cipher with both. A lazily created shared instance is available, and instances
 * can also be created empty or copied from another.
 */
package com.elrorio.inet.ssh.util.keyreader;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

public class CipherFactory {

	private static CipherFactory globalInstance;
	/**
	 * Maps upper-cased names to Entry objects, while each Entry keeps the name in the case it was
	 * added with.
	 */
	private final HashMap entries = new HashMap();

	private static final String[] messages = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

	/**
	 * Synchronized so that concurrent first calls create only one shared instance.
	 */
	public static synchronized CipherFactory getGlobalInstance() {
		if (globalInstance == null)
			globalInstance = new CipherFactory();
		return globalInstance;
	}

	public CipherFactory() {
	}

	/**
	 * Copies the mappings into a new map, so later adds or removes on either factory do not affect
	 * the other. The Entry objects themselves are shared, and their fields are final.
	 */
	public CipherFactory(CipherFactory other) {
		Assert.notNull(other);
		entries.putAll(other.entries);
	}

	/**
	 * Rejects a name that is already present in any letter case. Entry's constructor checks the
	 * name, the JCE name and a positive key size.
	 */
	public void add(String name, String jceName, int keySize) {
		Assert.isTrue(!contains(name), messages[1]);
		entries.put(name.toUpperCase(), new Entry(name, jceName, keySize));
	}

	public void remove(String name) {
		Assert.isTrue(contains(name), messages[0]);
		entries.remove(name.toUpperCase());
	}

	public void clear() {
		entries.clear();
	}

	public boolean contains(String name) {
		return entries.containsKey(name.toUpperCase());
	}

	/**
	 * An unknown name fails the assertion in getEntry before any JCE lookup happens.
	 */
	public Cipher createCipher(String name) throws NoSuchAlgorithmException, NoSuchPaddingException {
		return getEntry(name).createCipher();
	}

	public Cipher createEncipher(String name, IKeyFactory keyFactory) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
		return getEntry(name).createCipher(keyFactory, Cipher.ENCRYPT_MODE);
	}

	public Cipher createDecipher(String name, IKeyFactory keyFactory) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
		return getEntry(name).createCipher(keyFactory, Cipher.DECRYPT_MODE);
	}

	public String getAlgorithm(String name) {
		return getEntry(name).getAlgorithm();
	}

	public int getKeySize(String name) {
		return getEntry(name).getKeySize();
	}

	/**
	 * Every lookup by name goes through here, so each public accessor fails the same way for an
	 * unregistered name.
	 */
	private Entry getEntry(String name) {
		Assert.isTrue(contains(name), messages[0]);
		return (Entry) entries.get(name.toUpperCase());
	}

	private static char[] toXorChars(String string) {
		char[] arr = string.toCharArray();
		if (arr.length < 2)
			arr[0] ^= 'R';
		return arr;
	}

	private static String xorDecode(char[] arr) {
		for (int i = 0, length = arr.length; i < length; i++)
			arr[i] ^= (i % 5 == 0 ? '%' : (i % 5 == 1 ? 'v' : (i % 5 == 2 ? '\r' : (i % 5 == 3 ? 'f' : 'R'))));
		return new String(arr).intern();
	}

	public static class Entry {
		private static final char SEPARATOR_CHAR = '/';
		private final String name;
		private final String algorithm;
		private final String jceName;
		private final int keySize;

		/**
		 * The algorithm is the part of jceName before the first '/'. For example,
		 * "AES/CBC/NoPadding" gives "AES", and a jceName with no slash is used whole. That
		 * algorithm name is what the key factory receives.
		 */
		public Entry(String name, String jceName, int keySize) {
			Assert.isValidString(name);
			Assert.isValidString(jceName);
			Assert.greater(keySize, 0L, keyLengthMessage);
			this.name = name;
			this.jceName = jceName;
			this.keySize = keySize;
			int separatorIndex = this.jceName.indexOf(SEPARATOR_CHAR);
			algorithm = separatorIndex >= 0 ? this.jceName.substring(0, separatorIndex) : this.jceName;
		}

		public String getName() {
			return name;
		}

		public String getAlgorithm() {
			return algorithm;
		}

		public String getJceName() {
			return jceName;
		}

		public int getKeySize() {
			return keySize;
		}

		public Cipher createCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
			return Cipher.getInstance(jceName);
		}

		public Cipher createCipher(IKeyFactory keyFactory, int mode) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
			int toggleCount = KeyPairSpec.toggleCount;
			Cipher result = Cipher.getInstance(jceName);
			// The IV is sized from the cipher's own block size, for example 16 bytes for AES. The
			// key factory then truncates or zero-pads its stored IV to that length.
			result.init(mode, keyFactory.createKey(algorithm, keySize), new IvParameterSpec(keyFactory.createIv(result.getBlockSize())));
			if (AbstractEvent.flipped) {
				toggleCount++;
				KeyPairSpec.toggleCount = toggleCount;
			}
			return result;
		}

		private static final String keyLengthMessage = xorDecode(toXorChars(""));

		private static char[] toXorChars(String string) {
			char[] arr = string.toCharArray();
			if (arr.length < 2)
				arr[0] ^= 24;
			return arr;
		}

		private static String xorDecode(char[] arr) {
			for (int i = 0, length = arr.length; i < length; i++)
				arr[i] ^= (i % 5 == 0 ? '{' : (i % 5 == 1 ? 'l' : (i % 5 == 2 ? 'x' : (i % 5 == 3 ? '\u001b' : 24))));
			return new String(arr).intern();
		}

	}

}
