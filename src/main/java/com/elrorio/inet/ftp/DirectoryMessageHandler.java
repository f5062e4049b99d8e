package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

/**
 * Handler for a StringCommand2.
 */
public interface DirectoryMessageHandler extends EventHandler {

    /**
     * Handles StringCommand2
     *
     * @param command command object
     */
    void handleStringCommand(StringCommand2 command);
}
