/*
 * Callback that a log error message box calls once the user has closed it.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

public interface LogDialogListener
{
    void onDismissed();
}
