package com.elrorio.util.functor.adapters;

import com.elrorio.util.functor.UnaryPredicate;

/**
 * True for arguments equal to the given value.
 */
public class Equals<T> extends UnaryPredicate<T> {

    private final Object value;

    public Equals(Object value) {
        this.value = value;
    }

    public boolean evaluate(T argument) {
        // A null value matches only null; otherwise value's equals decides, so its class rules.
        return this.value == null ? argument == null : this.value.equals(argument);
    }
}
