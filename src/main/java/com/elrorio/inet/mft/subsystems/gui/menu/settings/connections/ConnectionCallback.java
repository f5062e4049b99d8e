/*
 * Creation callbacks: one reports a new ManagerConnection together with its ConnectionController
 * source, the other reports that creation was cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

import com.elrorio.inet.mft.subsystems.management.ManagerConnection;

public interface ConnectionCallback {

    void connectionCreated(ConnectionController source, ManagerConnection connection);

    void creationCancelled(ConnectionController source);
}
