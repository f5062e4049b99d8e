/*
 * Adapts the panel's mask list to a three-column JTable showing the mask text, an allow/deny word
 * and the reason. It holds no rows of its own: every count and cell is read live from
 * IpMaskPanel.masks. Updates therefore become visible through the panel's setMasks and the
 * data-changed event it fires. The column headers and the allow/deny words come from the panel's
 * resource bundle.
 */
package com.elrorio.inet.mft.subsystems.gui.parts.access;

import com.elrorio.inet.mft.MaskIPAccessVerifier.IPMask;

import javax.swing.table.AbstractTableModel;

public class IpMaskTableModel extends AbstractTableModel {
    final IpMaskPanel panel;

    private static final String[] strings = new String[]{
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public IpMaskTableModel(IpMaskPanel panel) {
        this.panel = panel;
    }

    public int getRowCount() {
        // Read live from the panel's current list on every call.
        return panel.masks.size();
    }

    public int getColumnCount() {
        return 3;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        IPMask mask = panel.masks.get(rowIndex);

        switch (columnIndex) {
            case 0:
                return mask.getMask();

            case 1:
                // Shows a localized word instead of the boolean.
                return mask.isAllowed() ? panel.resources.getString(strings[2]) : panel.resources.getString(strings[1]);

            case 2:
                return mask.getReason();

            default:
                // Any other column index throws, with the offending index appended to the message.
                throw new IndexOutOfBoundsException(strings[0] + columnIndex);
        }
    }

    @Override
    public String getColumnName(int columnIndex) {
        // The header key is a fixed prefix followed by the column number, so columns 0 to 2 use
        // three consecutive keys.
        return panel.resources.getString(strings[3] + columnIndex);
    }

    /**
     * Turns the text into a char array; for exactly one character, that character is XORed with
     * 125 before xorDecode.
     */
    private static char[] toXorChars(String obfuscatedString) {
        char[] chars = obfuscatedString.toCharArray();

        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 125);
        }

        return chars;
    }

    // Decodes the XOR-obfuscated resource keys with a five-value cycling key.
    private static String xorDecode(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            char encoded = chars[i];
            int key;
            // The constant is chosen by position modulo 5; for example, index 6 gives 6 % 5 = 1
            // and uses 35.
            switch (i % 5) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[i] = (char) (encoded ^ key);
        }

        return new String(chars).intern();
    }

}
