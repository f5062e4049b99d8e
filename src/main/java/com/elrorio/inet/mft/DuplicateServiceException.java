package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.Request;

/**
 * Refuses to add a service that the domain already has.
 */
public class DuplicateServiceException extends Request.RequestException {

    public DuplicateServiceException(Request request, ServiceDescriptor existing) {
        // The message is String.valueOf of the existing descriptor, "null" when none is given.
        super(request, String.valueOf(existing));
    }
}
