/*
 * Carries a DomainsAutoStart value for a DomainsAutoStartRequestHandler. accept returns true after
 * the handler runs and declares no checked exception, while onNotHandled throws
 * RequestNotHandledException. The getter returns null until setDomainsAutoStart stores a non-null
 * value. toString prefixes the value with a label built once, at class load.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class DomainsAutoStartRequest implements Request<DomainsAutoStartRequestHandler> {
	private DomainsAutoStart domainsAutoStart;

	public boolean accept(final DomainsAutoStartRequestHandler handler, final EventContext context) {
		handler.handleDomainsAutoStart(this, context);
		return true;
	}

	public void onNotHandled()
		throws RequestException {

		throw new RequestNotHandledException(this);
	}

	public DomainsAutoStart getDomainsAutoStart() {
		return domainsAutoStart;
	}

	public void setDomainsAutoStart(final DomainsAutoStart domainsAutoStart) {
		Assert.notNull(domainsAutoStart);
		this.domainsAutoStart = domainsAutoStart;
	}

	public String toString() {
		// If no value was set, the output is the label followed by "null}".
		return text+domainsAutoStart+'}';
	}
	/**
	 * Declared after toString but still static, so it is computed during class initialization,
	 * before any instance exists.
	 */
	private static final String text = DomainsAutoStartRequest.decodeString(DomainsAutoStartRequest.decodeChars(""));

	// Reverses the XOR masking of the label text.
	private static char[] decodeChars(final String value) {
		final char[] chars = value.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x25;
		}
		return chars;
	}

	/**
	 * Changes the array in place. Each position is XORed with one of five keys, chosen by the
	 * position modulo 5, so the keys repeat every five characters.
	 */
	private static String decodeString(final char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 26;
					break;
				case 1:
					key = 89;
					break;
				case 2:
					key = 102;
					break;
				case 3:
					key = 5;
					break;
				default:
					key = 37;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
