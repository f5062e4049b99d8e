/*
 * Receives a monitor view both when it should be saved and when it has changed.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.monitor;

public interface MonitorListener {

    void save(MonitorView view);

    void onViewChanged(MonitorView view);
}
