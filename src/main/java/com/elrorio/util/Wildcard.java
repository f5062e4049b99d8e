package com.elrorio.util;

import java.io.Serializable;

/**
 * Pattern specification for character sequences.
 *
 */
public class Wildcard implements Serializable {

    /**
     * Wildcard character representing any character sequence.
     */
    public static final char ASTERISK_CHAR = '*';

    /**
     * String representation of {@link #ASTERISK_CHAR}
     */
    public static final String ASTERISK = "" + ASTERISK_CHAR;

    /**
     * Wildcard character representing any single character.
     */
    public static final char QUESTION_CHAR = '?';

    /**
     * String representation of {@link #QUESTION_CHAR}
     */
    public static final String QUESTION = "" + QUESTION_CHAR;

    private String wildcard;
    private static final String asteriskRegex = decode(toChars(""));

    /**
     * Checks if string contains wildcard characters.
     *
     * @param anyString to check
     * @return <code>true</code> if anyString contains wildcard characters
     * @throws NullPointerException if anyString is null
     */
    public static boolean isWildcard(String anyString)
	{
	return anyString.indexOf(ASTERISK) > -1 || anyString.indexOf(QUESTION) > -1;
	}

    /**
     * Converts wildcard string to regular expression.
     *
     * @param wildcard string to convert
     * @return resulting regular expression
     * @throws NullPointerException if wildcard is null
     */
    public static String toRegularExpression(String wildcard)
	{
	StringBuffer sb = new StringBuffer(wildcard.length());
	sb.append('^');
	int len = wildcard.length();
	for(int i = 0; i < len; i++) {
	    char ch = wildcard.charAt(i);
	    switch(ch) {
		case '^':
		case '$':
		case '.':
		case '[':
		case ']':
		case '|':
		case '(':
		case ')':
		case '{':
		case '}':
		case '+':
		case '\\': {
		    sb.append("\\").append(ch);
		}
		break;
		case '*': {
		    sb.append(asteriskRegex);
		}
		break;
		case '?': {
		    sb.append(".");
		}
		break;
		default: {
		    sb.append(ch);
		}
		break;
	    }
	}
	sb.append('$');
	return sb.toString();
	}

    /**
     * Constructor for pattern object.
     *
     * @param wildcard string containing special characters {@link #ASTERISK} and {@link #QUESTION}.
     */
    public Wildcard(String wildcard)
	{
	Assert.isValidString(wildcard);
	this.wildcard = wildcard;
	}

    /**
     * Returns wildcard string.
     *
     * @return wildcard string
     */
    public String getWildcard()
	{
	return wildcard;
	}

    /**
     * Checks if anyString matches this pattern.
     *
     * @param anyString to check
     * @return <code>true</code> if anyString matches this pattern
     */
    public boolean matches(String anyString)
	{
	Assert.notNull(anyString);
	return matches(anyString, 0, wildcard, 0);
	}

    private boolean matches(String anyString, int i, String pattern, int j)
	{
	if(j >= pattern.length()) {
	    return i >= anyString.length();
	}

	if(i >= anyString.length()) {
	    // only trailing asterisks can match an exhausted string
	    return pattern.charAt(j) == ASTERISK_CHAR && matches(anyString, i, pattern, j + 1);
	}

	switch(pattern.charAt(j)) {
	    case ASTERISK_CHAR: {
		if(++j >= pattern.length()) {
		    return true;
		}
		char nextPatternChar = pattern.charAt(j);
		for(int pos = anyString.indexOf(nextPatternChar, i); pos != -1; pos = anyString.indexOf(nextPatternChar, pos + 1)) {
		    if(matches(anyString, pos, pattern, j)) {
			return true;
		    }
		}
	    }
	    break;

	    case QUESTION_CHAR: {
		return matches(anyString, ++i, pattern, ++j);
	    }

	    default: {
		if(pattern.charAt(j) == anyString.charAt(i)) {
		    if(matches(anyString, ++i, pattern, ++j)) {
			return true;
		    }
		}
	    }
	    break;
	}

	return false;
	}

    @Override
    public boolean equals(Object other)
	{
	if(this == other) return true;

	if(other == null || getClass() != other.getClass()) return false;
	Wildcard that = (Wildcard)other;

	return wildcard.equals(that.wildcard);
	}

    /**
     * Returns hash code of wildcard string.
     *
     * @return hash code of wildcard string
     */
    @Override
    public int hashCode()
	{
	return wildcard.hashCode();
	}

    /**
     * Returns wildcard string.
     *
     * @return wildcard string
     */
    @Override
    public String toString()
	{
	return wildcard;
	}

    private static char[] toChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 50;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; ++i) {
            int cipher;
            switch (i % 5) {
                case 0:
                    cipher = 95;
                    break;
                case 1:
                    cipher = 64;
                    break;
                case 2:
                    cipher = 7;
                    break;
                case 3:
                    cipher = 54;
                    break;
                default:
                    cipher = 50;
            }
            chars[i] ^= cipher;
        }
        return new String(chars).intern();
    }
}
