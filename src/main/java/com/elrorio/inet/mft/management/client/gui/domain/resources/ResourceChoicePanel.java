/*
 * Wizard step whose body is a ResourceTypePanel; the header shows that panel's string form and
 * description, and every ResourceDescriptorPanel method forwards to the body, so the step reports
 * the type panel's selection and validity.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources;

import com.elrorio.inet.mft.management.client.gui.common.WizardStepPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

class ResourceChoicePanel
		extends WizardStepPanel
		implements ResourceDescriptorPanel {

	/**
	 * isNewDescriptor is passed straight to the ResourceTypePanel; AddResourceDialog passes true.
	 */
	public ResourceChoicePanel(EventContext context, boolean isNewDescriptor) {
		super(context, new ResourceTypePanel(context, isNewDescriptor));
		ResourceTypePanel body2 = (ResourceTypePanel) body;
		header.setMessage(body2.toString(), body2.getDescription());
	}

	@Override
	public boolean supports(ResourceDescriptor descriptor) {
		return ((ResourceTypePanel) body).supports(descriptor);
	}

	@Override
	public ResourceDescriptor getSelectedDescriptor() {
		return ((ResourceTypePanel) body).getSelectedDescriptor();
	}

	@Override
	public void setDescriptor(ResourceDescriptor descriptor) {
		ResourceTypePanel typePanel = (ResourceTypePanel) body;
		typePanel.setDescriptor(descriptor);
	}

	@Override
	public boolean isCorrect() {
		ResourceTypePanel typePanel = (ResourceTypePanel) body;
		return typePanel.isCorrect();
	}

	/**
	 * Uses the body's text, the same text shown in the header.
	 */
	@Override
	public String toString() {
		return body.toString();
	}
}
