/*
 * Accept and cancel callbacks from a FailoverDialog, which passes itself as the source.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

public interface FailoverDialogListener {

    void dialogAccepted(FailoverDialog source);

    void dialogCancelled(FailoverDialog source);
}
