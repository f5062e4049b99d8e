/*
 * Records a converted document: a logical name, the canonical path of an existing regular file,
 * and a virtual path that is assigned later. Equality and hash code use the logical name alone.
 * Two instances with the same name but different files therefore collapse into one entry in a hash
 * set or map.
 */
package com.elrorio.inet.mft.subsystems.docviewer;

import com.elrorio.util.Assert;

import java.io.File;
import java.io.IOException;

public class Document {

	private static final String[] strings;

	private final String logicalName;
	private final String localPath;
	/**
	 * Stays null until setVirtualPath is called, and toString then prints "null" for it.
	 */
	private String virtualPath;

	public static int counter;

	/**
	 * Throws IOException if canonicalising the path fails. The assertion rejects directories and
	 * missing paths, because File.isFile is false for both.
	 */
	public Document(String logicalName, File file) throws IOException {
		Assert.isValidString(logicalName);
		this.logicalName = logicalName;
		Assert.isTrue(file.isFile(), strings[3]);
		// The canonical form resolves "." and ".." segments, so equivalent paths to the same file
		// are stored identically.
		this.localPath = file.getCanonicalPath();
	}

	public String getLogicalName() {
		return logicalName;
	}

	public String getLocalPath() {
		return localPath;
	}

	public String getVirtualPath() {
		return virtualPath;
	}

	public void setVirtualPath(String virtualPath) {
		Assert.isValidString(virtualPath);
		this.virtualPath = virtualPath;
	}

	public boolean equals(Object object) {
		boolean b;
		// Uses getClass rather than instanceof, so an instance of a subclass is never equal to a
		// plain Document even with the same name.
		if (this == object) b = true;
		else if (null != object && getClass() == object.getClass()) {
			Document object1 = (Document)object;
			b = logicalName.equals(object1.logicalName);
		} else b = false;
		return b;
	}

	public int hashCode() {
		return logicalName.hashCode();
	}

	public String toString() {
		return (new StringBuilder()).append(strings[2]).append(logicalName).append('\'').append(strings[0]).append(localPath).append('\'').append(strings[1]).append(virtualPath).append('\'').append('}').toString();
	}

	private static char[] toScrambledChars(String text) {
		char[] chars = text.toCharArray();
		if (2 > chars.length) chars[0] ^= 0x28;
		return chars;
	}

	private static String unscramble(char[] chars) {
		// Each character is XORed with one of five masks, picked by its index modulo 5, and the
		// result is interned.
		for (int i = 0, n = chars.length; i < n; i++) {
			switch (i % 5) {
			case 0:
				chars[i] = (char)(chars[i] ^ 0x46);
				break;
			case 1:
				chars[i] = (char)(chars[i] ^ 0x16);
				break;
			case 2:
				chars[i] = (char)(chars[i] ^ 0x48);
				break;
			case 3:
				chars[i] = (char)(chars[i] ^ 0x69);
				break;
			default:
				chars[i] = (char)(chars[i] ^ 0x28);
			}
		}
		return new String(chars).intern();
	}

	static {
		int i = -1;
		String[] sarr = new String[4];
		sarr[++i] = unscramble(toScrambledChars(""));
		sarr[++i] = unscramble(toScrambledChars(""));
		sarr[++i] = unscramble(toScrambledChars(""));
		sarr[++i] = unscramble(toScrambledChars(""));
		strings = sarr;
	}
}
