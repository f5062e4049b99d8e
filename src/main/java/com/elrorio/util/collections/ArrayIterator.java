package com.elrorio.util.collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Read-only iterator over the elements of an array. */
public class ArrayIterator<T> implements Iterator<T> {

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private final T[] data;
    private int index;

// string decoding

    private static final String removeMessage = decodeChars(toKeyedChars(""));


    //~ Static Methods -------------------------------------------------------------------------------------------------

    /** create iterator from array. This is convenience method for use with parameters to avoid specifying generics types*/
    public static <T> Iterator<T> iterator(T[] array) {
        return new ArrayIterator<T>(array);
    }

    //~ Constructors ---------------------------------------------------------------------------------------------------

    /**
     * Construct iterator over the given array
     */

    public ArrayIterator(T[] array) {
        this.data = array;
        index = - 1;
    }


    //~ Methods --------------------------------------------------------------------------------------------------------

    /** @return <code>true</code> if elements remain, <code>false</code> otherwise. */
    public boolean hasNext() {
        return index < data.length - 1;
    }


    /** @return next element of type <code>T</code> */
    public T next() {
        if (! hasNext()) throw new NoSuchElementException();
        return  data[++ index];
    }


    /** remove is not supported */
    public void remove() {
        throw new UnsupportedOperationException(removeMessage);
    }

// string decoding

    private static char [] toKeyedChars (String str) {
        char chars [] = str.toCharArray () ;
        if (chars.length < 2) {
            chars [ 0] ^= '=';
        }
        return chars;
    }

    private static String decodeChars(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i ++) {
            chars [i] ^= new int [] {0x22, 0x23, 0x0c, 0x44, 0x3d} [i % 5];
        }
        return new String(chars).intern();
    }
}
