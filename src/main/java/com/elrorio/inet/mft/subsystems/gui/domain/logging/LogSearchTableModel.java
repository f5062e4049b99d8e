/*
 * Table model over the owner panel's searches list: one row per search and four columns (name,
 * formatted date, criteria, and either the error message or a completeness text). Rows are read
 * from owner.searches on every call rather than cached. Column headers and the date pattern are
 * looked up in owner.resources by key.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import com.elrorio.inet.mft.LogSearch;
import com.elrorio.util.StringTools;

import java.text.SimpleDateFormat;

import javax.swing.table.AbstractTableModel;

public class LogSearchTableModel extends AbstractTableModel {
	
	final LogSearchPanel owner;
	
	private static final String[] STRINGS = {xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars(""))};
	
	public LogSearchTableModel(LogSearchPanel owner) {
		this.owner = owner;
	}
	
	@Override
	public int getRowCount() {
		// The row count follows the owner's list directly, so after that list changes the table
		// must be told through the usual table-model events.
		return owner.searches.size();
	}

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		LogSearch s = owner.searches.get(rowIndex);
		switch(columnIndex) {
			case 0: return s.getName();
			// A new SimpleDateFormat is created for each cell from a pattern looked up in
			// resources, so no formatter instance is shared between calls.
			case 1: return new SimpleDateFormat(owner.resources.getString(STRINGS[2])).format(s.getDate());
			case 2: return s.getCriteria();
			// A valid error message replaces the completeness text. Only searches without one show
			// their percentage.
			case 3: return StringTools.isValidString(s.getErrorMessage()) ? s.getErrorMessage() : formatCompleteness(s);
		}
		// Any column index outside 0 to 3 throws, with the index appended to the message.
		throw new IndexOutOfBoundsException(STRINGS[3] + columnIndex);
	}
	
    @Override
    public String getColumnName(int columnIndex) {
        // The header key is a fixed prefix with the column index appended, so column 2 uses the
        // prefix followed by "2".
        return owner.resources.getString(STRINGS[1] + columnIndex);
    }

    private String formatCompleteness(LogSearch s) {
	    // Formats the search's completeness percentage using a constant format pattern.
	    return String.format(STRINGS[0], s.getCompletenessPercents());
    }
	
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if(chars.length < 2) chars[0] ^= 0x0064;
		return chars;
	}
	
	private static String xorDecode(char[] str) {
		int key;
		for (int i = 0, len = str.length; i < len; i++) {
			switch(i % 5) {
				case  0: key = 0x0038; break; 
				case  1: key = 0x003E; break; 
				case  2: key = 0x0060; break; 
				case  3: key = 0x005C; break; 
				default: key = 0x0064; break;
			}
			str[i] = (char) (str[i] ^ key);
		}
		return new String(str).intern();
	}
	
}
