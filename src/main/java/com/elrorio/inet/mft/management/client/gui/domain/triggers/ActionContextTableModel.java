/*
 * Keeps a trigger's action contexts in a linked list and shows them to a Swing table as one column
 * of action classes. Each mutating method changes the list and then fires a full data-changed
 * event, so an attached table redraws every row. The move methods return the row's new index,
 * which a caller can use to keep the selection on the moved action.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;

import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/** The actions of a trigger, in the order they run: one row an action, showing its class. */
final class ActionContextTableModel extends AbstractTableModel implements RowList {

    private final List<ActionContext> contexts = CollectionTools.newLinkedList();

    ActionContextTableModel(EventContext context) {
    }

    public ActionContext[] getContexts() {
        // Returns a fresh array, so changing that array does not change the model.
        return contexts.toArray(new ActionContext[contexts.size()]);
    }

    public void setContexts(ActionContext[] contexts) {
        // Clearing first means the list then holds exactly the given actions, in the given order.
        this.contexts.clear();
        this.contexts.addAll(Arrays.asList(contexts));
        fireTableDataChanged();
    }

    public ActionContext getContext(int index) {
        return contexts.get(index);
    }

    public void addContext(ActionContext context) {
        Assert.notNull(context);
        contexts.add(context);
        fireTableDataChanged();
    }

    public void setContext(int index, ActionContext context) {
        Assert.notNull(context);
        contexts.set(index, context);
        fireTableDataChanged();
    }

    public void removeContext(int index) {
        contexts.remove(index);
        fireTableDataChanged();
    }

    public int moveUp(int index) {
        if (index > 0) {
            // Removes the action and reinserts it one slot earlier. For example, index 2 in [a, b,
            // c] gives [a, c, b] and returns 1. At index 0 nothing changes and 0 is returned.
            contexts.add(index - 1, contexts.remove(index));
            fireTableDataChanged();
            return index - 1;
        }
        return index;
    }

    public int moveDown(int index) {
        // The last row stays where it is. With 3 rows, index 2 returns 2 unchanged, while index 1
        // moves to 2 and returns 2.
        if (index < contexts.size() - 1) {
            contexts.add(index + 1, contexts.remove(index));
            fireTableDataChanged();
            return index + 1;
        }
        return index;
    }

    public int getColumnCount() {
        return 1;
    }

    @Override
    public Class getColumnClass(int column) {
        // The column holds Class objects, because getValueAt returns each action's class.
        return Class.class;
    }

    public int getRowCount() {
        return contexts.size();
    }

    public Object getValueAt(int row, int column) {
        return contexts.get(row).getActionClass();
    }
}
