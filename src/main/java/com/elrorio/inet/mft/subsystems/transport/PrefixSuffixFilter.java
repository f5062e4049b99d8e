/*
 * Filters directory listings to file names that begin with a caller-given prefix and end with a
 * fixed suffix held in a static constant, for use with File.list or File.listFiles.
 */
package com.elrorio.inet.mft.subsystems.transport;

import java.io.File;
import java.io.FilenameFilter;

public class PrefixSuffixFilter implements FilenameFilter {

	private final String prefix;
	private static final String suffix = decode(toChars(""));


	public PrefixSuffixFilter(String prefix) {
		this.prefix = prefix;
	}

	/**
	 * The directory argument is ignored, and the constructor does not reject a null prefix, which
	 * makes String.startsWith throw NullPointerException here.
	 */
	public boolean accept(File dir, String name) {
		return name.startsWith(prefix) && name.endsWith(suffix);
	}

	// Prepares an obfuscated string constant for decoding.
	private static char[] toChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x1d;
		}
		return chars;
	}

	// Decodes an obfuscated string constant with a repeating XOR key.
	private static String decode(char[] chars) {
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 13;
					break;
				case 1:
					key = 7;
					break;
				case 2:
					key = 72;
					break;
				case 3:
					key = 117;
					break;
				default:
					key = 29;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}
}
