/*
 * Wraps a fixed SearchingServiceConfiguration from the searching subsystem for a
 * SearchingServiceConfigurationRequestHandler. The constructor checks and stores it. accept calls
 * handleSetConfigurationRequest and then returns true, while onNotHandled throws
 * RequestNotHandledException. toString puts one decoded label before the configuration and ends
 * with a brace.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class SearchingServiceConfigurationRequest implements Request<SearchingServiceConfigurationRequestHandler> {

	private final SearchingServiceConfiguration configuration;

	/**
	 * Built once at class load through toChars and then decode.
	 */
	private static final String str = decode(toChars(""));

	public SearchingServiceConfigurationRequest(SearchingServiceConfiguration configuration) {
		Assert.notNull(configuration);

		this.configuration = configuration;
	}

	public boolean accept(SearchingServiceConfigurationRequestHandler handler, EventContext context) throws RequestException {
		handler.handleSetConfigurationRequest(this, context);
		return true;
	}

	public void onNotHandled() throws RequestException {
		throw new RequestNotHandledException(this);
	}

	public SearchingServiceConfiguration getConfiguration() {
		return configuration;
	}

	public String toString() {
		return str + configuration + '}';
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			// A one-char input gets an extra XOR with 0x33 before decode.
			chars[0] ^= 0x33;
		}
		return chars;
	}

	// decodes the encoded string constant
	private static String decode(char[] chars) {
		// The key depends on the index modulo 5, so index 4 and index 9 both get key 51.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 26;
					break;
				case 1:
					key = 118;
					break;
				case 2:
					key = 12;
					break;
				case 3:
					key = 122;
					break;
				default:
					key = 51;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
