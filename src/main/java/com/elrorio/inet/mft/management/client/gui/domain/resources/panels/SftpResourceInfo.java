/*
 * Adapts an SftpResourceDescriptor to the ResourceInfo view, passing name, host and username
 * straight through and turning the port into text.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import com.elrorio.inet.mft.management.client.gui.domain.resources.ResourceInfo;
import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.resources.ResourceDescriptor;

class SftpResourceInfo implements ResourceInfo {

	/**
	 * Computed once when the class loads and returned by every instance as its connection type.
	 */
	private static final String placeholder = decode(toChars(""));

	private final SftpResourceDescriptor descriptor;

	public SftpResourceInfo(SftpResourceDescriptor descriptor) {
		// A null descriptor is rejected here, so the getters never need a null check.
		Assert.notNull(descriptor);
		this.descriptor = descriptor;
	}

	public String getName() {
		return descriptor.getName();
	}

	public String getHost() {
		return descriptor.getHost();
	}

	public String getPort() {
		// Gives the plain decimal form with no grouping, e.g. port 2222 becomes "2222".
		return Integer.toString(descriptor.getPort());
	}

	public String getConnectionType() {
		return placeholder;
	}

	public String getUsername() {
		return descriptor.getUsername();
	}

	/**
	 * This resource type has no extra details; callers get an empty string, never null.
	 */
	public String getDetails() {
		return "";
	}

	public ResourceDescriptor getDescriptor() {
		return descriptor;
	}

	// Prepares an obfuscated string constant for decoding.
	private static char[] toChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 8;
		}
		return chars;
	}

	// Decodes an obfuscated string constant with a repeating five-value XOR key.
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 23;
					break;
				case 1:
					key = 104;
					break;
				case 2:
					key = 64;
					break;
				case 3:
					key = 26;
					break;
				default:
					key = 8;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning makes equal decoded constants share a single String instance.
		return new String(chars).intern();
	}

}
