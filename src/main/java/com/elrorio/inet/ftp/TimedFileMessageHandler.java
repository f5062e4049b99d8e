package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

/**
 * Handler for a TimedFileMessage.
 */
public interface TimedFileMessageHandler extends EventHandler {

    /**
     * Handles TimedFileMessage command.
     *
     * @param timedFileNotice command object
     */
    void handleTimedFileMessage(TimedFileMessage timedFileNotice);
}
