/*
 * Receives whether an AccountTemplateStoreTask completed or was cancelled, along with the task.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface ServiceConfigEventListener {


    void onCompleted(AccountTemplateStoreTask task);


    void onCancelled(AccountTemplateStoreTask task);


}
