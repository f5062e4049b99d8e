/*
 * Callback for StopAllDomainsTask, notified when the task starts and when it ends.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface StopAllDomainsCallback {
   void onStart(StopAllDomainsTask task);

   void onEnd(StopAllDomainsTask task);
}
