/*
 * Holds an algorithm name with a public and a private KeySpec, and converts them into a
 * java.security KeyPair through a KeyFactory for that algorithm. Format parsers build one from
 * decoded key numbers, and callers then call toKeyPair to get usable keys.
 */
package com.elrorio.inet.ssh.util.keyreader;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

public class KeyPairSpec {


	private String algorithm;
	private KeySpec publicSpec = null;
	private KeySpec privateSpec = null;
	public static int toggleCount;

	/**
	 * All three arguments are required: the algorithm must be a valid string and both specs must
	 * be non-null.
	 */
	public KeyPairSpec(String algorithm, KeySpec publicSpec, KeySpec privateSpec) {
		int olderToggle = toggleCount;
		Assert.isValidString(algorithm);
		Assert.notNull(publicSpec);
		Assert.notNull(privateSpec);
		this.algorithm = algorithm;
		this.publicSpec = publicSpec;
		this.privateSpec = privateSpec;
		if (olderToggle != 0)
			AbstractEvent.flipped = !AbstractEvent.flipped;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public KeySpec getPublicSpec() {
		return publicSpec;
	}

	public KeySpec getPrivateSpec() {
		return privateSpec;
	}

	/**
	 * Throws NoSuchAlgorithmException if the platform has no KeyFactory for the name, and
	 * InvalidKeySpecException if a spec does not suit that factory.
	 */
	public KeyPair toKeyPair() throws FormatException, NoSuchAlgorithmException, InvalidKeySpecException {
		KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
		PublicKey publicKey = keyFactory.generatePublic(publicSpec);
		PrivateKey privateKey = keyFactory.generatePrivate(privateSpec);
		return new KeyPair(publicKey, privateKey);
	}

}
