/*
 * Table model behind the IP access table: one row per rule, with columns for address mask,
 * allowed/denied text and reason. Rules live in the model's own ArrayList; getRules hands out a
 * new array and setRules copies one in. Every change fires a full data-changed event. The column
 * headers and the allowed/denied texts are resolved once through StringResource in the
 * constructor. moveUp and moveDown return the index where the rule ends up.
 */
package com.elrorio.inet.mft.management.client.gui.domain.access;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class IpAccessTableModel extends AbstractTableModel
        implements RowList
{
    private static final String[] columnKeys;
    private final String[] columnNames;
    /**
     * Raw list of IPAccessRule; list order is the table's row order.
     */
    private final List rules;
    private static final String allowedKey = decodeString(decodeChars(""));
    private static final String deniedKey = decodeString(decodeChars(""));
    private final String allowedText;
    private final String deniedText;

    public IpAccessTableModel(EventContext context, IPAccessRule[] rules)
    {
        boolean localFlag = IpAccessPanel.sharedFlag;
        // Sized from the three column keys, so getColumnCount is 3, matching cases 0 to 2 in
        // getValueAt.
        columnNames = new String[columnKeys.length];
        for(int i = 0; i < columnNames.length; i++)
        {
            columnNames[i] = new StringResource(context, columnKeys[i]).
                    toString();
            if(localFlag)
                break;
        }

        // The list must exist before setRules runs at the end of the constructor.
        this.rules = new ArrayList();
        allowedText = new StringResource(context, allowedKey).toString();
        deniedText = new StringResource(context, deniedKey).toString();
        setRules(rules);
    }


    public IPAccessRule[] getRules()
    {
        // A new array is returned on each call, so callers can change it without touching the
        // model.
        return (IPAccessRule[])(IPAccessRule[])rules.toArray(new IPAccessRule[rules.size()]);
    }

    public void setRules(IPAccessRule[] rules)
    {
        this.rules.clear();
        this.rules.addAll(Arrays.asList(rules));
        // A full data-changed event makes a JTable clear its selection, which is why moveUp and
        // moveDown return the new row index.
        fireTableDataChanged();
    }

    public IPAccessRule getRule(int row)
    {
        // A row outside 0 to size-1 makes the ArrayList throw IndexOutOfBoundsException.
        return (IPAccessRule)rules.get(row);
    }

    public void addRule(IPAccessRule rule)
    {
        rules.add(rule);
        fireTableDataChanged();
    }

    public void setRule(int row, IPAccessRule rule)
    {
        rules.set(row, rule);
        fireTableDataChanged();
    }

    public void removeRule(int row)
    {
        rules.remove(row);
        fireTableDataChanged();
    }


    public boolean containsRule(IPAccessRule rule)
    {
        // Membership is decided by IPAccessRule.equals.
        return rules.contains(rule);
    }

    /**
     * With four rules, moveUp(2) removes the rule at 2, reinserts it at 1 and returns 1. moveUp(0)
     * changes nothing, fires no event and returns 0.
     */
    public int moveUp(int row)
    {
        if (row > 0)
        {
            rules.add(row - 1, rules.remove(row));
            fireTableDataChanged();
            return row - 1;
        } else
        {
            return row;
        }
    }

    public int moveDown(int row)
    {
        // With three rules, moveDown(2) fails the test (2 < 2 is false) and returns 2 unchanged.
        // moveDown(0) moves the rule to 1 and returns 1.
        if (row < getRowCount() - 1)
        {
            rules.add(row + 1, rules.remove(row));
            fireTableDataChanged();
            return row + 1;
        } else
        {
            return row;
        }
    }

    public int getColumnCount()
    {
        return columnNames.length;
    }

    public int getRowCount()
    {
        return rules.size();
    }

    public Object getValueAt(int row, int column)
    {
        IPAccessRule rule = getRule(row);
        switch (column)
        {
            case 0:
                return rule.getAddressMask();

            case 1:
                // The allowed flag is shown as localized text, not as a Boolean, so the column
                // renders as plain strings.
                return rule.isAllowed() ? allowedText : deniedText;

            case 2:
                return rule.getReason();
        }
        // Any column outside 0 to 2 ends the switch and throws.
        throw new IndexOutOfBoundsException();
    }

    @Override
    public String getColumnName(int columnIndex)
    {
        return columnNames[columnIndex];
    }

    static
    {
        // The order of these keys sets the column order and must match the cases in getValueAt.
        columnKeys = (new String[] {
                decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
        });
    }

    // First decoding step for the encoded string constants.
    private static char[] decodeChars(String str)
    {
        char[] arr = str.toCharArray();
        if(arr.length < 2)
            arr[0] ^= 0x55;
        return arr;
    }

    // Decodes an encoded string constant with a rotating five-value XOR key.
    private static String decodeString(char[] chars)
    {
        int i = chars.length;
        char[] cArr = chars;
        for(int i2 = 0; i > i2; i2++)
        {
            char c = cArr[i2];
            int xorKey;
            if(i2 % 5 == 0)
                xorKey = 110;
            else
            if(i2 % 5 == 1)
                xorKey = 50;
            else
            if(i2 % 5 == 2)
                xorKey = 21;
            else
            if(i2 % 5 == 3)
                xorKey = 56;
            else
                xorKey = 85;
            c ^= xorKey;
            cArr[i2] = c;
        }
        return new String(cArr).intern();
    }
}
