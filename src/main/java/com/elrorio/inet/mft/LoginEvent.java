/*
 * Carries a password, and optionally an account, to handlers cast to ProgressEventHandler. A
 * handler rejects the login through fail, which stores the exception and marks the event handled.
 * execute runs the handlers and then rethrows any stored failure.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class LoginEvent extends AbstractEvent {

    private final Account account;
    /**
     * The caller's array is kept rather than a copy, and getPassword returns that same array, so
     * handlers see and can alter the caller's characters.
     */
    private final char[] password;
    private boolean accountPresent;
    private AuthenticationException2 failure;

    public LoginEvent(EventContext ctx, char[] password) {
        super(ctx);
        Assert.notNull(password);
        this.password = password;
        this.account = null;
        accountPresent = false;
    }

    public LoginEvent(EventContext ctx, Account account, char[] password) {
        super(ctx);
        Assert.notNull(account);
        this.account = account;
        accountPresent = true;
        Assert.notNull(password);
        this.password = password;
    }

    public Account getAccount() {
        return account;
    }

    public boolean hasAccount() {
        return accountPresent;
    }

    public char[] getPassword() {
        return password;
    }

    /**
     * A second call replaces the earlier failure, so only the last one is thrown by execute.
     */
    public void fail(AuthenticationException2 failure) {
        Assert.notNull(failure);
        this.failure = failure;
        setHandled();
    }

    public void execute() throws AuthenticationException2 {
        iterateHandlers();
        if (failure != null) {
            throw failure;
        }
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((ProgressEventHandler) eventHandler).handle(this);
    }
}
