package com.elrorio.inet.mft;

import com.elrorio.util.event.Request;

/**
 * Thrown by the licence when one more account would pass its limit of accounts.
 */
public class AccountNotAllowedException extends Request.RequestException {

    /**
     * The message tells whoever dispatched the request why it was refused.
     */
    public AccountNotAllowedException(Request request, String message) {
        super(request, message);
    }
}
