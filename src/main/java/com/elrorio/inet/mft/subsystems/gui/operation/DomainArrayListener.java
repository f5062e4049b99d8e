/*
 * Callback pair through which a GetDomainsTask reports either an array of domain descriptors or a
 * failure.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;

public interface DomainArrayListener {
    void onSuccess(GetDomainsTask task, DomainDescriptor[] descriptors);

    void onFailure(GetDomainsTask task);
}
