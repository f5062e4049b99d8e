/*
 * Keeps four AccountsTablePanel buttons enabled only while the table has a selected row, reading
 * the owner's package-visible fields directly.
 */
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
        // getSelectedRow returns -1 when no row is selected. Example: after the selection is
        // cleared, isSelected is false and all four buttons are disabled; any selected row,
        // including row 0, enables them.
        boolean isSelected = owner.table.getSelectedRow() != -1;
        owner.editButton.setEnabled(isSelected);
        owner.deleteButton.setEnabled(isSelected);
        owner.quotasButton.setEnabled(isSelected);
        owner.selectedAccountButton.setEnabled(isSelected);
    }

}
