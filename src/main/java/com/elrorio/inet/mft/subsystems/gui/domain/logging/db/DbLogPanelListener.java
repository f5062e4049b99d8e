/*
 * Three argument-free operations a panel asks of its handler: test a connection, save, and reset.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging.db;

public interface DbLogPanelListener {

    void testConnection();

    void save();

    void reset();
}
