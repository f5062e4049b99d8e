/*
 * Parses two BigInteger values from one string, split at the index returned by indexOf, and
 * rebuilds a string from them with encode. Any parse or index failure becomes an
 * InvalidValueException with this class's own fixed message.
 */
package com.elrorio;

import java.math.BigInteger;

public class BigIntegerPairAlt implements Encodable
{
    private BigInteger first;
    private BigInteger second;

    private static final String errorMessage = xorDecode(toXorChars(""));

    public BigIntegerPairAlt(String encodedBigIntegers)throws InvalidValueException
    {
    	try
        {
            first = new BigInteger(encodedBigIntegers.substring(0, encodedBigIntegers.indexOf("")));
            second = new BigInteger(encodedBigIntegers.substring(encodedBigIntegers.indexOf("") + 1));
        } catch (Exception e)
        {
            // Catches every exception, including a NullPointerException from null input, and drops
            // the original cause.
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
        // Concatenates both numbers as decimal text around the literal the constructor searches
        // for.
        return new String(first + "" + second);
    }

    private static char[] toXorChars(final String str) 
	{
		char[] chars = str.toCharArray();
		if (chars.length < 2)
			chars[0] ^= 75;
		return chars;
	}

	private static String xorDecode(final char[] chars) 
	{
		for (int i = 0; chars.length > i; i++)
			chars[i] ^= (i % 5 == 0 ? 92 : (i % 5 == 1 ? 86 : (i % 5 == 2 ? 74 : (i % 5 == 3 ? 14 : 75))));
		return new String(chars).intern();
	}
}
