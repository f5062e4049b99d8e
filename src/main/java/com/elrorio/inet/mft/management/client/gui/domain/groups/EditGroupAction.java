/*
 * Edits one group chosen in the groups table. actionPerformed maps the selected row to a model
 * index, takes that group, fetches resource names, and shows a fixed-size dialog holding a
 * GroupPropertiesPanel. When the dialog is confirmed, the panel's edited group goes to a
 * StoreGroupTask with this object as listener, and onCompleted writes the stored group back into
 * GroupTableModel. selectedIndex, the one mutable field, links actionPerformed to that later
 * callback.
 */
package com.elrorio.inet.mft.management.client.gui.domain.groups;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.requests.ResourceListRequest;
import com.elrorio.inet.mft.subsystems.gui.operation.GroupListener;
import com.elrorio.inet.mft.subsystems.gui.operation.StoreGroupTask;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.SortableTableModel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JTable;

public class EditGroupAction extends ContextAction implements GroupListener {

    /**
     * The three labels are built once at class load by passing a literal through xorChars and then
     * xorToString.
     */
    private static final String actionName = xorToString(xorChars(""));
    private static final String actionDescription = xorToString(xorChars(""));
    private static final String titleFormat = xorToString(xorChars(""));

    private final JTable table;
    private final GroupTableModel groupsModel;
    private final String groupName;

    private final StoreGroupTask groupOperation;
    /**
     * Set by actionPerformed and read later in onCompleted, so a completion writes to the row
     * chosen by the most recent actionPerformed.
     */
    private int selectedIndex;

    public EditGroupAction(EventContext context, String groupName, JTable table, GroupTableModel model) {
        super(context, actionName, actionDescription);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(model);
        this.groupsModel = model;
        Assert.notNull(groupName);
        this.groupName = groupName;
        groupOperation = StoreGroupTask.create(Registry.getFrame());
    }

    public void actionPerformed(ActionEvent e) {
        selectedIndex = table.getSelectedRow();
        // -1 means no row is selected; nothing is shown or stored then.
        if (selectedIndex == -1) {
            return;
        }

        // getBaseIndex turns the visible row into the base index used with groupsModel below and
        // again in onCompleted; for example, visible row 0 may map to base index 3.
        selectedIndex = ((SortableTableModel) table.getModel()).getBaseIndex(selectedIndex);

        // remove on a fresh ArrayList copy just returns the element at selectedIndex; the array
        // returned by getGroups is left unchanged.
        Group group = (Group) new ArrayList<>(Arrays.asList(groupsModel.getGroups())).remove(selectedIndex);
        // Resource names are fetched before the dialog opens, since the properties panel needs
        // them when it is built.
        String[] names = new ResourceListRequest(context, groupName).execute().getNames();

        GroupPropertiesPanel groupPanel = new GroupPropertiesPanel(context, groupName, group, names);
        StandardDialog dialog = new StandardDialog(Registry.getFrame(),
                new StringResource(context, titleFormat).toString(group.getName()),
                groupPanel, context);
        dialog.setPacked(false);
        dialog.setSize(new Dimension(500, 400));

        // showDialog reports true when the dialog was cancelled, so cancelling launches no store
        // and leaves the model as it was.
        if (showDialog(dialog)) {
            return;
        }

        // The edited group is read from the panel only after the dialog has been shown and
        // disposed.
        Group updatedGroup = groupPanel.getGroup();
        // Storing runs through StoreGroupTask; this object is passed as GroupListener, so
        // onCompleted or onCancelled receives the outcome.
        groupOperation.launch(this, groupName, updatedGroup);
    }

    /**
     * Replaces the model entry at the base index saved by actionPerformed with the group handed
     * back by the store.
     */
    public void onCompleted(StoreGroupTask operation, Group group) {
        groupsModel.setGroup(selectedIndex, group);
    }

    /**
     * A cancelled store leaves the table model as it was.
     */
    public void onCancelled(StoreGroupTask operation) {
    }

    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * Pre-step for xorToString: an input shorter than two chars has its first char XORed with 62;
     * longer inputs come back as their plain char array.
     */
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) chars[0] = (char) (62 ^ chars[0]);
        return chars;
    }

    /**
     * XORs each char in place with a key picked by index modulo 5 (101, 9, 12, 30, 62), so index 7
     * uses key 12, then returns the interned String; running it twice on the same chars restores
     * them.
     */
    private static String xorToString(char[] chars) {
        for (int i = 0, charsLength = chars.length; charsLength > i; i++) {
            char ch = chars[i];
            char mask;
            switch (i % 5) {
                case 0:
                    mask = (char) 101;    //'e'
                    break;
                case 1:
                    mask = (char) 9;
                    break;
                case 2:
                    mask = (char) 12;
                    break;
                case 3:
                    mask = (char) 30;
                    break;
                default:
                    mask = (char) 62;    //'>'
                    break;
            }
            chars[i] = (char) (ch ^ mask);
        }
        return new String(chars).intern();
    }
}
