/*
 * Provides a Swing table model over TradingPartnersPanel's partners list, with five columns: name,
 * company, protocol, host and port. It reads the panel's list on every call instead of copying it,
 * so counts and cells always reflect the list's current contents. The model fires no table events
 * itself, so a JTable only repaints when something else notifies it. Column headers come from the
 * panel's resources, using a fixed key prefix followed by the column index.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.TradingPartner;

import javax.swing.table.AbstractTableModel;

class PartnerTableModel extends AbstractTableModel {

    final TradingPartnersPanel panel;

    private PartnerTableModel(TradingPartnersPanel tradingPartnersPanel) {
        panel = tradingPartnersPanel;
    }

    public int getRowCount() {
        // Read each time, so rows appear or vanish as the panel's list changes.
        return panel.partners.size();
    }

    public int getColumnCount() {
        return 5;
    }

    public Object getValueAt(int row, int col) {
        TradingPartner pt = panel.partners.get(row);
        switch (col) {
            case 0:
                return pt.getName();
            case 1:
                return pt.getCompany();
            case 2:
                return pt.getProtocol();
            case 3:
                return pt.getHost();
            case 4:
                return pt.getPort();
        }
        // Any column outside 0 to 4 falls through the switch and throws.
        throw new IndexOutOfBoundsException();
    }

    @Override
    public String getColumnName(int column) {
        // String concatenation appends the index; for column 2 the key is the prefix followed by
        // "2".
        return panel.resources.getString(headerKeyPrefix + column);
    }

    PartnerTableModel(TradingPartnersPanel tradingpartnerspanel, PredicateFactory predicatefactory) {
        this(tradingpartnerspanel);
    }

    private static final String headerKeyPrefix = decodeString(decodeChars(""));

    // First stage of decoding the obfuscated string constants.
    private static char[] decodeChars(String s) {
        char[] chars1 = s.toCharArray();
        if (chars1.length < 2)
            chars1[0] ^= 102;
        return chars1;
    }

    // Second stage: XORs each character with a rotating five-value key.
    private static String decodeString(char chars1[]) {
        for (int i = 0; i < chars1.length; i++) {
            int j;
            switch (i % 5) {
            case 0:
                j = 70;
                break;

            case 1:
                j = 99;
                break;

            case 2:
                j = 53;
                break;

            case 3:
                j = 29;
                break;

            default:
                j = 102;
                break;
            }
            chars1[i] = (char) (chars1[i] ^ j);
        }
        return (new String(chars1)).intern();
    }
}
