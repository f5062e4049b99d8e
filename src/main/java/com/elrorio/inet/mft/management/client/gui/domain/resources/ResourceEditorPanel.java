/*
 * Wizard step that wraps any ResourceDescriptorPanel as its body, shows the given header and
 * description, and forwards all descriptor calls to that body.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources;

import com.elrorio.inet.mft.management.client.gui.common.WizardStepPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

import javax.swing.JPanel;

public class ResourceEditorPanel
        extends WizardStepPanel
        implements ResourceDescriptorPanel {

    public ResourceEditorPanel(EventContext context, String header, String description, ResourceDescriptorPanel descriptorPanel) {
        // The wrapped panel must also be a JPanel, or this cast throws ClassCastException.
        super(context, (JPanel) descriptorPanel);
        // The parameter named header hides the inherited field, so this. is needed to reach the
        // field.
        this.header.setMessage(header, description);
    }

    public boolean supports(ResourceDescriptor descriptor) {
        return ((ResourceDescriptorPanel) body).supports(descriptor);
    }

    public ResourceDescriptor getSelectedDescriptor() {
        return ((ResourceDescriptorPanel) body).getSelectedDescriptor();
    }

    public void setDescriptor(ResourceDescriptor descriptor) {
        ((ResourceDescriptorPanel) body).setDescriptor(descriptor);
    }

    public boolean isCorrect() {
        return ((ResourceDescriptorPanel) body).isCorrect();
    }

    public String toString() {
        return body.toString();
    }
}
