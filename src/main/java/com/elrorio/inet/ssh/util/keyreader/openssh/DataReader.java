/*
 * Reads the parts of a DER-style encoding: single unsigned bytes, lengths in short or long form,
 * and signed big integers prefixed by such a length. Format parsers call readByte for each tag and
 * readBigInteger for each value, in stream order.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.util.Assert;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class DataReader {

	private final DataInputStream input;

	public DataReader(InputStream input) {
		Assert.notNull(input);
		this.input = new DataInputStream(input);
	}

	public int readByte() throws IOException {
		// Masking yields 0..255, so a stored byte of -1 reads as 255.
		return input.readByte() & 0xff;
	}

	public BigInteger readBigInteger() throws IOException {
		int length = readLength();
		try {
			byte[] arr = new byte[length];
			input.readFully(arr);
			// The bytes are read as a big-endian two's-complement number, so a leading byte of
			// 0x80 or more makes the value negative.
			return new BigInteger(arr);
		} catch (NegativeArraySizeException nase) {
			// A negative length, such as one built from four long-form bytes with the top bit set,
			// becomes an IOException instead of escaping as a runtime error.
			throw new IOException(errorMessage);
		} catch (OutOfMemoryError oome) {
			throw new IOException(errorMessage);
		}
	}

	/**
	 * When the high bit is clear, the byte itself is the length (0..127). Otherwise its low seven
	 * bits count the bytes that follow, which hold the length big-endian. For example, 0x82 0x01
	 * 0x00 gives 256.
	 */
	public int readLength() throws IOException {
		boolean breakLoops = OpenSSHFormat.breakLoops;
		int result = readByte();
		if ((result & 0x80) != 0) {
			int len = (result % 128);
			result = 0;
			while (len > 0) {
				result <<= 8;
				result |= readByte();
				len--;
				if (breakLoops)
					break;
			}
		}
		return result;
	}

	private static final String errorMessage = xorDecode(toXorChars(""));

	private static char[] toXorChars(String string) {
		char[] arr = string.toCharArray();
		if (arr.length < 2)
			arr[0] ^= '$';
		return arr;
	}

	private static String xorDecode(char[] arr) {
		for (int i = 0, length = arr.length; i < length; i++)
			arr[i] ^= (i % 5 == 0 ? ' ' : (i % 5 == 1 ? 'P' : (i % 5 == 2 ? '4' : (i % 5 == 3 ? 'q' : '$'))));
		return new String(arr).intern();
	}

}
