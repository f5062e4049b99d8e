/*
 * Handler contract receiving TransferTypeCommand instances through the single handleCommand
 * callback.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface TransferTypeEventHandler extends EventHandler {

    void handleCommand(TransferTypeCommand command);
}
