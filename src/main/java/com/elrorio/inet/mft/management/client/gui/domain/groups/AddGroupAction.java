/*
 * Runs the add-group flow from a context action. It snapshots the groups already in the table
 * model, fetches the domain's resource descriptors and shows a ResourceSourcePanel in a dialog. If
 * the dialog is not cancelled, the panel's group goes to a StoreGroupTask, which reports back
 * through the GroupListener callbacks. onCompleted then appends the stored group to the same table
 * model, and the model and domain path fixed at construction serve every invocation.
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
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddGroupAction
extends ContextAction
implements GroupListener {
    private final GroupTableModel groupList;
    private final String domainPath;
    private final StoreGroupTask operations;
    /**
     * Texts for this action: entries 0 and 1 go to the ContextAction constructor, entry 2 is
     * resolved through StringResource for the dialog, and entries 3 and 4 feed the duplicate
     * notification.
     */
    private static final String[] strings = new String[]{AddGroupAction.xorToString(AddGroupAction.xorChars("")), AddGroupAction.xorToString(AddGroupAction.xorChars("")), AddGroupAction.xorToString(AddGroupAction.xorChars("")), AddGroupAction.xorToString(AddGroupAction.xorChars("")), AddGroupAction.xorToString(AddGroupAction.xorChars(""))};

    public AddGroupAction(EventContext context, String domainPath, GroupTableModel groupList) {
        super(context, strings[0], strings[1]);
        Assert.notNull(groupList);
        this.groupList = groupList;
        Assert.notNull(domainPath);
        this.domainPath = domainPath;
        // One task is created per action and reused for every launch, with this action passed as
        // its listener.
        this.operations = StoreGroupTask.create(Registry.getFrame());
    }

    public void actionPerformed(ActionEvent e) {
        // The copy is taken before the dialog opens, so the duplicate check compares against the
        // groups listed at that moment, through Group's equals via List.contains.
        List list = new ArrayList<>(Arrays.asList(this.groupList.getGroups()));
        ResourceDescriptor[] descriptors = new ResourceListRequest(this.context, this.domainPath).execute().getResources();
        ResourceSourcePanel stepPanel = new ResourceSourcePanel(this.context, descriptors);
        // showDialog returns true on cancel, so cancelling ends here without launching the task.
        if (this.showDialog(new StandardDialog(Registry.getFrame(), new StringResource(this.context, strings[2]).toString(), stepPanel, this.context))) {
            return;
        }
        Group group2 = stepPanel.getGroup();
        if (list.contains(group2)) {
            this.showNotification(group2);
        }
        this.operations.launch(this, this.domainPath, group2);
    }

    public void onCompleted(StoreGroupTask task, Group newGroup) {
        this.groupList.addGroup(newGroup);
    }

    public void onCancelled(StoreGroupTask task) {
    }

    /**
     * Hides and disposes the dialog, then returns its cancelled flag; callers treat true as stop.
     */
    private boolean showDialog(StandardDialog dlg) {
        dlg.setVisible(true);
        dlg.dispose();
        return dlg.isCanceled();
    }

    private void showNotification(Group existing) {
        new Notification(this.context, strings[4], strings[3]).show(existing.getName());
    }

    // Decodes an obfuscated string constant.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            int n = 0;
            chars[n] = (char)(chars[n] ^ 112);
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            int n = i;
            // Each character is XORed with one of five fixed values picked by its index modulo 5;
            // for index 7, 7 % 5 = 2 selects 23.
            chars[n] = (char)(chars[n] ^ (i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 112 : 117) : 23) : 14) : 80));
        }
        return new String(chars).intern();
    }
}
