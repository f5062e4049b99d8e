/*
 * Holds twelve public string constants, each produced during class initialization by passing a
 * char array through decodeXor. The private constructor prevents instances.
 */
package com.elrorio.inet.mft.management.client.gui.common;

/**
 * Holds shared string constants.
 */
public class ResourceStrings {

	//--------------------------------------------------------------------------
	// Constants
	//--------------------------------------------------------------------------


  public static final String resourceKeyA =
    decodeXor(toXorChars(""));
  public static final String resourceKeyB =
    decodeXor(toXorChars(""));
  public static final String resourceKeyC =
    decodeXor(toXorChars(""));
  public static final String resourceKeyD = 
    decodeXor(toXorChars(""));
  public static final String resourceKeyE = 
    decodeXor(toXorChars(""));
  public static final String resourceKeyF =
    decodeXor(toXorChars(""));
  public static final String resourceKeyG =
    decodeXor(toXorChars(""));
  public static final String resourceKeyH =
    decodeXor(toXorChars(""));
  public static final String resourceKeyI =
    decodeXor(toXorChars(""));
  public static final String resourceKeyJ =
    decodeXor(toXorChars(""));
  public static final String resourceKeyK =
    decodeXor(toXorChars(""));
  public static final String resourceKeyL =
    decodeXor(toXorChars(""));

  //--------------------------------------------------------------------------
	// Private constructor
	//--------------------------------------------------------------------------

	private ResourceStrings() {

	}
 

  private static char[] toXorChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 0xA;
    }
    return chars;
  }

  private static String decodeXor(char[] arr) {
    char[] array = arr;
    int i = 0;
    char[] arrayToUse = array;
    for (int length = arrayToUse.length; i < length; i++)
    {
      // Each char is XORed in place with a key picked by its index modulo 5: indexes 0 to 3 use
      // 80, 111, 65 and 4, index 4 keeps the default 10, and index 6 uses 111.
      int key = i % 5;
      int code = 10;
      switch (key)
      {
        case 0: 
          code = 80;
          break;
        case 1: 
          code = 111;
          break;
        case 2: 
          code = 65;
          break;
        case 3: 
          code = 4;
      }
      array[i] = ((char)(array[i] ^ code));
    }
    // intern makes equal results share one instance, so == comparisons between them hold.
    return new String(array).intern();
  }

}
