/*
 * Base for commands whose accept casts each handler to BasicCommandVisitor and calls visit, so
 * every handler bound to them must implement it.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.event.EventHandler;

/**
 * A command that a {@link BasicCommandVisitor} handles.
 */
public abstract class BasicCommand extends FtpCommand {

    protected BasicCommand(ConnectionContext2 context) {
        super(context);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((BasicCommandVisitor) handler).visit(this);
    }
}
