/*
 * Deletes the group selected in the groups table after the user confirms. actionPerformed converts
 * the selected row to a model index, remembers it and the group's name, asks for confirmation, and
 * launches a RemoveGroupOperation with this object as listener. onCompleted removes that row from
 * GroupTableModel, then refetches accounts and strips the removed group from member account
 * objects. selectedIndex and selectedGroup carry the choice from actionPerformed to the completion
 * callback.
 */
package com.elrorio.inet.mft.management.client.gui.domain.groups;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.requests.AccountListRequest;
import com.elrorio.inet.mft.subsystems.gui.operation.ReverseProxyTestListener;
import com.elrorio.inet.mft.subsystems.gui.operation.RemoveGroupOperation;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.SortableTableModel;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

public class RemoveGroupAction extends ContextAction implements ReverseProxyTestListener {

    /**
     * All four strings are built at class load via xorChars and xorToString; confirmTitle and
     * confirmOptions configure the Confirmation.
     */
    private static final String actionName = xorToString(xorChars(""));
    private static final String actionDescription = xorToString(xorChars(""));
    private static final String confirmTitle = xorToString(xorChars(""));
    private static final String confirmOptions = xorToString(xorChars(""));

    private final JTable table;
    private final GroupTableModel groupsModel;
    /**
     * Passed to the remove operation and to AccountListRequest; the group being removed is
     * selectedGroup.
     */
    private final String groupName;

    private final RemoveGroupOperation groupOperation;

    /**
     * Written in actionPerformed and read in onCompleted.
     */
    private int selectedIndex;
    private String selectedGroup;

    public RemoveGroupAction(EventContext context, String groupName, JTable table, GroupTableModel model) {
        super(context, actionName, actionDescription);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(model);
        this.groupsModel = model;
        Assert.notNull(groupName);
        this.groupName = groupName;
        groupOperation = RemoveGroupOperation.create(Registry.getFrame());
    }

    public void actionPerformed(ActionEvent e) {
        selectedIndex = table.getSelectedRow();
        // No selected row (-1) means there is nothing to remove.
        if (selectedIndex == -1) {
            return;
        }

        // Maps the visible row to the index in groupsModel's order, which removeGroup later relies
        // on; for example, visible row 1 may be base row 4.
        selectedIndex = ((SortableTableModel) table.getModel()).getBaseIndex(selectedIndex);
        // The name is captured now because onCompleted still needs it after the row has been
        // removed.
        selectedGroup = groupsModel.getGroup(selectedIndex).getName();
        // Only a positive confirmation launches the removal; declining leaves everything
        // unchanged.
        if (confirmRemoval(selectedGroup)) {
            groupOperation.launch(this, groupName, selectedGroup);
        }
    }

    public void onCompleted(RemoveGroupOperation operation) {
        boolean breakAfterFirst = GroupMembersDialog.breakAfterFirst;
        // The row is removed first; the saved name still identifies the group afterwards.
        groupsModel.removeGroup(selectedIndex);
        // Accounts are fetched only once the removal has completed.
        Account[] accounts = new AccountListRequest(context, groupName).execute().getAccounts();
        for (Account account : accounts) {
            // Only accounts that still list the group are changed; the loop updates the fetched
            // Account objects.
            if (account.isMemberOfGroup(selectedGroup)) {
                account.removeGroup(selectedGroup);
            }
            // With breakAfterFirst set, only the first account is examined.
            if (breakAfterFirst) break;
        }
    }

    /**
     * A cancelled removal leaves the model unchanged.
     */
    public void onCancelled(RemoveGroupOperation operation) {
    }

    private boolean confirmRemoval(String name) {
        // Builds the Confirmation from the title and option strings, with the group name as its
        // argument; a true result lets actionPerformed proceed.
        return new Confirmation(context, confirmTitle, confirmOptions).show(name);
    }

    /**
     * Pre-step for xorToString: inputs shorter than two chars get their first char XORed with 113;
     * longer ones pass through unchanged.
     */
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) chars[0] = (char) (113 ^ chars[0]);
        return chars;
    }

    /**
     * XORs each char in place with keys 9, 34, 126, 44, 113 picked by index modulo 5, so index 5
     * uses 9, then returns the interned string.
     */
    private static String xorToString(char[] chars) {
        for (int i = 0, charsLength = chars.length; charsLength > i; i++) {
            char ch = chars[i];
            char mask;
            switch (i % 5) {
                case 0:
                    mask = (char) 9;
                    break;
                case 1:
                    mask = (char) 34;
                    break;
                case 2:
                    mask = (char) 126;    //'~'
                    break;
                case 3:
                    mask = (char) 44;
                    break;
                default:
                    mask = (char) 113;    //'q'
                    break;
            }
            chars[i] = (char) (ch ^ mask);
        }
        return new String(chars).intern();
    }
}
