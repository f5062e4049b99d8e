package com.elrorio;

import java.io.File;
import java.math.BigInteger;
import java.util.StringTokenizer;

/**
 *
 * Class TextCipher.  
 */
public class TextCipher {

	int blockSize = 16;
	
	/**
	 * Returns the blockSize.
	 * @return int
	 */
	public int getBlockSize() {
		return blockSize;
	}

	/**
	 * Sets the blockSize.
	 * @param blockSize The blockSize to set
	 */
	public void setBlockSize(int blockSize) {
		this.blockSize = blockSize;
	}

	/**
	 * @param inputStr
	 * @param key
	 * @return String
	 */
	public String encrypt(String inputStr, Encodable key) {
		String out = null;
		StringBuffer result = new StringBuffer();
		
		StringBuffer temp = new StringBuffer();
		
		for (int k = 0; k < inputStr.length(); k++) {
			char next = inputStr.charAt(k);
			
			String code = "" + (int) next;
			while (code.length() < 3) {
				code = "0"  + code;
			}
			
			temp.append(code);
		}
		
		String result2 = temp.toString();
	
		int fromIndex = blockSize * 3;
		
		int nBlocks = result2.length() / fromIndex + 1;
		
		for (int k = 0; k < nBlocks; k++) {
			
			int start = k * fromIndex;
			
			int end = (k + 1) * fromIndex;
			
			if (end > result2.length()) { end = result2.length(); }
			
			if (start == end) { break; }
			String block = result2.substring(start, end);
			
			BigInteger leftBn = new BigInteger(block);
			
			BigInteger rightBn = applyKey(leftBn, key);
			
			// Put this back together
			result.append(rightBn.toString() + separator);
		}
		
		out = result.toString();
		
		return out;
	}

	/**
	 * @param file
	 * @param outputFile
	 * @param key
	 * @return String
	 */
	public String encryptFile(File file, File outputFile, Encodable key) {
		
		return null;
	}

	/**
	 * @param encryptedFile
	 * @param outputFile
	 * @param key
	 * @return String
	 */
	public String decryptFile(
		File encryptedFile,
		File outputFile,
		Encodable key) {
			
		return null;
	}

	/**
	 * @param encrypted
	 * @param key
	 * @return String
	 */
	public String decrypt(String encrypted, Encodable key) {

		String out = null;
		StringBuffer result = new StringBuffer();

		StringTokenizer t = new StringTokenizer(encrypted, separator);
		while (t.hasMoreTokens()) {
			
			String next = t.nextToken();
			
			BigInteger leftBn = new BigInteger(next);
			BigInteger rightBn = applyKey(leftBn, key);
		
			// Now convert this back
			String backToAscii = rightBn.toString();
			
			while ((backToAscii.length() % 3) != 0) {
				backToAscii = "0" + backToAscii;
			}
			
			// Now take them in groups of 3
			int sub = 3;
			
			int nBlocks = backToAscii.length() / sub;
			for (int i = 0; i < nBlocks; i++) {
						
				int fromIndex = i * sub;
				int toIndex = (i + 1) * sub;
				if (toIndex > backToAscii.length()) {
					toIndex = backToAscii.length();
				}
				
				String token = backToAscii.substring(fromIndex, toIndex);
				int code = Integer.parseInt(token);
				out = (char) code + "";
				
				result.append(out);
			}
		}

		out = result.toString();
		return out;
	}

	/**
	 * @param bn
	 * @param key
	 * @return BigInteger
	 */
	private BigInteger applyKey(BigInteger bn, Encodable key) {
		BigInteger modBn = modPow(bn, key.getFirst(), key.getSecond());
		return modBn;
	}

	/**
	 * @param value
	 * @param e
	 * @param m
	 * @return BigInteger
	 */
	private BigInteger modPow(BigInteger value, BigInteger e, BigInteger m) {
		BigInteger result = new BigInteger("1");
		BigInteger base = new BigInteger(value.toString());
		int niter = 0;
		for(int i=0, n=e.bitLength(); i<n; i++) {
			if (e.testBit(i)) {
				result = result.multiply(base);
				result = result.remainder(m);
				niter++;
			}
			base = base.multiply(base);
			base = base.remainder(m);
			niter++;
		}
		
		return result;
	}
	
	// Delimits the encrypted blocks so that StringTokenizer
	// can split them apart again
	private final static String separator = fromXorChars(toXorChars(""));
	
	private static char[] toXorChars(String str) {
		char[] tab = str.toCharArray();
		if (tab.length < 2) { tab[0] = (char) (tab[0]^'~'); }
		return tab;
	}	
	
	private static String fromXorChars(char[] xor) {
		xor = xor;
		for(int m=0,n=xor.length;m<n;m++) {
			switch(m % 5) {
				case 1: xor[m] = (char) (xor[m]^'6'); break;
				case 2: xor[m] = (char) (xor[m]^'T'); break;
				case 3: xor[m] = (char) (xor[m]^'X'); break;
				case 0: xor[m] = (char) (xor[m]^'\025'); break;
				default: xor[m] = (char) (xor[m]^'~');
			}
		}
		return new String(xor).intern();
	}
}
