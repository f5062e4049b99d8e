package com.elrorio.inet.mft.subsystems.authentication.phone.none;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;

/**
 * Decides whether a subview edits a descriptor, and saves what the subview holds.
 */
public interface SubviewHandler {

    boolean validate(LongTaskSubview view, ServiceDescriptor descriptor);

    /**
     * Returns the descriptor to keep. Any failure reaches the caller as a checked exception.
     */
    ServiceDescriptor submit(LongTaskSubview view, EventContext context, String name, ServiceDescriptor descriptor) throws Exception;
}
