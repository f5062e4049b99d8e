/*
 * A command that holds one argument string and returns it as argument, path and parameter string
 * alike. Its name comes from a new StringArgCodec on each call, so it always agrees with that
 * codec. Its accept casts each handler to ArgCommand2Handler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.event.EventHandler;

/**
 * The command that {@link StringArgCodec} reads: the file that a following {@link RenameToCommand} renames.
 */
public final class ArgCommand2 extends FtpCommand {

    private final String argument;

    public ArgCommand2(ConnectionContext2 context, String argument) {
        super(context);
        this.argument = argument;
    }

    public String getArgument() {
        return argument;
    }

    public String getPath() {
        return argument;
    }

    @Override
    public String getName() {
        return new StringArgCodec().getName();
    }

    @Override
    public String getParametersString() {
        return argument;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ArgCommand2Handler) handler).handle(this);
    }
}
