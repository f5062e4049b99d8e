package com.elrorio.util;

/**
 * Limits something by number of actions it do.
 */
public class Limit {

    /**
     * Creates limit.
     *
     * @param value maximum number of actions.
     */
    public Limit(final long value) {
        Assert.greaterOrEqual(value, 0L, messages[1]);
        this.value = value;
    }

    /**
     * Returns limit.
     *
     * @return maximum number of actions.
     */
    public long getValue() {
        return value;
    }

    /**
     * Returns number of actions.
     *
     * @return number of actions.
     */
    public long getCounter() {
        return counter;
    }

    /**
     * Returns number of remained actions.
     *
     * @return number of actions.
     */
    public long remained() {
        return value - counter;
    }

    /**
     * Increments counter by 1.
     *
     * @return this object.
     * @see #increment(long)
     */
    public Limit increment() {
        return increment(1);
    }

    /**
     * Increment counter by specified {@code delta} value.
     *
     * @param delta increment value, must not be negative.
     * @return this object.
     */
    public Limit increment(final long delta) {
        Assert.greaterOrEqual(delta, 0L, messages[0]);
        final long increment = Math.min(remained(), delta);
        counter += increment;
        return this;
    }

    /**
     * Resets the counter to zero.
     *
     * @return this object.
     */
    public Limit reset() {
        counter = 0;
        return this;
    }

    /**
     * Returns true if exceeded.
     *
     * @return {@code true} if exceeded.
     */
    public boolean isExceeded() {
        return value <= counter;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return messages[3] + value + messages[2] + counter + '}';
    }

    private final long value;

    private long counter;

    private static final String[] messages = new String[] {
            decodeString(toCharBuffer("")),//$NON-NLS-1$
            decodeString(toCharBuffer("")), //$NON-NLS-1$
            decodeString(toCharBuffer("")), //$NON-NLS-1$
            decodeString(toCharBuffer("")),//$NON-NLS-1$
    };

    private static char[] toCharBuffer(final String stringValue){
        final char[] buffer = stringValue.toCharArray();
        if(buffer.length < 2 ){
            return new char[] {(char)(buffer[0] ^ 0x4a)};        //re-obf
        }
        else {
            return buffer;
        }
    }

    // XORs each char with a repeating five-value key
    private static String decodeString(final char[] str){
        final char[] result = str;
        for (int i=0, l; i < (l=result.length); i++ ) {
            result[i] ^= (i%5 == 0) ? 0x61 : ((i%5 == 1) ? 0x7f : ((i%5 == 2) ? 0x43 : (((i%5) == 3 ? 0x2 : 0x4a))));
        }
        return new String(result).intern();
    }

}
