/*
 * Wraps one account, checked with Assert.notNull before it is stored, as a request for a
 * ValidateRequestHandler. accept returns whatever the handler returns. onNotHandled throws
 * RequestNotHandledException carrying this request.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class AccountRequest2 implements Request<ValidateRequestHandler> {
    private final Account account;

    public AccountRequest2(final Account account) {
        Assert.notNull(account);
        this.account = account;
    }

    public boolean accept(ValidateRequestHandler handler, EventContext context)
        throws RequestException {

        return handler.handle(this, context);
    }

    public void onNotHandled()
        throws RequestException {

        throw new RequestNotHandledException(this);
    }

    public Account getAccount() {
        return account;
    }
}
