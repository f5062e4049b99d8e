/*
 * Names a domain and is dispatched through AbstractEvent. Each bound handler is cast to
 * AccountsEventListener and receives the event in onAccountsEvent.
 */
package com.elrorio.inet.mft.management.client.gui.events;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Asks the accounts panel of a domain to reload its accounts. */
public class AccountsEvent extends AbstractEvent {

    private final String domain;

    public AccountsEvent(EventContext context, String domain) {
        super(context);
        // The domain must be non-null, so every listener can read it without checking.
        Assert.notNull(domain);
        this.domain = domain;
    }

    public String getDomain() {
        return domain;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((AccountsEventListener) handler).onAccountsEvent(this);
    }
}
