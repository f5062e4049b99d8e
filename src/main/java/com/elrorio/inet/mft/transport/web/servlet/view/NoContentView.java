/*
 * Answers with status 204 and no body. render resets the response, dropping any headers and
 * buffered output set earlier, then sets the class's content type and the status.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NoContentView extends AbstractView {
	
	/**
	 * Content type sent with every 204 response.
	 */
	private static final String contentType = decodeString(toCharBuffer(""));

	public void render(HttpServletRequest req, HttpServletResponse res) {
		res.reset();
		res.setContentType(contentType);
		res.setStatus(204);
	}

	// Decodes an obfuscated string constant
	private static char[] toCharBuffer(String input) {
		char[] array = input.toCharArray();
		if (array.length < 2) {
			array[0] = (char)(array[0] ^ 0x68);
		}
		return array;
	}

	private static String decodeString(char[] array) {
		for(int i = 0, length = array.length; i < length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 89;
				break;
			case 1:
				key = 98;
				break;
			case 2:
				key = 83;
				break;
			case 3:
				key = 41;
				break;
			default:
				key = 104;
				break;
			}
			array[i] = (char)(array[i] ^ key);
		}
		return new String(array).intern();
	}
}
