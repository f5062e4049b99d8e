/*
 * Shows the owner FileDescriptorPanel's descriptors as a three-column table: virtual path, display
 * name and formatted access permissions. Rows and cells are read from owner.descriptors on every
 * call and nothing is cached, so the table shows whatever that list holds when it is next asked.
 * Header names are looked up in the owner's resources.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.vfs.PathTools;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;

import javax.swing.table.AbstractTableModel;

public class DescriptorTableModel extends AbstractTableModel {

    final FileDescriptorPanel owner;

    /**
     * Prefix of the resource keys for the column headers; getColumnName appends the column number
     * to it.
     */
    private static final String columnPrefix = xorDecode(toXorChars(""));

    public DescriptorTableModel(FileDescriptorPanel owner) {
        this.owner = owner;
    }

    public int getColumnCount() {
        // Fixed at three; getValueAt throws IndexOutOfBoundsException for any other column.
        return 3;
    }

    public int getRowCount() {
        return owner.descriptors.size();
    }

    @Override
    public String getColumnName(int column) {
        // The key is the prefix followed by the column number, so column 2 looks up the prefix
        // with "2" appended.
        return owner.resources.getString(columnPrefix + column);
    }

    public Object getValueAt(int row, int column) {
        // Expects row to be within owner.descriptors, and the cast expects every element to be a
        // VirtualFileDescriptor.
        VirtualFileDescriptor fileDescriptor = (VirtualFileDescriptor) owner.descriptors.get(row);
        switch (column) {
            case 0:
                return getPathWithSeparator(fileDescriptor);
            case 1:
                return getDisplayName(fileDescriptor);
            case 2:
                return FileDescriptorPanel.SUPPORT.format(fileDescriptor.getAccessPermissions());
            default:
                throw new IndexOutOfBoundsException();
        }

    }

    private String getPathWithSeparator(VirtualFileDescriptor fileDescriptor) {
        String path = fileDescriptor.getPath();
        // Appends the separator only when it is missing, so a path that already ends with it is
        // shown unchanged rather than doubled.
        return path.endsWith(PathTools.separator()) ? path : path + PathTools.separator();
    }

    public String getDisplayName(VirtualFileDescriptor fileDescriptor) {
        // A local descriptor shows its real path and a remote one its name; any other kind gets an
        // empty string.
        if (fileDescriptor instanceof VirtualLocalFileDescriptor) {
            return ((VirtualLocalFileDescriptor) fileDescriptor).getRealPath();
        } else if (fileDescriptor instanceof VirtualRemoteFileDescriptor) {
            return ((VirtualRemoteFileDescriptor) fileDescriptor).getName();
        } else {
            return "";
        }
    }

    // Decodes the encoded string constant.
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x4b;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            char xorChar = chars[i];
            int key;
            switch (i % 5) {
            case 0:
                key = 69;
                break;
            case 1:
                key = 118;
                break;
            case 2:
                key = 122;
                break;
            case 3:
                key = 113;
                break;
            default:
                key = 75;
                break;
            }
            chars[i] = (char) (xorChar ^ key);
        }
        return new String(chars).intern();
    }
}
