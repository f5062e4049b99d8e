/*
 * Opens membership editing for the group selected in the groups table. Once per action, the
 * constructor builds a GroupMembersDialog, a StoreAccountsOperation whose busy and error dialogs
 * are owned by that dialog, and a GroupMembershipController that joins them, so the same dialog
 * and controller serve every invocation. actionPerformed turns the selected view row into a model
 * index, looks up that group, and hands its name to the controller's loadGroup.
 */
package com.elrorio.inet.mft.management.client.gui.domain.groups;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.gui.operation.StoreAccountsOperation;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.background.swing.BusyDialog;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.SortableTableModel;

import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.JTable;

/**
 * Action used to manage group's members.
 */
final class ManageMembersAction extends ContextAction {

    /**
     * Both labels are built at class load through xorChars and xorToString.
     */
    private static final String actionName = xorToString(xorChars(""));
    private static final String actionDescription = xorToString(xorChars(""));

    private final JTable table;
    private final GroupTableModel groupsModel;
    /**
     * Created in the constructor and reused, so its current group and refreshing flag carry over
     * between invocations.
     */
    private final GroupMembershipController membersController;

    /**
     * Creates new instance.
     *
     * @param context  the event context
     * @param table    the table of groups
     * @param name the name used when loading and storing accounts
     * @param model the table model for the group tab
     */
    public ManageMembersAction(EventContext context, JTable table, String name, GroupTableModel model) {
        super(context, actionName, actionDescription);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(model);
        this.groupsModel = model;

        // The members dialog is owned by the application frame taken from Registry.
        GroupMembersDialog groupMembersDialog = new GroupMembersDialog(Registry.getFrame(), context);
        StoreAccountsOperation storeAccountsOperation = new StoreAccountsOperation(
                new BusyDialog(groupMembersDialog.getDialog()), new ErrorReporter(groupMembersDialog.getDialog()));
        // name is what the controller uses for account requests and stores; the edited group is
        // chosen later in actionPerformed.
        membersController = new GroupMembershipController(context, name, groupMembersDialog, storeAccountsOperation);
    }

    public void actionPerformed(ActionEvent e) {
        int selectedIndex = table.getSelectedRow();
        // -1 means no selection, and nothing happens.
        if (selectedIndex == -1) {
            return;
        }

        // Maps the visible row to the base index used with groupsModel; for example, visible row 0
        // may be base index 2.
        selectedIndex = ((SortableTableModel) table.getModel()).getBaseIndex(selectedIndex);
        // Arrays.asList only wraps the array, so get reads the element in place.
        Group group = (Group) Arrays.asList(groupsModel.getGroups()).get(selectedIndex);
        // Only the name is passed; the controller refetches accounts and shows the modal dialog,
        // so this call returns once that dialog is hidden or disposed.
        membersController.loadGroup(group.getName());
    }

    /**
     * Pre-step for xorToString: inputs shorter than two chars get their first char XORed with 29;
     * longer ones pass through unchanged.
     */
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) chars[0] = (char) (29 ^ chars[0]);
        return chars;
    }

    /**
     * XORs each char in place with keys 78, 63, 28, 75, 29 picked by index modulo 5, so index 3
     * uses 75, then returns the interned string.
     */
    private static String xorToString(char[] chars) {
        for (int i = 0, charsLength = chars.length; charsLength > i; i++) {
            char ch = chars[i];
            char mask;
            switch (i % 5) {
                case 0:
                    mask = (char) 78;    //'N'
                    break;
                case 1:
                    mask = (char) 63;
                    break;
                case 2:
                    mask = (char) 28;
                    break;
                case 3:
                    mask = (char) 75;    //'K'
                    break;
                default:
                    mask = (char) 29;
                    break;
            }
            chars[i] = (char) (ch ^ mask);
        }
        return new String(chars).intern();
    }
}
