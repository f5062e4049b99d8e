/*
 * The ABOR command, which takes no parameters. Its accept hands it to an AbortCommandListener
 * through visit, so each handler bound to it must implement that interface.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.event.EventHandler;

/**
 * The ABOR command.
 */
public final class AbortCommand extends FtpCommand {

    public AbortCommand(ConnectionContext2 context) {
        super(context);
    }

    @Override
    public String getName() {
        return "ABOR";
    }

    @Override
    public String getParametersString() {
        return "";
    }

    @Override
    protected void accept(EventHandler handler) {
        ((AbortCommandListener) handler).visit(this);
    }
}
