/*
 * Checked exception for state machine failures, with wrap to turn any throwable into one.
 */
package com.elrorio.util.fsm;

public class FSMException extends Exception {

    /**
     * Returns an FSMException unchanged. Otherwise it keeps the cause's message when it has one,
     * so a cause with message x gives an FSMException with message x. A cause without a message
     * gets Throwable's default message built from the cause.
     */
    public static FSMException wrap(Throwable cause) {
        return (cause instanceof FSMException) ?
                (FSMException) cause : cause.getMessage() != null ?
                new FSMException(cause.getMessage(), cause) :
                new FSMException(cause);
    }

    public FSMException() {
    }

    public FSMException(String message) {
        super(message);
    }

    public FSMException(String message, Throwable cause) {
        super(message, cause);
    }

    public FSMException(Throwable cause) {
        super(cause);
    }
}
