/*
 * Carries a domain name and its account template array to the handlers bound on the context. The
 * fire method runs AbstractEvent's handler iteration, and accept casts each handler to
 * AccountTemplateListener. Any handler bound for this event must therefore implement that
 * interface, or the cast fails.
 */
package com.elrorio.inet.mft.management.client.gui.events;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Tells the panels of a domain that its account templates changed. */
public class AccountTemplatesEvent extends AbstractEvent {

    private final String domainName;
    private final AccountTemplate[] accountTemplates;

    public AccountTemplatesEvent(EventContext context, String domainName, AccountTemplate[] accountTemplates) {
        super(context);
        // Both values must be non-null, so listeners need no null checks. The array is stored as
        // given, not copied.
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(accountTemplates);
        this.accountTemplates = accountTemplates;
    }

    public String getDomainName() {
        return domainName;
    }

    public AccountTemplate[] getAccountTemplates() {
        return accountTemplates;
    }

    public void fire() {
        // Unlike the request events, firing does not check that any handler acted.
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((AccountTemplateListener) handler).onAccountTemplates(this);
    }
}
