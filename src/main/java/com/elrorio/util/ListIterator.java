/*
 * Iterates over a snapshot of a collection by index, with a movable cursor that starts before the
 * first element. next advances the cursor, and value rereads the element at the cursor.
 */
package com.elrorio.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * General implementation iterates through list of objects.
 */
@SuppressWarnings({"unchecked"})
public class ListIterator implements Iterator {

    public ListIterator(final Collection values) {
        // Copying into a new list means later changes to values do not affect this iterator.
        objects = new ArrayList(values);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(final int position) {
        // Accepts START_POS up to size, inclusive; at size, hasNext is false and value throws
        // IndexOutOfBoundsException.
        Assert.inRangeInclusive(position, START_POS, objects.size(), messages[0]);
        this.position = position;
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }

    public boolean hasNext() {
        // With three elements, the cursor moves from -1 to 0, 1 and 2; at 2 the test 2 < 2 fails,
        // so hasNext is false. An empty list gives false from both tests.
        return (position == START_POS && objects.size() > 0) || (position < (objects.size() - 1));
    }

    public Object next() {
        Assert.isTrue(hasNext(), messages[1]);
        ++position;
        return value();
    }

    public Object value() {
        // At START_POS, before any call to next, get(-1) throws IndexOutOfBoundsException.
        return objects.get(position);
    }

    public void reset() {
        setPosition(START_POS);
    }

    private static final int START_POS = -1;

    private List objects;

    private int position = START_POS;

    private static final String[] messages = new String[]{
            decodeString(toCharBuffer("")), //$NON-NLS-1$
            decodeString(toCharBuffer("")) //$NON-NLS-1$
    };

    private static char[] toCharBuffer(final String stringValue){
        final char[] buffer = stringValue.toCharArray();
        if(buffer.length < 2 ){
            return new char[] {(char)(buffer[0] ^ 0x67)};        //re-obf
        }
        else {
            return buffer;
        }
    }

    // XORs each char with a repeating five-value key
    private static String decodeString(final char[] str){
        final char[] result = str;
        for (int i=0, l; i < (l=result.length); i++ ) {
            result[i] ^= (i%5 == 0) ? 0x79 : ((i%5 == 1) ? 0x65 : ((i%5 == 2) ? 0x30 : (((i%5) == 3 ? 0x5f : 0x67))));
        }
        return new String(result).intern();
    }


}
