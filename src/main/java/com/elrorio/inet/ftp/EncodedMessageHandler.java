/*
 * Callback interface through which a ReplyCommand reaches its handler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

/**
 * Handler for a ReplyCommand.
 */
public interface EncodedMessageHandler extends EventHandler {

    void handleReplyCommand(ReplyCommand command);
}
