package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TableSelectionListener implements ListSelectionListener
{
    final AccountsTablePanel owner;

    TableSelectionListener(AccountsTablePanel owner)
    {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent listSelectionEvent)
    {
        boolean isSelected = owner.accountsTable.getSelectedRow() != -1;
        owner.editAccountAction.setEnabled(isSelected);
        owner.removeAccountAction.setEnabled(isSelected);
        owner.duplicateAccountAction.setEnabled(isSelected);
        owner.resetPasswordAction.setEnabled(isSelected);
    }

}
