package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import com.elrorio.inet.mft.PhoneAuthenticationSubview;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

/**
 * Drives the phone authentication panel: shows the subview of the domain's phone service, saves and reverts.
 */
public interface SubviewHost {

    void initialize(SubviewContainer container, ServiceDescriptor descriptor);

    void onSubviewChanged(SubviewContainer container, String subviewName);

    /**
     * Called from the save button. The implementation shown stores the subview's submitted
     * descriptor in the container.
     */
    void openSubview(SubviewContainer container, PhoneAuthenticationSubview subview);

    void cancel(SubviewContainer container);
}
