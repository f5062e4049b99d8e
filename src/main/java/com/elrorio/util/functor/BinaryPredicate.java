package com.elrorio.util.functor;

/**
 * A predicate of two arguments.
 */
public abstract class BinaryPredicate<T, U> {

    /**
     * Returns whether the pair (first, second) satisfies the predicate.
     */
    public abstract boolean evaluate(T first, U second);
}
