/*
 * Form step that runs once a key import request has passed validation, and hands it on to the
 * account handler's generateKeyPair.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;

class KeyPairGenerateAction implements FormResultHandler<KeyImportRequest> {
    final KeystoreAccountHandler handler;

    KeyPairGenerateAction(KeystoreAccountHandler handler) {
        this.handler = handler;
    }

    /**
     * Passes the message, the view helper and the result through unchanged.
     */
    public void handle(KeyImportRequest message, ViewHelper viewHelper, ResponseResult result) {
        handler.generateKeyPair(message, viewHelper, result);
    }
}
