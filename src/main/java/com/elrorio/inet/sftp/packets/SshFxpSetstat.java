/*
 * Models the SFTP set-attributes request, type 9: a request id, a path and an SftpFileAttributes
 * block. readFrom and writeTo handle the fields in the same order, id, path, then attributes, and
 * accept routes the packet to the dispatcher's Setstat handler. Both path and attributes are
 * required non-null and are fixed once constructed.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpSetstat extends SftpPacket implements Dispatchable {

	public static final int TYPE = 9;
	
	private final String path;
	
	private final SftpFileAttributes attrs;
	
	/**
	 * Field order matters: the id, then the charset-decoded path, then SftpFileAttributes.readFrom
	 * consumes the attribute block that follows. The id is set after construction because the
	 * public constructor takes none.
	 */
	public static SftpPacket readFrom(InputStream in,String charset) throws IOException {
		long id = SshUint32.readLongFrom(in);
		String path = SshString.readValue(in,charset);
		SftpFileAttributes attrs = SftpFileAttributes.readFrom(in,charset);
		SshFxpSetstat p = new SshFxpSetstat(path,attrs);
		p.setId(id);
		return p;
	}
	
	/**
	 * Stores the attributes object as given, without a copy, so changes the caller makes to it
	 * later show through getAttrs and writeTo.
	 */
	public SshFxpSetstat(String path,SftpFileAttributes attrs) {
		super(TYPE);
		Assert.notNull(path);
		Assert.notNull(attrs);
		this.path  = path;
		this.attrs = attrs;
	}
	
	public String getPath() {
		return path;
	}
	
	public SftpFileAttributes getAttrs() {
		return attrs;
	}

	/**
	 * The attribute block goes last, matching where readFrom expects it.
	 */
	public void writeTo(OutputStream out,String charset) throws IOException {
		super.writeTo(out,charset);
		SshString.writeValue(path,charset,out);
		attrs.writeTo(out,charset);
	}
	
	public SftpPacket accept(PacketDispatcher d) throws IOException {
		Assert.notNull(d);
		return d.onSshFxpSetstat(this);
	}
	
	private static final String[] labels = new String[] {
		decodeString(toScrambledChars("")),
		decodeString(toScrambledChars("")),
		decodeString(toScrambledChars(""))
	};
	
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append(labels[0]);
		s.append(labels[1]).append(path);
		s.append(labels[2]).append(attrs);
		return s.toString();
	}
	
	private static char[] toScrambledChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x73;
		}
		return chars;
	}

	/**
	 * Applies a per-position XOR, with the key picked by index modulo 5, and returns an interned
	 * string.
	 */
	private static String decodeString(char[] chars) {
		char[] decryptedChars = new char[chars.length];
		for (int i = 0; i < chars.length; i++) {
			char aChar = chars[i];
			switch (i % 5) {
			case 0:
				aChar ^= 64;
				break;
			case 1:
				aChar ^= 51;
				break;
			case 2:
				aChar ^= 51;
				break;
			case 3:
				aChar ^= 125;
				break;
			default:
				aChar ^= 115;
				break;
			}
			decryptedChars[i] = aChar;
		}
		return new String(decryptedChars).intern();
	}
}
