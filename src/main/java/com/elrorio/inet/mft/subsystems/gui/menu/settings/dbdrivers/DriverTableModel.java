package com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers;

import javax.swing.table.AbstractTableModel;

class DriverTableModel extends AbstractTableModel {

    final DriverListPanel owner;

    private DriverTableModel(DriverListPanel driverListPanel) {
        owner = driverListPanel;
    }

    DriverTableModel(DriverListPanel driverListPanel, DriverListPanelAccess access) {
        this(driverListPanel);
    }

    public int getRowCount() {
        return owner.drivers.size();
    }

    public int getColumnCount() {
        return 1;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {

        String entry = (String) owner.drivers.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return entry;
            default:
                throw new IndexOutOfBoundsException(rowIndex + "" + columnIndex);
        }
    }

    @Override
    public String getColumnName(int index) {
        return owner.r.getString(columnKeyPrefix + index);
    }

    private static final String columnKeyPrefix = decrypt(prepare(""));

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 23);
        }

        return chars;
    }

    // XOR-decodes a string table entry with a five-key cycle
    private static String decrypt(char[] chars) {
        char[] buffer = chars;
        int length = chars.length;
        int index = 0;

        while ((length = length) > index) {
            int position = index++;
            char current = buffer[position];
            char key;
            switch (position % 5) {
                case 0:
                    key = '\u0018';
                    break;
                case 1:
                    key = '\u000f';
                    break;
                case 2:
                    key = 'U';
                    break;
                case 3:
                    key = 'f';
                    break;
                default:
                    key = '\u0017';
                    break;
            }

            char mask = key;
            buffer[position] = (char) (current ^ mask);
        }

        return (new String(buffer)).intern();
    }
}
