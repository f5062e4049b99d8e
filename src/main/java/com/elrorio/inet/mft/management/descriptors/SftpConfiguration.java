/*
 * Holds three text settings, four string arrays, a connection timeout and two optional buffer
 * sizes, each checked by its own setter. The public string constants are map keys for the Map
 * constructor. That constructor copies another configuration and then overlays any of eight keyed
 * values found in the map, passing each one through the same setter so the same rules apply. The
 * no-arg constructor instead assigns fields directly, leaving empty arrays, a zero timeout and
 * null buffer sizes. toString builds a labelled dump from the messages table.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;

import java.util.Map;

public class SftpConfiguration implements Configuration {

	/**
	 * These constants are computed at class initialization before the messages table exists, and
	 * none of them depends on it.
	 */
	public static final String STARTUP_BANNER = decodeString(toKeyedChars(""));
	public static final String SOFTWARE_VERSION = decodeString(toKeyedChars(""));
	public static final String AUTH_BANNER = decodeString(toKeyedChars(""));

	public static final String SUPPORTED_KEXES = decodeString(toKeyedChars(""));

	public static final String SUPPORTED_CIPHERS = decodeString(toKeyedChars(""));

	public static final String SUPPORTED_MACS = decodeString(toKeyedChars(""));
	public static final String SUPPORTED_COMPRESSIONS = decodeString(toKeyedChars(""));

	public static final String CONNECTION_TIMEOUT = decodeString(toKeyedChars(""));


	private String startupBanner;
	private String softwareVersion;
	private String authBanner;
	private String[] supportedKexes;

	private String[] supportedCiphers;
	private String[] supportedMacs;
	private String[] supportedCompressions;
	/**
	 * This is a primitive, so it is 0 until set, while the Integer buffer sizes below may stay
	 * null.
	 */
	private long connectionTimeout;
	private Integer receiveBufferSize;

	private Integer sendBufferSize;

	/**
	 * Every value goes through its setter, so a null text, a null array or a negative timeout
	 * fails here. Buffer sizes are stored exactly as given.
	 */
	public SftpConfiguration(String startupBanner, String softwareVersion, String authBanner, String[] supportedKexes, String[] supportedCiphers, String[] supportedMacs, String[] supportedCompressions, long connectionTimeout, Integer receiveBufferSize, Integer sendBufferSize) {
		setStartupBanner(startupBanner);
		setSoftwareVersion(softwareVersion);
		setAuthBanner(authBanner);
		setSupportedKexes(supportedKexes);
		setSupportedCiphers(supportedCiphers);
		setSupportedMacs(supportedMacs);
		setSupportedCompressions(supportedCompressions);
		setConnectionTimeout(connectionTimeout);
		setReceiveBufferSize(receiveBufferSize);
		setSendBufferSize(sendBufferSize);
	}

	/**
	 * Copies field by field through the getters, and the arrays are the same references as in
	 * config, not clones.
	 */
	public SftpConfiguration(SftpConfiguration config) {
		this(config.getStartupBanner(), config.getSoftwareVersion(), config.getAuthBanner(), config.getSupportedKexes(), config.getSupportedCiphers(),
        config.getSupportedMacs(), config.getSupportedCompressions(), config.getConnectionTimeout(), config.getReceiveBufferSize(), config.getSendBufferSize());
	}

	/**
	 * A key that is absent or maps to null keeps the copied value. A value of the wrong type for
	 * its key throws ClassCastException at its cast. Buffer sizes are never read from the map. For
	 * example, a map holding only CONNECTION_TIMEOUT mapped to 30000L gives a copy of config with
	 * a timeout of 30000.
	 */
	public SftpConfiguration(SftpConfiguration config, Map map) {
		this(config);
		// A null map gives a plain copy of config.
		if (null == map) return;
		String value = (String)map.get(STARTUP_BANNER);
		if (null != value) setStartupBanner(value);
		value = (String)map.get(SOFTWARE_VERSION);
		if (null != value) setSoftwareVersion(value);
		value = (String)map.get(AUTH_BANNER);
		if (null != value) setAuthBanner(value);
		String[] array = (String[])map.get(SUPPORTED_KEXES);
		if (null != array) setSupportedKexes(array);
		array = (String[])map.get(SUPPORTED_CIPHERS);
		if (null != array) setSupportedCiphers(array);
		array = (String[])map.get(SUPPORTED_MACS);
		if (null != array) setSupportedMacs(array);
		array = (String[])map.get(SUPPORTED_COMPRESSIONS);
		if (null != array) setSupportedCompressions(array);

        // The value must be a Long object, so an Integer stored under this key fails the cast; the
        // Long is unboxed for the setter.
        Long longValue = (Long)map.get(CONNECTION_TIMEOUT);
        if (null != longValue) setConnectionTimeout(longValue);
	}

	/**
	 * Fields are set directly, so no setter check runs: the four arrays are empty,
	 * connectionTimeout is 0, both buffer sizes are null and softwareVersion takes messages[14].
	 */
	public SftpConfiguration() {
		this.startupBanner =  "";
		this.softwareVersion = messages[14];
		this.authBanner =  "";
		this.supportedKexes = new String[0];
		this.supportedCiphers = new String[0];
		this.supportedMacs = new String[0];
		this.supportedCompressions = new String[0];
	}

	public String getStartupBanner() {
		return startupBanner;
	}

	public void setStartupBanner(String startupBanner) {
		Assert.notNull(startupBanner);
		this.startupBanner = startupBanner;
	}

	public String getSoftwareVersion() {
		return softwareVersion;
	}

	public void setSoftwareVersion(String softwareVersion) {
		Assert.notNull(softwareVersion);
		this.softwareVersion = softwareVersion;
	}

	public String getAuthBanner() {
		return authBanner;
	}

	public void setAuthBanner(String authBanner) {
		Assert.notNull(authBanner);
		this.authBanner = authBanner;
	}

	public String[] getSupportedKexes() {
		return supportedKexes;
	}

	public void setSupportedKexes(String[] supportedKexes) {
		// A null array throws NullPointerException when .length is read, before Assert.greater
		// runs, and messages[13] is the text passed to the check. The other three array setters
		// follow the same pattern with their own message index.
		Assert.greater(supportedKexes.length, 0L, messages[13]);
		this.supportedKexes = supportedKexes;
	}

	public String[] getSupportedCiphers() {
		return supportedCiphers;
	}

	public void setSupportedCiphers(String[] supportedCiphers) {
		Assert.greater(supportedCiphers.length, 0L, messages[0]);
		this.supportedCiphers = supportedCiphers;
	}


	public String[] getSupportedMacs() {
		return supportedMacs;
	}

	public void setSupportedMacs(String[] supportedMacs) {
		Assert.greater(supportedMacs.length, 0L, messages[15]);
		this.supportedMacs = supportedMacs;
	}

	public String[] getSupportedCompressions() {
		return supportedCompressions;
	}

	public void setSupportedCompressions(String[] supportedCompressions) {
		Assert.greater(supportedCompressions.length, 0L, messages[12]);
		this.supportedCompressions = supportedCompressions;
	}

	public long getConnectionTimeout() {
		return connectionTimeout;
	}

	public void setConnectionTimeout(long connectionTimeout) {
		// Zero is accepted here, but negative values are not.
		Assert.greaterOrEqual(connectionTimeout, 0L, messages[1]);
		this.connectionTimeout = connectionTimeout;
	}

	public Integer getReceiveBufferSize() {
		return receiveBufferSize;
	}

	/**
	 * There is no check, so null or any int is stored.
	 */
	public void setReceiveBufferSize(Integer receiveBufferSize) {
		this.receiveBufferSize = receiveBufferSize;
	}

	public Integer getSendBufferSize() {
		return sendBufferSize;
	}

	public void setSendBufferSize(Integer sendBufferSize) {
		this.sendBufferSize = sendBufferSize;
	}

	/**
	 * Each text is followed by a closing quote, arrays go through ArrayTools.toString, numbers
	 * print as they are, and a null buffer size prints as null.
	 */
	public String toString() {
		return
				messages[2] + startupBanner + '\'' +
				messages[5] + softwareVersion + '\'' +
				messages[4] + authBanner + '\'' +
				messages[7] + ArrayTools.toString(supportedKexes) +
				messages[9] + ArrayTools.toString(supportedCiphers) +
				messages[11] + ArrayTools.toString(supportedMacs) +
				messages[6] + ArrayTools.toString(supportedCompressions) +
				messages[3] + connectionTimeout +
				messages[8] + receiveBufferSize +
				messages[10] + sendBufferSize +
				'}';
	}

	/**
	 * Indexes are used out of order across the class (14 for the default software version; 13, 0,
	 * 15 and 12 for the array setters), so reordering the entries would change those texts.
	 */
	private static final String[] messages = {
		decodeString(toKeyedChars("")),
		decodeString(toKeyedChars("")),
		decodeString(toKeyedChars("")),
		decodeString(toKeyedChars("")),
		decodeString(toKeyedChars("")),
		decodeString(toKeyedChars("")),
		decodeString(toKeyedChars("")),
		decodeString(toKeyedChars("")),
		decodeString(toKeyedChars("")),
		decodeString(toKeyedChars("")),
		decodeString(toKeyedChars("")),
		decodeString(toKeyedChars("")),
		decodeString(toKeyedChars("")),
		decodeString(toKeyedChars("")),
		decodeString(toKeyedChars("")),
		decodeString(toKeyedChars(""))
	};

	/**
	 * Inputs shorter than two chars get element 0 XORed with 'K' before decodeString runs.
	 */
	private static char[] toKeyedChars(String s) {
		char[] keyedChars = s.toCharArray();
		if (keyedChars.length < 2) keyedChars[0] ^= 'K';
		return keyedChars;
	}

	// XOR-decodes an obfuscated string literal with a repeating five-value key
	private static String decodeString(char[] chars) {
		for (int l = chars.length, i = 0; i < l; i++) {
			// For example, index 4 gives 4 % 5 = 4 and the default key 75, and index 6 gives 1 and
			// key 95.
			chars[i] ^= (i % 5 == 0) ? 8	
				 : (i % 5 == 1) ? 95	
				 : (i % 5 == 2) ? 96	 
				 : (i % 5 == 3) ? 102
				 : 75;
		}

		return new String(chars).intern();
	}
}
