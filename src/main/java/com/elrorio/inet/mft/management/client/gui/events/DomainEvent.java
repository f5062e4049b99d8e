/*
 * Pairs a domain name with a DomainStatistics snapshot and hands both to each bound handler. The
 * fire method iterates the handlers, and accept casts each one to DomainEventListener. Every
 * handler bound for this event must implement that interface.
 */
package com.elrorio.inet.mft.management.client.gui.events;

import com.elrorio.inet.mft.DomainStatistics;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Hands fresh statistics of a domain to its views. */
public class DomainEvent extends AbstractEvent {

    private final String domainName;
    private final DomainStatistics statistics;

    public DomainEvent(EventContext context, String domainName, DomainStatistics statistics) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
        // Both values must be non-null, so listeners can use them directly. The statistics object
        // is passed on as given.
        Assert.notNull(statistics);
        this.statistics = statistics;
    }

    public String getDomainName() {
        return domainName;
    }

    public DomainStatistics getStatistics() {
        return statistics;
    }

    public void fire() {
        // No handled check follows, so firing with no bound handler simply does nothing.
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((DomainEventListener) handler).onDomainEvent(this);
    }
}
