/*
 * Checked exception for the audit subsystem; wrap turns any Throwable into one without nesting an
 * existing AuditException inside another.
 */
package com.elrorio.inet.mft.subsystems.audit;

public class AuditException
    extends Exception
{
    public static int counter;
    public static int abortFlag;

    /**
     * Wraps given exception into <code>AuditException</code> or casts if given exception
     * is instance of <code>AuditException</code>.
     */
    public static AuditException wrap(Throwable cause)
    {
        // For example, wrapping an IOException gives a new AuditException with that cause, while
        // wrapping an AuditException returns the same object.
        return cause instanceof AuditException ? (AuditException)cause : new AuditException(cause);
    }

    public AuditException()
    {
        super();
    }

    public AuditException(String message)
    {
        super(message);
    }

    public AuditException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public AuditException(Throwable cause)
    {
        super(cause);
    }
}
