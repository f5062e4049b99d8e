package com.elrorio.inet.mft.subsystems.gui.operation;

public interface DatastoreEventListener {


    void onCompleted(AccountsStoreTask task);


    void onCancelled(AccountsStoreTask task);


}
