/*
 * Wraps a fixed DocumentViewerConfiguration for a DocumentViewerConfigurationRequestHandler. The
 * constructor checks and stores the configuration, and accept runs the handler and returns true
 * whatever the handler does. toString puts one decoded label before the configuration and closes
 * with a brace.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class DocumentViewerConfigurationRequest implements Request<DocumentViewerConfigurationRequestHandler> {

	private final DocumentViewerConfiguration configuration;

	/**
	 * Built once at class load; toString is its only user in this class.
	 */
	private static final String str = decode(toChars(""));

	public DocumentViewerConfigurationRequest(DocumentViewerConfiguration configuration) {
		Assert.notNull(configuration);

		this.configuration = configuration;
	}

	public boolean accept(DocumentViewerConfigurationRequestHandler handler, EventContext context) throws RequestException {
		handler.handle(this, context);
		return true;
	}

	public void onNotHandled() throws RequestException {
		throw new RequestNotHandledException(this);
	}

	public DocumentViewerConfiguration getConfiguration() {
		return configuration;
	}

	public String toString() {
		return str + configuration + '}';
	}

	/**
	 * A one-char input has that char XORed with 0x4b here before decode runs.
	 */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x4b;
		}
		return chars;
	}

	// decodes the encoded string constant
	private static String decode(char[] chars) {
		// The key depends on the index modulo 5: index 6 gives 6 % 5 = 1 and key 9.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 97;
					break;
				case 1:
					key = 9;
					break;
				case 2:
					key = 59;
					break;
				case 3:
					key = 50;
					break;
				default:
					key = 75;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
