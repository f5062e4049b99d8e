/*
 * Base for FTP commands, each an event tied to a connection context; fire2 wraps the command in a
 * RouteEvent for that context and dispatches it, passing HandleException on to the caller.
 */
package com.elrorio.inet.ftp.a;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.NamedEvent2;
import com.elrorio.inet.RouteEvent;
import com.elrorio.util.event.HandleException;

public abstract class FtpCommand extends NamedEvent2 {

    protected FtpCommand(ConnectionContext2 userContext) {
        super(userContext);
    }

    public void fire2() throws HandleException {
        new RouteEvent(getJob(), this).dispatch();
    }
}
