/*
 * Receives either the DLP entry a user picked or notice that the choice was cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.DataLossPrevention;

public interface DataLossPreventionListener
{

    void onEntrySelected(DataLossPrevention.Entry selectedEntry);

    void onCancel();

}
