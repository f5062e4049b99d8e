/*
 * Swing table model that shows a ContactListPanel's contacts list in four columns: name, company,
 * email and owner. The row count and cell values are read from the panel's list on every call, and
 * this model fires no change events of its own. Column headers are looked up in the panel's
 * resources with keys taken from columnNames.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Contact;

import javax.swing.table.AbstractTableModel;

class ContactTableModel extends AbstractTableModel {

	/**
	 * Holds the contacts list and resources that every call reads.
	 */
	final ContactListPanel contactListPanel;

	private ContactTableModel(ContactListPanel contactListPanel) {
		this.contactListPanel = contactListPanel;
	}

	public int getRowCount() {
		return contactListPanel.contacts.size();
	}

	public int getColumnCount() {
		return 4;
	}

	/**
	 * Header keys are not taken in array order: column 0 uses key 1, column 1 uses key 2, column 2
	 * uses key 0 and column 3 uses key 3. Reordering columnNames therefore changes which header
	 * each column gets.
	 */
	public String getColumnName(int colIndex) {
		switch (colIndex) {
		case 0:
			return contactListPanel.resources.getString(columnNames[1]);
		case 1:
			return contactListPanel.resources.getString(columnNames[2]);
		case 2:
			return contactListPanel.resources.getString(columnNames[0]);
		case 3:
			return contactListPanel.resources.getString(columnNames[3]);
		default:
			throw new IndexOutOfBoundsException(String.valueOf(colIndex));
		}
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		// The cast needs every element of the panel's list to be a Contact, and rowIndex must be
		// below getRowCount.
		Contact contact = (Contact) contactListPanel.contacts.get(rowIndex);
		switch (columnIndex) {
		case 0:
			return contact.getName();
		case 1:
			return contact.getCompany();
		case 2:
			return contact.getEmail();
		case 3:
			return contact.getOwner();
		default:
			throw new IndexOutOfBoundsException(String.valueOf(columnIndex));
		}
	}

	/**
	 * Returns the text's characters. A single-character text also has that character XORed here,
	 * on top of the mask decodeText applies.
	 */
	private static char[] toChars(String text) {
		char chars[] = text.toCharArray();
		if ( chars.length < 2 ) {
			chars[0]^=0x58;
		}
		return chars;
	}
	/**
	 * XORs each character in place with one of five fixed masks, chosen by index mod 5 (index 7
	 * uses the mask for position 2), then returns the interned string. The array passed in is
	 * overwritten.
	 */
	private static String decodeText(char chars[]) {
		int length = chars.length;
		char decodedChars[] = chars;
		for( int i = 0; i < length; i++ ) {
			decodedChars[i] = (char)(decodedChars[i]^(char)(i%5==0?0x43:(i%5==1?0x57:(i%5==2?0x75:(i%5==3?0x38:0x58)))));
		}
		return new String(decodedChars).intern();
	}
	private static final String[] columnNames = new String[] {  
		decodeText(toChars("")),
		decodeText(toChars("")),
		decodeText(toChars("")),
		decodeText(toChars("")) };

	/**
	 * Package-visible constructor that delegates to the private one, which stores the panel.
	 */
	ContactTableModel(ContactListPanel contactListPanel, ToolbarAction toolbarAction) {
		this(contactListPanel);
	}
}
