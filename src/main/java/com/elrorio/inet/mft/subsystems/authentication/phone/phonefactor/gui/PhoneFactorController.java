package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;

/**
 * Fills the PhoneFactor view from a descriptor and makes a descriptor of what the administrator entered.
 */
public interface PhoneFactorController {

    boolean populateView(PhoneFactorView view, ServiceDescriptor descriptor);

    /**
     * Declared to throw Exception, so every caller must handle a failed submission.
     */
    ServiceDescriptor submitDescriptor(PhoneFactorView view, EventContext eventContext, String serviceName,
                                       ServiceDescriptor previous) throws Exception;

    /**
     * Lets the user choose the license directory for the view.
     */
    void browseLicenseDirectory(PhoneFactorView view);
}
