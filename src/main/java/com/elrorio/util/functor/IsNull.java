/*
 * A predicate that is true only for a null argument.
 */
package com.elrorio.util.functor;

public class IsNull<T> extends UnaryPredicate<T> {

    public boolean evaluate(T argument) {
        return argument == null;
    }
}
