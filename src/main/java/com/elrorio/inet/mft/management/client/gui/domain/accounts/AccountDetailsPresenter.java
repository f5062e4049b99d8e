/*
 * Drives the account-details flow. show stores the accounts and quotas and opens the confirm
 * dialog with itself as listener. On confirm, it hides the dialog, fills the details view, starts
 * printing if the box is checked, and then shows the view. On cancel, it only hides the dialog. In
 * both cases the listener given to show hears onEvent last, and the callbacks depend on the state
 * that show stored.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.tools.Printer;

import java.util.Map;

/**
 * Shows the details of a domain's accounts after the user confirms; with the confirm dialog's
 * check box set, prints them as well.
 */
class AccountDetailsPresenter implements CheckConfirmListener, Printer.Listener {

    private final CheckConfirmDialog confirmDialog;
    private final AccountDetailsDialog view;
    private final Printer printer;
    private PresenterListener listener;
    private Account[] accounts;
    private Map quotas;

    AccountDetailsPresenter(CheckConfirmDialog confirmDialog, AccountDetailsDialog view, Printer printer) {
        Assert.notNull(confirmDialog);
        this.confirmDialog = confirmDialog;
        Assert.notNull(view);
        this.view = view;
        Assert.notNull(printer);
        this.printer = printer;
    }

    void show(PresenterListener listener, Account[] accounts, Map quotas) {
        Assert.notNull(listener);
        this.listener = listener;
        this.accounts = accounts;
        this.quotas = quotas;
        confirmDialog.show(this);
    }

    public void onConfirm(CheckConfirmDialog dialog) {
        dialog.hide();
        view.setAccounts(accounts, quotas);
        if (dialog.isChecked()) {
            // Printing is started before view.show, because view.show blocks while its modal
            // dialog is open.
            printer.start(this, view.getPrintable());
        }
        view.show();
        listener.onEvent(this);
    }

    public void onCancel(CheckConfirmDialog dialog) {
        dialog.hide();
        listener.onEvent(this);
    }

    public void onCompleted(Printer printer) {
    }

    public void onError(Printer printer, Exception error) {
    }
}
