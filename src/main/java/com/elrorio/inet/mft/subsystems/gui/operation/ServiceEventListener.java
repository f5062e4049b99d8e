/*
 * Receives whether a ServicesUpdateTask completed or was cancelled, along with the task.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface ServiceEventListener {


    void onCompleted(ServicesUpdateTask task);


    void onCancelled(ServicesUpdateTask task);


}
