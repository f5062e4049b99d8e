/*
 * Holds one argument string, which getArgument, getValue and getParametersString all return
 * unchanged. Its name comes from OptionalStringCodec, and accept passes it to a
 * CommandEventHandler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.event.EventHandler;

/**
 * The command that {@link OptionalStringCodec} reads: the language of the replies.
 */
public final class OptionalArgCommand extends FtpCommand {

    private final String argument;

    public OptionalArgCommand(ConnectionContext2 context, String argument) {
        super(context);
        this.argument = argument;
    }

    public String getArgument() {
        return argument;
    }

    public String getValue() {
        return argument;
    }

    @Override
    public String getName() {
        // Building a fresh codec on each call keeps the name defined in one place, the codec.
        return new OptionalStringCodec().getName();
    }

    @Override
    public String getParametersString() {
        return argument;
    }

    /**
     * Casts without a check, so a handler of another type throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((CommandEventHandler) handler).handleResponse(this);
    }
}
