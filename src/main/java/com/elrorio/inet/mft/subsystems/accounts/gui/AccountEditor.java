package com.elrorio.inet.mft.subsystems.accounts.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.CancellationException;

/**
 * Lets the user pick one of the domain's accounts by name.
 */
public interface AccountEditor {

    /**
     * Throws CancellationException when the user gives up, so the result is never a silent null.
     */
    Account edit(Account account, Account[] accounts) throws CancellationException;
}
