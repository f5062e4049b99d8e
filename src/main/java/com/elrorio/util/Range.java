package com.elrorio.util;

/**
 * Class representing some interval.<br> This class can be used with any objects, those class
 * implements <code>Comparable</code> interface.<br>For example it can be applyed to integer numbers,
 * strings, some class objects, <code>Date</code>s, etc.<br>It is possible to check inclusion of some
 * object into the interval, or inclusions of another <code>Range</code>s into the current
 * <code>Range</code>. </p>
 *
 * @see Comparable
 */

public class Range implements Comparable {

    //~ Instance fields ----------------------------------------------------------------------------

    protected Comparable lowerBound;
    protected Comparable upperBound;

    //~ Static fields/initializers -----------------------------------------------------------------

    private static final String [] texts = {
            decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")),
    };

    //~ Constructors -------------------------------------------------------------------------------

    /**
     * Creates a new Range object.
     */
    public Range(Comparable lowerBound, Comparable upperBound) {
        //check for correctness of arguments
        Assert.notNull(lowerBound);
        Assert.notNull(upperBound);
        Assert.isTrue(lowerBound.getClass() == upperBound.getClass(), texts[1]);
        Assert.isTrue(lowerBound.compareTo(upperBound) <= 0, texts[2]);

        //save parameters
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    //~ Methods ------------------------------------------------------------------------------------

    /**
     * Gets lower bound value of range.
     *
     * @return lower bound value of range
     */
    public Comparable getLowerBound() {
        return lowerBound;
    }

    /**
     * Gets upper bound value of range.
     *
     * @return upper bound value of range
     */
    public Comparable getUpperBound() {
        return upperBound;
    }

    /**
     * Checks if another object is in range.
     *
     * @param another another object to check
     *
     * @return if true another object is in range
     */
    public boolean includes(Comparable another) {
        return (lowerBound.compareTo(another) <= 0) && (upperBound.compareTo(another) >= 0);
    }

    /**
     * Checks if another range is in range.
     *
     * @param range another range to check
     *
     * @return if true another range is in range
     */
    public boolean includes(Range range) {
        Assert.notNull(range);

        return this.includes(range.lowerBound) && this.includes(range.upperBound);
    }

    /**
     * Checks if another range is overlaps with this range.
     *
     * @param range another range to check
     *
     * @return if true another range is overlaps with this range
     */
    public boolean overlaps(Range range) {
        Assert.notNull(range);

        //check for intersection.
        return range.includes(lowerBound) || range.includes(upperBound) || this.includes(range);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if ((other == null) || (getClass() != other.getClass())) {
            return false;
        }

        final Range rangge = (Range) other;

        if (!lowerBound.equals(rangge.lowerBound)) {
            return false;
        }

        return upperBound.equals(rangge.upperBound);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        int result;
        result = lowerBound.hashCode();
        result = (29 * result) + upperBound.hashCode();

        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return lowerBound.toString() + texts[0] + upperBound.toString();
    }

    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object other) {
        Range range = (Range) other;

        if (!lowerBound.equals(range.lowerBound)) {
            return lowerBound.compareTo(range.lowerBound);
        }

        return upperBound.compareTo(range.upperBound);
    }

    // first step of decoding an obfuscated string constant
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x7d;
        }
        return chars;
    }

    // xors every character with a key repeating every five characters
    private static String decryptString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 59;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
