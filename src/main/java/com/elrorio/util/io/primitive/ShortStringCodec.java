/*
 * Stores a string as its bytes in a named charset behind a two-byte length: it encodes with
 * StringTools and hands the bytes to ShortByteArrayCodec, and reverses this on read. The charset
 * and byte order are fixed per instance for the DataCodec methods and passed in for the static
 * ones, and both sides must agree on them.
 */
package com.elrorio.util.io.primitive;

import com.elrorio.util.EndianBits;
import com.elrorio.util.StringTools;
import com.elrorio.util.io.DataCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ShortStringCodec implements DataCodec<String> {

	private final EndianBits bits;
	private final String charset;

	public ShortStringCodec(EndianBits bits, String charset) {
		this.bits = bits;
		this.charset = charset;
	}

	/**
	 * The prefix counts encoded bytes, not characters: in UTF-8 the string "é" has one character
	 * but a prefix of 2, and the 65535-byte limit of the length prefix applies to that byte count.
	 */
	public static void writeValue(String value, EndianBits bits, String charset, OutputStream out) throws IOException {
		ShortByteArrayCodec.writeValue(StringTools.encode(value, charset), bits, out);
	}

	public static void writeBigEndianValue(String value, String charset, OutputStream out) throws IOException {
		ShortByteArrayCodec.writeBigEndianValue(StringTools.encode(value, charset), out);
	}

	public static void writeLittleEndianValue(String value, String charset, OutputStream out) throws IOException {
		ShortByteArrayCodec.writeLittleEndianValue(StringTools.encode(value, charset), out);
	}

	public static String readValue(EndianBits bits, String charset, InputStream in) throws IOException {
		return StringTools.decode(ShortByteArrayCodec.readValue(bits, in), charset);
	}

	public static String readBigEndianValue(String charset, InputStream in) throws IOException {
		return StringTools.decode(ShortByteArrayCodec.readBigEndianValue(in), charset);
	}

	public static String readLittleEndianValue(String charset, InputStream in) throws IOException {
		return StringTools.decode(ShortByteArrayCodec.readLittleEndianValue(in), charset);
	}

	public void write(String value, OutputStream out) throws IOException {
		writeValue(value, bits, charset, out);
	}

	public String read(InputStream in) throws IOException {
		return readValue(bits, charset, in);
	}

}
