package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * Reads supplied {@link InputStream} as text using a given {@link Charset}.
 */ 
public class CharsetReader implements StreamParser { private final Charset charset;
	public static boolean enabled;

	/**
	 * Name of the charset used by the default constructor.
	 */
	private static final String charsetName = decodeXor(xorChars(""));
 public CharsetReader(Charset encoding) { Assert.notNull(encoding); charset = encoding; }
 public CharsetReader() { this(Charset.forName(charsetName)); }
 public String readText(InputStream inputStream) throws DebugFlags { try { return IOTools.readFile(new BufferedReader(new InputStreamReader(inputStream, charset))); } catch (Throwable e) { throw new DebugFlags(e); } }

	/**
	 * Prepares an encoded string constant for decoding.
	 */
	private static char[] xorChars(String input) {
		char [] chars = input.toCharArray();
		if(chars.length < 2) chars[0] ^= 0x1d;
		return chars;
	}
	/**
	 * Decodes a string constant with a repeating XOR key.
	 */
	private static String decodeXor(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] ^= i % 5 == 0 ? 106 : 
			            i % 5 == 1 ?  58 : 
			            i % 5 == 2 ?  65 : 
			            i % 5 == 3 ? 106 : 
			                          29 ;
		}
		return new String(chars).intern();
	}
}
