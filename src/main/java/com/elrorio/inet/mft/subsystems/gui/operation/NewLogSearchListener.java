/*
 * Start and end notifications for a NewLogSearchTask, each given that task.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface NewLogSearchListener {
   void onStart(NewLogSearchTask task);
   void onEnd(NewLogSearchTask task);
}
