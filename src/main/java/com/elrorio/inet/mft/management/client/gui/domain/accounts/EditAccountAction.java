/*
 * Edits the account selected in an accounts table through a form dialog, then stores the result.
 * On an action it reads the account and its transfer quota from the model. It gathers
 * administrators, group names and resource names from requests and key aliases from the local key
 * store, then opens a fixed-size dialog around an AccountFormPanel. If the dialog is not
 * cancelled, the panel builds a new Account and the store task sends it. The task's onAccount
 * callback then writes the returned account back into the same model row, and any failure while
 * preparing or sending is reported through an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.mft.Keys;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.requests.ResourceListRequest;
import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.mft.subsystems.gui.operation.AccountStoreTask;
import com.elrorio.inet.mft.subsystems.gui.operation.AccountStoreCallback;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.GroupNameFunction;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.SortableTableModel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JTable;

public class EditAccountAction extends ContextAction implements AccountStoreCallback {

    private static final String actionName        = xorToString(xorChars(""));
    private static final String actionDescription = xorToString(xorChars(""));
    private static final String dialogTitle       = xorToString(xorChars(""));

    private final JTable             table;
    private final AccountsTableModel accountsModel;
    private final String             operationId;
    private final AccountStoreTask   operation;
    /**
     * Model row of the account being edited, shared between actionPerformed and the onAccount
     * callback.
     */
    private       int                selectedRow;

    public EditAccountAction(EventContext context, String operationId, JTable table, AccountsTableModel accountsModel) {
        super(context, actionName, actionDescription);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(accountsModel);
        this.accountsModel = accountsModel;
        Assert.notNull(operationId);
        this.operationId = operationId;
        operation = AccountStoreTask.create(Registry.getFrame());
    }


    public void actionPerformed(ActionEvent event) {
        selectedRow = table.getSelectedRow();
        if (selectedRow == -1) {
            return;
        }
        // Converts the sorted view row to the model row used for the account, the quota and the
        // later update.
        selectedRow = ((SortableTableModel)table.getModel()).getBaseIndex(selectedRow);
        try {
            Account account= accountsModel.getAccount(selectedRow);
            AccountTransferQuota quota = accountsModel.getQuota(selectedRow);
            String[] commands = AccountQueries.listAdministrators(operationId, context);
            Group[] groups = AccountQueries.listGroups(operationId, context);
            String[] resourceNames = new ResourceListRequest(context, operationId).execute().getNames();
            // Each Group is mapped to its name with GroupNameFunction, copied into a list and made
            // into a String array, since the panel is given group names rather than Group objects.
            AccountFormPanel panel= new AccountFormPanel(
                    context,
                    operationId,
                    account,
                    commands,
                    Algorithms.toArray(
                            Algorithms.copy(TransformIterator.iterator(groups, new GroupNameFunction())),
                            String.class),
                    getKeyAliases(),
                    resourceNames,
                    quota
            );
            StandardDialog accountDialog = new StandardDialog(
                    Registry.getFrame(),
                    new StringResource(context, dialogTitle).toString(account.getLogin()),
                    panel, context
            );
            accountDialog.setPacked(false);
            accountDialog.setSize(new Dimension(700, 600));
            boolean canceled = runDialog(accountDialog);
            if (canceled) {
                return;
            }
            // The account sent is the one the panel builds from the edited form, not the one read
            // from the model.
            account = panel.buildAccount();
            operation.storeAccount2(this, operationId, account);
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    public void onAccount(AccountStoreTask opCallback, Account account) {
        // The account returned by the task, not the one sent, goes into the table, so changes made
        // while storing appear there; this relies on selectedRow still pointing to the edited
        // account.
        accountsModel.setAccount(selectedRow, account);
    }

    public void onComplete(AccountStoreTask opCallback) {

    }

    private boolean runDialog(StandardDialog dialog) {
        // isCanceled is read after the dialog has been shown and disposed, and that flag alone
        // decides whether the edit is stored.
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * Puts client certificate aliases first, then client public key aliases, into one array; any
     * exception while reading the key store gives an empty array, so the form still opens with no
     * key choices.
     */
    private String[] getKeyAliases() {
        try {
            Keys keys = Registry.getKeys();
            List aliases = CollectionTools.list(keys.getClientCertificates().getAliases());
            aliases.addAll(CollectionTools.list(keys.getClientPublicKeys().getAliases()));

            return (String[]) aliases.toArray(new String[aliases.size()]);
        } catch (Exception e) {
            return new String[0];
        }
    }

    // Decodes an obfuscated string constant (first step).
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x39;
        }
        return chars;
    }

    // Decodes an obfuscated string constant (second step).
    private static String xorToString(char[] chars) {
        // Each character is XORed with one of five keys picked by position modulo 5, and the
        // result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
