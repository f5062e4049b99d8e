/*
 * Callback interface that receives TransferTypeCommand values through handleCommand.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface TransferTypeCommandHandler extends EventHandler {

    void handleCommand(TransferTypeCommand event);
}
