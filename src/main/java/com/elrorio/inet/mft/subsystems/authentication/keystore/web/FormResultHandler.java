package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;

/**
 * What a key manager form does once its request has passed validation.
 */
interface FormResultHandler<M> {

    /**
     * Called only after validation has passed, with the result that goes back to the page.
     */
    void handle(M message, ViewHelper viewHelper, ResponseResult result);
}
