/*
 * Table model with four columns for the rules held by a DlpPanel: name, description, a scope label
 * from resources, and expression. It reads the panel's list on every call, so it keeps no rows of
 * its own.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

import com.elrorio.inet.mft.DlpRule;

import javax.swing.table.AbstractTableModel;

public class DlpRuleTableModel extends AbstractTableModel {

    final DlpPanel panel;

    public DlpRuleTableModel(DlpPanel panel) {
        this.panel = panel;
    }

    public int getRowCount() {
        return panel.rules.size();
    }

    public int getColumnCount() {
        return 4;
    }

    /**
     * Column 2 looks up a resource key built from strings[1] plus the scope constant's name, for
     * example strings[1] followed by FILE_NAME.
     */
    public Object getValueAt(int row, int column) {
        DlpRule rule = panel.rules.get(row);
        switch (column) {
            case 0:
                return rule.getName();
            case 1:
                return rule.getDescription();
            case 2:
                return panel.resources.getString(strings[1] + rule.getScope().name());
            case 3:
                return rule.getExpression();
        }
        // Any column outside 0 to 3 ends here, with its index in the message.
        throw new IndexOutOfBoundsException(strings[2] + column);
    }

    @Override
    public String getColumnName(int column) {
        // Header titles come from resource keys made of strings[0] plus the column index, 0 to 3.
        return panel.resources.getString(strings[0] + column);
    }

    private static final char key[] = {
        14, 85, 42, 86, 79
    };
    private static final String strings[];

    static {
        String[] decoded = new String[3];
        int index = 0;
        decoded[index++] = decode(toChars(""));
        decoded[index++] = decode(toChars(""));
        decoded[index++] = decode(toChars(""));
        strings = decoded;
    }

    private static char[] toChars(String str) {
        char chars[] = str.toCharArray();
        if(chars.length < 2)
            chars[0] ^= 0x4f;
        return chars;
    }

    private static String decode(char string[]) {
        int length = string.length;
        for(int k = 0; k < length; k++) {
            string[k] = (char)(string[k] ^ key[k % 5]);
        }

        return (new String(string)).intern();
    }

}
