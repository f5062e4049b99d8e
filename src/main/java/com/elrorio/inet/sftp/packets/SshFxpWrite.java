/*
 * Models the SFTP write request, type 6: a request id, an opaque file handle, a 64-bit offset and
 * a data block. readFrom reads id, handle, offset and data in that order, and writeTo writes the
 * header and then the same three fields. accept hands the packet to the dispatcher's Write
 * handler. The handle and data arrays are required non-null.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpWrite extends SftpPacket implements Dispatchable {

	public static final int TYPE = 6;

	private final byte[] handle;
	
	private final long offset;
	
	private final byte[] data;
	
	/**
	 * Java evaluates constructor arguments left to right, so the handle, the uint64 offset and the
	 * data are read in wire order. Reordering these arguments would misparse the packet.
	 */
	public static SftpPacket readFrom(InputStream in,String charset) throws IOException {
		long id = SshUint32.readLongFrom(in);
		SftpPacket p = new SshFxpWrite(SshString.readValue(in),SshUint64.readLongFrom(in),SshString.readValue(in));
		p.setId(id);
		return p;
	}
	
	/**
	 * Stores the caller's arrays by reference and makes no defensive copy, so later changes to
	 * them alter what writeTo sends.
	 */
	public SshFxpWrite(byte[] handle,long offset,byte[] data) {
		super(TYPE);
		Assert.notNull(handle);
		Assert.notNull(data);
		this.handle = handle;
		this.offset = offset;
		this.data   = data;
	}
	
	/**
	 * Returns the internal array itself, so callers that change it change this packet.
	 */
	public byte[] getHandle() {
		return handle;
	}
	
	public long getOffset() {
		return offset;
	}
	
	public byte[] getData() {
		return data;
	}
	
	/**
	 * The handle and data are written as length-prefixed SSH strings, with the 8-byte offset
	 * between them.
	 */
	public void writeTo(OutputStream out,String charset) throws IOException {
		super.writeTo(out,charset);
		SshString.writeValue(handle,out);
		SshUint64.writeLongTo(offset,out);
		SshString.writeValue(data,out);
	}
	
	public SftpPacket accept(PacketDispatcher d) throws IOException {
		Assert.notNull(d);
		return d.onSshFxpWrite(this);
	}
	
	private static final String[] labels = new String[] {
		decodeString(toScrambledChars("")),
		decodeString(toScrambledChars("")),
		decodeString(toScrambledChars(""))
	};
	
	/**
	 * Lists the handle bytes as signed decimals separated by spaces, then the offset. The data
	 * bytes are left out, however large the block is.
	 */
	public String toString() {
		boolean debug = SftpFileAttributes.debug;
		StringBuilder s = new StringBuilder();
		s.append(labels[0]);
		s.append(labels[2]);
		for (int i = 0; i < handle.length; i++) {
			s.append(handle[i]);
			if (i < handle.length - 1) {
				s.append(' ');
			}
			if (debug) {
				break;
			}
		}
		s.append(labels[1]).append(offset);
		return s.toString();
	}
	
	private static char[] toScrambledChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x5e;
		}
		return chars;
	}

	/**
	 * Each char is XORed with one of five keys selected by index modulo 5, and the result is
	 * interned.
	 */
	private static String decodeString(char[] chars) {
		char[] decryptedChars = new char[chars.length];
		for (int i = 0; i < chars.length; i++) {
			char aChar = chars[i];
			switch (i % 5) {
			case 0:
				aChar ^= 92;
				break;
			case 1:
				aChar ^= 72;
				break;
			case 2:
				aChar ^= 115;
				break;
			case 3:
				aChar ^= 31;
				break;
			default:
				aChar ^= 94;
				break;
			}
			decryptedChars[i] = aChar;
		}
		return new String(decryptedChars).intern();
	}
}
