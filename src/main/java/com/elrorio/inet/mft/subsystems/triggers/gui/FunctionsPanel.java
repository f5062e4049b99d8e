/*
 * Wraps a table that lists the supported functions, fed by FunctionsTableModel, in a bordered
 * panel that callers embed through asComponent and label through getName. The table is built in
 * the constructor and configured once in init, so the panel is ready to display as soon as it
 * exists.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.inet.mft.Function;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class FunctionsPanel {

    private final Resources resources = new Resources(strings[2]);

    private final JPanel panel;
    private final JTable table;

    public FunctionsPanel(List<Function> supportedFunctions) {
        panel = new JPanel();
        table = new JTable(new FunctionsTableModel(supportedFunctions));
        init();
    }

    /**
     * The text comes from the resource bundle, not from the functions, so it is the same whatever
     * list was passed in.
     */
    public String getName() {
        return resources.getString(strings[1]);
    }

    public JComponent asComponent() {
        return panel;
    }

    /**
     * Table setup runs before the table is wrapped in its scroll pane and placed in the
     * BorderLayout region named by the strings table.
     */
    private void init() {
        initTable();
        panel.setLayout(new BorderLayout());
        panel.add(new JScrollPane(table), strings[0]);
        panel.setBorder(UITools.createRecommendedBorder());
    }

    private void initTable() {
        // Only columns 1 and 2 use the tooltip renderer; these indexes exist because
        // FunctionsTableModel always reports three columns.
        table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        table.getColumnModel().getColumn(2).setCellRenderer(new TooltipTableCellRenderer());
        table.getSelectionModel().setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
    }
    private static final String[] strings = {
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
    };

    private static char[] xorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 's';
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c ^= '\n';
                    break;
                case 1:
                    c ^= 'y';
                    break;
                case 2:
                    c ^= 15;
                    break;
                case 3:
                    c ^= '#';
                    break;
                default:
                    c ^= 's';
                    break;
            }
            chars[i] = c;
        }
        return new String(chars).intern();
    }
}
