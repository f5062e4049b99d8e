/*
 * Outcome of ConnectionEditController: the same connection instance it was opened with, now
 * updated, or a cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

import com.elrorio.inet.mft.subsystems.management.ManagerConnection;

public interface ConnectionEditListener {

    void onConnectionEdited(ConnectionEditController source, ManagerConnection connection);

    void onEditCancelled(ConnectionEditController source);
}
