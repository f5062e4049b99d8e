/*
 * Listener for DeleteAccountTask, with one hook each for the task's start and end.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface DeleteAccountCallback {
   void onStart(DeleteAccountTask task);

   void onEnd(DeleteAccountTask task);
}
