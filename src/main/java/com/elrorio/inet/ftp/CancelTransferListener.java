/*
 * Handlers that receive each CancelTransferEvent through onCancelTransfer, called from its accept.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface CancelTransferListener extends EventHandler {

    void onCancelTransfer(CancelTransferEvent event);
}
