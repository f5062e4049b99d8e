/*
 * Adapts a java.util.Enumeration to the Iterator interface by forwarding hasNext and next to
 * hasMoreElements and nextElement. The static iterator method gives callers the adapter with the
 * element type inferred.
 */
package com.elrorio.util.collections;

import java.util.Enumeration;
import java.util.Iterator;

public class EnumerationIterator<T> implements Iterator<T> {

    /**
     * The wrapped enumeration is consumed as this iterator advances; nothing is buffered.
     */
    private final Enumeration<T> base;
    private static final String MESSAGE = decode(toChars(""));

    public static <T> Iterator<T> iterator(Enumeration<T> base) {
        return new EnumerationIterator<T>(base);
    }

    public EnumerationIterator(Enumeration<T> base) {
        this.base = base;
    }

    public boolean hasNext() {
        return base.hasMoreElements();
    }

    public T next() {
        // Exhaustion is signalled by the enumeration itself, which by its contract throws
        // NoSuchElementException.
        return base.nextElement();
    }

    /**
     * Enumeration has no way to delete elements, so removal always fails with
     * UnsupportedOperationException.
     */
    @Override
    public void remove() {
        throw new UnsupportedOperationException(MESSAGE);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 6;
        }
        return chars;
    }

    // XOR-decodes an encoded string with a repeating five-value key
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
