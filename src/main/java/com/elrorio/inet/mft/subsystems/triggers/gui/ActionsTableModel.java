/*
 * Serves a list of actions as a two-column table model. Column 0 is a display name made from the
 * action's simple class name by two regex replacements. Column 1 is the action's own description.
 * Header texts come from a resource bundle, keyed by a prefix with the column index appended. The
 * caller's list is kept, not copied, so the row count and order follow that list. This class fires
 * no change events of its own.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ActionsTableModel extends AbstractTableModel {

    /**
     * Built once in the static block. Index 1 names the bundle, 0 is the header key prefix, and 2
     * to 5 are the regex patterns and replacements used for column 0.
     */
    private static final String[] encodedTexts;
    private final List<Action> rows;
    private final Resources resources;

    static {

        encodedTexts = new String[] {
                (xorDecode(toXorChars("")))
                , (xorDecode(toXorChars("")))
                , (xorDecode(toXorChars("")))
                , (xorDecode(toXorChars("")))
                , (xorDecode(toXorChars("")))
                , (xorDecode(toXorChars("")))
        };
    }

    public ActionsTableModel(List<Action> rows) {
        // A null list is rejected at construction rather than on the first getRowCount().
        Assert.notNull(rows);
        this.rows = rows;
        resources = new Resources(encodedTexts[1]);
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public String getColumnName(int column) {
        // The key is the prefix plus the column number. Column 1, for example, looks up the prefix
        // followed by "1".
        return resources.getString(encodedTexts[0] + column);
    }

    @Override
    public Object getValueAt(int row, int column) {
        Object value;
        // The row must be in 0..size-1; the List contract throws IndexOutOfBoundsException
        // otherwise.
        Action action = rows.get(row);
        switch (column) {
            case 0:
                String className = action.getClass().getSimpleName();
                // Two regex passes run on the simple class name. The second pass works on the
                // output of the first, so swapping them can change the result.
                String saveMessage =   className.replaceAll(encodedTexts[4], encodedTexts[5])
                        .replaceAll(encodedTexts[3], encodedTexts[2]);
                value = saveMessage;
                break;
            case 1:
                value = action.getDescription();
                break;
            default:
                // Only columns 0 and 1 exist, matching getColumnCount().
                throw new IndexOutOfBoundsException();
        }
        return value;
    }

    private static char[] toXorChars(String s) {
        final char [] xorChars = s.toCharArray();
        if (xorChars.length < 2) xorChars[0] ^= 0x3f;
        return xorChars;
    }

    /**
     * Changes the array in place, XORing each char with one of five constants chosen by index mod
     * 5, and returns the interned String.
     */
    private static String xorDecode(char [] xorChars) {
        for (int i = 0, limit=xorChars.length; i < limit; i++) {
            switch ((i % 5)) {
                case 0: {
                    xorChars[i] ^= 0x19;
                } break;
                case 1: {
                    xorChars[i] ^= 0x57;
                } break;
                case 2: {
                    xorChars[i] ^= 0x55;
                } break;
                case 3: {
                    xorChars[i] ^= 0x08;
                } break;
                default: {
                    xorChars[i] ^= 0x3f;
                }
            }
        }
        return new String(xorChars).intern();
    }
}
