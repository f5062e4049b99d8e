/*
 * Immutable command value with one argument; the argument is checked when the value is built.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * The command that {@link SingleArgFormat} reads: a change of the working directory, as {@link ArgumentCommand2}.
 */
public final class SingleArgCommand extends FtpCommand {

    private final String argument;

    public SingleArgCommand(ConnectionContext2 context, String argument) {
        super(context);
        // The check runs in the only constructor, so every instance holds an argument that passed
        // Assert.isValidString.
        Assert.isValidString(argument);
        this.argument = argument;
    }

    public String getArgument() {
        return argument;
    }

    @Override
    public String getName() {
        return new SingleArgFormat().getName();
    }

    @Override
    public String getParametersString() {
        return argument;
    }

    /**
     * accept casts to SessionEventHandler and calls onSingleArgCommand; any other handler type
     * throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((SessionEventHandler) handler).onSingleArgCommand(this);
    }
}
