/*
 * Event that carries a required name plus enabled and read-only flags, which handlers can set
 * while fire visits them. Both flags start false. fire passes the event to each registered handler
 * and returns it, so the caller can read the flags afterwards. Unlike events that assert handling,
 * this fire never checks whether any handler acted.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class NamedEvent extends AbstractEvent {

    private String name;
    private boolean enabled;
    private boolean readOnly;

    public NamedEvent(EventContext context, String name) {
        super(context);

        // Assert.isValidString is used here rather than a plain null check, so the name passes a
        // stricter check.
        Assert.isValidString(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public NamedEvent fire() {
        iterateHandlers();
        return this;
    }

    /**
     * Every registered handler must be a TransferEventHandler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((TransferEventHandler) handler).handle(this);
    }
}
