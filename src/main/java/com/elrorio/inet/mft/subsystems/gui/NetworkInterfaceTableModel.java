/*
 * Read-only Swing table model over the owning panel's interfaces array, which it reads on every
 * call rather than copying, so rows follow whatever that array holds. Each row has three columns:
 * name, display name, and the addresses joined by StringTools.combine. Column headers come from
 * the panel's resources.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.util.StringTools;
import com.elrorio.util.net.NetworkInterfaceInfo;

import javax.swing.table.AbstractTableModel;

class NetworkInterfaceTableModel extends AbstractTableModel {

  final NetworkInterfacePanel panel;
  private static final String[] encodedStrings = {
      decodeStrings(toXorChars("")),
      decodeStrings(toXorChars(""))
  };

  NetworkInterfaceTableModel(NetworkInterfacePanel panel) {
    this.panel = panel;
  }

  public int getRowCount() {
    return panel.interfaces.length;
  }

  public int getColumnCount() {
    return 3;
  }

  public Object getValueAt(int rowIndex, int columnIndex) {
    NetworkInterfaceInfo info = panel.interfaces[rowIndex];

    switch (columnIndex) {
      case 0:
        return info.getName();

      case 1:
        return info.getDisplayName();

      case 2:
        return StringTools.combine(encodedStrings[0], info.getAddresses());

      default:
        // Any column outside 0 to 2 ends up here.
        throw new IndexOutOfBoundsException(rowIndex + "" + columnIndex);
    }
  }

  @Override
  public String getColumnName(int columnIndex) {
    // The key is a fixed prefix with the column index appended, so each column gets its own
    // resource entry.
    return panel.resources.getString(encodedStrings[1] + columnIndex);
  }

  private static char[] toXorChars(String s) {
    final char[] chars = s.toCharArray();

    if (chars.length < 2) {
      chars[0] ^= 0x1c;
    }

    return chars;
  }

  private static String decodeStrings(final char[] s) {
    final int len = s.length;
    final char[] out = s;

    for (int i = 0; i < len; ++i) {
      out[i] ^= i % 5 == 0 ? 23 :
          i % 5 == 1 ? 85 :
              i % 5 == 2 ? 67 :
                  i % 5 == 3 ? 7 :
                      28;
    }

    return new String(out).intern();
  }
}
