/*
 * Callbacks that receive a KickUserTask when it succeeds or fails.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface DomainOperationListener {

    void onSuccess(KickUserTask task);

    void onFailure(KickUserTask task);
}
