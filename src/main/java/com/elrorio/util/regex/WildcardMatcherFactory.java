package com.elrorio.util.regex;

import com.elrorio.util.Wildcard;

/**
 * <p><tt>WildcardMatcherFactory</tt> is a {@link MatcherFactory}
 * for strings using {@link com.elrorio.util.Wildcard wildcard} patterns.</p>
 * @see com.elrorio.util.Wildcard
 */
public class WildcardMatcherFactory implements MatcherFactory {

    /**
     * Creates a new <tt>WildcardMatcher</tt> for the given expression.
     */
    public Matcher create(String expression) throws CreationException {
        try {
            return new WildcardMatcher(new Wildcard(expression));
        }
        catch (Exception e) {
            throw new CreationException(e);
        }
    }

    /**
     * <p>Default implementation of a {@link Matcher} for
     * {@link com.elrorio.util.Wildcard Wildcards}.</p>
     * <p><tt>WildcardMatcher</tt>s can be constructed using the
     * {@link WildcardMatcherFactory#create} factory method or directly.</p>
     * <p>A typical use of direct construction could look like:</p>
     * <pre><code>
     *   WildcardMatcher matcher = new WildcardMatcher(new Wildcard("*.*"));
     * </code></pre>
     * <p>or, passing the wildcard string directly:</p>
     * <pre><code>
     *   WildcardMatcher matcher = new WildcardMatcher("*.*");
     * </code></pre>
     */
    public static class WildcardMatcher implements Matcher {

        private final Wildcard wildcard;

        private static final String prefix = decode(decodeChars(""));

        /**
         * Consumes the given <tt>Wildcard</tt>.
         * @param wildcard the <tt>Wildcard</tt> to filter against
         */
        public WildcardMatcher(Wildcard wildcard) {
            this.wildcard = wildcard;
        }

        /**
         * Consumes a new <tt>Wildcard</tt> created for the given
         * argument.
         * @param wildcard the wildcard string to filter against
         */
        public WildcardMatcher(String wildcard) {
            this(new Wildcard(wildcard));
        }

        /**
         * <p>Returns the result of invoking {@link Wildcard#matches(String)} on
         * <tt>Wildcard</tt> contained by this <tt>WildcardMatcher</tt>.</p>
         * @see com.elrorio.util.Wildcard#matches(String)
         */
        public boolean matches(String eval) {
            return wildcard.matches(eval);
        }

        /**
         * Debug toString.
         * @return this <tt>WildcardMatcher</tt>'s debug-friendly String representation.
         */
        public String toString() {
            return prefix + wildcard + '}';
        }

        private static char[] decodeChars(final String text) {
            char[] chars = text.toCharArray();
            if (chars.length < 2) {
                chars[0] = (char) (chars[0] ^ '\022');
            }
            return chars;
        }

        private static String decode(final char[] input) {
            char[] chars = input;
            for (int i = 0, length = chars.length; length > i; i++) {
                chars[i] = (char) (chars[i] ^ switch (i % 5) {
                    case 0 : yield 11;
                    case 1 : yield 93;
                    case 2 : yield 114;
                    case 3 : yield 58;
                    default : yield 18;
                });
            }
            return (new String(chars)).intern();
        }
    }
}
