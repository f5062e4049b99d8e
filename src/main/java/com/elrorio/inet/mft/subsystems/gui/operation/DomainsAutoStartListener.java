/*
 * Callbacks through which a DomainsAutoStartTask reports its completion or cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface DomainsAutoStartListener {
    void onCompleted(DomainsAutoStartTask domainsAutoStartTask);

    void onCancelled(DomainsAutoStartTask domainsAutoStartTask);
}
