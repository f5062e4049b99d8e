/*
 * Reads SSH wire-format fields from a stream, each a 4-byte big-endian length followed by that
 * many bytes, and returns them raw, as a String in the charset constant, or as a signed
 * BigInteger. Every call consumes the stream, so fields must be read in the order they were
 * written. Negative lengths and running out of memory are reported as IOException with the same
 * errorMessage.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * Reads length-prefixed strings and mpints from public and private key data
 * which is encoded using the SSH2 binary packet format.
 */
public class DataReader {

	private final DataInputStream input;

	public DataReader(InputStream inputStream) {
		Assert.notNull(inputStream);
		input = new DataInputStream(inputStream);
	}

	/**
	 * A length with the high bit set reads as negative and is rejected; a stream ending inside the
	 * 4-byte prefix surfaces as EOFException from readInt.
	 */
	public byte[] readStringAsByteArray() throws IOException {
		try {
			int length = input.readInt();
			if (length < 0) {
				throw new IOException(errorMessage);
			}
			return readBytes(length);
		} catch (NegativeArraySizeException e) {
			throw new IOException(errorMessage);
		} catch (OutOfMemoryError e) {
			throw new IOException(errorMessage);
		}
	}

	/**
	 * Reads in chunks of at most 8192 bytes, so a large declared length does not allocate its full
	 * size before the data arrives; length 20000 takes reads of 8192, 8192 and 3616, or more calls
	 * when read returns fewer. A stream that ends early throws EOFException, and length zero
	 * yields an empty array.
	 */
	private byte[] readBytes(int length) throws IOException {
		int chunkSize = Math.min(length, 8192);
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
		byte[] buffer = new byte[chunkSize];
		int remaining = length;
		while (remaining > 0) {
			int count = input.read(buffer, 0, Math.min(remaining, buffer.length));
			if (count < 0) {
				throw new EOFException();
			}
			out.write(buffer, 0, count);
			remaining -= count;
		}
		return out.toByteArray();
	}

	public String readString() throws IOException {
		return new String(readStringAsByteArray(), charset);
	}

	/**
	 * Bytes are read as big-endian two's complement, so 0x00 0x80 gives 128 while a lone 0x80
	 * gives -128; a zero-length field makes BigInteger throw NumberFormatException, which is not
	 * an IOException.
	 */
	public BigInteger readMpint() throws IOException {
		return new BigInteger(readStringAsByteArray());
	}

	private static char[] decodeChars(String value) {
		char[] result = value.toCharArray();
		if (result.length < 2) {
			result[0] ^= 110;
		}
		return result;
	}

	// Restores an obfuscated string by XOR with a repeating five-value key
	private static String decodeString(char[] value) {
		// Rewrites the passed array in place with this class's own five keys and interns the
		// result.
		char[] result = value;
		for (int i = 0; i < result.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 10;
					break;
				case 1:
					key = 62;
					break;
				case 2:
					key = 3;
					break;
				case 3:
					key = 68;
					break;
				default:
					key = 110;
					break;
			}
			result[i] = (char) (result[i] ^ key);
		}
		return new String(result).intern();
	}

	private static final String errorMessage;
	private static final String charset;

	static {
		errorMessage = decodeString(decodeChars(""));
		charset = decodeString(decodeChars(""));
	}

}
