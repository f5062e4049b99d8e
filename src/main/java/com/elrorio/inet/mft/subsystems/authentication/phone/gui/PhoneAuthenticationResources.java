package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import com.elrorio.inet.mft.PhoneAuthenticationSubview;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;

/**
 * The host of a domain's phone authentication panel: the subview that accepts the domain's phone service
 * descriptor is shown; saving hands the subview's settings to the domain; cancelling shows the saved ones again.
 */
public class PhoneAuthenticationResources implements SubviewHost {

    private final EventContext context;
    private final String domainName;

    public PhoneAuthenticationResources(EventContext context, String domainName) {
        this.context = context;
        this.domainName = domainName;
    }

    /**
     * Picks the first subview, in the container's order, whose init accepts the descriptor. If
     * none accepts it, the descriptor is still set, but the current name and selection stay as
     * they were.
     */
    public void initialize(SubviewContainer container, ServiceDescriptor descriptor) {
        container.setDescriptor(descriptor);
        for (PhoneAuthenticationSubview subview : container.getSubviews()) {
            if (subview.init(descriptor)) {
                container.setSubviewName(subview.getName());
                container.selectSubview(subview.getName());
                return;
            }
        }
    }

    public void onSubviewChanged(SubviewContainer container, String subviewName) {
        container.setSubviewName(subviewName);
        container.selectSubview(subviewName);
    }

    /**
     * The descriptor and subview name are updated only when submit returns. If submit throws, both
     * keep their previous values.
     */
    public void openSubview(SubviewContainer container, PhoneAuthenticationSubview subview) {
        try {
            container.setDescriptor(subview.submit(context, domainName, container.getDescriptor()));
            container.setSubviewName(subview.getName());
        } catch (PhoneAuthenticationSubview.SubviewException notSaved) {
            // the subview has shown what is wrong; its settings stay on screen
        }
    }

    /**
     * Reverts by rerunning initialize on the last saved descriptor, so the subviews reload the
     * saved settings.
     */
    public void cancel(SubviewContainer container) {
        initialize(container, container.getDescriptor());
    }
}
