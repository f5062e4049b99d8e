package com.elrorio.inet.mft.management.client.gui.domain.groups;

import java.awt.event.ActionEvent;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JList;

/**
 * Action used to move selected items between assigned and available lists.
 */
final class MoveItemAction extends AbstractAction {

    private final Set availableItems;
    private final JList availableList;

    private final Set selectedItems;
    private final JList selectedList;
    private final boolean moveAll;

    /**
     * Creates new instance.
     *
     * @param name      the action's name
     * @param available the items that can be selected
     * @param availableList the view of the first items
     * @param assigned the items that can be assigned
     * @param assignedList the view of the second items
     * @param all <code>true</code> if all items need to be moved;
     * <code>false</code> if only one item needs to be moved
     */
    public MoveItemAction(
            String name, Set available, JList availableList, Set assigned, JList assignedList, boolean all) {
        super(name);
        this.availableItems = available;
        this.availableList = availableList;
        this.selectedItems = assigned;
        this.selectedList = assignedList;
        this.moveAll = all;
    }

    public void actionPerformed(ActionEvent e) {
        if (moveAll) {
            selectedItems.addAll(availableItems);
            availableItems.clear();
            if (!GroupMembersDialog.breakAfterFirst) {
                availableList.setListData(availableItems.toArray());
                selectedList.setListData(selectedItems.toArray());
                setEnabled(availableList.getModel().getSize() > 0);
                return;
            }
        }

        Object item = availableList.getSelectedValue();
        if (item == null) return;

        selectedItems.add(item);
        availableItems.remove(item);
        availableList.setListData(availableItems.toArray());
        selectedList.setListData(selectedItems.toArray());
        setEnabled(availableList.getModel().getSize() > 0);
    }
}
