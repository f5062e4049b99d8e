package com.elrorio.util;

/**
 * An object that accepts a visitor of type <code>V</code> and calls the visitor's method for its own type.
 * @param <V> the visitor type
 */
public interface Visitable<V extends Visitable.VisitorBase> {

    /**
     * Calls the method of the visitor that handles this object.
     * @param visitor the visitor
     * @return the result of the visitor
     * @throws VisitorException when the visitor fails
     */
    Object accept(V visitor) throws VisitorException;

    /**
     * Base of all visitors.
     */
    interface VisitorBase {
    }

    /**
     * Failure of a visitor.
     */
    class VisitorException extends Exception {

        /**
         * This wraps the visitor's failure as the cause, so any checked exception can pass through
         * accept.
         */
        public VisitorException(Throwable cause) {
            super(cause);
        }
    }
}
