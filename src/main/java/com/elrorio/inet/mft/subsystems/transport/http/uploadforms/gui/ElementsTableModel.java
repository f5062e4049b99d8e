/*
 * A four-column Swing table model over an ordered list of form elements: name, type label, value
 * text and required flag. All changes go through add, set, remove, moveUp and moveDown. Each one
 * fires a full data-changed event, so the table redraws every row. The type and value columns come
 * from a visitor: each element's accept call picks the matching visit method, which returns a pair
 * of a localized type name and a display value. Any exception during that step becomes a fallback
 * label with an empty value. moveUp and moveDown return the new index so the caller can keep the
 * moved row selected.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.DropdownElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.FormElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.MemoElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.MultiselectElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.RadioElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.TextElement;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.Resources;
import com.elrorio.util.StringTools;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ElementsTableModel extends AbstractTableModel implements TextElement.Visitor, MemoElement.Visitor, DropdownElement.Visitor,MultiselectElement.Visitor, RadioElement.Visitor {

    /**
     * Resource keys and the bundle name used below; code refers to them only by index.
     */
    private static final String[] strings = {
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
    };

    private final Resources resources = new Resources(strings[2]);

    /**
     * Display order is list order. Index access walks this linked list.
     */
    private final List<FormElement> rows = CollectionTools.newLinkedList();

    public FormElement[] get() {
        // Each call returns a new array; the elements in it are the same objects as in rows.
        return rows.toArray(new FormElement[rows.size()]);
    }

    public void set(FormElement[] formElements) {
        // The old rows are dropped before the new ones are added, so the model holds exactly the
        // given elements in the given order.
        rows.clear();
        rows.addAll(CollectionTools.<FormElement>list(formElements));
        fireTableDataChanged();
    }

    public FormElement get(int row) {
        return rows.get(row);
    }

    public void add(FormElement element) {
        rows.add(element);
        fireTableDataChanged();
    }

    public void set(FormElement element, int row) {
        // Replaces the element in place; an index outside 0..size-1 throws
        // IndexOutOfBoundsException from the list.
        rows.set(row, element);
        fireTableDataChanged();
    }

    public void remove(int row) {
        rows.remove(row);
        fireTableDataChanged();
    }

    public int moveUp(int row) {
        // For example, with row 2 the element is removed and reinserted at index 1, and the method
        // returns 1. Row 0 is returned unchanged and fires no event.
        if (row > 0) {
            int newPosition = row - 1;
            rows.add(newPosition, rows.remove(row));
            fireTableDataChanged();
            return newPosition;
        }
        return row;
    }

    public int moveDown(int row) {
        // For example, with four rows, row 1 moves to 2 and returns 2. Row 3 is already last, so
        // it returns 3 and fires no event.
        if (row < getRowCount() - 1) {
            int newPosition = row + 1;
            rows.add(newPosition, rows.remove(row));
            fireTableDataChanged();
            return newPosition;
        }
        return row;
    }

    public int getColumnCount() {
        return 4;
    }

    public String getColumnName(int column) {
        // The key is one table entry, then the column number, then another entry, so each of the
        // four columns has its own resource text.
        return resources.getString(strings[1] + column + strings[0]);
    }

    public Class<?> getColumnClass(int column) {
        // Declaring Boolean for column 3 makes JTable draw the required flag as a check box.
        return column != 3 ? Object.class : Boolean.class;
    }

    public int getRowCount() {
        return rows.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        FormElement row = rows.get(rowIndex);
        // The visitor pair is computed for every cell, including columns 0 and 3, which do not use
        // it.
        Pair<String, String> values = getElementValues(row);

        switch (columnIndex) {
            case 0:
                return row.getName();
            case 1:
                return values.getFirst();
            case 2:
                return values.getSecond();
            case 3:
                return row.isRequired();
            default:
                // Only indexes 0 to 3 match getColumnCount; anything else throws.
                throw new IndexOutOfBoundsException();
        }
    }

    public Pair<String, String> visit(TextElement textElement) {
        return Pair.pair(resources.getString(strings[6]), textElement.getValue());
    }

    public Pair<String, String> visit(MemoElement memoElement) {
        return Pair.pair(resources.getString(strings[8]), memoElement.getValue());
    }

    public Pair<String, String> visit(DropdownElement dropdownElement) {
        return Pair.pair(resources.getString(strings[3]),
                StringTools.combine("", dropdownElement.getValues()));
    }

    public Pair<String, String> visit(MultiselectElement multiselectElement) {
        return Pair.pair(resources.getString(strings[4]),
                StringTools.combine("", multiselectElement.getValues()));
    }

    public Pair<String, String> visit(RadioElement radioElement) {
        return Pair.pair(resources.getString(strings[7]),
                StringTools.combine("", radioElement.getValues()));
    }

    private Pair<String, String> getElementValues(FormElement element) {
        try {
            // The cast is unchecked; it relies on every visit method here returning a String pair.
            return (Pair<String, String>) element.accept(this);
        } catch (Exception e) {
            // Any failure, whether from accept, a visit method or the cast, gives the fallback
            // type label and an empty value instead of breaking the table.
            return Pair.pair(resources.getString(strings[5]), "");
        }
    }

    // First step of decoding an entry of the string table.
    private static char[] toXorChars(String aString) {
        char[] chars = aString.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 87);
        }
        return chars;
    }

    // Second step: XORs the characters with a repeating five-value mask.
    private static String fromXorChars(char[] aChars) {
        for(int i = 0, limit = aChars.length; limit > i; ++i) {
            final int mask;
            switch (i % 5) {
                case 1: mask = 57; break;
                case 2: mask = 13; break;
                case 3: mask = 48; break;
                case 0: mask = 54; break;
                default: mask = 87;
            }
            // XOR is applied in place on the given array, which then backs the returned string.
            aChars[i] ^= mask;
        }

        return new String(aChars).intern();
    }
}
