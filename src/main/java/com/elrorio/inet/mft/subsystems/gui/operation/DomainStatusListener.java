/*
 * Two callbacks that report a TestDatastoreTask's success or failure.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface DomainStatusListener {
    public void onSuccess(TestDatastoreTask task);

    public void onFailure(TestDatastoreTask task);
}
