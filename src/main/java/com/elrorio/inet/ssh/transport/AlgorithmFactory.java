/*
 * Keeps a registry of transport algorithms (key exchanges, compressions, ciphers, MACs, host key
 * formats and languages), each in its own synchronized map or set keyed by name, with one
 * preferred name per kind. The constructors fill these with defaults through the add methods. For
 * each kind, the first name added becomes preferred. The get methods build a fresh object for each
 * call, either by reflection on a registered class or through a JCA lookup that uses the optional
 * provider, and wrap any failure in TransportException. The getAll methods list the names with the
 * preferred one first, and createInitMessage gathers those lists into an SshMsgKexInit.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.compression.Compression;
import com.elrorio.inet.ssh.transport.compression.NullCompression;
import com.elrorio.inet.ssh.transport.compression.zlib.ZlibCompression;
import com.elrorio.inet.ssh.transport.kex.DHKeyExchange;
import com.elrorio.inet.ssh.transport.kex.KeyExchange;
import com.elrorio.inet.ssh.transport.keyformat.DSSKeyFormat;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.transport.keyformat.RSAKeyFormat;
import com.elrorio.inet.ssh.transport.mac.NullMac;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.types.SshNameList;
import com.elrorio.util.Assert;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NullCipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AlgorithmFactory
{

	// Constructors ///////////////////////////////////////////////////////////

	public AlgorithmFactory(String provider)
	{
		// The provider must be set before the addCipher calls below, because each CipherEntry
		// looks up a Cipher in its constructor to learn the block size.
		this.provider = provider;
		compressions = Collections.synchronizedMap(new HashMap());
		macs = Collections.synchronizedMap(new HashMap());
		ciphers = Collections.synchronizedMap(new HashMap());
		keyExchanges = Collections.synchronizedMap(new HashMap());
		keyFormats = Collections.synchronizedMap(new HashMap());
		languages = Collections.synchronizedSet(new HashSet());
		sshKeyFormats = Collections.synchronizedMap(new HashMap());
		// The order of registration decides the defaults, because each add method sets the
		// preference only while it is still null. So the first key exchange, compression, cipher,
		// MAC and key format added here become preferred.
		addKeyExchange(strings[3], DHKeyExchange.class);
		addCompression(strings[11], NullCompression.class);
		addCompression(strings[2], ZlibCompression.class);
		addCipher(strings[15], strings[14], 16);
		addCipher(strings[13], strings[16], 24);
		// A key length of 0 passes the greater-or-equal-to-zero check in addCipher.
		addCipher(strings[11], nullJavaAlgorithm, 0);
		addMac(strings[4], strings[10], 16);
		addMac(strings[5], strings[7], 20);
		addMac(strings[11], nullJavaAlgorithm, 0);
		addKeyFormat(strings[9], RSAKeyFormat.class);
		addKeyFormat(strings[1], DSSKeyFormat.class);
		// These map a second set of names onto the key formats registered just above.
		// addSshKeyFormat does not check the target, so these lines only resolve while those
		// formats stay registered.
		addSshKeyFormat(strings[6], strings[9]);
		addSshKeyFormat(strings[8], strings[1]);
	}

	public AlgorithmFactory()
	{
		// A null provider makes every Mac and Cipher lookup use the default JCA provider search.
		this(null);
	}

	/**
	 * Registers only the given cipher in place of the default three, so that cipher becomes the
	 * preferred one. Its block length is looked up here with a null provider.
	 */
	public AlgorithmFactory(String sshName, String javaAlgorithm, int keyLength)
	{
		provider = null;
		compressions = Collections.synchronizedMap(new HashMap());
		macs = Collections.synchronizedMap(new HashMap());
		ciphers = Collections.synchronizedMap(new HashMap());
		keyExchanges = Collections.synchronizedMap(new HashMap());
		keyFormats = Collections.synchronizedMap(new HashMap());
		languages = Collections.synchronizedSet(new HashSet());
		sshKeyFormats = Collections.synchronizedMap(new HashMap());
		addKeyExchange(strings[3], DHKeyExchange.class);
		addCompression(strings[11], NullCompression.class);
		addCompression(strings[2], ZlibCompression.class);
		addCipher(sshName, javaAlgorithm, keyLength);
		addMac(strings[4], strings[10], 16);
		addMac(strings[5], strings[7], 20);
		addMac(strings[11], nullJavaAlgorithm, 0);
		addKeyFormat(strings[9], RSAKeyFormat.class);
		addKeyFormat(strings[1], DSSKeyFormat.class);
		addSshKeyFormat(strings[6], strings[9]);
		addSshKeyFormat(strings[8], strings[1]);
	}

	// Api ////////////////////////////////////////////////////////////////////

	public void addCipher(String sshCipherName, String javaAlgorithm, int keyLength)
	{
		Assert.notNull(sshCipherName);
		Assert.notNull(javaAlgorithm);
		// Zero is allowed; negative lengths fail the assertion, with the value included in the
		// message.
		Assert.greaterOrEqual(keyLength, 0L, strings[21] + keyLength);
		// Calling put with an existing name replaces that entry, and the current preference is
		// left unchanged. Building CipherEntry can throw IllegalArgumentException if no Cipher
		// exists for javaAlgorithm.
		ciphers.put(sshCipherName, new CipherEntry(javaAlgorithm, keyLength));
		if(preferredCipher == null)
			setPrefferedCipher(sshCipherName);
	}

	public String getProvider()
	{
		return provider;
	}

	public void setProvider(String provider)
	{
		// This affects only Macs and Ciphers created afterwards. Block lengths already stored in
		// CipherEntry objects were computed with the earlier provider.
		this.provider = provider;
	}

	public void addCompression(String name, Class compressionClass)
	{
		Assert.notNull(name);
		Assert.notNull(compressionClass);
		compressions.put(name, compressionClass);
		if(preferredCompression == null)
			setPrefferedCompression(name);
	}

	public void removeCompression(String name)
	{
		Assert.notNull(name);
		compressions.remove(name);
	}

	public boolean containsCompression(String name)
	{
		Assert.notNull(name);
		return compressions.containsKey(name);
	}

	public Compression getCompression(String name, int level)
			throws TransportException
	{
		// The check runs before the map read, so an unknown name fails the assertion rather than
		// reaching a null Class.
		Assert.isTrue(containsCompression(name), strings[12]);
		Class clazz = (Class)compressions.get(name);
		try
		{
			// Uses the class's no-argument constructor. That failure and any failure from
			// init(level) come back as TransportException.
			Compression compression = (Compression)clazz.newInstance();
			compression.init(level);
			return compression;
		}
		catch(Exception e)
		{
			throw new TransportException(e);
		}
	}

	public String getPrefferedCompression()
	{
		return preferredCompression;
	}

	public void setPrefferedCompression(String compression)
	{
		Assert.isTrue(containsCompression(compression), strings[20] + compression);
		preferredCompression = compression;
	}

	public SshNameList getAllCompressions()
	{
		// The key order comes from the HashMap and is arbitrary apart from the preferred name that
		// moveFirst puts first.
		Set set = compressions.keySet();
		String names[] = (String[])(String[])set.toArray(new String[set.size()]);
		moveFirst(preferredCompression, names);
		return new SshNameList(names);
	}

	public void addMac(String sshMacName, String javaAlgorithm, int keyLength)
	{
		Assert.notNull(sshMacName);
		Assert.notNull(javaAlgorithm);
		Assert.greaterOrEqual(keyLength, 0L, strings[21] + keyLength);
		macs.put(sshMacName, new MacEntry(javaAlgorithm, keyLength));
		if(preferredMac == null)
			setPrefferedMac(sshMacName);
	}

	public void removeMac(String name)
	{
		Assert.notNull(name);
		macs.remove(name);
	}

	public boolean containsMac(String name)
	{
		Assert.notNull(name);
		return macs.containsKey(name);
	}

	public Mac getMac(String name, byte key[])
			throws TransportException
	{
		Assert.isTrue(containsMac(name), strings[19] + name);
		// Each call returns a new Mac already initialised with key, so instances are never shared
		// between callers.
		return ((MacEntry)macs.get(name)).createMac(key);
	}

	public int getMacKeyLength(String name)
	{
		Assert.isTrue(containsMac(name), strings[19] + name);
		// Returns the length exactly as given to addMac: 16 and 20 for the two defaults and 0 for
		// the null MAC.
		return ((MacEntry)macs.get(name)).keyLength;
	}

	public String getPrefferedMac()
	{
		return preferredMac;
	}

	public void setPrefferedMac(String mac)
	{
		Assert.isTrue(containsMac(mac), strings[19] + mac);
		preferredMac = mac;
	}

	public SshNameList getAllMacs()
	{
		Set set = macs.keySet();
		String names[] = (String[])(String[])set.toArray(new String[set.size()]);
		moveFirst(preferredMac, names);
		return new SshNameList(names);
	}

	public void removeCipher(String name)
	{
		Assert.notNull(name);
		ciphers.remove(name);
		// Unlike the other remove methods, removing the preferred cipher picks a new preference,
		// so getPrefferedCipher stays null only when no ciphers remain.
		if(name.equals(preferredCipher))
			resetPreferredCipher();
	}

	public boolean containsCipher(String name)
	{
		Assert.notNull(name);
		return ciphers.containsKey(name);
	}

	public Cipher getCipher(String name, byte key[], byte iv[], int opmode)
			throws TransportException
	{
		Assert.isTrue(containsCipher(name), strings[0] + name);
		return ((CipherEntry)ciphers.get(name)).createCipher(key, iv, opmode);
	}

	public int getCipherKeyLength(String name)
	{
		Assert.isTrue(containsCipher(name), strings[0] + name);
		return ((CipherEntry)ciphers.get(name)).keyLength;
	}

	public int getCipherBlockLength(String name)
	{
		Assert.isTrue(containsCipher(name), strings[0] + name);
		// This value was computed once, when the entry was registered; it is not looked up again
		// here.
		return ((CipherEntry)ciphers.get(name)).blockLength;
	}

	public String getPrefferedCipher()
	{
		return preferredCipher;
	}

	public void setPrefferedCipher(String cipher)
	{
		Assert.isTrue(containsCipher(cipher), strings[0] + cipher);
		preferredCipher = cipher;
	}

	public SshNameList getAllCiphers()
	{
		Set set = ciphers.keySet();
		String names[] = (String[])(String[])set.toArray(new String[set.size()]);
		moveFirst(preferredCipher, names);
		return new SshNameList(names);
	}

	public void addKeyExchange(String name, Class keyExchangeClass)
	{
		Assert.notNull(name);
		Assert.notNull(keyExchangeClass);
		keyExchanges.put(name, keyExchangeClass);
		if(preferredKeyExchange == null)
			setPrefferedKeyExchange(name);
	}

	public void removeKeyExchange(String name)
	{
		Assert.notNull(name);
		keyExchanges.remove(name);
	}

	public boolean containsKeyExchange(String name)
	{
		Assert.notNull(name);
		return keyExchanges.containsKey(name);
	}

	public KeyExchange getKeyExchange(String name, Transport transport)
			throws TransportException
	{
		Assert.isTrue(containsKeyExchange(name), strings[17] + name);
		Class clazz = (Class)keyExchanges.get(name);
		Class paramTypes[] = {
				Transport.class
		};
		try
		{
			// The class needs a public constructor taking a single Transport. A missing
			// constructor, or an exception thrown inside it, becomes a TransportException.
			return (KeyExchange)clazz.getConstructor(paramTypes).newInstance(new Object[] {
				transport
			});
		}
		catch(Exception e)
		{
			throw new TransportException(e);
		}
	}

	public String getPrefferedKeyExchange()
	{
		return preferredKeyExchange;
	}

	public void setPrefferedKeyExchange(String keyExchange)
	{
		Assert.isTrue(containsKeyExchange(keyExchange), strings[17] + keyExchange);
		preferredKeyExchange = keyExchange;
	}

	public SshNameList getAllKeyExchanges()
	{
		Set set = keyExchanges.keySet();
		String names[] = (String[])(String[])set.toArray(new String[set.size()]);
		moveFirst(preferredKeyExchange, names);
		return new SshNameList(names);
	}

	public void addKeyFormat(String name, Class formatClass)
	{
		Assert.notNull(name);
		Assert.notNull(formatClass);
		keyFormats.put(name, formatClass);
		if(preferredKeyFormat == null)
			preferredKeyFormat = name;
	}

	public void removeKeyFormat(String name)
	{
		Assert.notNull(name);
		keyFormats.remove(name);
	}

	public boolean containsKeyFormat(String name)
	{
		Assert.notNull(name);
		return keyFormats.containsKey(name);
	}

	public KeyFormat getKeyFormat(String name)
			throws TransportException
	{
		Assert.isTrue(containsKeyFormat(name), strings[22] + name);
		Class clazz = (Class)keyFormats.get(name);
		try
		{
			// Returns a new instance from the no-argument constructor on every call.
			return (KeyFormat)clazz.newInstance();
		}
		catch(Exception e)
		{
			throw new TransportException(e);
		}
	}

	public void setPrefferedKeyFormat(String format)
	{
		Assert.isTrue(containsKeyFormat(format), strings[22] + format);
		preferredKeyFormat = format;
	}

	public String getPrefferedFormat()
	{
		return preferredKeyFormat;
	}

	public SshNameList getAllKeyFormats()
	{
		Set set = keyFormats.keySet();
		String names[] = (String[])(String[])set.toArray(new String[set.size()]);
		moveFirst(preferredKeyFormat, names);
		return new SshNameList(names);
	}

	public void addLanguage(String name)
	{
		Assert.notNull(name);
		languages.add(name);
		// No languages are registered by either constructor, so preferredLanguage stays null and
		// getAllLanguages is empty until the first call here.
		if(preferredLanguage == null)
			setPrefferedLanguage(name);
	}

	public void removeLanguage(String name)
	{
		Assert.notNull(name);
		languages.remove(name);
	}

	public boolean containsLanguage(String name)
	{
		Assert.notNull(name);
		return languages.contains(name);
	}

	public String getPrefferedLanguage()
	{
		return preferredLanguage;
	}

	public void setPrefferedLanguage(String language)
	{
		Assert.isTrue(containsLanguage(language), strings[23] + language);
		preferredLanguage = language;
	}

	public SshNameList getAllLanguages()
	{
		String names[] = (String[])(String[])languages.toArray(new String[languages.size()]);
		moveFirst(preferredLanguage, names);
		return new SshNameList(names);
	}

	public void addSshKeyFormat(String sshFormatName, String format)
	{
		Assert.notNull(sshFormatName);
		Assert.notNull(format);
		sshKeyFormats.put(sshFormatName, format);
	}

	public void removeSshKeyFormat(String name)
	{
		Assert.notNull(name);
		sshKeyFormats.remove(name);
	}

	public boolean containsSshKeyFormat(String sshName)
	{
		Assert.notNull(sshName);
		String internalName = (String)sshKeyFormats.get(sshName);
		// Both steps must succeed: the name must be mapped, and its target must still be in
		// keyFormats. After removeKeyFormat, the mapping remains but this returns false.
		return internalName != null && containsKeyFormat(internalName);
	}

	public KeyFormat getSshKeyFormat(String sshName)
			throws TransportException
	{
		Assert.isTrue(containsSshKeyFormat(sshName), strings[18] + sshName);
		// This is a two-level lookup, from the outer name to the internal format name and then to
		// a KeyFormat instance.
		return getKeyFormat((String)sshKeyFormats.get(sshName));
	}

	protected SshMsgKexInit createInitMessage()
	{
		// Both directions get the same name lists, but each getAll call builds a new array, so the
		// two directions never share an SshNameList. Host key algorithms are taken from the
		// keyFormats names, not from the sshKeyFormats names.
		SshMsgKexInit answer = new SshMsgKexInit();
		answer.setKexAlgorithms(getAllKeyExchanges());
		answer.setServerHostKeyAlgorithms(getAllKeyFormats());
		answer.setClientServerEncryptionAlgorithms(getAllCiphers());
		answer.setServerClientEncryptionAlgorithms(getAllCiphers());
		answer.setClientServerMacAlgorithms(getAllMacs());
		answer.setServerClientMacAlgorithms(getAllMacs());
		answer.setClientServerCompressionAlgorithms(getAllCompressions());
		answer.setServerClientCompressionAlgorithms(getAllCompressions());
		answer.setClientServerLnguages(getAllLanguages());
		answer.setServerClientLanguages(getAllLanguages());
		return answer;
	}

	// Implementation /////////////////////////////////////////////////////////

	private void resetPreferredCipher()
	{
		Set set = ciphers.keySet();
		String names[] = (String[])(String[])set.toArray(new String[set.size()]);
		// With no ciphers left, the preference becomes null. Otherwise it becomes whichever key
		// the HashMap iterates first, which is not necessarily the earliest added.
		if(names.length == 0)
			preferredCipher = null;
		else
			preferredCipher = names[0];
	}

	private void moveFirst(String preferred, String names[])
	{
		// This changes names in place and never changes its length. An empty array or a null
		// preference leaves the order as it is.
		if(names.length == 0 || preferred == null)
			return;
		String first = names[0];
		names[0] = preferred;
		// Swap example: names {x,y,z} with preferred z. first=x, names[0]=z, the loop finds z at
		// index 2 and stores x there, giving {z,y,x}. If preferred is already at index 0, no later
		// index matches, because the names come from set keys, which are unique.
		for(int i = 1; i < names.length; i++)
			if(preferred.equals(names[i]))
			{
				names[i] = first;
				break;
			}

	}

	// Decoding of the obfuscated string constants
	private static char[] xorChars(String s)
	{
		char cs[] = s.toCharArray();
		// Inputs shorter than two chars get an extra XOR on their first char; longer inputs pass
		// through unchanged.
		if(cs.length < 2)
			cs[0] ^= 0x79;
		return cs;
	}

	private static String decodeString(char cs[])
	{
		for(int i = 0; i < cs.length; i++)
		{
			int key;
			// The XOR value cycles through five values by index modulo 5, so index 5 reuses the
			// index-0 value. The result is interned, so equal results are the same String
			// instance.
			switch(i % 5)
			{
			case 0:
				key = 107;
				break;
			case 1:
				key = 22;
				break;
			case 2:
				key = 53;
				break;
			case 3:
				key = 60;
				break;
			default:
				key = 121;
				break;
			}
			cs[i] = (char)(cs[i] ^ key);
		}
		return new String(cs).intern();
	}

	// Data ///////////////////////////////////////////////////////////////////

	private Map compressions;
	private Map macs;
	private Map ciphers;
	private Map keyExchanges;
	private Map keyFormats;
	private Set languages;
	/**
	 * Read each time a Mac or Cipher is looked up, including the block-length lookup inside
	 * CipherEntry's constructor.
	 */
	private String provider;
	/**
	 * Each preferred name stays null until the first add of its kind. The getAll methods move it
	 * to the front of their lists.
	 */
	private String preferredCompression;
	private String preferredMac;
	private String preferredCipher;
	private String preferredKeyExchange;
	private String preferredKeyFormat;
	private String preferredLanguage;
	/**
	 * Maps an outer format name to a key in keyFormats, not to a class.
	 */
	private Map sshKeyFormats;
	private static final String strings[];
	private static final char separator = 47;
	private static final String nullJavaAlgorithm;
	private static final List ivlessCiphers;

	static
	{
		// Runs once when the class loads, before any constructor, which indexes strings from 0 to
		// 23. ivlessCiphers holds the base algorithm names for which initCipher passes no IV.
		String decoded[] = new String[24];
		nullJavaAlgorithm = decodeString(xorChars(""));
		decoded[0] = decodeString(xorChars(""));
		decoded[1] = decodeString(xorChars(""));
		decoded[2] = decodeString(xorChars(""));
		decoded[3] = decodeString(xorChars(""));
		decoded[4] = decodeString(xorChars(""));
		decoded[5] = decodeString(xorChars(""));
		decoded[6] = decodeString(xorChars(""));
		decoded[7] = decodeString(xorChars(""));
		decoded[8] = decodeString(xorChars(""));
		decoded[9] = decodeString(xorChars(""));
		decoded[10] = decodeString(xorChars(""));
		decoded[11] = decodeString(xorChars(""));
		decoded[12] = decodeString(xorChars(""));
		decoded[13] = decodeString(xorChars(""));
		decoded[14] = decodeString(xorChars(""));
		decoded[15] = decodeString(xorChars(""));
		decoded[16] = decodeString(xorChars(""));
		decoded[17] = decodeString(xorChars(""));
		decoded[18] = decodeString(xorChars(""));
		decoded[19] = decodeString(xorChars(""));
		decoded[20] = decodeString(xorChars(""));
		decoded[21] = decodeString(xorChars(""));
		decoded[22] = decodeString(xorChars(""));
		decoded[23] = decodeString(xorChars(""));
		strings = decoded;
		ivlessCiphers = Arrays.asList(new String[] {
				decodeString(xorChars(""))
		});
	}

	/**
	 * This is an inner class, so createMac reads the enclosing factory's current provider at call
	 * time.
	 */
	public class MacEntry
	{

		private static final String nullMacAlgorithm;
		public final String javaAlgorithm;
		public final int keyLength;

		public MacEntry(String javaAlgorithm, int keyLength)
		{
			this.javaAlgorithm = javaAlgorithm;
			this.keyLength = keyLength;
		}

		public Mac createMac(byte key[])
				throws TransportException
		{
			// The null-algorithm entry skips the JCA lookup and returns a NullMac; the key is
			// ignored.
			if(javaAlgorithm.equals(nullMacAlgorithm))
				return new NullMac();
			Mac mac;
			try
			{
				if (provider != null) {
					mac = Mac.getInstance(javaAlgorithm, provider);
				} else {
					mac = Mac.getInstance(javaAlgorithm);
				}
				initMac(mac, key);
			}
			catch (Exception e){
				throw new TransportException(e);
			}
			return mac;
		}

		private void initMac(Mac mac, byte key[])
				throws Exception
				{
					// The key spec takes its algorithm name from the Mac that was found, so it
					// matches whatever name the provider reports.
					mac.init(new SecretKeySpec(key, mac.getAlgorithm()));
				}

		// Decoding of the obfuscated string constants
		private static char[] xorChars(String s)
		{
			char cs[] = s.toCharArray();
			if(cs.length < 2)
				cs[0] ^= 0x60;
			return cs;
		}

		private static String decodeString(char cs[])
		{
			for(int i = 0; i < cs.length; i++)
			{
				int key;
				switch(i % 5)
				{
				case 0:
					key = 48;
					break;
				case 1:
					key = 8;
					break;
				case 2:
					key = 17;
					break;
				case 3:
					key = 97;
					break;
				default:
					key = 96;
					break;
				}
				cs[i] = (char)(cs[i] ^ key);
			}
			return new String(cs).intern();
		}

		static
		{
			nullMacAlgorithm = decodeString(xorChars(""));
		}
	
	}

	/**
	 * This is an inner class, so both the constructor and createCipher use the enclosing factory's
	 * provider as it is at that moment.
	 */
	public class CipherEntry
	{

		public final String javaAlgorithm;
		public final int keyLength;
		public final int blockLength;
		private static final String messages[];

		public CipherEntry(String javaAlgorithm, int keyLength)
		{
			this.javaAlgorithm = javaAlgorithm;
			this.keyLength = keyLength;
			// The block length is computed during construction, so addCipher fails at once with
			// IllegalArgumentException when javaAlgorithm cannot be instantiated.
			blockLength = computeBlockLength();
		}

		public Cipher createCipher(byte key[], byte iv[], int mode)
				throws TransportException
		{
			// The null algorithm returns a NullCipher, ignoring key, iv and mode.
			if(javaAlgorithm.equals(messages[0]))
				return new NullCipher();
			Cipher cipher;
			try
			{
				if (provider != null) {
					cipher = Cipher.getInstance(javaAlgorithm, provider);
				} else {
					cipher = Cipher.getInstance(javaAlgorithm);
				}
				initCipher(cipher, mode, key, iv);
			}
			catch (Exception e){
				throw new TransportException(e);
			}
			return cipher;
		}

		private int computeBlockLength()
		{
			if(javaAlgorithm.equals(messages[0]))
				return (new NullCipher()).getBlockSize();
			Cipher cipher;
			try
			{
				if (provider != null) {
					cipher = Cipher.getInstance(javaAlgorithm, provider);
				} else {
					cipher = Cipher.getInstance(javaAlgorithm);
				}
			}
			catch (Exception e){
				throw new IllegalArgumentException(messages[1] + javaAlgorithm);
			}
			// This Cipher is used only to read its block size and is never initialised.
			return cipher.getBlockSize();
		}

		private void initCipher(Cipher cipher, int mode, byte key[], byte iv[])
				throws Exception
				{
					String algorithm = cipher.getAlgorithm().toUpperCase();
					// 47 is the char code for '/', so a transformation such as AES/CBC/NOPADDING
					// is cut down to AES. Upper-casing means the ivlessCiphers check compares
					// upper-case names.
					int separatorIndex = algorithm.indexOf(47);
					if(separatorIndex > 0)
						algorithm = algorithm.substring(0, separatorIndex);
					// Ciphers not listed get an IvParameterSpec, which rejects a null iv, so
					// callers must pass an iv for them.
					AlgorithmParameterSpec spec = ivlessCiphers.contains(algorithm) ? null : new IvParameterSpec(iv);
					cipher.init(mode, new SecretKeySpec(key, algorithm), spec);
				}

		// Decoding of the obfuscated string constants
		private static char[] xorChars(String s)
		{
			char cs[] = s.toCharArray();
			if(cs.length < 2)
				cs[0] ^= 0x35;
			return cs;
		}

		private static String decodeString(char cs[])
		{
			for(int i = 0; i < cs.length; i++)
			{
				int key;
				switch(i % 5)
				{
				case 0:
					key = 91;
					break;
				case 1:
					key = 35;
					break;
				case 2:
					key = 88;
					break;
				case 3:
					key = 60;
					break;
				default:
					key = 53;
					break;
				}
				cs[i] = (char)(cs[i] ^ key);
			}
			return new String(cs).intern();
		}

		static
		{
			// Entry 0 is the null-algorithm marker that createCipher and computeBlockLength
			// compare against. Entry 1 is the prefix of the IllegalArgumentException message in
			// computeBlockLength.
			messages = (new String[] {
					decodeString(xorChars("")), decodeString(xorChars(""))
			});
		}
	
	}


}
