/*
 * Receives the results of SessionDialogs.confirmDisconnect, with the chosen connection when the
 * user agrees to disconnect.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.sessions;

import com.elrorio.inet.mft.ConnectionStatistics;

public interface DisconnectListener {
    void onDisconnected(SessionDialogs sessionDialogs, ConnectionStatistics connection);

    void onDisconnectCancelled(SessionDialogs sessionDialogs);
}
