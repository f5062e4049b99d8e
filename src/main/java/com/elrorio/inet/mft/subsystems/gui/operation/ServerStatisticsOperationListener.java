/*
 * Callbacks for a ServerStatisticsTask. Success also delivers the statistics, and failure passes
 * only the task.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.ServerStatistics;

public interface ServerStatisticsOperationListener {

    void onSuccess(ServerStatisticsTask task, ServerStatistics stats);

    void onFailure(ServerStatisticsTask task);
}
