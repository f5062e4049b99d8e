/*
 * Receives whether an AccountTemplateDeleteTask completed or was cancelled, along with the task.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface TaskEventListener {


    void onCompleted(AccountTemplateDeleteTask task);


    void onCancelled(AccountTemplateDeleteTask task);


}
