/*
 * Shows a list of actions in a single-selection JTable backed by ActionsTableModel, inside a
 * scroll pane on a bordered BorderLayout panel. The constructor builds the table, then configures
 * the table and the panel. Callers embed the result through asComponent() and label it with
 * getName(). That label is a resource lookup in the bundle named by encodedTexts[2].
 */
package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class ActionsPanel {

    /**
     * Built once in the static block. Index 2 names the resource bundle, 1 is the key for
     * getName(), and 0 is the BorderLayout constraint for the scroll pane.
     */
    private static final String[] encodedTexts;
    private final Resources resources = new Resources(encodedTexts[2]);
    private final JPanel panel = new JPanel();
    /**
     * Its model holds the list passed to the constructor, which is not copied here.
     */
    private final JTable table;

    static {

        encodedTexts = new String[] {
                (xorDecode(toXorChars("")))
                , (xorDecode(toXorChars("")))
                , (xorDecode(toXorChars("")))
        };
    }

    public ActionsPanel(List<Action> actions) {
        table = new JTable(new ActionsTableModel(actions));
        init();
    }

    public String getName() {
        return resources.getString(encodedTexts[1]);
    }

    public JComponent asComponent() {
        return panel;
    }

    /**
     * The table is configured before initPanel wraps it in its scroll pane.
     */
    private void init() {
        initTable();
        initPanel();
    }

    private void initTable() {
        // Column 1 is the action description (see ActionsTableModel), drawn with
        // TooltipTableCellRenderer.
        table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Columns keep model order, so column 0 always shows the action type and column 1 the
        // description, as initTable assumes by index.
        table.getTableHeader().setReorderingAllowed(false);
    }

    private void initPanel() {
        panel.setLayout(new BorderLayout());
        panel.add(new JScrollPane(table), encodedTexts[0]);
        panel.setBorder(UITools.createRecommendedBorder());
    }

    private static char[] toXorChars(String s) {
        final char [] xorChars = s.toCharArray();
        if (xorChars.length < 2) xorChars[0] ^= 0x24;
        return xorChars;
    }

    /**
     * Changes the array in place, XORing each char with one of five constants chosen by index mod
     * 5, and returns the interned String.
     */
    private static String xorDecode(char [] xorChars) {
        for (int i = 0, limit=xorChars.length; i < limit; i++) {
            switch ((i % 5)) {
                case 0: {
                    xorChars[i] ^= 0x66;
                } break;
                case 1: {
                    xorChars[i] ^= 0x4D;
                } break;
                case 2: {
                    xorChars[i] ^= 0x16;
                } break;
                case 3: {
                    xorChars[i] ^= 0x44;
                } break;
                default: {
                    xorChars[i] ^= 0x24;
                }
            }
        }
        return new String(xorChars).intern();
    }
}
