/*
 * Stream handler that flushes after each record it publishes, so output appears at once instead of
 * waiting in the buffer. When no formatter is given, it uses the debug formatter.
 */
package com.elrorio.util.log;

import java.io.OutputStream;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

public class DebugStreamHandler extends StreamHandler {
    /**
     * Kept here because StreamHandler does not expose its stream; stream() returns it.
     */
    private final OutputStream out;

    public DebugStreamHandler(OutputStream out, Formatter formatter) {
        super(out, formatter);
        this.out = out;
    }

    public DebugStreamHandler(OutputStream out) {
        this(out, new DebugFormatter());
    }

    @Override
    public void publish(LogRecord record) {
        // Records below the handler level, or rejected by its filter, are dropped without a flush.
        if (isLoggable(record)) {
            super.publish(record);
            flush();
        }
    }

    public OutputStream stream() {
        return out;
    }
}
