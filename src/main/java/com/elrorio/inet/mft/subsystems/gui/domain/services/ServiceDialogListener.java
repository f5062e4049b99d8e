/*
 * Receives ServiceDialogs outcomes: confirm or cancel from the yes/no dialog, and dismiss after an
 * error.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.services;

public interface ServiceDialogListener {
    void confirm();

    void cancel();

    void dismiss();
}
