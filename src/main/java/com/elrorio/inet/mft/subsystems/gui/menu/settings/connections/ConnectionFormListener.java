/*
 * Save and cancel callbacks raised by a ConnectionDialog2, which passes itself as the source.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

public interface ConnectionFormListener {

    void save(ConnectionDialog2 source);

    void cancel(ConnectionDialog2 source);
}
