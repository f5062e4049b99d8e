/*
 * Writes and reads byte arrays as a two-byte length prefix followed by the raw bytes, using
 * ShortCodec for the prefix. The prefix is in either a configurable EndianBits order or a fixed
 * big- or little-endian order. The static methods do the work; the instance methods are the
 * DataCodec form and apply the EndianBits given at construction. A reader must use the same byte
 * order as the writer, or the prefix is misread.
 */
package com.elrorio.util.io.primitive;

import com.elrorio.util.EndianBits;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ShortByteArrayCodec implements DataCodec<byte[]> {

	private final EndianBits bits;

	public ShortByteArrayCodec(EndianBits bits) {
		this.bits = bits;
	}

	/**
	 * The cast keeps only the low 16 bits of len while all len bytes are still written, so a slice
	 * longer than 65535 bytes gets a prefix that does not match the body; for example, len 70000
	 * gives prefix 4464.
	 */
	public static void writeValue(byte[] value, int from, int len, EndianBits bits, OutputStream out) throws IOException {
		ShortCodec.writeValue((short) len, bits, out);
		out.write(value, from, len);
	}

	public static void writeValue(byte[] value, EndianBits bits, OutputStream out) throws IOException {
		writeValue(value, 0, value.length, bits, out);
	}

	public static void writeBigEndianValue(byte[] value, int from, int len, OutputStream out) throws IOException {
		ShortCodec.writeBigEndianValue((short) len, out);
		out.write(value, from, len);
	}

	public static void writeBigEndianValue(byte[] value, OutputStream out) throws IOException {
		writeBigEndianValue(value, 0, value.length, out);
	}

	public static void writeLittleEndianValue(byte[] value, int from, int len, OutputStream out) throws IOException {
		ShortCodec.writeLittleEndianValue((short) len, out);
		out.write(value, from, len);
	}

	public static void writeLittleEndianValue(byte[] value, OutputStream out) throws IOException {
		writeLittleEndianValue(value, 0, value.length, out);
	}

	public static byte[] readValue(EndianBits bits, InputStream in) throws IOException {
		// Masking with 0xFFFF reads the prefix as unsigned, so a stored 0xFFFF means 65535 bytes
		// rather than -1.
		int len = ShortCodec.readValue(bits, in) & 0xFFFF;
		return IOTools.read(new byte[len], in);
	}

	public static byte[] readBigEndianValue(InputStream in) throws IOException {
		int len = ShortCodec.readBigEndianValue(in) & 0xFFFF;
		return IOTools.read(new byte[len], in);
	}

	public static byte[] readLittleEndianValue(InputStream in) throws IOException {
		int len = ShortCodec.readLittleEndianValue(in) & 0xFFFF;
		return IOTools.read(new byte[len], in);
	}

	public void write(byte[] value, OutputStream out) throws IOException {
		writeValue(value, bits, out);
	}

	public byte[] read(InputStream in) throws IOException {
		return readValue(bits, in);
	}

}
