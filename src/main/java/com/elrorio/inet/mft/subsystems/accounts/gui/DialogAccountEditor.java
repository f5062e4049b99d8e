/*
 * Fills the view with the accounts and the starting name, then opens it with itself as listener.
 * onConfirm accepts only a name that matches an account, and records that account and the
 * confirmation before closing. edit then reads the confirmation to decide between returning the
 * recorded account and throwing CancellationException.
 */
package com.elrorio.inet.mft.subsystems.accounts.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;

/**
 * Asks for the account's name in a modal {@link AccountDialogView}, starting from the given account,
 * and answers the account of that name.
 */
public class DialogAccountEditor implements AccountEditor, AccountDialogListener {

    private final AccountDialogView view;
    private Account result;

    public DialogAccountEditor(AccountDialogView view) {
        Assert.notNull(view);
        this.view = view;
    }

    public Account edit(Account account, Account[] accounts) throws CancellationException {
        // Cleared on every call, so an account from an earlier call cannot leak into this one.
        result = null;
        view.setAccounts(accounts);
        view.setInput(account != null ? account.getUsername() : "");
        view.setConfirmed(false);
        view.open(this);
        // confirmed is set only by onConfirm on a match, so closing or cancelling by any other
        // path ends in CancellationException.
        if (!view.isConfirmed()) {
            throw new CancellationException();
        }
        return result;
    }

    public void onConfirm(AccountDialogView view) {
        // The input is trimmed, so "  alice " matches alice. The comparison is exact and
        // case-sensitive.
        String name = view.getInput().trim();
        if (name.length() == 0) {
            view.showEmptyError();
            return;
        }
        // The first account whose username is equal wins. With no match the dialog stays open and
        // shows an error.
        for (Account account : view.getAccounts()) {
            if (name.equals(account.getUsername())) {
                result = account;
                view.setConfirmed(true);
                view.close();
                return;
            }
        }
        view.showNotFoundError(name);
    }

    public void onCancel(AccountDialogView view) {
        view.close();
    }
}
