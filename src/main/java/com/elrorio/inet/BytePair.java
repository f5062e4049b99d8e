/*
 * Pairs two byte arrays under final fields; the arrays' contents remain mutable.
 */
package com.elrorio.inet;

public class BytePair {

    public final byte[] first;
    public final byte[] second;

    public BytePair(byte[] first, byte[] second) {
        this.first = first;
        this.second = second;
    }
}
