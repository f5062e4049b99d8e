package com.elrorio.util;

import java.security.SecureRandom;

/**
 * Identifier generator.
 */
public class Identifier {
    private final SecureRandom rnd = new SecureRandom();

    /**
     * Generates identifier. Use alpha-num {@link com.elrorio.util.Identifier.Policy} as default.
     * Tip ! Encode value before use it due values could contain unwanted characters.
     *
     * @param length number of chars to generate.
     * @return identifier
     */
    public static char[] generate(final int length) {
        final Identifier identifier = new Identifier();
        return identifier.generate(new Policy.AlphaNumeric(length));
    }

    /**
     * Generates identifier according the policy.
     * Tip ! Encode value before use it due values could contain unwanted characters.
     *
     * @param policy validation rules for values accepted
     * @return identifier
     */
    public char[] generate(final Policy policy) {
        final char[] res = new char[policy.length()];
        final int a = 0;
        final int b = (int) 'z';
        int i = 0;
        while (i < res.length) {
            final char c = (char) (a + rnd.nextInt(b - a));
            if (policy.accept(c)) {
                res[i++] = c;
            }
        }
        return res;
    }

    /**
     * Char validation rules.
     */
    public interface Policy {
        /**
         * Required length of the value.
         *
         * @return length
         */
        int length();

        /**
         * True if char is matched allowed ranges.
         *
         * @param c char to check
         * @return result
         */
        boolean accept(char c);

        /**
         * Default implementation.
         */
        class Default implements Policy {
            private final int count;

            public Default(final int count) {
                this.count = count;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public int length() {
                return count;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public boolean accept(final char c) {
                return true;
            }
        }

        /**
         * Alpha-numeric only values.
         */
        class AlphaNumeric extends Default {
            /**
             * {@inheritDoc}
             */
            public AlphaNumeric(final int length) {
                super(length);
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public boolean accept(final char c) {
                return Character.isLetterOrDigit(c);
            }
        }
    }

}
