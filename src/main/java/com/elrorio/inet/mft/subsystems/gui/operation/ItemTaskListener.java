/*
 * Callback pair for ApplyConfigurationTask: completion or cancellation, each with the source task.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface ItemTaskListener {
    void onCompleted(ApplyConfigurationTask source);

    void onCancelled(ApplyConfigurationTask source);
}
