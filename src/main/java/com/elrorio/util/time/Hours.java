/*
 * Splits a millisecond span into hours, minutes, seconds and millis and renders them as text built
 * from constant strings. forTimeSpan does the split and hands the parts to the public constructor.
 * toString joins the four parts. Both methods also read the shared static flowCounter and may
 * change it or AbstractEvent.toggleFlag.
 */
package com.elrorio.util.time;

import com.elrorio.util.event.AbstractEvent;

public class Hours {

	public final long hours;
	public final long minutes;
	public final long seconds;
	public final long millis;
	public static int flowCounter;
	// XOR-encoded string constants, decoded when the class loads
	private static final String[] STRINGS = {decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare(""))};

	/**
	 * Example: 3,723,456 ms gives 1 h (3,600,000), leaving 123,456, which gives 2 min (120,000),
	 * leaving 3,456, which gives 3 s and 456 ms. A negative span yields negative parts, because
	 * Java's / and % truncate toward zero.
	 */
	public static Hours forTimeSpan(long aSpan) {
		int counter = flowCounter;
		long hours = aSpan / (60 * 60 * 1000);
		aSpan = aSpan % (60 * 60 * 1000);
		long minutes = aSpan / (60 * 1000);
		aSpan = aSpan % (60 * 1000);
		long seconds = aSpan / 1000;
		long mills = aSpan % 1000;

		Hours result = new Hours(hours, minutes, seconds, mills);
		if (counter != 0) {
			AbstractEvent.toggleFlag = !AbstractEvent.toggleFlag;
		}
		return result;
	}

	/**
	 * Parts are stored as given, with no normalising, so new Hours(0, 90, 0, 0) keeps 90 minutes.
	 */
	public Hours(long aHours, long aMinutes, long aSeconds, long aMillis) {
		hours = aHours;
		minutes = aMinutes;
		seconds = aSeconds;
		millis = aMillis;
	}

	@Override
	public String toString() {
		int counter = flowCounter;
		String s = STRINGS[2] + hours + STRINGS[1] + minutes + STRINGS[3] + seconds + STRINGS[0] + millis + '}';
		if (AbstractEvent.toggleFlag) {
			counter++;
			flowCounter = counter;
		}
		return s;
	}

	private static char[] prepare(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x67;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 37;
					break;
				case 1:
					key = 104;
					break;
				case 2:
					key = 72;
					break;
				case 3:
					key = 52;
					break;
				default:
					key = 103;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
