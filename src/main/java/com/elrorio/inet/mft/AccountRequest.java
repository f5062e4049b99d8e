/*
 * Carries one non-null account to an export handler through the event request mechanism, together
 * with an active flag that either side can read or change. Dispatch calls accept, which forwards
 * to the handler's handle; onNotHandled raises a not-handled exception.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class AccountRequest implements Request<ExportRequestHandler> {

    private final Account account;
    /**
     * Starts as false, and this class never changes it except through setActive.
     */
    private boolean active;

    public AccountRequest(Account account) {
        Assert.notNull(account);
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Reports the request as accepted once handle returns; a RequestException thrown by the
     * handler propagates to the caller.
     */
    public boolean accept(ExportRequestHandler h, EventContext c) throws Request.RequestException {
        h.handle(this, c);
        return true;
    }

    public void onNotHandled() throws Request.RequestException {
        throw new Request.RequestNotHandledException(this);
    }
}
