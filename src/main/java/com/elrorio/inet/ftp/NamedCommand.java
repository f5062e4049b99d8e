/*
 * Wraps an FTP command whose name is the stored string itself and which has no parameters. Null is
 * rejected on construction, and accept dispatches the command to a NamedCommandHandler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class NamedCommand extends FtpCommand {

    private final String value;

    public NamedCommand(ConnectionContext2 connectionContext, String value) {
        super(connectionContext);
        Assert.notNull(value);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String getName() {
        // The name is returned exactly as the constructor received it, with the same case and
        // spelling.
        return value;
    }

    @Override
    public String getParametersString() {
        return "";
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((NamedCommandHandler) eventHandler).handle(this);
    }
}
