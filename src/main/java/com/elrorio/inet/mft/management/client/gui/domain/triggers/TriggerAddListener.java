/*
 * Callback for whether a TriggerDialog add was submitted or cancelled.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

public interface TriggerAddListener {

    void onAddSubmitted(TriggerDialog dialog);

    void onAddCancelled(TriggerDialog dialog);
}
