/*
 * Callback pair for a StoreDomainTask: completion with a DomainDescriptor, or cancellation with no
 * data.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;

public interface DomainListener {

    void onCompleted(StoreDomainTask source, DomainDescriptor querypath);

    void onCancelled(StoreDomainTask source);
}
