/*
 * Start and end notifications for a PauseDomainTask, each given that task.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface PauseDomainListener {
   void onStart(PauseDomainTask task);
   void onEnd(PauseDomainTask task);
}
