/*
 * A two-column table model showing an EmailPropertiesPanel's properties as key and value rows. Row
 * order comes from the panel's keys list and values from its properties object. Only the value
 * column is editable, and edits are written straight back into the panel's properties before the
 * cell is repainted. Column headers come from the panel's resources, looked up by a key built from
 * a fixed prefix plus the column number.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

import javax.swing.table.AbstractTableModel;

class PropertiesTableModel extends AbstractTableModel {

    final EmailPropertiesPanel owner;
    private static final String encodedName = decodeString(decodeChars(""));

    private PropertiesTableModel(EmailPropertiesPanel ownerArg) {
        owner = ownerArg;
    }

    /**
     * The row count comes from properties while rows are read through keys, so keys must list
     * exactly the property names in display order.
     */
    public int getRowCount() {
        return owner.properties.size();
    }

    public int getColumnCount() {
        return 2;
    }

    public Object getValueAt(int row, int column) {
        String key = (String) owner.keys.get(row);

        switch (column) {
            case 0:
                return key;
            case 1:
                return owner.properties.getProperty(key);
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * The value is stored as its toString text under the row's key, and only that cell is
     * refreshed.
     */
    public void setValueAt(Object value, int row, int column) {
        String key = (String) owner.keys.get(row);
        owner.properties.setProperty(key, value.toString());
        fireTableCellUpdated(row, column);
    }

    /**
     * Column 0 looks up the prefix followed by 0, and column 1 the prefix followed by 1.
     */
    public String getColumnName(int column) {
        return owner.resources.getString(encodedName + column);
    }

    public boolean isCellEditable(int i, int j) {
        return j == 1;
    }

    public Class<?> getColumnClass(int i) {
        return String.class;
    }

    /**
     * Package-visible constructor; the listener argument is ignored and only the panel is kept.
     */
    PropertiesTableModel(EmailPropertiesPanel parent, EmailPanelActionListener2 emailpanelactionlistener2) {
        this(parent);
    }

    private static char[] decodeChars(java.lang.String source) {
        final char[] chars = source.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x7F);
        }
        return chars;
    }

    private static java.lang.String decodeString(char[] chars) {
        for (int i = 0, j = chars.length; i < j; ++i) {
            chars[i] ^= (i % 5) == 0 ? 0x48 : ((i % 5) == 1 ? 0x44 : ((i % 5) == 2 ? 0x24 : ((i % 5) == 3 ? 0x24 : 0x7F)));
        }
        return new java.lang.String(chars).intern();
    }
}
