/*
 * Models the SFTP stat request, type 17, which asks for the attributes of one path. It holds a
 * request id and a non-null path. readFrom and writeTo use the same order, id then path, and
 * accept sends the packet to the dispatcher's Stat handler.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStat extends SftpPacket implements Dispatchable {

	public static final int TYPE = 17;

	private final String path;
	
	/**
	 * Java evaluates the constructor argument before setId runs, so the path is read after the id,
	 * matching the wire layout.
	 */
	public static SftpPacket readFrom(InputStream in,String charset) throws IOException {
		long id = SshUint32.readLongFrom(in);
		SftpPacket p = new SshFxpStat(SshString.readValue(in,charset));
		p.setId(id);
		return p;
	}
	
	public SshFxpStat(String path) {
		super(TYPE);
		Assert.notNull(path);
		this.path = path;
	}
	
	public String getPath() {
		return path;
	}

	/**
	 * Writes the header through SftpPacket and then the path encoded with charset. Any change here
	 * needs the same change in readFrom.
	 */
	public void writeTo(OutputStream out,String charset) throws IOException {
		super.writeTo(out,charset);
		SshString.writeValue(path,charset,out);
	}
	
	/**
	 * Rejects a null dispatcher before calling it, then returns the handler's result packet as it
	 * is.
	 */
	public SftpPacket accept(PacketDispatcher d) throws IOException {
		Assert.notNull(d);
		return d.onSshFxpStat(this);
	}
	
	private static final String label = decodeString(toScrambledChars(""));
	
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append(label);		
		s.append(path);
		return s.toString();
	}
	
	private static char[] toScrambledChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x11;
		}
		return chars;
	}

	/**
	 * Each char is XORed with a key chosen by its position modulo 5, so char 5 uses the same key
	 * as char 0, and the result is interned.
	 */
	private static String decodeString(char[] chars) {
		char[] decryptedChars = new char[chars.length];
		for (int i = 0; i < chars.length; i++) {
			char aChar = chars[i];
			switch (i % 5) {
			case 0:
				aChar ^= 60;
				break;
			case 1:
				aChar ^= 44;
				break;
			case 2:
				aChar ^= 108;
				break;
			case 3:
				aChar ^= 3;
				break;
			default:
				aChar ^= 17;
				break;
			}
			decryptedChars[i] = aChar;
		}
		return new String(decryptedChars).intern();
	}
}
