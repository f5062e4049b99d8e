/*
 * Implements the account data-access interface on top of an event context. Lookups post a request
 * to the context, while saving, deleting and listing dispatch or fire events on it. Each method
 * catches the event layer's checked failure (RequestException for find, HandleException for the
 * rest) and rethrows it as DAOException, so callers deal with one exception type. Accounts are
 * keyed by their login string.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.AccountEvent;
import com.elrorio.inet.mft.AccountRequest3;
import com.elrorio.inet.mft.AccountsEvent;
import com.elrorio.inet.mft.StringEvent;
import com.elrorio.inet.mft.transport.web.DataAccessObject;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.Request;

class AccountDAO implements DataAccessObject<Account, String> {

    /**
     * The one context every request and event goes through; the constructor rejects null, so the
     * methods never check it again.
     */
    private final EventContext domain;

    AccountDAO(EventContext domain) {
        Assert.notNull(domain);
        this.domain = domain;
    }

    @Override
    public Account find(String id) throws DAOException {
        try {
            // The account comes straight from the request's result; any RequestException becomes a
            // DAOException carrying it as the cause.
            return domain.post(new AccountRequest3(id)).getAccount();
        } catch (Request.RequestException e) {
            throw new DAOException(e);
        }
    }

    @Override
    public String insert(Account account) throws DAOException {
        // Insert has no separate create path: it dispatches the same AccountEvent as update, then
        // returns the login as the new key, which matches the String id that find takes.
        update(account);
        return account.getLogin();
    }

    @Override
    public void update(Account account) throws DAOException {
        try {
            AccountEvent accountEvent = new AccountEvent(domain, account);
            accountEvent.dispatch();
        } catch (HandleException e) {
            throw new DAOException(e);
        }
    }

    @Override
    public void delete(Account account) throws DAOException {
        try {
            // Deletion sends only the login inside a StringEvent, so no other field of the account
            // reaches the handler.
            StringEvent event = new StringEvent(domain, account.getLogin());
            event.dispatch();
        } catch (HandleException e) {
            throw new DAOException(e);
        }
    }

    @Override
    public Account[] items() throws DAOException {
        try {
            // fire() hands back the event itself, and its getAccounts supplies the array returned
            // to the caller.
            return new AccountsEvent(domain).fire().getAccounts();
        } catch (HandleException e) {
            throw new DAOException(e);
        }
    }

}
