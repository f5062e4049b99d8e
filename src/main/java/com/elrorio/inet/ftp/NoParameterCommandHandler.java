package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

/**
 * Callback for a FTP command without any parameters (BareCommand2).
 */
public interface NoParameterCommandHandler extends EventHandler {

    /**
     * Handles BareCommand2 command.
     */
    void handleBareCommand(BareCommand2 command);
}
