/*
 * Shows a table of trigger runs, one row per TriggerState, with Reload and Kill buttons, and
 * forwards both button actions to a Listener. The caller pushes rows in through setStates, and the
 * inner table model turns each state into six cells: name, start, end, runtime, current action and
 * status. The table shows a SortableTableModel that wraps the base model, so every selected view
 * row is mapped back to a base-model row before a state is read. The Kill button is enabled only
 * while the selected state reports itself cancelable.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.inet.mft.TriggerState;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.SortableTableModel;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.time.Minutes;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import net.miginfocom.swing.MigLayout;

public class RecentTriggersPanel {

    private final Resources resources;
    private final JPanel panel;
    private final TriggerStateTableModel baseModel;
    private final JTable table;
    private final SortableTableModel sortableModel;
    private final JButton reloadButton;
    private final JButton killButton;
    private Listener listener;
    /**
     * Shared string table read by position: the resource bundle name, resource keys, and layout
     * constraints for BorderLayout and MigLayout.
     */
    private static final String labels[] = {
        decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
        decode(toXorChars("")), decode(toXorChars(""))
    };

    /**
     * The listener is stored without a null check, so a null listener fails only when Reload or
     * Kill is clicked. All components are created before init() runs, because init() wires them
     * together.
     */
    public RecentTriggersPanel(Listener listener) {
        this.resources = new Resources(labels[8]);
        this.panel = new JPanel();
        this.baseModel = new TriggerStateTableModel();
        this.table = new JTable();
        // The sortable wrapper is given the table header, so the row order on screen can differ
        // from the order in baseModel.
        this.sortableModel = new SortableTableModel(baseModel, table.getTableHeader());
        this.reloadButton = new JButton();
        this.killButton = new JButton();
        this.listener = listener;
        init();
    }

    public String getTitle() {
        return resources.getString(labels[4]);
    }

    public JComponent asComponent() {
        return panel;
    }

    /**
     * The array is kept by reference, not copied, and the data-changed event makes the table
     * re-read every row.
     */
    public void setStates(TriggerState[] states) {
        baseModel.set(states);
    }

    public void onRowSelected() {
        int selected = getSelectedBaseRow();
        // Disabled when nothing is selected (-1) or the selected state is not cancelable.
        // Otherwise it is enabled.
        killButton.setEnabled(!(selected == -1 || !baseModel.isCancelable(selected)));
    }

    public void onReloadButtonActionPerformed() {
        listener.onReload(this);
    }

    public void onKillButtonActionPerformed() {
        int selectedBaseRow = getSelectedBaseRow();
        // Clicking Kill with no selection does nothing. Otherwise the id comes from the base row,
        // not the view row.
        if (selectedBaseRow == -1) {
            return;
        } else {
            long id = baseModel.getId(selectedBaseRow);
            listener.onKill(this, id);
            return;
        }
    }

    private void init() {
        initTable();
        // Kill starts disabled because no row is selected yet. The selection listener added in
        // initListeners keeps it up to date after that.
        killButton.setEnabled(false);
        panel.setLayout(new BorderLayout());
        panel.add(createDataPanel(), labels[9]);
        panel.add(createButtonBar(), labels[10]);
        // Button texts are set before makeSameWidth in initI18n measures them, and listeners are
        // attached last, after the layout is built.
        initI18n();
        initListeners();
    }

    private void initTable() {
        table.setModel(sortableModel);
        // Column 0, the trigger name, gets a renderer that also shows the cell text as a tooltip.
        table.getColumnModel().getColumn(0).setCellRenderer(new TooltipTableCellRenderer());
        // 0 is ListSelectionModel.SINGLE_SELECTION, so getSelectedRow always refers to the one row
        // that Kill acts on.
        table.getSelectionModel().setSelectionMode(0);
        table.getTableHeader().setReorderingAllowed(false);
    }

    private JComponent createDataPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(new JScrollPane(table), labels[9]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JComponent createButtonBar() {
        // The three MigLayout arguments are the layout, column and row constraints. The row
        // constraints are left empty.
        JPanel buttonBar = new JPanel(new MigLayout(labels[7], labels[5], ""));
        buttonBar.add(reloadButton, labels[6]);
        buttonBar.add(killButton);
        buttonBar.setBorder(UITools.createButtonsBorder());
        return buttonBar;
    }

    private void initI18n() {
        reloadButton.setText(resources.getString(labels[2]));
        reloadButton.setMnemonic(resources.getChar(labels[1]));
        killButton.setText(resources.getString(labels[0]));
        killButton.setMnemonic(resources.getChar(labels[3]));
        UITools.makeSameWidth(reloadButton, killButton);
    }

    private void initListeners() {
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent source) {
                onRowSelected();
            }
        });
        reloadButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                onReloadButtonActionPerformed();
            }
        });
        killButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                onKillButtonActionPerformed();
            }
        });
    }

    private int getSelectedBaseRow() {
        int selected = table.getSelectedRow();
        // getSelectedRow returns -1 when nothing is selected. Any other view index is translated
        // to its index in baseModel.
        return selected >= 0 ? sortableModel.getBaseIndex(selected) : -1;
    }

    private static char[] toXorChars(String text) {
        char chars[] = text.toCharArray();
        if (chars.length < 2) {
            // A one-character string gets an extra XOR on its only char before decode runs. Longer
            // strings reach decode unchanged.
            chars[0] ^= 0x5b;
        }
        return chars;
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decode(char chars[]) {
        // The key is chosen by position modulo 5, so chars 0, 5, 10 and so on share one key.
        // Because XOR undoes itself, the same key sequence restores the text. The result is
        // interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 91;
                    break;
            }
            chars[i] ^= (char) key;
        }

        return (new String(chars)).intern();
    }

    public static interface Listener {

        void onReload(RecentTriggersPanel recenttriggerspanel);

        void onKill(RecentTriggersPanel recenttriggerspanel, long l);
    }

    /**
     * Wraps a raw number with its display text, so the table shows the text but sorts by the
     * number.
     */
    public static class LongValue implements Comparable<LongValue> {

        public final long value;
        public final String label;

        public LongValue(long value1, String label1) {
            value = value1;
            label = label1;
        }

        public int compareTo(LongValue longvalue1) {
            // Returns -1, 0 or 1 by comparing raw values. For example, runtimes of 59000 and
            // 120000 sort in numeric order whatever their labels say.
            return value >= longvalue1.value ? value != longvalue1.value ? 1 : 0 : -1;
        }

        public String toString() {
            return label;
        }
    }

    /**
     * Non-static, so it can use the outer panel's resources for column names and cell labels.
     */
    private class TriggerStateTableModel extends AbstractTableModel {

        private TriggerState rows[];
        /**
         * Resource key prefixes, format keys and regex pairs for the model, read by position.
         */
        private static final String tableLabels[] = {
            decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars(""))
        };

        public int getRowCount() {
            return rows.length;
        }

        public int getColumnCount() {
            // Must match the six cases in getValueAt and in getColumnClass.
            return 6;
        }

        public Object getValueAt(int row, int column) {
            TriggerState triggerstate = rows[row];
            switch (column) {
                case 0:
                    return triggerstate.getTriggerName();

                case 1:
                    return getStartTime(triggerstate);

                case 2:
                    return getEndTime(triggerstate);

                case 3:
                    return getRuntime(triggerstate);

                case 4:
                    return getAction(triggerstate);

                case 5:
                    return getStatus(triggerstate);

                default:
                    throw new IllegalArgumentException(tableLabels[4]);
            }
        }

        public boolean isCancelable(int row) {
            TriggerState rows1[] = rows;
            return rows1[row].isCancelable();
        }

        public void set(TriggerState states[]) {
            rows = (TriggerState[]) states;
            fireTableDataChanged();
        }

        public long getId(int row) {
            TriggerState rows1[] = rows;
            return rows1[row].getId();
        }

        public String getColumnName(int column) {
            // The key is a prefix followed by the column number. For example, column 3 looks up
            // the prefix followed by "3".
            return resources.getString((new StringBuilder()).append(tableLabels[2]).append(column).toString());
        }

        public Class<?> getColumnClass(int column) {
            switch (column) {
                case 1:
                case 2:
                case 3:
                case 5:
                    // Time and status columns report LongValue, so comparisons follow the
                    // LongValue ordering rather than the label text.
                    return com.elrorio.inet.mft.subsystems.triggers.gui.RecentTriggersPanel.LongValue.class;

                case 0:
                case 4:
                    return java.lang.String.class;
            }
            // Any column outside 0 to 5 falls back to AbstractTableModel's default class.
            return super.getColumnClass(column);
        }

        private LongValue getStartTime(TriggerState triggerstate) {
            long start = triggerstate.getStartTime();
            String label = resources.getString(tableLabels[1], new Date(start));
            return new LongValue(start, label);
        }

        private LongValue getEndTime(TriggerState triggerstate) {
            long end = triggerstate.getEndTime();
            // An end time of 0 gets an empty label but keeps 0 as its sort value, so unfinished
            // runs sort before finished ones in ascending order.
            String label = end != 0L ? ((String) (resources.getString(tableLabels[1], new Date(end)))) : "";
            return new LongValue(end, label);
        }

        private LongValue getRuntime(TriggerState triggerstate) {
            long runtime = triggerstate.getRuntime();
            Minutes minutes = new Minutes(runtime);
            long minutes1 = minutes.getMinutes();
            long seconds = minutes.getSeconds();
            long millis = minutes.getMillis();
            // The runtime is split by Minutes into three parts, which fill one formatted label,
            // while the sort value stays the total runtime.
            String label = resources.getString(tableLabels[3], Long.valueOf(minutes1), Long.valueOf(seconds), Long.valueOf(millis));
            return new LongValue(runtime, label);
        }

        private String getAction(TriggerState triggerstate) {
            // The class name goes through two regex replacements before it is formatted with the
            // current action number and the total number of actions.
            String className = triggerstate.getCurrentActionClassName().replaceAll(tableLabels[5], tableLabels[7]).replaceAll(tableLabels[6], tableLabels[9]);
            return resources.getString(tableLabels[8], className, Integer.valueOf(triggerstate.getCurrentAction()), Integer.valueOf(triggerstate.getTotalActions()));
        }

        private LongValue getStatus(TriggerState triggerstate) {
            int status = triggerstate.getStatus();
            // The label key is a prefix followed by the numeric status code, and the code itself
            // is the sort value.
            String label = resources.getString((new StringBuilder()).append(tableLabels[0]).append(status).toString());
            return new LongValue(status, label);
        }

        private TriggerStateTableModel() {
            // Starts with an empty array, so getRowCount returns 0 before the first set call.
            rows = new TriggerState[0];
        }

        private static char[] toXorChars(String text) {
            char chars[] = text.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 0x73;
            }
            return chars;
        }

        // Reverses the XOR masking applied to the string constants.
        private static String decode(char chars[]) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 98;
                        break;
                    case 1:
                        key = 29;
                        break;
                    case 2:
                        key = 29;
                        break;
                    case 3:
                        key = 4;
                        break;
                    default:
                        key = 115;
                        break;
                }
                chars[i] ^= (char) key;
            }

            return (new String(chars)).intern();
        }
    }

}
