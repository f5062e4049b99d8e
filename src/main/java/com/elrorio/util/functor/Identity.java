package com.elrorio.util.functor;

/**
 * Returns its argument.
 */
public class Identity<T, R> extends UnaryFunction<T, R> {

    /**
     * The cast to R is unchecked, so a mismatched type fails only where the result is used.
     */
    public R evaluate(T argument) {
        return (R) argument;
    }
}
