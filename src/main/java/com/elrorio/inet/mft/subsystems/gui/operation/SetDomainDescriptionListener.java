/*
 * Callbacks through which a SetDomainDescriptionTask reports its completion or cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface SetDomainDescriptionListener {
    void onCompleted(SetDomainDescriptionTask setDomainDescriptionTask);

    void onCancelled(SetDomainDescriptionTask setDomainDescriptionTask);
}
