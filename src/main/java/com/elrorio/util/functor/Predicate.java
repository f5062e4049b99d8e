/*
 * Abstract no-argument boolean test, with a shared TRUE constant whose evaluate always returns
 * true.
 */
package com.elrorio.util.functor;

/**
 * A predicate of no argument.
 */
public abstract class Predicate {

    public static final Predicate TRUE = new Predicate() {
        public boolean evaluate() {
            return true;
        }
    };

    public abstract boolean evaluate();
}
