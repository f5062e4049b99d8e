/*
 * Acts on the account in the selected table row. It maps the view row to the model row, reads that
 * account's login, and passes it with the domain name to a KickUserTask, whose outcome callbacks
 * do nothing here. With no row selected, the action does nothing.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.operation.DomainOperationListener;
import com.elrorio.inet.mft.subsystems.gui.operation.KickUserTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.SortableTableModel;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

/** Closes the sessions of the selected account on the server (the account stays enabled). */
class SelectedAccountAction extends ContextAction implements DomainOperationListener {

    private final String domainName;
    private final JTable table;
    private final AccountsTableModel accountsModel;
    private final KickUserTask task;

    SelectedAccountAction(EventContext context, String domainName, JTable table, AccountsTableModel accountsModel) {
        super(context, SelectedAccountAction.class.getName(), SelectedAccountAction.class.getName());
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(accountsModel);
        this.accountsModel = accountsModel;
        // One task per action, created against the application frame and reused on every click.
        task = KickUserTask.create(Registry.getFrame());
    }

    public void actionPerformed(ActionEvent e) {
        int row = table.getSelectedRow();
        if (row == -1) {
            return;
        }
        // The selected index refers to the sorted view. getBaseIndex converts it to the index
        // AccountsTableModel uses, so sorting cannot pick the wrong account; for example, view row
        // 0 may be model row 3.
        row = ((SortableTableModel) table.getModel()).getBaseIndex(row);
        task.execute(this, domainName, accountsModel.getAccount(row).getLogin(), false);
    }

    public void onSuccess(KickUserTask task) {
    }

    public void onFailure(KickUserTask task) {
    }
}
