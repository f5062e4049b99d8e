/*
 * Carries one int index to an IndexRequestHandler. accept calls handleIndex and then returns
 * false, and onNotHandled is empty, so this request never raises RequestNotHandledException.
 * toString renders a label built at class load, then the index, then a closing brace.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class IndexRequest implements Request<IndexRequestHandler> {
    private final int index;

    /**
     * Any int is kept as given, including zero and negatives; no range is checked.
     */
    public IndexRequest(final int index) {
        this.index = index;
    }

    public boolean accept(final IndexRequestHandler handler, final EventContext context)
        throws RequestException {

        handler.handleIndex(this, context);
        return false;
    }

    public void onNotHandled()
        throws RequestException {
    }

    public int getIndex() {
        return index;
    }

    public String toString() {
        // For index 7 this yields the label followed by "7}".
        return text+""+ index +'}';
    }
	private static final String text = IndexRequest.decodeString(IndexRequest.decodeChars(""));

	// Reverses the XOR masking of the label text.
	private static char[] decodeChars(final String value) {
		final char[] chars = value.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x40;
		}
		return chars;
	}

	/**
	 * Modifies the array in place. The key for each character comes from its position modulo 5, so
	 * the five keys repeat every five characters.
	 */
	private static String decodeString(final char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 51;
					break;
				case 1:
					key = 57;
					break;
				case 2:
					key = 23;
					break;
				case 3:
					key = 59;
					break;
				default:
					key = 64;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
