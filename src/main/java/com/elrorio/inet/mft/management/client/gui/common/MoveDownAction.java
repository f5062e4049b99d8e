/*
 * Moves the selected table row one place down through the table's model, which must be a RowList,
 * and keeps the moved row selected. When built with handleSelection true, the action listens to
 * the table's selection. It is then enabled only while a row other than the last is selected;
 * otherwise enabling is left to the caller.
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

public final class MoveDownAction extends ContextAction implements ListSelectionListener {

	private static final String actionName = 
    xorToString(xorChars(""));
	private static final String actionDescription = 
    xorToString(xorChars(""));
	
	//--------------------------------------------------------------------------
	// Fields
	//--------------------------------------------------------------------------

	private final JTable table;
	private final RowList rowList; 
	
	
	//--------------------------------------------------------------------------
	// Constructors
	//--------------------------------------------------------------------------

	public MoveDownAction(EventContext context, JTable table) {
		this(context, table, false);
	}
	
	public MoveDownAction(EventContext context, JTable table, boolean handleSelection) {
		super(context, actionName, actionDescription);
		Assert.notNull(table);
		this.table = table;
		// The model is read once here, so the cast requires a RowList model at construction and a
		// later setModel on the table is not seen.
		rowList = (RowList) this.table.getModel();
    if (handleSelection) {
			this.table.getSelectionModel().addListSelectionListener(this);
			// Sets the initial enabled state, since no selection event has fired yet.
			updateEnabled();
		}
	}

	
	//--------------------------------------------------------------------------
	// Public methods
	//--------------------------------------------------------------------------

	public void actionPerformed(ActionEvent e) {
		// getSelectedRow returns the lowest selected index, so only that row moves even when
		// several rows are selected.
		int row = table.getSelectedRow();
		int toRow = rowList.moveDown(row);
		// The index returned by moveDown is selected as a single-row interval; with selection
		// handling this fires valueChanged and refreshes the enabled state.
		table.getSelectionModel().setSelectionInterval(toRow, toRow);		
	}
	
	public void valueChanged(ListSelectionEvent e) {
		updateEnabled();
	}
	
	private void updateEnabled() {
		int row = table.getSelectedRow();
		// Example with 5 rows: rows 0 to 3 enable the action, while row 4 (the last) or -1 (no
		// selection) disables it.
		setEnabled(row != -1 && row < table.getRowCount() - 1);
	}

  private static char[] xorChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 39;
    }
    return chars;
  }

  private static String xorToString(char[] xorValues) {
    char[] array = xorValues;
    int i = 0;
    char[] arrayToUse = array;
    for (int length = arrayToUse.length; i < length; i++)
    {
      int key = i % 5;
      int code = 39;
      switch (key)
      {
        case 0: 
          code = 122;
          break;
        case 1: 
          code = 60;
          break;
        case 2: 
          code = 54;
          break;
        case 3: 
          code = 40;
      }
      array[i] = ((char)(array[i] ^ code));
    }
    return new String(array).intern();
  }

}
