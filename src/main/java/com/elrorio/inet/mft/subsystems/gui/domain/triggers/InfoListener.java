/*
 * Receives the info dialog when it is confirmed and when it is dismissed.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

public interface InfoListener {

    void onInfoConfirmed(TriggerInfoDialog dialog);

    void onInfoDismissed(TriggerInfoDialog dialog);
}
