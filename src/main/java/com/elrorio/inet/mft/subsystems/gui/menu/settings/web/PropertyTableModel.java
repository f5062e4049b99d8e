/*
 * Exposes the owning panel's properties as a two-column table of names and values. The row count
 * comes from the properties map, while each row's name comes from the panel's name list by index.
 * Both must therefore hold the same entries in matching count for lookups to stay in range. Only
 * the value column can be edited, and edits write straight back into the properties.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

import javax.swing.table.AbstractTableModel;

class PropertyTableModel extends AbstractTableModel
{
    final WebPropertiesPanel owner;
    private static final String columnPrefix;

    static {
        columnPrefix = decodeString(encodeChars(""));
    }

    public int getRowCount() {
        return owner.properties.size();
    }

    public int getColumnCount() {
        return 2;
    }

    /**
     * Column 0 yields the name at that row and column 1 the property's current value; any other
     * column throws.
     */
    public Object getValueAt(int row, int column) {
        String name = (String) owner.propertyNames.get(row);
        switch (column) {
            case 0:
                return name;
            case 1:
                return owner.properties.getProperty(name);
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        String name = (String) owner.propertyNames.get(row);
        owner.properties.setProperty(name, value.toString());
        fireTableCellUpdated(row, column);
    }

    @Override
    public String getColumnName(int column) {
        return owner.resources.getString(columnPrefix + column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return column == 1;
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return String.class;
    }

    private PropertyTableModel(WebPropertiesPanel owner0)
    {
        super();
        owner = owner0;
    }

    PropertyTableModel(WebPropertiesPanel owner0, AddActionListener ignored)
    {
        this(owner0);
    }

    // XOR-decodes an obfuscated string literal
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 3;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    // single-character literals get an extra XOR on their first character
    private static char[] encodeChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 3;
        }
        return chars;
    }
}
