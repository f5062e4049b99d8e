/*
 * Requests from the connections view: select, edit or delete a given ManagerConnection, or start
 * adding a new one.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

import com.elrorio.inet.mft.subsystems.management.ManagerConnection;

public interface ConnectionsViewListener {

    void selectConnection(ManagerConnection connection);

    void addConnection();

    void editConnection(ManagerConnection connection);

    void deleteConnection(ManagerConnection connection);
}
