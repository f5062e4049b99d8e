/*
 * Form result handler that passes a keystore upload request and its response result to the account
 * handler's importKeystore; the view helper is not passed on.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;

class KeystoreImportAction implements FormResultHandler<KeyStoreFileUploadRequest> {
    final KeystoreAccountHandler handler;

    KeystoreImportAction(KeystoreAccountHandler handler) {
        this.handler = handler;
    }

    public void handle(KeyStoreFileUploadRequest message, ViewHelper viewHelper, ResponseResult result) {
        handler.importKeystore(message, result);
    }
}
