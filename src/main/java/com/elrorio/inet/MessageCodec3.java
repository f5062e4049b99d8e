package com.elrorio.inet;

import com.elrorio.util.io.primitive.IntByteArrayCodec;
import com.elrorio.util.io.primitive.IntCodec;
import com.elrorio.util.io.primitive.ShortStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MessageCodec3 extends AbstractDataCodec {

	private static final String charsetName = fromXorChars(toXorChars(""));

	@Override
	public Message2 read(InputStream input) throws IOException {
		String name = ShortStringCodec.readBigEndianValue(charsetName, input);
		int size = IntCodec.readBigEndianValue(input);
		byte[] data = IntByteArrayCodec.readBigEndianValue(input);
		return new PayloadMessage(name, size, data);
	}

	@Override
	public void write(Message2 message, OutputStream output) throws IOException {
		PayloadMessage m = (PayloadMessage) message;
		ShortStringCodec.writeBigEndianValue(m.name, charsetName, output);
		IntCodec.writeBigEndianValue(m.size, output);
		IntByteArrayCodec.writeBigEndianValue(m.data, output);
	}
	// Decodes the XOR-encoded string constant
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 'S';
		}
		return chars;
	}

	private static String fromXorChars(char[] chars) {
		for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
			chars[i] ^= (char) ("\u000e,4JS".charAt(i % 5));
		}
		return new String(chars).intern();
	}
}
