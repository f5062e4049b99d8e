package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;

/**
 * A request of the web key manager; its validator checks it and writes the outcome into the response result.
 */
public abstract class KeystoreEvent<V extends KeystoreFormValidator<?>> extends WebMsg {

    protected KeystoreEvent(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    protected abstract void process(V validator, ResponseResult result);

    /**
     * Runs the subclass check against the same result the response carries, then reads its success
     * flag. A check fails only if process marks that result unsuccessful.
     */
    public boolean validate(V validator) {
        process(validator, getResult());
        return getResult().isSuccess();
    }
}
