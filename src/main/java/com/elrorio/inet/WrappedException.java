/*
 * Checked exception with a message and an optional Exception reached through getException; that
 * exception is kept in its own field, not passed to the standard cause chain.
 */
package com.elrorio.inet;

import com.elrorio.util.ExceptionWrapper;

public class WrappedException extends Exception implements ExceptionWrapper
{
    public WrappedException(String message)
    {
        super(message);
    }


    public WrappedException(String message, Exception cause)
    {
        this(message);
        this.cause = cause;
    }


    public Exception getException()
    {
        return cause;
    }


    /**
     * Null when the exception is built with the message-only constructor.
     */
    private Exception cause;
}
