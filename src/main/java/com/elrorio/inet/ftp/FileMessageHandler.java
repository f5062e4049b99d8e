package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

/**
 * Handler for a FeatureCommand.
 */
public interface FileMessageHandler extends EventHandler {

    /**
     * Handles FeatureCommand
     *
     * @param command command object
     */
    void handleFeatureCommand(FeatureCommand command);
}
