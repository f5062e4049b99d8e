/*
 * Swing table model for the trigger list: one row per Trigger, kept in an internal linked list,
 * and five columns whose headers are resolved through StringResource in the given EventContext.
 * Every mutator changes the list and then calls fireTableDataChanged, so attached tables refresh
 * as a whole. moveUp and moveDown return the row's new index so callers can reselect it.
 * getValueAt maps the columns to the name, the event class, the enabled flag, the expression and
 * the action classes of the trigger's contexts.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.StringResource;

import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class TriggerTableModel extends AbstractTableModel implements RowList {

    /**
     * One entry per column; the array length sets the column count.
     */
    private static final String[] resourceKeys = {decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare(""))};
    private final String[] columnNames;
    private final List<Trigger> triggers;

    public TriggerTableModel(EventContext context, Trigger[] triggers)  {
        // Headers are resolved once here and kept as plain strings.
        columnNames = new String[resourceKeys.length];
        for (int i = 0; i < columnNames.length; i++) {
            columnNames[i] = new StringResource(context, resourceKeys[i]).toString();
        }
        // The list must exist before setTriggers, which clears and refills it.
        this.triggers = CollectionTools.<Trigger>newLinkedList();
        setTriggers(triggers);
    }

    public Trigger[] getTriggers() {
        // Returns a fresh array, so editing it does not change the model.
        return triggers.toArray(new Trigger[triggers.size()]);
    }

    public void setTriggers(Trigger[] triggers) {
        this.triggers.clear();
        // Replaces the whole content; the array order becomes the row order.
        this.triggers.addAll(Arrays.asList(triggers));
        fireTableDataChanged();
    }

    public Trigger getTrigger(int index) {
        // An index outside 0..size-1 throws IndexOutOfBoundsException from List.get.
        return triggers.get(index);
    }

    public void addTrigger(Trigger trigger) {
        Assert.notNull(trigger);
        triggers.add(trigger);
        fireTableDataChanged();
    }

    public void setTrigger(int index, Trigger trigger) {
        Assert.notNull(trigger);
        triggers.set(index, trigger);
        fireTableDataChanged();
    }

    public void removeTrigger(int index) {
        triggers.remove(index);
        fireTableDataChanged();
    }

    public boolean containsTrigger(Trigger trigger) {
        // Matching uses Trigger.equals.
        return triggers.contains(trigger);
    }

    /**
     * Returns the first match in row order, or null when no name matches.
     */
    public Trigger findTriggerByName(String name) {
        for (Trigger trigger : triggers) {
            if (trigger.getName().equals(name)) {
                return trigger;
            }
        }
        return null;
    }

    public int moveUp(int index) {
        if (index > 0){
           // Arguments are evaluated left to right, so --index runs first. For index 3, index
           // becomes 2, remove(3) takes the row, and it is inserted at 2; the method returns 2. At
           // index 0 nothing changes and 0 is returned.
           triggers.add(--index , this.triggers.remove(index+1)); // index = index -1
           fireTableDataChanged();
        }
        return index;
    }

    public int moveDown(int index) {
        if (index < (getRowCount() -1) ){
           // For index 1 of four rows, index becomes 2 and remove(1) shifts the old row 2 down to
           // 1. The removed row is inserted at 2, which swaps the two rows, and 2 is returned. The
           // last row is left as is.
           triggers.add(++index , this.triggers.remove(index-1)); //index= index +1
           fireTableDataChanged();
        }
        return index;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    /**
     * Boolean lets a JTable draw column 2 with its default checkbox renderer; column 1 holds the
     * event Class.
     */
    @Override public Class getColumnClass(int column) {
        switch (column) {
            case 1 : return Class.class;
            case 2 : return Boolean.class;
            default: return Object.class;
        }
    }

    public int getRowCount() {
        return triggers.size();
    }

    @Override public String getColumnName(int column) {
        return this.columnNames[column];
    }

    public Object getValueAt(int row, int column) {
        Trigger trigger = getTrigger(row);
        switch (column) {
            case 0: return trigger.getName();
            case 1: return trigger.getEventClass();
            // Autoboxed to Boolean to match getColumnClass.
            case 2: return trigger.isEnabled();
            case 3: return trigger.getExpression();
            case 4: return getActionClasses(trigger);
            // Columns past 4 throw, matching the five header keys.
            default: throw new IndexOutOfBoundsException();
        }
    }

    /**
     * One entry per ActionContext, in order; a trigger with no contexts yields an empty array.
     */
    private Class[] getActionClasses(Trigger trigger) {
        ActionContext[] contexts = trigger.getContexts();
        Class[] actionClasses = new Class[contexts.length];
        for (int i = 0; i < contexts.length; i++) {
            actionClasses[i] = contexts[i].getActionClass();
        }
        return actionClasses;
    }

    // Resource keys are stored masked and unmasked when the class is loaded.
    private static char[] prepare(String s) {
        // Same scheme as decode below; only the constant differs.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x69;
        }
        return chars;
    }

    /**
     * Cycles five keys by position modulo 5 and XORs each character in place, then interns the
     * result.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 94; break;
                case 1: key = 22; break;
                case 2: key = 33; break;
                case 3: key = 111; break;
                default: key = 105; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
