/*
 * Connects a domain's time-access service descriptor to a TimeAccessView through
 * AbstractServiceController. initView copies the stored rules and the enabled flag into the view.
 * initDefaultView fills an empty rule list and an unchecked state. newDescriptor builds a fresh
 * descriptor from what the view holds. createSetRequest wraps the current and new descriptors in a
 * ReplaceServiceTask, using the context, service name and descriptor kept by the base class.
 */
package com.elrorio.inet.mft.subsystems.security.access.gui;

import com.elrorio.inet.mft.TimeAccessServiceDescriptor;
import com.elrorio.inet.mft.management.ManagementRequest;
import com.elrorio.inet.mft.management.ReplaceServiceTask;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.subsystems.gui.AbstractServiceController;
import com.elrorio.util.event.EventContext;

import java.util.Collections;

public class TimeAccessPresenter extends AbstractServiceController<TimeAccessServiceDescriptor, TimeAccessView> {
    public TimeAccessPresenter(EventContext context, DomainDescriptor domainDescriptor) {
        // The domain name is passed as the service name, and the descriptor found by class is cast
        // to the time-access type.
        super(context, domainDescriptor.getName(), (TimeAccessServiceDescriptor)domainDescriptor.findServiceDescriptor(TimeAccessServiceDescriptor.class));
    }

    protected void initView(TimeAccessServiceDescriptor descriptor, TimeAccessView view) {
        view.setRules(descriptor.getRules());
        view.setEnabled(descriptor.isEnabled());
    }

    protected void initDefaultView(TimeAccessView view) {
        view.setRules(Collections.emptyList());
        view.setEnabled(false);
    }

    protected TimeAccessServiceDescriptor newDescriptor(TimeAccessView view) {
        TimeAccessServiceDescriptor descriptor = new TimeAccessServiceDescriptor();
        descriptor.setEnabled(view.isEnabled());
        descriptor.setRules(view.getRules());
        return descriptor;
    }

    protected ManagementRequest createSetRequest(TimeAccessServiceDescriptor newDescriptor) {
        return new ReplaceServiceTask(this.context, this.serviceName, this.descriptor, newDescriptor, true);
    }
}
