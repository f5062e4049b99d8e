/*
 * Models the SFTP remove-directory request, type 15, which carries a request id and one path.
 * readFrom builds it from a stream, writeTo sends it back out in the same field order, and accept
 * passes it to a PacketDispatcher. The path is checked non-null on construction and never changes
 * afterwards.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRmdir extends SftpPacket implements Dispatchable {

	public static final int TYPE = 15;

	private final String path;

	/**
	 * Reads no type byte, so the caller must already have consumed it; what remains is the uint32
	 * id and then the path as an SSH string decoded with charset, in that wire order.
	 */
	public static SftpPacket readFrom(InputStream in,String charset) throws IOException {
		long id = SshUint32.readLongFrom(in);
		String path = SshString.readValue(in,charset);
		return new SshFxpRmdir(id,path);
	}
	
	/**
	 * Delegates to the public constructor so the path null check still runs, then attaches the id
	 * parsed from the wire.
	 */
	private SshFxpRmdir(long id,String path) {
		this(path);
		setId(id);
	}
	
	public SshFxpRmdir(String path) {
		super(TYPE);
		Assert.notNull(path);
		this.path = path;
	}
	
	public String getPath() {
		return path;
	}

	/**
	 * Must mirror readFrom: the SftpPacket header first, then the path, because the peer reads the
	 * fields by position.
	 */
	public void writeTo(OutputStream out,String charset) throws IOException {
		super.writeTo(out,charset);
		SshString.writeValue(path,charset,out);
	}
	
	/**
	 * Double dispatch: the dispatcher's Rmdir handler receives this typed packet, and whatever
	 * packet it returns is passed back unchanged.
	 */
	public SftpPacket accept(PacketDispatcher d) throws IOException {
		Assert.notNull(d);
		return d.onSshFxpRmdir(this);
	}
	
	private static final String label = decodeString(toScrambledChars(""));
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(label);		
		sb.append(path);
		return sb.toString();
	}

	private static char[] toScrambledChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x60;
		}
		return chars;
	}

	/**
	 * XORs each char with one of five fixed keys chosen by its index modulo 5, writes the result
	 * to a new array, and interns the resulting string.
	 */
	private static String decodeString(char[] chars) {
		char[] decryptedChars = new char[chars.length];
		for (int i = 0; i < chars.length; i++) {
			char aChar = chars[i];
			switch (i % 5) {
			case 0:
				aChar ^= 56;
				break;
			case 1:
				aChar ^= 111;
				break;
			case 2:
				aChar ^= 110;
				break;
			case 3:
				aChar ^= 93;
				break;
			default:
				aChar ^= 96;
				break;
			}
			decryptedChars[i] = aChar;
		}
		return new String(decryptedChars).intern();
	}
}
