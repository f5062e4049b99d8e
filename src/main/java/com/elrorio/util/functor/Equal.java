package com.elrorio.util.functor;

/**
 * True when both arguments are equal (both <code>null</code> included).
 */
public class Equal<T, U> extends BinaryPredicate<T, U> {

    public boolean evaluate(T first, U second) {
        // A null first matches only a null second; otherwise first.equals decides.
        return first == null ? second == null : first.equals(second);
    }
}
