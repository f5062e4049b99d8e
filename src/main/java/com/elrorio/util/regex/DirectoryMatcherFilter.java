package com.elrorio.util.regex;

import com.elrorio.util.Assert;

import java.io.File;
import java.io.FileFilter;

/**
 * <p>A file filter for file system directories whose names are matched by
 * a {@link Matcher}. Any matcher created by a {@link MatcherFactory} can be
 * used with this filter, e.g. one from a {@link WildcardMatcherFactory}.
 * Any directory whose name is accepted by the <tt>Matcher</tt>'s
 * {@link Matcher#matches(String)} method will be included in the result.</p>
 */
public class DirectoryMatcherFilter implements FileFilter {

    private final Matcher matcher;

    private static final String prefix = decode(decodeChars(""));

    /**
     * Creates a new directory filter based on the given matcher.
     * @param matcher the matcher to filter against
     */
    public DirectoryMatcherFilter(Matcher matcher) {
        Assert.notNull(matcher);
        this.matcher = matcher;
    }

    /**
     * <p>Returns <tt>true</tt> if the given File is a directory whose name
     * is accepted by the <tt>Matcher</tt>'s {@link Matcher#matches(String)}
     * method and <tt>false</tt> otherwise.
     * @see FileFilter#accept(File)
     */
    public boolean accept(File file) {
        return file.isDirectory() && matcher.matches(file.getName());
    }

    /**
     * Debug toString.
     * @return this <tt>DirectoryMatcherFilter</tt>'s debug-friendly String representation.
     */
    public String toString() {
        return prefix + matcher + '}';
    }

    private static char[] decodeChars(final String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ '<');
        }
        return chars;
    }

    private static String decode(final char[] input) {
        char[] chars = input;
        for (int i = 0, length = chars.length; length > i; i++) {
            chars[i] = (char) (chars[i] ^ switch (i % 5) {
                case 0 : yield 75;
                case 1 : yield 116;
                case 2 : yield 115;
                case 3 : yield 69;
                default : yield 60;
            });
        }
        return (new String(chars)).intern();
    }
}
