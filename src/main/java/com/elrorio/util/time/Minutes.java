/*
 * Value holder that splits a millisecond span into whole minutes, seconds and millis at
 * construction and prints them between constant labels.
 */
package com.elrorio.util.time;

public class Minutes {

	private final long minutes;
	private final long seconds;
	private final long millis;
	// XOR-encoded string constants, decoded when the class loads
	private static final String[] STRINGS = {decode(prepare("")), decode(prepare("")),
			decode(prepare(""))};

	/**
	 * Minutes are not capped at 59, since there is no hour part: 3,723,456 ms gives 62 min, 3 s
	 * and 456 ms. A negative span gives negative parts.
	 */
	public Minutes(long aSpan) {
		minutes = aSpan / (60 * 1000);
		aSpan = aSpan % (60 * 1000);
		seconds = aSpan / 1000;
		millis = aSpan % 1000;
	}

	public long getMinutes() {
		return minutes;
	}

	public long getSeconds() {
		return seconds;
	}

	public long getMillis() {
		return millis;
	}

	@Override
	public String toString() {
		return STRINGS[1] + minutes + STRINGS[2] + seconds + STRINGS[0] + millis + '}';
	}

	private static char[] prepare(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x1b;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 126;
					break;
				case 1:
					key = 94;
					break;
				case 2:
					key = 13;
					break;
				case 3:
					key = 94;
					break;
				default:
					key = 27;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
