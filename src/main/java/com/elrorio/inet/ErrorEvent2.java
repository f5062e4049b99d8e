/*
 * An event that names a target and a message, runs its handlers through raise, and rethrows any
 * InetException a handler stored with setError. createUnverified builds one with an empty target
 * and both flags cleared, while the public constructor sets both flags true.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ErrorEvent2 extends AbstractEvent {

    private final String name;
    private final String target;

    private final String message;

    private boolean allowed;
    private boolean active;

    private InetException error;

    public static ErrorEvent2 createUnverified(EventContext context, String name, String message) {
        ErrorEvent2 ee = new ErrorEvent2(context, name, "", message);
        ee.allowed = false;
        ee.active = false;
        return ee;
    }

    public ErrorEvent2(EventContext context, String name, String target, String message) {
        super(context);

        // name must pass isValidString, while target and message need only be non-null, which lets
        // createUnverified pass an empty target.
        Assert.isValidString(name);
        this.name = name;

        Assert.notNull(target);
        this.target = target;

        allowed = true;
        active = true;

        Assert.notNull(message);
        this.message = message;
    }

    public String getName() {
        return name;
    }

    public String getTarget() {
        return target;
    }

    public String getMessage() {
        return message;
    }

    public boolean isAllowed() {
        return allowed;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    public void setError(InetException error) {
        Assert.notNull(error);
        this.error = error;
        // An error therefore counts as handling the event; raise throws it only after its handlers
        // and assertHandled have run.
        setHandled();
    }

    public void raise() throws InetException {
        iterateHandlers();
        assertHandled();

        if (error != null)
            throw error;
    }

    /**
     * Every registered handler is cast to TaskEventHandler, so a handler of any other type fails
     * with ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((TaskEventHandler) eventHandler).handleEvent(this);
    }
}
