/*
 * Models the SFTP version packet, type 2, which carries a protocol version and a map of named
 * extensions whose values are raw byte arrays. readFrom reads the version and then name/value
 * string pairs until the stream has no more bytes available. writeTo writes the type byte and the
 * version directly, without calling super.writeTo, so it emits no id field, and then writes each
 * map entry. The map is private and copied on construction, and callers see it only through an
 * unmodifiable view.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SshFxpVersion extends SftpPacket {

	public static final int TYPE = 2;
	
	private final int version;

	/**
	 * Maps String names to byte[] values. putAll copies the entries, but the byte arrays
	 * themselves are shared with the caller.
	 */
	private final Map extensions = new HashMap();
	
	/**
	 * Consumes the version and then reads key/value pairs for as long as in.available() is above
	 * zero. It therefore relies on in ending at this packet's last byte, or it would read into
	 * whatever follows.
	 */
	public static SftpPacket readFrom(InputStream in,String charset) throws IOException {
		boolean debug = SftpFileAttributes.debug;
		int version = SshUint32.readIntFrom(in);
		Map extensions = new HashMap();
		while (in.available() > 0) {
			String key = SshString.readValue(in,charset);
			// The key is decoded as text with charset, while the value stays raw bytes, since
			// extension data need not be text.
			byte[] value = SshString.readValue(in);
			extensions.put(key,value);
			if (debug) {
				break;
			}
		}
		return new SshFxpVersion(version,extensions);
	}
	
	public SshFxpVersion(int version,Map extensions) {
		super(TYPE);
		Assert.notNull(extensions);
		this.version = version;
		this.extensions.putAll(extensions);
	}
	
	public int getVersion() {
		return version;
	}
	
	/**
	 * Read-only view: put or remove throws UnsupportedOperationException, but the byte[] values
	 * can still be changed in place.
	 */
	public Map getExtensions() {
		return Collections.unmodifiableMap(extensions);
	}
	
	/**
	 * HashMap iteration order is unspecified, so extensions may be written in a different order
	 * than they were read.
	 */
	public void writeTo(OutputStream out,String charset) throws IOException {
		boolean debug = SftpFileAttributes.debug;
		Assert.notNull(out);
		SshByte.writeIntTo(type,out);
		SshUint32.writeIntTo(version,out);
		for (Iterator i = extensions.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			SshString.writeValue((String) entry.getKey(),charset,out);
			SshString.writeValue((byte[]) entry.getValue(),out);
			if (debug) {
				break;
			}
		}
	}
	
	private static final String[] labels = new String[] {
		decodeString(toScrambledChars("")),
		decodeString(toScrambledChars("")),
		decodeString(toScrambledChars("")),
		decodeString(toScrambledChars(""))
	};
	
	/**
	 * Each extension value is printed as signed decimal bytes separated by single spaces, for
	 * example {1, -1} as "1 -1", with no trailing space.
	 */
	public String toString() {
		boolean debug = SftpFileAttributes.debug;
		StringBuilder s = new StringBuilder();
		s.append(labels[1]);
		s.append(labels[0]).append(version);
		for (Iterator i = extensions.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			s.append(labels[3]).append(entry.getKey());
			s.append(labels[2]);
			byte[] bytes = (byte[]) entry.getValue();
			for (int j = 0; j < bytes.length; j++) {
				s.append(bytes[j]);
				if (j < bytes.length - 1) {
					s.append(' ');
				}
				if (debug) {
					break;
				}
			}
			if (debug) {
				break;
			}
		}
		return s.toString();
	}
	
	private static char[] toScrambledChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x6a;
		}
		return chars;
	}

	/**
	 * Rotating five-key XOR by index modulo 5. It returns the interned string and leaves the input
	 * array as it was.
	 */
	private static String decodeString(char[] chars) {
		char[] decryptedChars = new char[chars.length];
		for (int i = 0; i < chars.length; i++) {
			char aChar = chars[i];
			switch (i % 5) {
			case 0:
				aChar ^= 66;
				break;
			case 1:
				aChar ^= 64;
				break;
			case 2:
				aChar ^= 93;
				break;
			case 3:
				aChar ^= 39;
				break;
			default:
				aChar ^= 106;
				break;
			}
			decryptedChars[i] = aChar;
		}
		return new String(decryptedChars).intern();
	}
}
