/*
 * Callback that ErrorDialogs runs after its modal error message has been dismissed.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.reporting;

public interface DialogCloseListener {

    void onClose();

}
