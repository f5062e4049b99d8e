package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.event.EventHandler;

/**
 * The LPRT command: an active mode address of a given address family, as {@link FileDataCoder} writes it.
 */
public final class FamilyPortCommand extends FtpCommand {

    /**
     * Address data for the command, encoded into the parameter string on demand.
     */
    private final StateBuffer buffer;

    public FamilyPortCommand(ConnectionContext2 context, StateBuffer buffer) {
        super(context);
        this.buffer = buffer;
    }

    public StateBuffer getBuffer() {
        return buffer;
    }

    @Override
    public String getName() {
        return "LPRT";
    }

    @Override
    public String getParametersString() {
        return FileDataCoder.encode(buffer);
    }

    /**
     * Only an FtpDataChannelHandler can receive this event; any other handler fails the cast.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((FtpDataChannelHandler) handler).handleFamilyPort(this);
    }
}
