/*
 * Supplies a read-only three-column table model that lists every template of every supported
 * function, one row per template. Rows are flattened once in the constructor into triples of
 * function name, template key and template value. The model never changes afterwards and fires no
 * events, so a different function list needs a new model.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.inet.mft.Function;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;
import com.elrorio.util.Three;

import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

public class FunctionsTableModel extends AbstractTableModel {

    private final List<Three<String, String, String>> rows;
    private final Resources resources;

    public FunctionsTableModel(List<Function> supportedFunctions) {
        rows = getRows(supportedFunctions);
        resources = new Resources(strings[5]);
    }

    public int getColumnCount() {
        return 3;
    }

    public int getRowCount() {
        return rows.size();
    }

    public String getColumnName(int column) {
        // Header text is looked up with a key built from a fixed prefix plus the column index, so
        // columns 0, 1 and 2 each need a matching resource entry.
        return resources.getString(strings[4] + column);
    }

    /**
     * Column 0 is the function name, 1 the template key and 2 the template value; any other column
     * throws IndexOutOfBoundsException.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        Three<String, String, String> three = rows.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return three.getFirst();
            case 1:
                return three.getSecond();
            case 2:
                return three.getThird();
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * A function with three template entries yields three rows that share the same name, and a
     * function with an empty template map adds no row at all. Row order follows the function list
     * and then each map's iteration order.
     */
    private List<Three<String, String, String>> getRows(List<Function> supportedFunctions) {
        List<Three<String, String, String>> rows = CollectionTools.newLinkedList();
        for (Function function : supportedFunctions) {
            // The display name comes from the implementing class's simple name through two
            // successive regular-expression replacements, not from any name the function reports
            // itself.
            String name = function.getClass().getSimpleName()
                    .replaceAll(strings[3], strings[0])
                    .replaceAll(strings[1], strings[2]);
            for (Map.Entry<String, String> tmpl : function.getTemplates().entrySet()) {
                rows.add(Three.three(name, tmpl.getKey(), tmpl.getValue()));
            }
        }
        return rows;
    }
    private static final String[] strings = {
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
    };

    private static char[] xorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= '\"';
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c ^= '&';
                    break;
                case 1:
                    c ^= '6';
                    break;
                case 2:
                    c ^= 'k';
                    break;
                case 3:
                    c ^= '?';
                    break;
                default:
                    c ^= '\"';
                    break;
            }
            chars[i] = c;
        }
        return new String(chars).intern();
    }
}
