package com.elrorio.util.functor.adapters;

import com.elrorio.util.functor.BinaryPredicate;
import com.elrorio.util.functor.UnaryPredicate;

/**
 * Makes a unary predicate of a binary one by binding its first argument.
 */
public class BoundFirstUnaryPredicate<T, U> extends UnaryPredicate<U> {

    private final BinaryPredicate<? super T, ? super U> predicate;
    /**
     * Held first argument, passed unchanged to every evaluation.
     */
    private final T first;

    public BoundFirstUnaryPredicate(BinaryPredicate<? super T, ? super U> predicate, T first) {
        this.predicate = predicate;
        this.first = first;
    }

    public boolean evaluate(U second) {
        // Bound value comes first: evaluate(x) is predicate.evaluate(first, x).
        return this.predicate.evaluate(this.first, second);
    }
}
