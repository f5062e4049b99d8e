package com.elrorio.util;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * String tools.
 */
public final class StringTools {

    private StringTools() {
    }

    /**
     * @param value string to check
     * @return true if the string is neither null nor empty
     */
    public static boolean isValidString(String value) {
        return value != null && value.length() > 0;
    }

    /**
     * Encodes the string into bytes with the named charset.
     */
    public static byte[] encode(String value, String charset) {
        // Charset.forName throws for an unknown or unsupported name. Characters that the charset
        // cannot hold become its replacement bytes.
        return value.getBytes(Charset.forName(charset));
    }

    /**
     * Decodes bytes into a string with the named charset.
     */
    public static String decode(byte[] data, String charset) {
        return decode(data, 0, data.length, charset);
    }

    public static String decode(byte[] data, int offset, int length, String charset) {
        // Malformed bytes become the replacement character rather than causing an exception.
        return new String(data, offset, length, Charset.forName(charset));
    }

    /**
     * Splits the string at any of the delimiter characters.
     * @param value the string to split
     * @param delimiters the delimiter characters
     * @param keepEmpty true to keep empty tokens (between two adjacent delimiters)
     * @return the tokens
     */
    public static String[] split(String value, String delimiters, boolean keepEmpty) {
        // '\0' as the opening quote turns quoting off, so a '\0' in the value is an ordinary
        // character.
        return splitQuoted(value, delimiters, '\0', '\0', keepEmpty);
    }

    /**
     * Splits the string at any of the delimiter characters that stand outside quotes.
     * The quote characters are removed from the tokens.
     * @param value the string to split
     * @param delimiters the delimiter characters
     * @param openQuote the character that opens a quoted part ('\0' for none)
     * @param closeQuote the character that closes a quoted part
     * @param keepEmpty true to keep empty tokens
     * @return the tokens
     */
    public static String[] splitQuoted(String value, String delimiters, char openQuote, char closeQuote,
                                       boolean keepEmpty) {
        List<String> tokens = new ArrayList<String>();
        StringBuilder token = new StringBuilder();
        // A quote that is never closed runs to the end of the string, and its content still forms
        // the last token.
        boolean quoted = false;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (quoted) {
                // The close is checked before anything else while quoted, so the same character
                // may open and close. Delimiters inside quotes are kept.
                if (c == closeQuote) {
                    quoted = false;
                } else {
                    token.append(c);
                }
            } else if (openQuote != '\0' && c == openQuote) {
                quoted = true;
            } else if (delimiters.indexOf(c) >= 0) {
                // For example, "a,,b" gives [a, b], or [a, "", b] with keepEmpty. A quoted empty
                // string "" also counts as empty.
                if (keepEmpty || token.length() > 0) {
                    tokens.add(token.toString());
                }
                token.setLength(0);
            } else {
                token.append(c);
            }
        }
        // Empty input gives [""] with keepEmpty, and no tokens without it.
        if (keepEmpty || token.length() > 0) {
            tokens.add(token.toString());
        }
        return tokens.toArray(new String[tokens.size()]);
    }

    /**
     * Joins the values with the separator between them.
     */
    public static String combine(String separator, String[] values) {
        return combine(separator, Arrays.asList(values));
    }

    public static String combine(String separator, List<String> values) {
        StringBuilder result = new StringBuilder();
        // An empty list gives ""; a null value is appended as "null".
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                result.append(separator);
            }
            result.append(values.get(i));
        }
        return result.toString();
    }

    /**
     * Replaces every occurrence of a substring.
     */
    public static String replace(String value, String target, String replacement) {
        // The target is matched literally, not as a regex. An empty target puts the replacement
        // between every character and at both ends.
        return value.replace(target, replacement);
    }

    /**
     * Removes the prefix and the suffix of the string where they stand.
     */
    public static String strip(String value, String prefix, String suffix) {
        String result = value;
        // Each part is removed at most once. The suffix is tested after the prefix has gone, so
        // "a" as prefix and as suffix turns "aa" into "". For example, strip("[x]", "[", "]")
        // gives "x".
        if (prefix.length() > 0 && result.startsWith(prefix)) {
            result = result.substring(prefix.length());
        }
        if (suffix.length() > 0 && result.endsWith(suffix)) {
            result = result.substring(0, result.length() - suffix.length());
        }
        return result;
    }
}
