/*
 * Carries the account template that was added to a domain. The AbstractDomainEvent base receives
 * the event context, and accept calls handle on the handler cast to this event's Handler
 * interface.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Tells that an account template of a domain was added.
 */
public class AccountTemplateAddedEvent extends AbstractDomainEvent {

    private final AccountTemplate template;

    public AccountTemplateAddedEvent(EventContext context, AccountTemplate template) {
        super(context);
        Assert.notNull(template);
        this.template = template;
    }

    public AccountTemplate getTemplate() {
        return template;
    }


    /**
     * A handler that does not implement this event's Handler fails here with ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(AccountTemplateAddedEvent event);
    }
}
