/*
 * Two callbacks that report a SetAccessRulesTask's success or failure.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface DomainStopListener {
    void onSuccess(SetAccessRulesTask task);

    void onFailure(SetAccessRulesTask task);
}
