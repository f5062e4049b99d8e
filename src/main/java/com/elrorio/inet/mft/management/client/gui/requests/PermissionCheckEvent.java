/*
 * Event that asks each attached PermissionListener about changing a named service. A listener
 * refuses by passing a PermissionException to setDenied, which stores it and marks the event
 * handled; fire runs the listeners and then rethrows that stored exception, or returns normally
 * when none was set.
 */
package com.elrorio.inet.mft.management.client.gui.requests;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

/**
 * Asks the open service panels whether a service may be changed; a panel that holds the same
 * service refuses. fire() throws the refusal.
 */
public class PermissionCheckEvent extends AbstractEvent {

    private final String name;
    private final ServiceDescriptor descriptor;
    /**
     * May be null, unlike name and descriptor, which the constructor asserts.
     */
    private final Object source;
    private PermissionException denied;

    public PermissionCheckEvent(EventContext context, String name, ServiceDescriptor descriptor, Object source) {
        super(context);
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        this.source = source;
    }

    public String getName() {
        return name;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public Object getSource() {
        return source;
    }

    public void setDenied(PermissionException denied) {
        this.denied = denied;
        setHandled();
    }

    public void fire() throws PermissionException {
        iterateHandlers();
        // The refusal is thrown here, after iterateHandlers returns, not from inside a listener.
        if (denied != null) {
            throw denied;
        }
    }

    @Override
    protected void accept(EventHandler handler) {
        ((PermissionListener) handler).onPermissionCheck(this);
    }
}
