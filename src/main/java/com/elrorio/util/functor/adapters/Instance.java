package com.elrorio.util.functor.adapters;

import com.elrorio.util.functor.UnaryPredicate;

/**
 * True for arguments that are instances of the given class.
 */
public class Instance<T> extends UnaryPredicate<T> {

    private final Class<?> type;

    public Instance(Class<?> type) {
        this.type = type;
    }

    public boolean evaluate(T argument) {
        // Class.isInstance: false for null, true for subclasses and implementations.
        return this.type.isInstance(argument);
    }
}
