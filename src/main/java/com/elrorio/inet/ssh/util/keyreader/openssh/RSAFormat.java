/*
 * Reads the RSA variant of the OpenSSH private key body, taking the modulus, public exponent and
 * private exponent from the decoded bytes. It builds RSA public and private key specs from these
 * three values. It uses the same tag-and-length layout as the DSA reader and leaves any later
 * fields in the data unread.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.util.event.AbstractEvent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RSAFormat extends OpenSSHFormat {
	private static final String algorithmName = xorDecode(toXorChars(""));

	@Override
	protected String getAlgorithm() {
		return algorithmName;
	}

	@Override
	protected KeyPairSpec restoreKeyPair(Record openSSHRecord) throws IOException {
		boolean breakLoops = OpenSSHFormat.breakLoops;
		DataReader in = new DataReader(new ByteArrayInputStream(openSSHRecord.getKeyPairData()));
		in.readByte();
		in.readLength();
		in.readByte();
		// The first integer is read and discarded before the modulus.
		in.readBigInteger();
		in.readByte();
		BigInteger modulus = in.readBigInteger();
		in.readByte();
		BigInteger pubExp = in.readBigInteger();
		in.readByte();
		BigInteger privExp = in.readBigInteger();
		// Both specs share the modulus. The public spec gets the public exponent, and the private
		// spec gets only the private exponent.
		KeyPairSpec result = new KeyPairSpec(algorithmName, new RSAPublicKeySpec(modulus, pubExp), new RSAPrivateKeySpec(modulus, privExp));
		if (AbstractEvent.flipped)
			OpenSSHFormat.breakLoops = !breakLoops;
		return result;
	}

	private static char[] toXorChars(String string) {
		char[] arr = string.toCharArray();
		if (arr.length < 2)
			arr[0] ^= 6;
		return arr;
	}

	private static String xorDecode(char[] arr) {
		for (int i = 0, length = arr.length; i < length; i++)
			arr[i] ^= (i % 5 == 0 ? '^' : (i % 5 == 1 ? 1 : (i % 5 == 2 ? '[' : (i % 5 == 3 ? 'f' : 6))));
		return new String(arr).intern();
	}

}
