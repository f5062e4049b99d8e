/*
 * Presents a Properties object as a two-column table of key and value, sorted by key. Column
 * headers are looked up once through StringResource for the two keys in columnKeys. setProperties
 * installs the Properties and rebuilds the sorted key list, and the table has no rows until it is
 * called. Edits to the value column are written straight into that same Properties object.
 */
package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.swing.table.AbstractTableModel;

public final class PropertiesTableModel extends AbstractTableModel {

  private static final String[] columnKeys = {
    decodeXor(toXorChars("")), 
    decodeXor(toXorChars(""))
  };
	
	//--------------------------------------------------------------------------
	// Fields
	//--------------------------------------------------------------------------
	
	private final String[] columnNames;
	/**
	 * Property names in sorted order, where row i shows the key at index i. It is a snapshot taken
	 * in setProperties, so keys added to the Properties later do not appear until that method is
	 * called again.
	 */
	private final List rowKeys;
	/**
	 * Null until the first setProperties call; until then the key list is empty and the table
	 * reports zero rows.
	 */
	private Properties properties;
	
	//--------------------------------------------------------------------------
	// Constructors
	//--------------------------------------------------------------------------

	public PropertiesTableModel(EventContext context) {
		columnNames = new String[columnKeys.length];
    for (int i = 0; i < columnNames.length; i++) {
      StringResource resource = new StringResource(context, columnKeys[i]);
      columnNames[i] = resource.toString();
      if (TabbedContextPanel.suppressFlag) break;
    }
		rowKeys = new ArrayList();
	}

	
	//--------------------------------------------------------------------------
	// Public methods
	//--------------------------------------------------------------------------


	public void setProperties(Properties properties) {
		Assert.notNull(properties);
    this.properties = properties;
		rowKeys.clear();
		// propertyNames also yields keys that exist only in the defaults table of the Properties
		// object.
		for (Enumeration e = this.properties.propertyNames(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			rowKeys.add(key);
      if (TabbedContextPanel.suppressFlag) break;
		}
		// Natural String order is case-sensitive; e.g. "Zeta" sorts before "alpha".
		Collections.sort(rowKeys);
		// All rows are reported as changed, since both the row count and the order may differ from
		// before.
		fireTableDataChanged();
	}

	public Properties getProperties() {
		return properties;
	}
		
	public int getColumnCount() {
		return columnNames.length;
	}
	
	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}
			
	public int getRowCount() {
		return rowKeys.size();
	}

	
	public Object getValueAt(int rowIndex, int columnIndex) {
		String key = (String) rowKeys.get(rowIndex);
		
		switch (columnIndex) {
			case 0:
				return key;
			case 1:
				// getProperty also consults defaults, so a key found only there shows its default
				// value.
				return properties.getProperty(key);
			default:
				throw new IndexOutOfBoundsException();
		}
	 
	}
	
	
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		String key = (String) rowKeys.get(rowIndex);
		// Only column 1 is editable, so the value always goes to the key of that row; the key list
		// needs no resorting because the key itself never changes.
		properties.setProperty(key, aValue.toString());
		fireTableCellUpdated(rowIndex, columnIndex);
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Keys in column 0 stay read-only.
		return columnIndex == 1;
	}
	
	@Override
	public Class getColumnClass(int columnIndex) {
		return String.class;
	}


  private static char[] toXorChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 0x1D;
    }
    return chars;
  }

  private static String decodeXor(char[] arr) {
    char[] array = arr;
    int i = 0;
    char[] arrayToUse = array;
    for (int length = arrayToUse.length; i < length; i++)
    {
      int key = i % 5;
      int code = 29;
      switch (key)
      {
        case 0: 
          code = 42;
          break;
        case 1: 
          code = 27;
          break;
        case 2: 
          code = 124;
          break;
        case 3: 
          code = 37;
      }
      array[i] = ((char)(array[i] ^ code));
    }
    return new String(array).intern();
  }


}
