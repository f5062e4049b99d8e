/*
 * Listener for AccountStoreTask that is handed an Account through onAccount and told separately
 * through onComplete.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.vfs.Account;

public interface AccountStoreCallback {
   void onAccount(AccountStoreTask task, Account acct);

   void onComplete(AccountStoreTask task);
}
