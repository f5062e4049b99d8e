/*
 * Receives the add and remove requests from SessionListPanel; remove carries the connection in the
 * selected row.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.sessions;

import com.elrorio.inet.mft.ConnectionStatistics;

public interface SessionPanelListener {
    void onAdd(SessionListPanel sessionListPanel);

    void onRemove(SessionListPanel sessionListPanel, ConnectionStatistics connection);
}
