package com.elrorio.inet.mft.subsystems.accounts.gui;

import com.elrorio.inet.vfs.Account;

/**
 * The dialog that asks for an account's name among the domain's accounts.
 */
public interface AccountDialogView {

    void open(AccountDialogListener listener);

    void close();

    String getInput();

    void setInput(String input);

    /**
     * The listener sets this before close(), and the editor reads it once open() has returned.
     */
    boolean isConfirmed();

    void setConfirmed(boolean confirmed);

    Account[] getAccounts();

    void setAccounts(Account[] accounts);

    void showEmptyError();

    void showNotFoundError(String account);
}
