package com.elrorio.util.functor;

/**
 * A procedure of one argument.
 * @param <T> argument type
 */
public abstract class UnaryProcedure<T> {

    /**
     * Acts on the argument for its effects; returns nothing.
     */
    public abstract void evaluate(T argument);
}
