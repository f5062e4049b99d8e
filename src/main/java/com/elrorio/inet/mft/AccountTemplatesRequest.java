/*
 * Carries an account-template array for a ListRequestHandler. accept calls the handler and then
 * returns true whatever the handler did. getAccountTemplates returns null until
 * setAccountTemplates has stored a non-null array, and onNotHandled throws
 * RequestNotHandledException for this request.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class AccountTemplatesRequest implements Request<ListRequestHandler> {
    private AccountTemplate[] accountTemplates;

    public boolean accept(final ListRequestHandler handler, final EventContext context)
        throws RequestException {

        handler.handle(this, context);
        return true;
    }

    public void onNotHandled()
        throws RequestException {

        throw new RequestNotHandledException(this);
    }

    public AccountTemplate[] getAccountTemplates() {
        return accountTemplates;
    }

    public void setAccountTemplates(final AccountTemplate[] accountTemplates) {
        Assert.notNull(accountTemplates);
        // The array is stored as passed, not copied, so later changes the caller makes to its
        // elements show through getAccountTemplates.
        this.accountTemplates = accountTemplates;
    }
}
