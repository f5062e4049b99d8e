/*
 * Listener used with CloseConnectionTask that receives ConnectionStatistics through onStatistics
 * plus a separate onComplete call.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.ConnectionStatistics;

public interface ConnectionStatisticsCallback {
   void onStatistics(CloseConnectionTask task, ConnectionStatistics statistics);

   void onComplete(CloseConnectionTask task);
}
