/*
 * Start and end notifications for an OpenManagerTask, each given that task.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface OpenManagerListener {
   void onStart(OpenManagerTask task);

   void onEnd(OpenManagerTask task);
}
