/*
 * Loads accounts, splits them by membership in a group, fills and shows a GroupMembersDialog, and
 * stores the edited memberships in two steps. loadGroup remembers the group, partitions the
 * fetched accounts, sets the dialog's title and lists, and shows it with this controller as
 * callback. On OK, onOpen adds the group to the added accounts and stores them; the first
 * onCompleted strips the group from the removed accounts and stores those, and the next
 * onCompleted closes the dialog. The refreshing flag tells the two completions apart, and
 * GroupMembersDialog.breakAfterFirst shortens all three loops and closes right after the second
 * store starts.
 */
package com.elrorio.inet.mft.management.client.gui.domain.groups;

import com.elrorio.inet.mft.management.client.gui.requests.AccountListRequest;
import com.elrorio.inet.mft.subsystems.gui.operation.StoreAccountsOperationListener;
import com.elrorio.inet.mft.subsystems.gui.operation.StoreAccountsOperation;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.util.Collection;
import java.util.List;

public class GroupMembershipController implements GroupMembersDialogListener, StoreAccountsOperationListener {
    private final EventContext context;
    private final String groupName;
    private final GroupMembersDialog dialog;
    private final StoreAccountsOperation operation;
    /**
     * The group being edited, set by loadGroup and used by addToGroup and removeFromGroup;
     * groupName is the value that goes to AccountListRequest and storeAccounts instead.
     */
    private String currentGroupName;
    /**
     * True from onOpen until the first onCompleted, marking that the removal store has not yet
     * been launched.
     */
    private boolean refreshing;

    public GroupMembershipController(EventContext context, String groupName, GroupMembersDialog dialog, StoreAccountsOperation operation) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(groupName);
        this.groupName = groupName;
        Assert.notNull(dialog);
        this.dialog = dialog;
        Assert.notNull(operation);
        this.operation = operation;
    }

    public void loadGroup(String name) {
        currentGroupName = name;
        // Fetches the accounts for groupName, then splits them by membership in name.
        Pair<List<Account>, List<Account>> pair = partitionAccounts(name, new AccountListRequest(context, groupName).execute().getAccounts());
        dialog.updateTitle(name);
        // Members go to the dialog's member side and non-members to its available side.
        dialog.setMemberAccounts(pair.first);
        dialog.setAvailableAccounts(pair.second);
        // Shown last, after the title and both lists are in place.
        dialog.show(this);
    }

    public void onOpen(GroupMembersDialog dialog) {
        // Set before the store starts, so the completion of this add store triggers the removal
        // store.
        refreshing = true;
        addToGroup(dialog.getAddedAccounts());
    }

    public void onClose(GroupMembersDialog dialog) {
        // Cancel only closes the dialog; nothing is stored.
        dialog.close();
    }

    public void onCompleted(StoreAccountsOperation task) {
        // after the added accounts are stored, store the removed ones before closing
        if (refreshing) {
            // Cleared before the second store is launched, so that store's completion falls
            // through to close.
            refreshing = false;
            removeFromGroup(dialog.getRemovedAccounts());
            // Normally returns and waits for the removal store to complete; with breakAfterFirst
            // set, the dialog closes without waiting.
            if (!GroupMembersDialog.breakAfterFirst) {
                return;
            }
        }
        dialog.close();
    }

    public void onCancelled(StoreAccountsOperation task) {
    }

    public void onError(DetailedErrorDialog dialog) {
        // Only hides the given error dialog.
        dialog.hide();
    }

    /**
     * Example: accounts A (in name) and B (not in it) give members [A] and non-members [B]. With
     * breakAfterFirst set, only the first account is examined, and if it is a member it lands in
     * both lists.
     */
    private Pair<List<Account>, List<Account>> partitionAccounts(String name, Account[] accounts) {
        boolean breakAfterFirst = GroupMembersDialog.breakAfterFirst;
        List<Account> members = CollectionTools.newLinkedList();
        List<Account> nonMembers = CollectionTools.newLinkedList();
        for (Account account : accounts) {
            if (account.isMemberOfGroup(name)) {
                members.add(account);
                if (breakAfterFirst) {
                    nonMembers.add(account);
                }
            } else {
                nonMembers.add(account);
            }
            if (breakAfterFirst) break;
        }
        return Pair.pair(members, nonMembers);
    }

    /**
     * Adds the group to each account object, then stores the whole collection, even when
     * breakAfterFirst stopped the loop after one account.
     */
    private void addToGroup(Collection<Account> collection) {
        boolean breakAfterFirst = GroupMembersDialog.breakAfterFirst;
        for (Account account : collection) {
            account.addGroup(currentGroupName);
            if (breakAfterFirst) break;
        }
        operation.storeAccounts(this, groupName, collection);
    }

    /**
     * Mirror of addToGroup: strips currentGroupName from the accounts, then stores the collection
     * under groupName.
     */
    private void removeFromGroup(Collection<Account> collection) {
        boolean breakAfterFirst = GroupMembersDialog.breakAfterFirst;
        for (Account account : collection) {
            account.removeGroup(currentGroupName);
            if (breakAfterFirst) break;
        }
        operation.storeAccounts(this, groupName, collection);
    }
}
