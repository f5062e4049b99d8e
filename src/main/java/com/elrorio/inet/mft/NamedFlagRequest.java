/*
 * Asks a ReportRequestHandler about a named flag, which the handler may set with setEnabled.
 * accept returns false after the handler runs, and onNotHandled ignores the case, so an unanswered
 * request keeps enabled at false. toString wraps the name and flag in two labels built at class
 * load by the private helpers.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class NamedFlagRequest implements Request<ReportRequestHandler> {
	private final String name;
	/**
	 * Starts as false and stays false unless a handler calls setEnabled.
	 */
	private boolean enabled;

	public NamedFlagRequest(final String name) {
		Assert.notNull(name);
		this.name = name;
	}

	@Override
	public boolean accept(ReportRequestHandler requestHandler, EventContext eventContext) throws RequestException {
		requestHandler.handle(this, eventContext);
		return false;
	}

	@Override
	public void onNotHandled() {
		// ignore
	}

	public String getName() {
		return name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	public String toString() {
		// For name "a" with enabled true, the output is labels[0], then "a'", then labels[1], then
		// "true}".
		return labels[0]+name+'\''+labels[1]+enabled+'}';
	}
	/**
	 * Static initializer run at class load; labels[0] opens the output and labels[1] comes before
	 * the flag.
	 */
	private static final String labels[] = {
		decodeString(decodeChars("")), decodeString(
		decodeChars(""))
	};

	// Reverses the XOR masking of the label text.
	private static char[] decodeChars(final String value) {
		final char[] chars = value.toCharArray();
		// Cases 0 and 1 share one branch; longer arrays are returned unchanged.
		switch (chars.length) {
			default:
				break;

			case 0:
			case 1:
				chars[0] ^= 0x79;
				break;
		}
		return chars;
	}

	/**
	 * Works in place. The key is chosen by the position modulo 5, so the pattern of five keys
	 * repeats along the array.
	 */
	private static String decodeString(final char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 15;
					break;
				case 1:
					key = 12;
					break;
				case 2:
					key = 54;
					break;
				case 3:
					key = 119;
					break;
				default:
					key = 121;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
