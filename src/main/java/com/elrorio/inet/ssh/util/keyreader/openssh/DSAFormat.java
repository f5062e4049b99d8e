/*
 * Reads the DSA variant of the OpenSSH private key body. It extracts p, q, g, y and x from the
 * decoded bytes and packages them as DSA public and private key specs. The base class handles the
 * text markers and any decryption, then calls restoreKeyPair with the plain data.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.util.event.AbstractEvent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DSAFormat extends OpenSSHFormat {
	private static final String algorithmName = xorDecode(toXorChars(""));

	@Override
	protected String getAlgorithm() {
		return algorithmName;
	}

	@Override
	protected KeyPairSpec restoreKeyPair(Record openSSHRecord) throws IOException {
		boolean breakLoops = OpenSSHFormat.breakLoops;
		DataReader in = new DataReader(new ByteArrayInputStream(openSSHRecord.getKeyPairData()));
		// The body is a tag byte and a length that open a sequence. Each integer then follows as a
		// tag byte and a length-prefixed value. The tags and the outer length are read only to
		// advance the stream and are not checked.
		in.readByte();
		in.readLength();
		in.readByte();
		// The first integer is read and discarded before the key numbers.
		in.readBigInteger();
		in.readByte();
		BigInteger p = in.readBigInteger();
		in.readByte();
		BigInteger q = in.readBigInteger();
		in.readByte();
		BigInteger g = in.readBigInteger();
		in.readByte();
		BigInteger y = in.readBigInteger();
		in.readByte();
		BigInteger x = in.readBigInteger();
		// Both specs share p, q and g. The public spec takes y and the private spec takes x.
		KeyPairSpec result = new KeyPairSpec(algorithmName, new DSAPublicKeySpec(y, p, q, g), new DSAPrivateKeySpec(x, p, q, g));
		if (breakLoops)
			AbstractEvent.flipped = !AbstractEvent.flipped;
		return result;
	}

	private static char[] toXorChars(String string) {
		char[] arr = string.toCharArray();
		if (arr.length < 2)
			arr[0] ^= 103;
		return arr;
	}

	private static String xorDecode(char[] arr) {
		for (int i = 0, length = arr.length; i < length; i++)
			arr[i] ^= (i % 5 == 0 ? 21 : (i % 5 == 1 ? 'q' : (i % 5 == 2 ? 5 : (i % 5 == 3 ? ':' : 103))));
		return new String(arr).intern();
	}

}
