/*
 * Form result handler that forwards a key file upload request, the view helper and the response
 * result to the account handler's public key import.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;

class PublicKeyImportAction implements FormResultHandler<KeyFileUploadRequest> {
    final KeystoreAccountHandler handler;

    PublicKeyImportAction(KeystoreAccountHandler handler) {
        this.handler = handler;
    }

    public void handle(KeyFileUploadRequest message, ViewHelper viewHelper, ResponseResult result) {
        handler.importPublicKey(message, viewHelper, result);
    }
}
