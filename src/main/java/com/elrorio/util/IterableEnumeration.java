/*
 * Adapts an Enumeration so it can be used in a for-each loop. The Iterable holds one enumeration,
 * and every iterator it hands out reads from that same enumeration, so the elements can be walked
 * only once in total.
 */
package com.elrorio.util;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * Wraps Enumeration as Iterable.
 */
@SuppressWarnings("unchecked")
public class IterableEnumeration<T> implements Iterable<T> {

    /**
     * Helper method.
     *
     * @param base base enumeration
     * @param <T> type to wrap
     * @return Iterable
     */
    public static <T> Iterable<T> iterable(final Enumeration base) {
        // Takes a raw Enumeration and returns it unchecked, so a wrong element type shows up only
        // as a ClassCastException where the elements are used.
        return new IterableEnumeration(base);
    }

    /**
     * Creates enumeration.
     *
     * @param base base enumeration to wrap
     */
    public IterableEnumeration(final Enumeration<T> base) {
        Assert.notNull(base);
        this.base = base;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return text + base + '}'; //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    public Iterator<T> iterator() {
        // Each call returns a new iterator, but all of them share base; after one full pass, a
        // second iterator's hasNext is false at once.
        return new Iterator<T>() {
            /**
             * {@inheritDoc}
             */
            @Override
            public boolean hasNext() {
                return base.hasMoreElements();
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public T next() {
                // Past the end, this follows the Enumeration contract, which normally throws
                // NoSuchElementException.
                return base.nextElement();
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    private final Enumeration<T> base;

    private static final String text = decodeString(toCharBuffer("")); //$NON-NLS-1$

    private static char[] toCharBuffer(final String stringValue){
        final char[] buffer = stringValue.toCharArray();
        if(buffer.length < 2 ){
            return new char[] {(char)(buffer[0] ^ 0x69)};        //re-obf
        }
        else {
            return buffer;
        }
    }

    // XORs each char with a repeating five-value key
    private static String decodeString(final char[] str){
        final char[] result = str;
        for (int i=0, l; i < (l=result.length); i++ ) {
            result[i] ^= (i%5 == 0) ? 0x13 : ((i%5 == 1) ? 0x14 : ((i%5 == 2) ? 0x23 : (((i%5) == 3 ? 0x67 : 0x69))));
        }
        return new String(result).intern();
    }
}
