package com.elrorio.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Exception tools.
 */
public final class ExceptionTools {

    private ExceptionTools() {
    }

    /**
     * @return the stack trace of the throwable as printed by {@link Throwable#printStackTrace()}
     */
    public static String stackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        // The output holds causes and suppressed exceptions, and lines end with the platform line
        // separator.
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
