/*
 * Two callbacks that report a SetFailoverConfigTask's success or failure.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface ServiceStartListener {
    public void onSuccess(SetFailoverConfigTask task);

    public void onFailure(SetFailoverConfigTask task);
}
