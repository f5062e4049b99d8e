/*
 * Callback pair through which a GetDomainTask reports either one domain descriptor or a failure.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;

public interface DomainDescriptorListener {
    void onSuccess(GetDomainTask task, DomainDescriptor descriptor);

    void onFailure(GetDomainTask task);
}
