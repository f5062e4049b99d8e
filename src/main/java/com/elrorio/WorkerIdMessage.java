/*
 * Small event value naming a worker by its zero-based index. ConnectionMonitor sends one after
 * each successful connection check, and toString puts a fixed label before the index.
 */
package com.elrorio;

public class WorkerIdMessage {
	private int index;

	private static final String prefix = decodeString(xorChars(""));

	public WorkerIdMessage(int index) {
		this.index = index;
	}

	public int getIndex() {
		return this.index;
	}

	@Override
	public String toString() {
		return prefix + this.index;
	}

	private static char[] xorChars(String input) {
		char[] chars = input.toCharArray();
		if (chars.length < 2)
			chars[0] ^= 52;
		return chars;
	}

	/**
	 * Same position-keyed XOR as the other classes' helpers, with its own five keys.
	 */
	private static String decodeString(char[] chars) {
		for (int i = 0, length = chars.length; i < length; i++) {
			final int key;
			switch(i % 5) {
				case 0: key = 111; break;
				case 1: key = 28; break;
				case 2: key = 33; break;
				case 3: key = 56; break;
				default: key = 52; break;
			}
			chars[i] ^= key;
		}
		return new String(chars).intern();
	}
}
