/*
 * Contract for loading and saving the whole set of manager connections and for finding one by
 * label. Storage failures surface as GuiException, and lookup may also throw SubsystemException.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.inet.mft.subsystems.management.ManagerConnection;

import java.util.Set;

public interface ManagerConnectionRepository {

    Set<ManagerConnection> loadConnections() throws GuiException;
    void saveConnections(Set<ManagerConnection> connections) throws GuiException;

    ManagerConnection findConnection(String label) throws SubsystemException, GuiException;

}
