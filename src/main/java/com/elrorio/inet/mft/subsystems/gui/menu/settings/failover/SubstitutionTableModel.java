/*
 * Two-column table model over the rules list of its FailoverPanel owner. The list is read live on
 * every call and never copied. Column titles are looked up in the owner's Resources under a key
 * built from a fixed prefix plus the column index. For exact rules, a row shows the IP and its
 * substitution; any other rule kind gives empty cells.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

import com.elrorio.inet.mft.IPRuleSubstitutor;

import javax.swing.table.AbstractTableModel;

public class SubstitutionTableModel
        extends AbstractTableModel {

    private static final String[] labels = new String[]{decode(toChars("")), decode(toChars(""))
    };
    /**
     * Reads owner.rules and owner.resources directly, so this model depends on those
     * package-visible fields of FailoverPanel.
     */
    final FailoverPanel owner;

    public SubstitutionTableModel(FailoverPanel owner) {
        this.owner = owner;
    }

    @Override
    public String getColumnName(int column) {
        // The key is labels[1] followed by the column number, so column 1 looks up that prefix
        // plus "1".
        return owner.resources.getString(labels[1] + String.valueOf(column));
    }

    public int getRowCount() {
        // The size is read live, so a change to owner.rules shows up the next time the table asks.
        return owner.rules.size();
    }

    public int getColumnCount() {
        return 2;
    }

    public Object getValueAt(int row, int column) {
        // The cast requires each element of owner.rules to be a SubstitutionRule.
        IPRuleSubstitutor.SubstitutionRule rule = (IPRuleSubstitutor.SubstitutionRule) owner.rules.get(row);
        switch (column) {
            case 0:
                return rule instanceof IPRuleSubstitutor.ExactSubstitutionRule ? ((IPRuleSubstitutor.ExactSubstitutionRule) rule).getIp() : "";
            case 1:
                return rule instanceof IPRuleSubstitutor.ExactSubstitutionRule ? ((IPRuleSubstitutor.ExactSubstitutionRule) rule).getSubstitution() : "";
            default:
                // Reached only for a column other than 0 or 1; the message is labels[0] followed
                // by the column number.
                throw new IndexOutOfBoundsException(labels[0] + String.valueOf(column));
        }
    }


    /**
     * A one-character input is XORed with 111 here, then with 111 again at index 0 in decode.
     */
    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 111;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a five-key XOR cycle.
    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= (i % 5 == 0 ? 111 :
                    i % 5 == 1 ? 96 :
                            i % 5 == 2 ? 51 :
                                    i % 5 == 3 ? 116 : 111);
        }
        return new String(chars).intern();
    }

}
