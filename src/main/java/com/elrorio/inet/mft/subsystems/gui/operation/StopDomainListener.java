/*
 * Start and end notifications for a StopDomainTask, each given that task.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface StopDomainListener {
   void onStart(StopDomainTask task);

   void onEnd(StopDomainTask task);
}
