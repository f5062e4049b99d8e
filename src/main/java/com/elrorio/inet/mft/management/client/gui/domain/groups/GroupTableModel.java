/*
 * Holds an ordered list of Group objects as a one-column Swing table model: each row shows a
 * group's name, and the header text is resolved through the EventContext as a StringResource.
 * Every method that changes the list (replace all, add, replace one, remove, move up or down)
 * edits the backing list and then fires a full table-data-changed event, so any view or wrapping
 * model redraws in full. Row indexes are positions in this list, not in any sorted view placed
 * over it.
 */
package com.elrorio.inet.mft.management.client.gui.domain.groups;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class GroupTableModel extends AbstractTableModel implements RowList {
    /**
     * Resource keys for the column headers, one per column; the array's length fixes
     * getColumnCount.
     */
    private static final String[] columnNames;
    private final EventContext context;
    /**
     * Raw list of Group values, in display order; the casts in getGroup and getValueAt rely on
     * every insert taking a Group argument.
     */
    private final List groups;

    static {
        String columnKey = xorDecode(toXorChars(""));
        columnNames = new String[]{columnKey};
    }

    public GroupTableModel(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        groups = new ArrayList();
    }

    public Group[] getGroups() {
        // Returns a new array each call, so a caller can keep it while the model's list changes
        // afterwards.
        return (Group[])groups.toArray(new Group[groups.size()]);
    }

    public void setGroups(Group[] groups) {
        this.groups.clear();
        // The elements are copied into the model's own list, so later writes to the caller's array
        // do not reach the model.
        this.groups.addAll(Arrays.asList(groups));
        fireTableDataChanged();
    }

    public Group getGroup(int row) {
        return (Group)groups.get(row);
    }

    public void addGroup(Group group) {
        Assert.notNull(group);
        groups.add(group);
        fireTableDataChanged();
    }

    public void setGroup(int index, Group group) {
        Assert.notNull(group);
        groups.set(index, group);
        fireTableDataChanged();
    }

    public void removeGroup(int row) {
        groups.remove(row);
        fireTableDataChanged();
    }

    public boolean containsGroup(Group group) {
        return groups.contains(group);
    }

    /**
     * Moves a row up one place by removing it and reinserting it one slot higher; for example row
     * 3 becomes row 2 and 2 is returned. Row 0 cannot move, so 0 comes back and no event is fired.
     */
    public int moveUp(int row) {
        int newRow;
        if (row > 0) {
            newRow = row - 1;
            Object object = groups.remove(row);
            groups.add(newRow, object);
            fireTableDataChanged();
        } else {
            newRow = row;
        }
        return newRow;
    }

    public int moveDown(int row) {
        int newRow;
        // The last row cannot move down: with 4 rows, row 2 moves to 3 and returns 3, while row 3
        // stays and returns 3 with no event.
        if (row < getRowCount() - 1) {
            newRow = row + 1;
            Object object = groups.remove(row);
            groups.add(newRow, object);
            fireTableDataChanged();
        } else {
            newRow = row;
        }
        return newRow;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return groups.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        Group group = (Group)groups.get(rowIndex);
        switch (columnIndex) {
        case 0:
            return group.getName();
        }
        // Any column other than 0 falls out of the switch and ends here.
        throw new IndexOutOfBoundsException();
    }

    @Override
    public String getColumnName(int column) {
        // The header key is resolved against the context on every call, rather than once at
        // construction.
        return new StringResource(context, columnNames[column]).toString();
    }

    private static char[] toXorChars(String stringValue) {
        char[] charArray = stringValue.toCharArray();
        if (charArray.length < 2) {
            charArray[0] ^= 0x39;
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
            int keyCode = 0x51;
            switch (i % 5) {
            case 1:
                keyCode = 0x4f;
                break;
            case 2:
                keyCode = 0x5d;
                break;
            case 3:
                keyCode = 0x47;
                break;
            case 4:
                keyCode = 0x39;
                break;
            }
            charArray[i] = (char)(charArray[i] ^ keyCode);
        }
        return new String(charArray).intern();
    }
}
