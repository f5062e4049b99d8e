package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import com.elrorio.inet.mft.PhoneAuthenticationSubview;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

/**
 * The panel that shows the phone authentication subviews, one at a time.
 */
public interface SubviewContainer {

    /**
     * Tried in this order by initialize; the first subview that accepts a descriptor is shown.
     */
    PhoneAuthenticationSubview[] getSubviews();

    void selectSubview(String subviewName);

    ServiceDescriptor getDescriptor();

    void setDescriptor(ServiceDescriptor descriptor);

    String getSubviewName();

    void setSubviewName(String subviewName);
}
