/*
 * Builds the tab that lists one domain's groups in a sortable single-selection table, with buttons
 * and a matching popup menu for adding, editing, removing and managing members, plus a separate
 * refresh button. The tab answers GroupsRequest and GroupsRefreshEvent from the shared
 * EventContext only when the event's domain name equals this tab's name, and destroy must be
 * called to remove those bindings. A refresh runs GroupsFetchTask, whose success callback replaces
 * all rows in the model. Editing the selected group goes through the GroupEditor and then
 * StoreGroupTask, whose completion callback adds the stored group to the model.
 */
package com.elrorio.inet.mft.management.client.gui.domain.groups;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.NamedItem;
import com.elrorio.inet.mft.management.client.gui.events.GroupsEventListener;
import com.elrorio.inet.mft.management.client.gui.events.GroupsRefreshEvent;
import com.elrorio.inet.mft.management.client.gui.requests.GroupsRequest;
import com.elrorio.inet.mft.management.client.gui.requests.GroupsRequestHandler;
import com.elrorio.inet.mft.subsystems.accounts.gui.Flags;
import com.elrorio.inet.mft.subsystems.accounts.gui.GroupDialog;
import com.elrorio.inet.mft.subsystems.accounts.gui.GroupEditor;
import com.elrorio.inet.mft.subsystems.gui.operation.GroupListener;
import com.elrorio.inet.mft.subsystems.gui.operation.GroupArrayListener;
import com.elrorio.inet.mft.subsystems.gui.operation.GroupsFetchTask;
import com.elrorio.inet.mft.subsystems.gui.operation.StoreGroupTask;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.CancellationException;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.SortableTableModel;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public final class GroupsTab
    extends NamedItem
    implements GroupsRequestHandler, GroupsEventListener, GroupArrayListener, GroupListener {
    private static final Icon icon;

    /**
     * Backing rows; the JTable sees them through a SortableTableModel wrapper, so a table row
     * index must be mapped back before it is used here.
     */
    private final GroupTableModel model;
    final JTable groupTable;
    private final JButton addButton;
    final JButton editButton;
    final JButton testButton;
    final JButton deleteButton;
    final JButton moveButton;
    /**
     * Opens the group dialog for one group, given the full current list; openSelectedGroup is its
     * caller.
     */
    private final GroupEditor accountsRegistry;
    private final GroupsFetchTask groupsOperation;
    /**
     * Stores an edited group; its result comes back through onCompleted.
     */
    private final StoreGroupTask groupSelectOperation;

    static {
        char[] encodedIconPath = xorChars("");
        icon = new ImageIcon(GroupsTab.class.getResource(xorDecode(
            encodedIconPath)), "");
    }

    public GroupsTab(EventContext groupContext, String title) {
        super(groupContext, title);
        boolean stateFlag = GroupsState.flag;
        model = new GroupTableModel(context);
        groupTable = new JTable();

        addButton = new JButton(new AddGroupAction(context, title, model));

        editButton = new JButton(new EditGroupAction(context, title,
                                                     groupTable, model));
        editButton.setEnabled(false);

        testButton = new JButton();
        testButton.setEnabled(false);

        deleteButton = new JButton(
            new RemoveGroupAction(context, title, groupTable, model));
        deleteButton.setEnabled(false);

        moveButton = new JButton(
            new ManageMembersAction(context, groupTable, title, model));
        moveButton.setEnabled(false);

        accountsRegistry = new Flags(new GroupDialog(Registry.getFrame()));

        configureTable();

        // The tab title comes from toString, which reads labels[0], not from the title argument.
        tabs.addTab(toString(), buildPanel());
        initLabels();

        // Both tasks must exist before the initial refresh below, which calls groupsOperation, so
        // this order has to stay.
        groupsOperation = GroupsFetchTask.create(Registry.getFrame());
        groupSelectOperation = StoreGroupTask.create(Registry.getFrame());

        // Registers for requests and refresh events on the shared context; destroy removes both
        // bindings.
        this.context.bind(GroupsRequest.class, this);
        this.context.bind(GroupsRefreshEvent.class, this);

        // Loads the groups at once by handling a refresh for this tab's own domain.
        onGroupsEvent(
            new GroupsRefreshEvent(this.context, name));
        if (AbstractEvent.flag) {
            GroupsState.flag = !stateFlag;
        }
    }

    
    /**
     * Answers only requests for this domain, with a snapshot array of the current rows.
     */
    public void onGroupsRequest(GroupsRequest request) {
        if (!request.getDomainName().equals(name)) {
            return;
        }
        request.setGroups(model.getGroups());
    }

    
    /**
     * Refreshes for other domains are ignored; for this one a fetch starts whose result arrives in
     * onSuccess.
     */
    public void onGroupsEvent(GroupsRefreshEvent event) {
        if (!event.getDomainName().equals(name)) {
            return;
        }
        groupsOperation.execute(this, name);
    }

    /**
     * Builds a new popup on each call from the same Action objects the buttons use, so menu text
     * and enabled state follow those actions; the refresh button has no Action and is left out.
     */
    public void showMenu(Component component, int x, int y) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem menuItem;
        menuItem = new JMenuItem(addButton.getAction());
        // Each menu item uses a plain font derived from its own default font.
        menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
        menu.add(menuItem);
        menuItem = new JMenuItem(editButton.getAction());
        menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
        menu.add(menuItem);
        menuItem = new JMenuItem(deleteButton.getAction());
        menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
        menu.add(menuItem);
        menu.addSeparator();
        menuItem = new JMenuItem(moveButton.getAction());
        menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
        menu.add(menuItem);
        menu.show(component, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    /**
     * Removes the bindings made in the constructor; without this the context keeps delivering
     * requests and refreshes to the tab.
     */
    @Override
    public void destroy() {
        context.unbind(GroupsRequest.class, this);
        context.unbind(GroupsRefreshEvent.class, this);
    }

    @Override
    public String toString() {
        return labels[0];
    }

    
    public void onSuccess(GroupsFetchTask task, Group[] groups) {
        // Replaces all rows at once; the model fires a single full data change.
        model.setGroups(groups);
    }

    
    public void onFailure(GroupsFetchTask task) {

    }

    
    public void onCompleted(StoreGroupTask task, Group group) {
        // The stored group is appended as a new row at the end of the model.
        model.addGroup(group);
    }

    public void onCancelled(StoreGroupTask task) {
    }

    private void configureTable() {
        groupTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        groupTable.setIntercellSpacing(new Dimension(0, 0));
        groupTable.getTableHeader().setReorderingAllowed(false);
        // The table shows the model through a SortableTableModel tied to the header, so view rows
        // and model rows can differ; openSelectedGroup maps them with getBaseIndex.
        groupTable.setModel(new SortableTableModel(model,
                                                   groupTable.getTableHeader()));
        groupTable.getSelectionModel().addListSelectionListener(
            new TableSelectionListener(this));
    }

    private JComponent buildPanel() {
        // Vertical gap of 12 pixels between the table and the button row; the position strings
        // come from labels[9] and labels[8].
        JPanel groupsPanel = new JPanel(new BorderLayout(0, 12));
        JScrollPane pane = new JScrollPane(groupTable);
        groupsPanel.add(pane, labels[9]);
        groupsPanel.add(buildButtonPanel(), labels[8]);
        groupsPanel.setBorder(UITools.createRecommendedBorder());
        return groupsPanel;
    }

    private JPanel buildButtonPanel() {
        JPanel buttonPanel = new JPanel(new MigLayout(labels[6], labels[7], ""));
        buttonPanel.add(moveButton);
        buttonPanel.add(addButton, labels[5]);
        buttonPanel.add(editButton);
        // The refresh button gets its listener here and its text and mnemonic in initLabels, while
        // the other buttons take both from their Action.
        testButton.addActionListener(new RefreshActionListener(this));
        buttonPanel.add(testButton);
        buttonPanel.add(deleteButton, labels[4]);
        return buttonPanel;
    }

    private void initLabels() {
        // The refresh button's text and mnemonic come from a Resources bundle named by labels[2].
        Resources resources = new Resources(labels[2]);
        testButton.setText(resources.getString(labels[1]));
        testButton.setMnemonic(resources.getChar(labels[3]));
        // Gives the four main buttons one common width; the members button keeps its own.
        UITools.makeSameWidth(addButton, editButton, testButton,
                              deleteButton);
    }

    final void openSelectedGroup() {
        try {
            // Maps the selected view row back to its row in the unsorted model before looking up
            // the group.
            int row = ((SortableTableModel) groupTable.getModel()).getBaseIndex(groupTable.getSelectedRow());
            Group group = model.getGroup(row);
            final GroupEditor registry = accountsRegistry;
            // The editor gets the chosen group and the full list; its result is stored for this
            // domain. A CancellationException from the editor ends the method with nothing stored.
            groupSelectOperation.launch(this, name,
                                        registry.edit(group, model.getGroups()));
        } catch (CancellationException e) {
            // Do nothing
        }
    }

    private static char[] xorChars(String stringValue) {
        char[] charArray = stringValue.toCharArray();
        if (charArray.length < 2) {
            charArray[0] ^= 0x6;
        }
        return charArray;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5, then returns the
     * interned String built from the changed array.
     */
    private static String xorDecode(char[] charArray) {
        for (int i = 0, charArrayLength = charArray.length;
             i < charArrayLength;
             i++) {
            int keyCode = 0x44;
            switch (i % 5) {
            case 1:
                keyCode = 0x22;
                break;
            case 2:
                keyCode = 0x2f;
                break;
            case 3:
                keyCode = 0x41;
                break;
            case 4:
                keyCode = 0x6;
                break;
            }
            charArray[i] = (char)(charArray[i] ^ keyCode);
        }
        return new String(charArray).intern();
    }

    /**
     * Strings used above by index: 0 the tab title, 1 and 3 the refresh text and mnemonic keys, 2
     * the bundle name, 4 and 5 button constraints, 6 and 7 MigLayout constraints, 8 and 9
     * BorderLayout positions.
     */
    private final static String[] labels = new String[]{xorDecode(xorChars(
        "")), xorDecode(xorChars("")), xorDecode(
        xorChars("")), xorDecode(xorChars("")),
                                                        xorDecode(xorChars(
                                                            "")), xorDecode(
        xorChars("")), xorDecode(xorChars("")), 
                                                        xorDecode(xorChars("")), xorDecode(
        xorChars("")), xorDecode(xorChars(""))};
}
