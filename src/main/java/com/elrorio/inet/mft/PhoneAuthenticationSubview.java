package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;

/**
 * A view of the admin client that sets up one kind of phone authentication.
 */
public interface PhoneAuthenticationSubview {

    String getName();

    /** Shows the settings of a descriptor; @return whether the view can edit them */
    boolean init(ServiceDescriptor descriptor);

    /** @return the descriptor made of the view's settings */
    ServiceDescriptor submit(EventContext context, String name, ServiceDescriptor descriptor) throws SubviewException;

    /**
     * Wraps whatever failed while the view's settings were turned into a descriptor.
     */
    class SubviewException extends Exception {
        public SubviewException(Throwable cause) {
            super(cause);
        }
    }
}
