/*
 * Deletes the account selected in an accounts table after a confirmation dialog with a checkbox,
 * optionally with every account it owns directly or through a chain of owners. The selected
 * account and, when the box is ticked, its owned accounts go into a queue. A delete task is
 * started for the head of the queue. Each onStart callback removes that head from the table model
 * and starts the task again for the next login until the queue is empty. The queue and the
 * checkbox state are instance fields shared across these calls.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.operation.DeleteAccountTask;
import com.elrorio.inet.mft.subsystems.gui.operation.DeleteAccountCallback;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.SortableTableModel;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.event.ActionEvent;
import java.util.LinkedList;
import java.util.Queue;

import javax.swing.JCheckBox;
import javax.swing.JTable;

public class DeleteAccountAction extends ContextAction implements DeleteAccountCallback {

    private static final String    actionName             = xorToString(xorChars(""));
    private static final String    actionDescription      = xorToString(xorChars(""));
    private static final String    confirmTitle           = xorToString(xorChars(""));
    private static final String    confirmMessage         = xorToString(xorChars(""));
    private static final String    checkboxLabel          = xorToString(xorChars(""));

    private final JTable             table;
    private final AccountsTableModel accountsModel;
    private final String             operationId;
    private final DeleteAccountTask  operation;
    /**
     * Accounts still to delete, head first; a fresh list is made on each confirmed action and
     * drained one entry per onStart callback.
     */
    private Queue<Account>           pendingAccounts;
    /**
     * Checkbox state from the last confirmation; confirmDelete sets it and queueAccount reads it,
     * so confirmDelete must run first.
     */
    private boolean                  includeOwned;


    public DeleteAccountAction(EventContext context, String operationId, JTable table, AccountsTableModel accountsModel) {
        super(context, actionName, actionDescription);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(accountsModel);
        this.accountsModel = accountsModel;
        Assert.notNull(operationId);
        this.operationId = operationId;
        operation = DeleteAccountTask.create(Registry.getFrame());
    }

    public void actionPerformed(ActionEvent event) {
        int rowNumber = table.getSelectedRow();
        if (rowNumber == -1) {
            return;
        }
        // The selected row is an index into the sorted view; getBaseIndex turns it into the index
        // in the underlying model, so the right account is found whatever the sort order.
        rowNumber = ((SortableTableModel)table.getModel()).getBaseIndex(rowNumber);
        Account account = accountsModel.getAccount(rowNumber);
        if (confirmDelete(account)) {
            queueAccount(account);
            startOperation();
        }
    }

    private boolean confirmDelete(Account account) {
        Confirmation confirmation = new Confirmation(context, confirmTitle, confirmMessage);
        JCheckBox box = new JCheckBox(new StringResource(context, checkboxLabel).toString());
        confirmation.addInput(box);
        // The login is passed to show for the message, and the checkbox is read after show returns
        // whatever the answer was.
        boolean result = confirmation.show(account.getLogin());
        includeOwned = box.isSelected();
        return result;
    }

    private void queueAccount(Account account) {
        pendingAccounts = new LinkedList<Account>();
        pendingAccounts.offer(account);
        if (includeOwned) {
            queueOwnedAccounts(account);
        }
    }

    private void startOperation() {
        operation.execute(this, operationId, pendingAccounts.peek().getLogin());
    }

    /**
     * Depth-first: each matching account is queued before its own owned accounts are searched, so
     * if A owns B and B owns C the queue becomes A, B, C and they are deleted in that order.
     */
    private void queueOwnedAccounts(Account account) {
        boolean stopAfterFirst = ControlFlags.stopAfterFirst;
        String login = account.getLogin();
        Account[] accounts = accountsModel.getAccounts();
        int i = 0;
        int len = accounts.length;
        while (i < len) {
            Account ownedAccount = accounts[i];
            // equals is called on the login, so an account with a null owner never matches.
            if (login.equals(ownedAccount.getOwner())) {
                pendingAccounts.offer(ownedAccount);
                queueOwnedAccounts(ownedAccount);
            }
            i++;
            // When ControlFlags.stopAfterFirst is set, the loop stops after checking only the
            // first account in the model, whether or not it matched.
            if (stopAfterFirst) break;
        }
    }

    public void onStart(DeleteAccountTask opCallback) {
        // The head is the account whose deletion was just started; it leaves the queue and the
        // table here before the next login is sent, so only one task is started at a time.
        Account deletedAccount = pendingAccounts.poll();
        removeAccount(deletedAccount);
        if (!pendingAccounts.isEmpty()) {
            startOperation();
        }
    }

    public void onEnd(DeleteAccountTask opCallback) {
        // do nothing
    }

    /**
     * The account is found again with indexOfAccount rather than by its old row, because each
     * earlier removal shifts the rows; -1 means it is no longer in the model and nothing is
     * removed.
     */
    private void removeAccount(Account account) {
        // Holding the model's lock means other code that also synchronizes on the model cannot
        // change it between the lookup and the removal.
        synchronized (accountsModel) {
            int index = accountsModel.indexOfAccount(account);
            if (index != -1) {
                accountsModel.removeAccount(index);
            }
        }
    }

    // Decodes an obfuscated string constant (first step).
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 2;
        }
        return chars;
    }

    // Decodes an obfuscated string constant (second step).
    private static String xorToString(char[] chars) {
        // Each character is XORed with one of five keys chosen by its position modulo 5, and the
        // result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 2;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
