/*
 * ClassCellRenderer preset with one fixed base string, so its remove pattern is the same for every
 * instance; it adds no rendering logic of its own.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

class DefaultClassCellRenderer extends ClassCellRenderer {

    /**
     * Computed once at class load by the two helpers below and passed to the superclass
     * constructor, which requires it to be non-null.
     */
    private static final String base = xorDecode(xorPrepare(""));

    public DefaultClassCellRenderer() {
        super(base);
    }

    private static char[] xorPrepare(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (((int) (chars[0]) ^ 9));
            return chars;
        }
        return chars;
    }

    /**
     * XORs each char with a key picked by its index modulo 5 and interns the result.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            switch (i % 5) {
                case 0: {
                    chars[i] = (char) (chars[i] ^ 88);
                    break;
                }
                case 1: {
                    chars[i] = (char) (chars[i] ^ 121);
                    break;
                }
                case 2: {
                    chars[i] = (char) (chars[i] ^ 81);
                    break;
                }
                case 3: {
                    chars[i] = (char) (chars[i] ^ 14);
                    break;
                }
                default: {
                    chars[i] = (char) (chars[i] ^ 9);
                    break;
                }
            }
        }
        return new String(chars).intern();
    }
}
