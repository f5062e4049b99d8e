/*
 * Names a domain whose groups should be reloaded, dispatched through AbstractEvent. Each bound
 * handler is cast to GroupsEventListener and receives the event in onGroupsEvent.
 */
package com.elrorio.inet.mft.management.client.gui.events;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Asks the groups tab of a domain to reload its groups. */
public class GroupsRefreshEvent extends AbstractEvent {

    private final String domainName;

    public GroupsRefreshEvent(EventContext context, String domainName) {
        super(context);
        // The domain name must be non-null, so each listener can use it directly.
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((GroupsEventListener) handler).onGroupsEvent(this);
    }
}
