/*
 * Event that carries a candidate password to the attached PasswordRequestListener handlers and
 * collects their answer. A handler reads the getters, then calls setResponse, which both stores
 * the answer and marks the event handled; execute runs the handlers and returns the same object,
 * so the caller can chain getResponse.
 */
package com.elrorio.inet.mft.management.client.gui.requests;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the password service panel of a domain whether a new password keeps its policy. The
 * response is null when it does, else a PasswordPolicyFailure or a PasswordHistoryFailure.
 */
public class PasswordValidationRequest extends AbstractEvent {

    private final String name;
    /**
     * Kept by reference, not copied, so later changes to the caller's array are seen here.
     */
    private final char[] password;
    private final boolean repeatCheckEnabled;
    /**
     * The account a handler may compare the password against; unlike name and password, it is not
     * checked for null.
     */
    private final Account passwordHistory;
    private Object response;

    public PasswordValidationRequest(EventContext context, String name, char[] password, boolean repeatCheckEnabled, Account passwordHistory) {
        super(context);
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(password);
        this.password = password;
        this.repeatCheckEnabled = repeatCheckEnabled;
        this.passwordHistory = passwordHistory;
    }

    public String getName() {
        return name;
    }

    public char[] getPassword() {
        return password;
    }

    public boolean isRepeatCheckEnabled() {
        return repeatCheckEnabled;
    }

    public Account getPasswordHistory() {
        return passwordHistory;
    }

    public Object getResponse() {
        return response;
    }

    public void setResponse(Object response) {
        this.response = response;
        setHandled();
    }

    public PasswordValidationRequest execute() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((PasswordRequestListener) handler).validatePassword(this);
    }
}
