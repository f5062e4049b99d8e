/*
 * A wizard step that wraps a ServiceSelectionPanel built from the given editors and passes each
 * ServiceDescriptorEditor call except reset on to it. The header shows the panel's tag as the
 * title and its display name as the message. isCorrect, and through it the wizard's next step,
 * follows whichever editor is selected in the panel.
 */
package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UITools;

public class ServiceSelectionPage
        extends WizardStepPanel
        implements ServiceDescriptorEditor {

    public ServiceSelectionPage(EventContext context, String tag, String displayName, String text, ServiceDescriptorEditor[] editors, boolean enabled) {
        super(context, new ServiceSelectionPanel(tag, displayName, text, editors, enabled));
        // body is the panel created in the super call, so this cast holds.
        ServiceSelectionPanel panel = (ServiceSelectionPanel)body;
        header.setMessage(panel.toString(), panel.getDisplayName());
        init();
    }


    //
    // ServiceDescriptorEditor methods
    //

    public boolean accepts(ServiceDescriptor descriptor) {
        return ((ServiceSelectionPanel)body).accepts(descriptor);
    }

    public ServiceDescriptor getDescriptor() {
        return ((ServiceSelectionPanel)body).getDescriptor();
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        ((ServiceSelectionPanel)body).setDescriptor(descriptor);
    }

    /**
     * Does nothing and does not call the panel's reset, so the inner editors keep their state.
     */
    public void reset() {
    }

    public boolean isCorrect() {
        return ((ServiceSelectionPanel)body).isCorrect();
    }

    public void apply() {
        ((ServiceSelectionPanel)body).apply();
    }

    public String toString() {
        // Returns the panel's tag, the same text used as the header title.
        return body.toString();
    }


    //
    // private helpers
    //

    private void init() {
        applyBorder();
    }

    private void applyBorder() {
        body.setBorder(UITools.createRecommendedBorder());
    }
}
