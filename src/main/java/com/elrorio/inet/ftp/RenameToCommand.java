/*
 * Immutable command value that holds one path, whose parameter string is that path unchanged.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.event.EventHandler;

/**
 * The RNTO command: the new name of the file that a preceding command named.
 */
public final class RenameToCommand extends FtpCommand {

    private final String path;

    public RenameToCommand(ConnectionContext2 context, String path) {
        super(context);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String getName() {
        return "RNTO";
    }

    @Override
    public String getParametersString() {
        return path;
    }

    /**
     * accept casts the handler to RenameToListener, so a handler of any other type fails with
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((RenameToListener) handler).onRenameTo(this);
    }
}
