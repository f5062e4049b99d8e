package com.elrorio.util.collections;

import com.elrorio.util.functor.UnaryFunction;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * An {@link Iterator} that hands out the results of a function applied to the elements of another iterator.
 * @param <T> type of the base elements
 * @param <R> type of the results
 */
public class TransformIterator<T, R> implements Iterator<R> {

    private final Iterator<? extends T> base;
    private final UnaryFunction<? super T, ? extends R> function;

    public static <T, R> Iterator<R> adapt(Iterator<? extends T> base, UnaryFunction<? super T, ? extends R> function) {
        return new TransformIterator<T, R>(base, function);
    }

    public static <T, R> Iterator<R> iterator(Collection<? extends T> base, UnaryFunction<? super T, ? extends R> function) {
        return adapt(base.iterator(), function);
    }

    public static <T, R> Iterator<R> iterator(Enumeration<? extends T> base, UnaryFunction<? super T, ? extends R> function) {
        // Collections.list drains the whole enumeration at once, so remove acts on that copy, not
        // on the source.
        return adapt(Collections.list(base).iterator(), function);
    }

    public static <T, R> Iterator<R> iterator(T[] base, UnaryFunction<? super T, ? extends R> function) {
        return adapt(ArrayIterator.iterator(base), function);
    }

    public TransformIterator(Iterator<? extends T> base, UnaryFunction<? super T, ? extends R> function) {
        this.base = base;
        this.function = function;
    }

    public boolean hasNext() {
        return base.hasNext();
    }

    public R next() {
        // The function runs on each next call, and results aren't cached.
        return function.evaluate(base.next());
    }

    public void remove() {
        // This removes from the base the element last passed to the function; it fails if the base
        // can't remove.
        base.remove();
    }
}
