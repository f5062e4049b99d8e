/*
 * Visitor callback that is handed an AdHocTransferRequestMsg to process.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

public interface TransferRequestHandler extends Visitor {
    void handleTransferRequest(AdHocTransferRequestMsg adHocTransferMsg);
}
