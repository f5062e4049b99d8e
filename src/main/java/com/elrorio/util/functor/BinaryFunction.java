package com.elrorio.util.functor;

/**
 * A function of two arguments.
 */
public abstract class BinaryFunction<T, U, R> {

    /**
     * This is an abstract class, so implementors can't extend another class.
     */
    public abstract R evaluate(T first, U second);
}
