/*
 * Carries an account, a date and a URI to a ClientRequestHandler. Each value is required at
 * construction and is fixed afterwards. If no handler takes the request, onNotHandled throws
 * RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.net.URI;
import java.util.Date;

public class AccountRequest5 implements Request<ClientRequestHandler> {
    private final Account account;
    private final Date date;
    private final URI uri;

    // -- Initialization --------------------------------------
    public AccountRequest5(Account account, Date date, URI uri) {
        // Each argument is checked before it is stored, so a null fails here in the constructor
        // rather than later inside a handler.
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(date);
        this.date = date;
        Assert.notNull(uri);
        this.uri = uri;
    }

    // -- Interface Request<ClientRequestHandler> ------------------
    public boolean accept(ClientRequestHandler requestHandler, EventContext context) throws RequestException {
        // Passes itself to handleClient and returns true once that call comes back. An exception
        // thrown by the handler propagates instead.
        requestHandler.handleClient(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    // -- Properties -------------------------------------------
    public Account getAccount() {
        return account;
    }

    public Date getDate() {
        return date;
    }

    public URI getUri() {
        return uri;
    }
}
