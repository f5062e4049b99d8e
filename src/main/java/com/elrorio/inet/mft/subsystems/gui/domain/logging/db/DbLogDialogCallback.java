/*
 * Receiver for two argument-free notifications: one when something opens and one when it closes.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging.db;

public interface DbLogDialogCallback {

    void onOpened();

    void onClosed();
}
