/*
 * Callback for an AccountsLoadTask: it receives either the loaded accounts with their quota map or
 * notice that the load was cancelled.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.vfs.Account;

import java.util.Map;

public abstract interface AccountsLoadListener
{
  public abstract void onAccountsLoaded(AccountsLoadTask task, Account[] accounts, Map quotas);
  
  public abstract void onLoadCancelled(AccountsLoadTask task);
}
