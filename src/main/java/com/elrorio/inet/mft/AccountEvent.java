/*
 * Carries an account through the event system: dispatch casts each registered handler to
 * FailoverEventHandler and calls it, then checks the event's handled state. A handler that does
 * not implement FailoverEventHandler fails with ClassCastException in accept.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class AccountEvent extends AbstractEvent {

    private final Account account;

    public AccountEvent(EventContext ctx, Account account) {
        super(ctx);
        Assert.notNull(account);
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    /**
     * The handled check runs only after iterateHandlers returns, so any handler in the run may
     * call setHandled; returns this for chaining.
     */
    public AccountEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((FailoverEventHandler) eventHandler).handle(this);
    }
}
