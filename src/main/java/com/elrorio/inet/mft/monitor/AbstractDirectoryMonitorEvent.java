/*
 * Base for domain events raised by a directory monitor. It requires a non-null monitor and exposes
 * it, together with the monitor's name, which is read from the monitor on each call.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Base of the events that a directory monitor raises in its domain.
 */
public abstract class AbstractDirectoryMonitorEvent extends AbstractDomainEvent {

    public static int counter;

    protected final DirectoryMonitor monitor;

    protected AbstractDirectoryMonitorEvent(EventContext context, DirectoryMonitor monitor) {
        super(context);
        Assert.notNull(monitor);
        this.monitor = monitor;
    }

    public DirectoryMonitor getMonitor() {
        return monitor;
    }

    public String getMonitorName() {
        return monitor.getName();
    }
}
