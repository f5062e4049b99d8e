/*
 * Encodes a 16-bit value as exactly two bytes, either through an EndianBits instance or by
 * explicit shifts for fixed big- and little-endian order; the instance methods delegate to the
 * EndianBits variants with the order set at construction.
 */
package com.elrorio.util.io.primitive;

import com.elrorio.util.EndianBits;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ShortCodec implements DataCodec<Short> {

	private final EndianBits bits;

	public ShortCodec(EndianBits bits) {
		this.bits = bits;
	}

	public static void writeValue(short value, EndianBits bits, OutputStream out) throws IOException {
		out.write(bits.putShort(value, new byte[2], 0));
	}

	public static void writeBigEndianValue(short value, OutputStream out) throws IOException {
		// OutputStream.write keeps only the low eight bits, so shifting right by eight emits the
		// high byte; 0x1234 goes out as 0x12 then 0x34.
		out.write(value >>> 8);
		out.write(value);
	}

	public static void writeLittleEndianValue(short value, OutputStream out) throws IOException {
		out.write(value);
		out.write(value >>> 8);
	}

	public static short readValue(EndianBits bits, InputStream in) throws IOException {
		return bits.getShort(IOTools.read(new byte[2], in), 0);
	}

	public static short readBigEndianValue(InputStream in) throws IOException {
		// Java evaluates the left operand first, so the first byte read becomes the high byte.
		return (short) ((IOTools.read(in) << 8)
				| IOTools.read(in));
	}

	public static short readLittleEndianValue(InputStream in) throws IOException {
		return (short) (IOTools.read(in)
						| (IOTools.read(in) << 8));
	}

	public void write(Short value, OutputStream out) throws IOException {
		writeValue(value, bits, out);
	}

	public Short read(InputStream in) throws IOException {
		return readValue(bits, in);
	}

}
