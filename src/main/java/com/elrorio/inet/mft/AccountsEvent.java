/*
 * Carries an accounts array back from event handlers: fire passes the event to each registered
 * handler, and setAccounts both stores the array and marks the event handled, which the
 * assertHandled step in fire then checks.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class AccountsEvent extends AbstractEvent {

    private Account[] accounts;

    public AccountsEvent(EventContext context) {
        super(context);
    }

    public Account[] getAccounts() {
        return accounts;
    }

    public void setAccounts(Account[] accounts) {
        Assert.notNull(accounts);
        this.accounts = accounts;
        setHandled();
    }

    public AccountsEvent fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Every handler registered for this event must be a StatusEventHandler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((StatusEventHandler) handler).handleStatus(this);
    }
}
