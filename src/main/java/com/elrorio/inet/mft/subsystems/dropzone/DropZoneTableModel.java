/*
 * Presents the panel's descriptor list as a six-column table, reading the panel's fields directly
 * without a copy. Because of this, the panel must fire a data change after every list change.
 * Column 3 asks the panel's controller for a display value by zone name, and the headers come from
 * the panel's resources.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import com.elrorio.inet.mft.DropZoneDescriptor;

import javax.swing.table.AbstractTableModel;

class DropZoneTableModel extends AbstractTableModel {
    
    final DropZoneConfigPanel configPanel;

    DropZoneTableModel(DropZoneConfigPanel configPanel) {
        this.configPanel = configPanel;
    }

    public int getRowCount() {
        return configPanel.descriptors.size();
    }

    public int getColumnCount() {
        return 6;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        // rowIndex is used directly as the list index, matching the panel's unsorted view.
        DropZoneDescriptor descriptor = (DropZoneDescriptor)configPanel.descriptors.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return descriptor.getZoneName();
            case 1:
                return descriptor.getAccountName();
            case 2:
                return descriptor.getVirtualZoneDirectory();
            case 3:
                // Needs the controller to be set on the panel before the table paints.
                return configPanel.controller.getZoneDisplayValue(descriptor.getZoneName());
            case 4:
                return descriptor.getOwner();
            case 5:
                return descriptor.getUrlBrandingName();
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public String getColumnName(int column) {
        // The header key is the prefix followed by the column number, so column 2 reads the key
        // made of the prefix plus "2".
        return configPanel.resources.getString(columnKeyPrefix + column);
    }

    private static final String columnKeyPrefix;

    static 
    {
        columnKeyPrefix = decodeString(decodeChars(""));
    }

    // Decodes the obfuscated string constant.
    private static char[] decodeChars(String s)
    {
 char[] c = s.toCharArray();
 if(c.length < 2) c[0] ^= 70;
 return c;
    }

    /**
     * Uses the same XOR cycled by index modulo 5, with its own keys.
     */
    private static String decodeString(char c[])
    {
 for(int i = 0, e = c.length; i < e; i++)
 {
     int k;
     switch(i % 5)
     {

     case 0:
  k = 30;
  break;

     case 1:
  k = 67;
  break;

     case 2:
  k = 21;
  break;

     case 3:
  k = 95;
  break;

     default:
  k = 70;
  break;
     }
     c[i] = (char)(c[i] ^ k);
 }

 return (new String(c)).intern();
    }

}
