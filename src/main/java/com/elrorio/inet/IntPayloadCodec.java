/*
 * Encodes a SimpleMessage as one big-endian int and decodes it back; write casts its argument, so
 * it accepts only SimpleMessage.
 */
package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.IntCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IntPayloadCodec implements DataCodec<AbstractEndpoint> {

	public AbstractEndpoint read(InputStream inputStream) throws IOException {
		// The stream holds only this value, with no length or type prefix.
		int value = IntCodec.readBigEndianValue(inputStream);
		return new SimpleMessage(value);
	}

	public void write(AbstractEndpoint data, OutputStream outputStream) throws IOException {
		SimpleMessage im = (SimpleMessage) data;
		IntCodec.writeBigEndianValue(im.value, outputStream);
	}

}
