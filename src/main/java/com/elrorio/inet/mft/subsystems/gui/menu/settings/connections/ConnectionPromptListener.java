/*
 * Callbacks for a delete prompt: deletion confirmed with its connection, deletion cancelled, or
 * the prompt closed.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

import com.elrorio.inet.mft.subsystems.management.ManagerConnection;

public interface ConnectionPromptListener {

    void onConnectionDeleted(ManagerConnection connection);

    void onDeleteCancelled();

    void close();
}
