/*
 * Carries an account and its login password to a CheckHandler, and the handler's answer becomes
 * the result of accept.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Lets the domain's password rules check the credentials an account logs in with.
 */
public class AccountCredentialsRequest implements Request<CheckHandler> {

    private final Account account;
    private final String password;

    public AccountCredentialsRequest(Account account, String password) {
        this.account = account;
        // A null password is stored as an empty string, so getPasswordChars returns an empty array
        // instead of failing.
        this.password = password != null ? password : "";
    }

    public Account getAccount() {
        return account;
    }

    public char[] getPasswordChars() {
        return password.toCharArray();
    }

    public boolean accept(CheckHandler handler, EventContext context) throws RequestException {
        return handler.handle(this, context);
    }

    /**
     * Having no handler is not an error for this request.
     */
    public void onNotHandled() throws RequestException {
    }
}
