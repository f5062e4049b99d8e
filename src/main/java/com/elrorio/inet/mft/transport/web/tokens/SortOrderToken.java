/*
 * Value object pairing a column index with a sort direction, and it rejects a negative column when
 * it is built. equals and hashCode both use the column and the direction, so tokens with equal
 * fields behave as equal keys. toString joins two constant labels with the column number and the
 * direction flag.
 */
package com.elrorio.inet.mft.transport.web.tokens;

import com.elrorio.util.Assert;

public class SortOrderToken implements Token {

    private int column;
    private boolean ascending;

    public SortOrderToken(int column, boolean ascending) {
        // The column must be 0 or more, so 0 passes and -1 fails; labels[2] is passed as the third
        // argument to the check.
        Assert.greaterOrEqual(column, 0L, labels[2]);
        this.column = column;
        this.ascending = ascending;
    }

    public boolean isAscending() {
        return ascending;
    }

    public int getColumn() {
        return column;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SortOrderToken that = (SortOrderToken) o;
        return column == that.column && ascending == that.ascending;
    }

    @Override
    public int hashCode() {
        final int PRIME = 29;
        int result = column;
        // For example, column 3 ascending hashes to 29 * 3 + 1 = 88, and column 3 descending
        // hashes to 87.
        result = PRIME * result + (ascending ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Column 3 ascending gives labels[1] + "3" + labels[0] + "true".
        return labels[1] + getColumn() + labels[0] + isAscending();
    }

    /**
     * Decoded once when the class loads, before any constructor call can read labels[2].
     */
    private static final String[] labels = {

            xorDecode(toXorChars("")),

            xorDecode(toXorChars("")),

            xorDecode(toXorChars(""))

    };

    private static char[] toXorChars(String str) {

        char[] result = str.toCharArray();
        if (result.length < 2) {

            result[0] ^= 0x5d;

        }

        return result;

    }

    // decodes the XOR-obfuscated string constants
    private static String xorDecode(char[] chars) {

        int length;

        // Each char is XORed with the key picked by its index mod 5; for example, index 6 uses the
        // key of case 1 (108).
        for (int v = 0, limit = chars.length; v < (length = limit); v++) {

            char c = chars[v];

            switch (v % 5) {

                case 0:

                    c ^= 38;

                    break;

                case 1:

                    c ^= 108;

                    break;

                case 2:

                    c ^= 107;

                    break;

                case 3:

                    c ^= 115;

                    break;

                default:

                    c ^= 93;

            }

            chars[v] = c;

        }

        return new String(chars).intern();

    }

}
