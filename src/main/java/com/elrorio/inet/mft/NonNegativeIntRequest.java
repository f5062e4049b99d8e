/*
 * Carries one int, checked against zero at construction, to a StatusRequestHandler. Unlike the
 * other requests here, accept always returns false after calling handleNonNegativeIntRequest.
 * onNotHandled does nothing, so an unhandled request raises no exception from this class.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class NonNegativeIntRequest implements Request<StatusRequestHandler> {
	
	private final int value;
	
	private static final String str = decode(toChars(""));

	public NonNegativeIntRequest(final int value) {
		// The int is widened to long for the comparison with 0L, and the decoded constant goes in
		// as the third argument.
		Assert.greaterOrEqual(value, 0L, str);
		
		this.value = value;
	}
    
    public boolean accept(StatusRequestHandler handler, EventContext context) throws RequestException {
        handler.handleNonNegativeIntRequest(this, context);
        return false;
    }
    
    public void onNotHandled() throws RequestException {
    	// do nothing
    }
    
    public int getValue() {
    	return value;
    }

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			// A one-char input gets an extra XOR with 0x6c before decode.
			chars[0] ^= 0x6c;
		}
		return chars;
	}

	// decodes the encoded string constant
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 109;
					break;
				case 1:
					key = 4;
					break;
				case 2:
					key = 91;
					break;
				case 3:
					key = 11;
					break;
				default:
					key = 108;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
