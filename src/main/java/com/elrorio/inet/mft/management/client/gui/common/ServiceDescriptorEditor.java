/*
 * Contract for a verifiable ServiceDescriptor editor: accepts reports whether it can edit a
 * descriptor, which is then set, read, reset or applied.
 */
package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.gui.tools.Verifiable;

public interface ServiceDescriptorEditor extends Verifiable {

	public boolean accepts(ServiceDescriptor descriptor);
	
	public ServiceDescriptor getDescriptor();
	
	public void setDescriptor(ServiceDescriptor descriptor);

	public void reset();

	public void apply();
	
}
