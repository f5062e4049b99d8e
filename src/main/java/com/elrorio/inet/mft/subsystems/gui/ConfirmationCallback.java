/*
 * Two hooks for reporting a choice: one for a confirmed outcome, one for a declined one.
 */
package com.elrorio.inet.mft.subsystems.gui;

public interface ConfirmationCallback {
    void onConfirmed();
    void onDeclined();
}
