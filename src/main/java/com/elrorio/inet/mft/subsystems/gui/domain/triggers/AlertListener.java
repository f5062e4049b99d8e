/*
 * Receives the alert dialog when it is acknowledged and when it is closed.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

public interface AlertListener {

    void onDialogAcknowledged(AlertDialog dialog);

    void onDialogClosed(AlertDialog dialog);
}
