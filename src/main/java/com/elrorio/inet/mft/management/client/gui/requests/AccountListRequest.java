/*
 * Works as a request and response: execute offers the request to each bound
 * AccountListRequestHandler, and a handler answers through setAccounts. Storing the array also
 * marks the request handled. The execute method then asserts that it was handled and returns the
 * request itself, so a caller can chain getAccounts.
 */
package com.elrorio.inet.mft.management.client.gui.requests;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Asks the accounts panel of a domain for the accounts it shows. */
public class AccountListRequest extends AbstractEvent {

    private final String domain;
    /**
     * Null until a handler answers.
     */
    private Account[] accounts;

    public AccountListRequest(EventContext context, String domain) {
        super(context);
        Assert.notNull(domain);
        this.domain = domain;
    }

    public String getDomain() {
        return domain;
    }

    public Account[] getAccounts() {
        return accounts;
    }

    public void setAccounts(Account[] accounts) {
        // Only a non-null array marks the request handled.
        Assert.notNull(accounts);
        this.accounts = accounts;
        setHandled();
    }

    public AccountListRequest execute() {
        iterateHandlers();
        // Runs after every handler has been offered the request, so the answer may come from any
        // one of them.
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((AccountListRequestHandler) handler).onAccountListRequest(this);
    }
}
