/*
 * A context action that moves the selected table row up one place and keeps the selection on the
 * moved row. The table model must be a RowList, which does the move and returns the row's new
 * index; the action then selects that index. When it is built with updateOnSelect, it listens to
 * the table's selection model and is enabled only while a row below the first is selected.
 */
package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.RowList;

import java.awt.event.ActionEvent;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class RowMoveUpAction
        extends ContextAction
        implements ListSelectionListener {

    private static final String nameKey = xorToString(xorChars(""));
    private static final String descriptionKey = xorToString(xorChars(""));
    private final JTable table;
    private final RowList rowList;

    public RowMoveUpAction(EventContext context, JTable table) {
        // Without selection tracking, the enabled state stays as the superclass leaves it.
        this(context, table, false);
    }

    public RowMoveUpAction(EventContext context, JTable table, boolean updateOnSelect) {
        super(context, nameKey, descriptionKey);
        Assert.notNull(table);
        this.table = table;
        // This throws ClassCastException if the table's model is not a RowList.
        this.rowList = (RowList)this.table.getModel();
        if (updateOnSelect) {
            this.table.getSelectionModel().addListSelectionListener(this);
            // Sets the starting state at once, because no selection event has fired yet.
            updateEnabled();
        }
    }

    public void actionPerformed(ActionEvent e) {
        int row = table.getSelectedRow();
        int nextUp = rowList.moveUp(row);
        // Selecting the returned index keeps the moved row highlighted; for example, moving row 3
        // returns 2 and row 2 becomes selected. With tracking on, this also fires valueChanged
        // again.
        table.getSelectionModel().setSelectionInterval(nextUp, nextUp);
    }

    public void valueChanged(ListSelectionEvent e) {
        updateEnabled();
    }

    private void updateEnabled() {
        int index = table.getSelectedRow();
        // Row 0 cannot move higher, so the action is enabled only for index 1 and above; index > 0
        // already excludes -1.
        setEnabled(index != -1 && index > 0);
    }


    //
    // String encryption helpers
    //

    private static char[] xorChars(String value) {
        char[] cs = value.toCharArray();
        if (cs.length < 2) {
            // strings shorter than two chars get an extra XOR on the first char
            cs[0] ^= 47;
        }
        return cs;
    }

    private static String xorToString(char[] value) {
        // Each char is XORed in place with a key chosen by its index mod 5; for example, index 8
        // is case 3 and uses 0x6F. The result is interned.
        for (int i = 0; i < value.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x4C;
                    break;
                case 1:
                    key = 0x22;
                    break;
                case 2:
                    key = 0x4C;
                    break;
                case 3:
                    key = 0x6F;
                    break;
                default:
                    key = 0x2F;
                    break;
            }
            value[i] = (char)((int)value[i] ^ key);
        }
        return new String(value).intern();
    }
}
