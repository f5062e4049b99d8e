/*
 * Holds two BigInteger values parsed from a single string and can write them back out with encode.
 * The constructor splits the text at the index that indexOf finds, then parses the part before it
 * and the part after it. Any failure is turned into an InvalidValueException with a fixed message.
 */
package com.elrorio;

import java.math.BigInteger;

public class BigIntegerPair implements Encodable
{
    private BigInteger first;
    private BigInteger second;

    private static final String errorMessage = xorDecode(toXorChars(""));

    public BigIntegerPair(String encodedBigIntegers)throws InvalidValueException
    {
    	try
        {
            first = new BigInteger(encodedBigIntegers.substring(0, encodedBigIntegers.indexOf("")));
            second = new BigInteger(encodedBigIntegers.substring(encodedBigIntegers.indexOf("") + 1));
        } catch (Exception e)
        {
            // Any error ends up here, whether from indexing, number parsing or a null input. The
            // original exception is not attached as a cause.
            throw new InvalidValueException(errorMessage);
        }
    }

    public BigInteger getFirst()
    {
        return first;
    }

    public BigInteger getSecond()
    {
        return second;
    }

    public String encode()
    {
        // Joins the decimal text of first and second around the same literal the constructor
        // splits on.
        return new String(first + "" + second);
    }

    private static char[] toXorChars(final String str) 
	{
		char[] chars = str.toCharArray();
		if (chars.length < 2)
			chars[0] ^= 86;
		return chars;
	}

	private static String xorDecode(final char[] chars) 
	{
		for (int i = 0; chars.length > i; i++)
			chars[i] ^= (i % 5 == 0 ? 33 : (i % 5 == 1 ? 1 : (i % 5 == 2 ? 62 : (i % 5 == 3 ? 68 : 86))));
		return new String(chars).intern();
	}
}
