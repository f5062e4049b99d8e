/*
 * A repository backed by a DataFile that holds the entire connection set. Loading reads the whole
 * set and saving writes the whole set back. Any exception the file raises, checked or not, is
 * wrapped in GuiException.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.inet.mft.subsystems.management.ManagerConnection;
import com.elrorio.util.Assert;
import com.elrorio.util.io.DataFile;

import java.util.Set;

public class ManagerConnectionStore implements ManagerConnectionRepository {

    private DataFile<Set<ManagerConnection>> file;

    public ManagerConnectionStore(DataFile<Set<ManagerConnection>> file) {
        // The file is checked once here, so later calls use it without any further check.
        Assert.notNull(file);
        this.file = file;
    }

    public Set<ManagerConnection> loadConnections() throws GuiException {
        try {
            return file.read();
        } catch (Exception e) {
            throw new GuiException(e);
        }
    }

    public void saveConnections(Set<ManagerConnection> connections) throws GuiException {
        try {
            file.write(connections);
        } catch (Exception e) {
            throw new GuiException(e);
        }
    }

    /**
     * Re-reads the file on every call and returns the first connection whose name equals label.
     * Because equals is called on the stored name, a null label matches nothing.
     */
    public ManagerConnection findConnection(String label) throws SubsystemException, GuiException {
        for (ManagerConnection connection : loadConnections()) {
            if (connection.getName().equals(label)) {
                return connection;
            }
        }
        // Reached when no name matches, including when the set is empty.
        throw new SubsystemException();
    }
}
