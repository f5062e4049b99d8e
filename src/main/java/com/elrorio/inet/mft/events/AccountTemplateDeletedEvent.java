/*
 * Carries the deleted account template but exposes only its name. The base class receives the
 * event context, and accept routes to the nested Handler through a cast.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Tells that an account template of a domain was deleted.
 */
public class AccountTemplateDeletedEvent extends AbstractDomainEvent {

    private final AccountTemplate template;

    public AccountTemplateDeletedEvent(EventContext context, AccountTemplate template) {
        super(context);
        Assert.notNull(template);
        this.template = template;
    }


    /**
     * Reads the name from the kept template on each call, not from a copy taken at construction.
     */
    public String getTemplateName() {
        return template.getName();
    }

    /**
     * A handler that does not implement this event's Handler fails here with ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(AccountTemplateDeletedEvent event);
    }
}
