/*
 * Command value for a request with no parameters, so its parameter string is always empty.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.event.EventHandler;

/**
 * The SYST command.
 */
public final class SystemCommand extends FtpCommand {

    public SystemCommand(ConnectionContext2 context) {
        super(context);
    }

    @Override
    public String getName() {
        return "SYST";
    }

    @Override
    public String getParametersString() {
        return "";
    }

    /**
     * The cast to SystemCommandListener throws ClassCastException for a handler of any other type.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((SystemCommandListener) handler).visit(this);
    }
}
