/*
 * Told when a StoreAccountsOperation completes or ends cancelled, including after errors.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface StoreAccountsOperationListener {


    void onCompleted(StoreAccountsOperation task);


    void onCancelled(StoreAccountsOperation task);


}
