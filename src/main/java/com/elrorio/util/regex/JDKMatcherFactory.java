package com.elrorio.util.regex;

import com.elrorio.util.event.AbstractEvent;

import java.util.regex.Pattern;

/**
 * <p><tt>JDKMatcherFactory</tt> is a {@link MatcherFactory} implemented using
 * the built-in Java regular expression support of
 * {@link java.util.regex.Pattern}.</p>
 */
public class JDKMatcherFactory implements MatcherFactory {

    private int mask;

    /**
     * <p>Creates a new <tt>JDKMatcherFactory</tt> according to the compilation
     * flags specified by the given composite bit mask.</p>
     * <p>See {@link java.util.regex.Pattern} for a discussion of mask
     * options.</p>
     * @param mask the compilation flags of the factory
     */
    public JDKMatcherFactory(int mask) {
        this.mask = mask;
    }

    /**
     * <p>Creates a new <tt>JDKMatcherFactory</tt> without any compilation
     * flags set.</p>
     */
    public JDKMatcherFactory() {
        this(0);
    }

    /**
     * <p>Creates a new JDK regular expression {@link Matcher} for the given
     * expression.</p>
     * @return the matcher
     */
    public Matcher create(String expression) throws CreationException {
        try {
            return new JDKMatcher(Pattern.compile(expression, mask));
        }
        catch (Exception e) {
            throw new CreationException(e);
        }
    }

    /**
     * <p>Enables case-insensitivity of the factory. The compilation flags
     * are replaced by {@link Pattern#CASE_INSENSITIVE}.</p>
     * @return the reference of <tt>this</tt>, permitting chained
     * method calls.
     */
    public JDKMatcherFactory setCaseInsensitive() {
        mask = Pattern.CASE_INSENSITIVE;
        return this;
    }

    /**
     * Default implementation of a JDK {@link Matcher}.
     */
    public static class JDKMatcher implements Matcher {

        private final Pattern pattern;

        private static final String prefix = decode(decodeChars(""));

        /**
         * Creates a new <tt>JDKMatcher</tt> with the given <tt>Pattern</tt>
         * instance.
         * @param pattern the <tt>Pattern</tt> to use to evaluate given
         * expressions against.
         */
        public JDKMatcher(Pattern pattern) {
            this.pattern = pattern;
        }

        /**
         * <p>Returns <tt>true</tt> if the given expression matches the
         * <tt>Pattern</tt> contained by this matcher.</p>
         * <p>The following subexpression:</p>
         * <pre><code>
         *   pattern.matcher(eval).matches()
         * </code></pre>
         * <p>is being used.</p>
         * @see Matcher#matches(String)
         */
        public boolean matches(String eval) {
            return pattern.matcher(eval).matches();
        }


        /**
         * Debug toString.
         * @return this <tt>JDKMatcher</tt>'s debug-friendly String representation.
         */
        public String toString() {
            boolean flag = ExpressionType.flag;
            String s = prefix + pattern + '}';
            if (AbstractEvent.flag) {
                ExpressionType.flag = !flag;
            }
            return s;
        }

        private static char[] decodeChars(final String text) {
            char[] chars = text.toCharArray();
            if (chars.length < 2) {
                chars[0] = (char) (chars[0] ^ '\030');
            }
            return chars;
        }

        private static String decode(final char[] input) {
            char[] chars = input;
            for (int i = 0, length = chars.length; length > i; i++) {
                chars[i] = (char) (chars[i] ^ switch (i % 5) {
                    case 0 : yield 54;
                    case 1 : yield 4;
                    case 2 : yield 77;
                    case 3 : yield 22;
                    default : yield 24;
                });
            }
            return (new String(chars)).intern();
        }
    }
}
