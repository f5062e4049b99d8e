/*
 * Carries the path of a directory to create. getName gives a fixed name, getParametersString gives
 * the path unchanged, and accept sends the command to a MakeDirectoryListener.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.event.EventHandler;

/**
 * The MKD command.
 */
public final class MakeDirectoryCommand extends FtpCommand {

    private final String path;

    public MakeDirectoryCommand(ConnectionContext2 context, String path) {
        super(context);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String getName() {
        return "MKD";
    }

    @Override
    public String getParametersString() {
        return path;
    }

    /**
     * The handler is cast without a check, so any handler that is not a MakeDirectoryListener
     * throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((MakeDirectoryListener) handler).onMakeDirectory(this);
    }
}
