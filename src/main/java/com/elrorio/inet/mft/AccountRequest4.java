/*
 * Carries an account to an AccountRequestHandler2 and holds a string value. The account is
 * required and fixed at construction. The value stays empty until setValue is called. If no
 * handler takes the request, it throws RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class AccountRequest4 implements Request<AccountRequestHandler2>
{
    private final Account account;
    /**
     * Null until setValue runs, so getValue returns null before then.
     */
    private String value;

    public AccountRequest4(Account account)
    {
        Assert.notNull(account);
        this.account = account;
    }

    public Account getAccount()
    {
        return account;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        Assert.isValidString(value);
        this.value = value;
    }

    public boolean accept(AccountRequestHandler2 handler, EventContext context)
            throws RequestException
    {
        handler.handle(this,context);
        // Returns true every time handle completes without throwing.
        return true;
    }

    public void onNotHandled() throws RequestException
    {
        throw new RequestNotHandledException(this);
    }
}
