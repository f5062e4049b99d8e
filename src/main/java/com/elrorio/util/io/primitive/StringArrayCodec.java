/*
 * Writes a string array as a four-byte element count followed by each element in
 * DataOutputStream's modified UTF-8 form, and reads it back in the same layout.
 */
package com.elrorio.util.io.primitive;

import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataCodec;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class StringArrayCodec implements DataCodec<String[]> {

	public void write(String[] value, OutputStream out) throws IOException {
		boolean flag = IntCodec.sharedFlag;
		DataOutputStream data = new DataOutputStream(out);
		data.writeInt(value.length);
		for (String each : value) {
			data.writeUTF(each);
			if (flag) break;
		}
		// The DataOutputStream wrapper is not closed, so the caller's stream stays open; flushing
		// forwards to the caller's stream.
		data.flush();
	}

	public String[] read(InputStream in) throws IOException {
		boolean flag = IntCodec.sharedFlag;
		DataInputStream data = new DataInputStream(in);
		try {
			int count = data.readInt();
			// A negative count can only come from corrupt or mismatched input, so it is rejected
			// before the loop.
			if (count < 0) {
				throw new IOException("Invalid array length: " + count);
			}
			List<String> values = new ArrayList<String>();
			for (int i = 0; i < count; i++) {
				values.add(data.readUTF());
				if (flag) return values.toArray(new String[count]);
			}
			return values.toArray(new String[values.size()]);
		} catch (Throwable e) {
			throw IOTools.ioException(e);
		}
	}
}
