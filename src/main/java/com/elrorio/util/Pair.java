package com.elrorio.util;

/**
 * Simple class representing pair of objects.<br> For sample, useful to return multiple values from
 * method, or inserting/returning values from/to collection.
 */
public final class Pair<F, S> {
    //~ Static fields/initializers ---------------------------------------------------------------------------------

    private static final String[] texts = {
            decryptString(toXorChars("")), decryptString(toXorChars(""))
    };

    //~ Static methods ---------------------------------------------------------------------------------------------

    /**
     * Convenience method to create Pair.
     *
     * @param first  first element of pair
     * @param second second element of pair
     *
     * @return newly created pair
     */
    public static <F, S> Pair<F, S> pair(F first, S second) {
        return new Pair<F, S>(first, second);
    }

    /**
     * Convenience method to create Pair with elements of same type.
     *
     * @param both pair elements
     *
     * @return newly created pair
     */
    public static <F> Pair<F, F> pair(F both) {
        return pair(both, both);
    }

    //~ Instance fields --------------------------------------------------------------------------------------------

    public F first;
    public S second;

    //~ Constructors -----------------------------------------------------------------------------------------------

    /**
     * Creates a new instance of Pair.
     *
     * @param first  first element
     * @param second second element
     */
    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Creates a new instance of Pair. Care using this constructor as not all pair objects are
     * correctly initialized.
     */
    public Pair() {
        this(null, null);
    }

    //~ Methods ----------------------------------------------------------------------------------------------------

    public F getFirst() {
        return first;
    }

    public void setFirst(F first) {
        this.first = first;
    }

    public S getSecond() {
        return second;
    }

    public void setSecond(S second) {
        this.second = second;
    }

    @Override
    public String toString() {
        return texts[1] + first + texts[0] + second + '}';
    }

    // first step of decoding an obfuscated string constant
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x5d;
        }
        return chars;
    }

    // xors every character with a key repeating every five characters
    private static String decryptString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 93;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
