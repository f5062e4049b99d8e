/*
 * Reads and writes one Long stored under a single fixed attribute key on a ConnectionContext2.
 */
package com.elrorio.inet.ftp.handler;

import com.elrorio.inet.ConnectionContext2;

	/**
	 * Helper methods for extracting Long-valued session attributes.
	 * 
	 */
	public class LongSessionAttributes {

		private static final String attributeKey = fromXorChars(toXorChars(""));
		
		/**
		 * Returns 0 when the attribute is absent, so an unset value and a stored zero look the
		 * same. A non-Long value under the key fails the cast with ClassCastException.
		 */
		public static long getLong(ConnectionContext2 context) {
			Long value = (Long) context.getAttribute(attributeKey);
			return value != null ? value.longValue() : 0L;
		}

		public static void setLong(Long value, ConnectionContext2 context) {
			context.setAttribute(attributeKey, value);
		}
		
		/**
		 * Private constructor: only the static helpers are meant to be used.
		 */
		private LongSessionAttributes() {
		}
		
		/**
		 * Inputs shorter than two chars get their first char XORed with 0x37; longer ones are
		 * returned as they are.
		 */
		private static char[] toXorChars(String s) {
			char[] chars = s.toCharArray();

			if (chars.length < 2) {
				chars[0] ^= 0x37;
			}
			return chars;
		}
		
		/**
		 * XORs each char in place with a key chosen by index mod 5 and interns the result.
		 */
		private static String fromXorChars(char[] chars) {
			for (int i = 0, length = chars.length; i < length; i++) {
				char c = chars[i];
				switch (i % 5) {
				case 0:
					c ^= 0x7D;
					break;
				case 1:
					c ^= 0x64;
					break;
				case 2:
					c ^= 0x0D;
					break;
				case 3:
					c ^= 0x08;
					break;
				default:
					c ^= 0x37;
				}
				chars[i] = c;
			}

			return new String(chars).intern();
		}
}
