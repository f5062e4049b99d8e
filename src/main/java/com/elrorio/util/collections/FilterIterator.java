/*
 * Yields only those elements of another iterator that a predicate accepts, looking ahead lazily.
 * hasNext calls setNext, which advances the base iterator until an element passes, then buffers
 * that element in next and raises nextSet. next hands out the buffered element and clears the
 * flag. The static factories first turn a collection, an enumeration or an array into an iterator.
 * Removal goes through the base iterator and is allowed only after next and before the following
 * hasNext or next.
 */
package com.elrorio.util.collections;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryPredicate;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class FilterIterator<T> implements Iterator<T> {

    private final Iterator<? extends T> base;
    private final UnaryPredicate<? super T> predicate;

    private T next;
    /**
     * A separate flag tells a buffered null that the predicate accepted apart from having nothing
     * buffered.
     */
    private boolean nextSet;
    private boolean canRemove;
    private static final String MESSAGE = decode(toChars(""));

    public static <T> Iterator<T> adapt(Iterator<? extends T> base, UnaryPredicate<? super T> predicate) {
        return new FilterIterator<T>(base, predicate);
    }

    public static <T> Iterator<T> iterator(Collection<? extends T> base, UnaryPredicate<? super T> predicate) {
        return adapt(base.iterator(), predicate);
    }

    public static <T> Iterator<T> iterator(Enumeration<T> base, UnaryPredicate<? super T> predicate) {
        return adapt(EnumerationIterator.iterator(base), predicate);
    }

    public static <T> Iterator<T> iterator(T[] base, UnaryPredicate<? super T> predicate) {
        return adapt(ArrayIterator.iterator(base), predicate);
    }

    public FilterIterator(Iterator<? extends T> base, UnaryPredicate<? super T> predicate) {
        this.base = base;
        this.predicate = predicate;
    }

    public boolean hasNext() {
        return nextSet || setNext();
    }

    public T next() {
        if (hasNext()) {
            nextSet = false;
            canRemove = true;
            return getNext();
        } else {
            throw new NoSuchElementException();
        }
    }

    @Override
    public void remove() {
        Assert.isValidState(canRemove, MESSAGE);
        base.remove();
        canRemove = false;
    }

    private T getNext() {
        T next = this.next;
        // Clearing the field stops the iterator from holding a reference to an element it has
        // already returned.
        this.next = null;
        return next;
    }

    private boolean setNext() {
        boolean stop = Algorithms.stopFlag;
        while (base.hasNext() && !nextSet) {
            next = base.next();
            nextSet = predicate.evaluate(next);
            if (stop) break;
        }
        // Looking ahead has moved the base iterator past the element that next last returned, so
        // base.remove would now delete a later element. Removal is therefore disabled.
        canRemove = false;
        // If the base ran out without an accepted element, the last rejected one is dropped so it
        // can never be returned.
        if (!nextSet) {
            next = null;
        }
        return nextSet;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x17;
        }
        return chars;
    }

    // XOR-decodes an encoded string with a repeating five-value key
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
