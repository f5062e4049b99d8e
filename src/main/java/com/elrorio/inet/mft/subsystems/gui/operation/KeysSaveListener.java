/*
 * Callback pair reporting completion or cancellation of a StoreDlpRuleTask, with no payload.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface KeysSaveListener {

    void onCompleted(StoreDlpRuleTask source);

    void onCancelled(StoreDlpRuleTask source);
}
