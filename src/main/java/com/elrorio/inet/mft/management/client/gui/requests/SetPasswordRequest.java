/*
 * Validates and then applies a new password for an account. execute sends a
 * PasswordValidationRequest carrying the domain name, the password, the repeat flag and the
 * account itself as history, then reads the response. A PasswordPolicyFailure becomes a
 * PasswordStrengthException and a PasswordHistoryFailure becomes a PasswordHistoryException; any
 * other response, including null, lets the password be set.
 */
package com.elrorio.inet.mft.management.client.gui.requests;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Checks a new password of an account against the password policy of its domain and, when it
 * keeps it, sets it on the account.
 */
public class SetPasswordRequest {

    private final EventContext context;
    private final String domainName;
    private final Account account;
    private final char[] password;
    private final boolean repeatCheckEnabled;

    public SetPasswordRequest(EventContext context, String domainName, Account account, char[] password, boolean repeatCheckEnabled) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(password);
        this.password = password;
        this.repeatCheckEnabled = repeatCheckEnabled;
    }

    public void execute() throws PasswordStrengthException, PasswordHistoryException {
        Object failure = new PasswordValidationRequest(context, domainName, password, repeatCheckEnabled, account).execute().getResponse();
        // Policy failures are checked before history ones; in either case the method throws before
        // setPassword, so the account keeps its old password.
        if (failure instanceof PasswordPolicyFailure) {
            throw new PasswordStrengthException((PasswordPolicyFailure) failure);
        }
        if (failure instanceof PasswordHistoryFailure) {
            throw new PasswordHistoryException(((PasswordHistoryFailure) failure).historySize);
        }
        account.setPassword(password);
    }
}
