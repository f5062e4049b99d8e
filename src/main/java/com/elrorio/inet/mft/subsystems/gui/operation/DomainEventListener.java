/*
 * Receives the outcome of a ServiceUpdateTask, which is either completed or cancelled, along with
 * the task.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface DomainEventListener {


    void onCompleted(ServiceUpdateTask task);


    void onCancelled(ServiceUpdateTask task);


}
