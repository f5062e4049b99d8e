/*
 * Form result handler that forwards a key entry request, the view helper and the response result
 * to the account handler to generate a PGP key pair.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;

class PgpKeyGenerateAction implements FormResultHandler<KeyEntryRequest> {
    final KeystoreAccountHandler handler;

    PgpKeyGenerateAction(KeystoreAccountHandler handler) {
        this.handler = handler;
    }

    public void handle(KeyEntryRequest message, ViewHelper viewHelper, ResponseResult result) {
        handler.generatePgpKeyPair(message, viewHelper, result);
    }
}
