/*
 * Models the SFTP status reply, type 101, which carries a request id and an int status code. It
 * does not implement Dispatchable, so it has no accept method. Parsing reads the id and then the
 * code, and writeTo emits the header and then the code.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStatus extends SftpPacket {

	public static final int TYPE = 101;
	
	/**
	 * Protected, so subclasses can read the code directly.
	 */
	protected final int code;
	
	/**
	 * The id is read as a long, but the code is read as an int through SshUint32.readIntFrom.
	 */
	public static SftpPacket readFrom(InputStream in,String charset) throws IOException {
		long id = SshUint32.readLongFrom(in);
		return new SshFxpStatus(id,SshUint32.readIntFrom(in));
	}
	
	/**
	 * Private, so only readFrom creates a status packet together with an id taken from the stream.
	 */
	private SshFxpStatus(long id,int code) {
		this(code);
		setId(id);
	}
	
	public SshFxpStatus(int code) {
		super(TYPE);
		this.code = code;
	}
	
	public int getCode() {
		return code;
	}

	/**
	 * The code goes out as a uint32 right after the SftpPacket header.
	 */
	public void writeTo(OutputStream out,String charset) throws IOException {
		super.writeTo(out,charset);
		SshUint32.writeIntTo(code,out);
	}

	private static final String[] labels = new String[] {
		decodeString(toScrambledChars("")),
		decodeString(toScrambledChars(""))
	};
	
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append(labels[1]);
		s.append(labels[0]).append(code);
		return s.toString();
	}
	
	private static char[] toScrambledChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x2e;
		}
		return chars;
	}

	/**
	 * XORs chars with five keys that rotate by index modulo 5 and interns the result.
	 */
	private static String decodeString(char[] chars) {
		char[] decryptedChars = new char[chars.length];
		for (int i = 0; i < chars.length; i++) {
			char aChar = chars[i];
			switch (i % 5) {
			case 0:
				aChar ^= 119;
				break;
			case 1:
				aChar ^= 79;
				break;
			case 2:
				aChar ^= 114;
				break;
			case 3:
				aChar ^= 33;
				break;
			default:
				aChar ^= 46;
				break;
			}
			decryptedChars[i] = aChar;
		}
		return new String(decryptedChars).intern();
	}
}
