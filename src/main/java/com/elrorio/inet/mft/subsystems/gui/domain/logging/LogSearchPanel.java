/*
 * A tab that lists log searches in a single-selection table, with a row of buttons beneath it that
 * forward actions on the selected search to a LogSearchListener controller. setSearches sorts the
 * given list by date, keeps it as the panel's data, refreshes the table and disables the row
 * buttons. Each selection change calls updateButtons, which enables buttons according to the
 * chosen search. Row indexes from the table are used directly as indexes into searches.
 * setController must run before any button is pressed.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import com.elrorio.inet.mft.LogSearch;
import com.elrorio.inet.mft.subsystems.gui.TabContent;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import net.miginfocom.swing.MigLayout;

public class LogSearchPanel implements TabContent {

    /**
     * strings is static, so it is filled when the class loads, before this instance field reads
     * it, even though it is declared further down.
     */
    final Resources resources = new Resources(strings[6]);
    private final JPanel panel = new JPanel();
    /**
     * The model receives this panel during field initialization, before the constructor body runs.
     */
    private final JTable table = new JTable(new LogSearchTableModel(this));
    private final JButton refreshButton = new JButton();
    private final JButton viewButton = new JButton();
    private final JButton stopButton = new JButton();
    private final JButton deleteButton = new JButton();
    private final JButton exportButton = new JButton();
    private LogSearchListener controller;
    /**
     * Starts as an immutable empty list, so the table has no rows until setSearches is called.
     */
    List<LogSearch> searches = Collections.emptyList();
    private static final String[] strings = new String[]{decodeStrings(toXorChars("")), decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")), decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")), decodeStrings(toXorChars("")), decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")), decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")), decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars(""))};

    public LogSearchPanel() {
        initialize();
    }

    public String getTitle() {
        return resources.getString(strings[0]);
    }

    public JComponent getComponent() {
        return panel;
    }

    public void setController(LogSearchListener controller) {
        Assert.notNull(controller);
        this.controller = controller;
    }

    public void setSearches(List<LogSearch> searches) {
        Assert.notNull(searches);
        // Sorts the caller's list in place, so it must be modifiable; the panel then keeps that
        // same list object.
        Collections.sort(searches, new LogSearch.DateComparator());
        this.searches = searches;
        refreshTable();
        // The full data refresh clears the table selection, so the row buttons are switched off
        // here and stay off until a new row is selected.
        viewButton.setEnabled(false);
        stopButton.setEnabled(false);
        deleteButton.setEnabled(false);
        exportButton.setEnabled(false);
    }

    /**
     * With no selection (row -1) the buttons keep their current state, and the refresh button is
     * never changed here.
     */
    protected void updateButtons() {
        int row = table.getSelectedRow();
        if (row != -1) {
            LogSearch search = searches.get(row);
            viewButton.setEnabled(search.completed());
            stopButton.setEnabled(search.completed());
            deleteButton.setEnabled(search.completed());
            // Export is enabled for any selected search; the other three buttons depend on
            // completed().
            exportButton.setEnabled(true);
        }

    }

    protected void onRefresh() {
        // Needs setController to have run; otherwise controller is null and this throws.
        controller.reloadSearches();
    }

    protected void onView() {
        int row = table.getSelectedRow();
        // Acts only while a row is selected; the row index selects the LogSearch from the sorted
        // list.
        if (row != -1) {
            LogSearch search = searches.get(row);
            controller.editSearch(search);
        }

    }

    protected void onStop() {
        int row = table.getSelectedRow();
        if (row != -1) {
            LogSearch search = searches.get(row);
            controller.copySearch(search);
        }

    }

    protected void onCopyName() {
        int row = table.getSelectedRow();
        if (row != -1) {
            LogSearch search = searches.get(row);
            // Passes only the selected search's name to the controller, not the LogSearch itself.
            controller.renameSearch(search.getName());
        }

    }

    protected void onDelete() {
        int row = table.getSelectedRow();
        if (row != -1) {
            LogSearch search = searches.get(row);
            controller.deleteSearch(search);
        }

    }

    /**
     * disableButtons runs last, so the row buttons start disabled whatever the earlier steps did;
     * only refresh is usable before a selection.
     */
    private void initialize() {
        initComponents();
        layoutPanel();
        configureButtons();
        registerListeners();
        disableButtons();
    }

    private void initComponents() {
        configureTable();
    }

    private void layoutPanel() {
        panel.setLayout(new BorderLayout(0, 12));
        // The scroll pane lets a long table scroll and shows the column header.
        panel.add(new JScrollPane(table), strings[4]);
        panel.add(createButtonPanel(), strings[5]);
        panel.setBorder(UITools.createRecommendedBorder());
    }

    private void configureButtons() {
        refreshButton.setText(resources.getString(strings[8]));
        refreshButton.setMnemonic(resources.getChar(strings[7]));
        viewButton.setText(resources.getString(strings[16]));
        viewButton.setMnemonic(resources.getChar(strings[9]));
        stopButton.setText(resources.getString(strings[10]));
        stopButton.setMnemonic(resources.getChar(strings[14]));
        deleteButton.setText(resources.getString(strings[12]));
        deleteButton.setMnemonic(resources.getChar(strings[15]));
        exportButton.setText(resources.getString(strings[13]));
        exportButton.setMnemonic(resources.getChar(strings[11]));
        // Gives the four row buttons one common width; refresh keeps its own size.
        UITools.makeSameWidth(new JButton[]{viewButton, stopButton, deleteButton, exportButton});
    }

    private void registerListeners() {
        // Ties selection changes to updateButtons, which is the only code that enables the row
        // buttons.
        table.getSelectionModel().addListSelectionListener(new SelectionChangeListener(this));
        refreshButton.addActionListener(new ForwardToRefreshActionListener(this));
        viewButton.addActionListener(new ForwardToViewActionListener(this));
        stopButton.addActionListener(new ForwardToStopActionListener(this));
        deleteButton.addActionListener(new ForwardToCopyNameActionListener(this));
        exportButton.addActionListener(new ForwardToDeleteActionListener(this));
    }

    private void disableButtons() {
        viewButton.setEnabled(false);
        stopButton.setEnabled(false);
        deleteButton.setEnabled(false);
        exportButton.setEnabled(false);
    }

    private void configureTable() {
        // 0 is ListSelectionModel.SINGLE_SELECTION, so getSelectedRow always names the one
        // selected row.
        table.getSelectionModel().setSelectionMode(0);
        // Stops users dragging columns into a new order.
        table.getTableHeader().setReorderingAllowed(false);
    }

    private JPanel createButtonPanel() {
        // MigLayout takes layout, column and row constraints in that order; the row constraints
        // are left empty.
        JPanel buttonPanel = new JPanel(new MigLayout(strings[3], strings[2], ""));
        buttonPanel.add(refreshButton);
        // Only the view button gets component constraints; the others use the defaults.
        buttonPanel.add(viewButton, strings[1]);
        buttonPanel.add(stopButton);
        buttonPanel.add(deleteButton);
        buttonPanel.add(exportButton);
        return buttonPanel;
    }

    private void refreshTable() {
        ((LogSearchTableModel) table.getModel()).fireTableDataChanged();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            // A single-character input is XORed with 0x30 (48) here and then with 68 at index 0 in
            // decodeStrings.
            chars[0] = (char) (chars[0] ^ 0x30);
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a five-value key cycle.
    private static String decodeStrings(char[] chars) {
        int len = chars.length;
        char[] current = chars;

        for (int i = 0; len > i; ++i) {
            int xorKey;
            // Position 8 uses 8 % 5 = 3, key 71, while positions 0 and 5 use 68.
            final int kdex = i % 5;
            switch (kdex) {
                case 0:
                    xorKey = 68;
                    break;
                case 1:
                    xorKey = 10;
                    break;
                case 2:
                    xorKey = 90;
                    break;
                case 3:
                    xorKey = 71;
                    break;
                default:
                    xorKey = 48;
                    break;
            }
            // Changes the given array in place rather than copying it.
            current[i] = (char) (current[i] ^ xorKey);
        }

        // intern returns the pooled instance, so equal results share one String object.
        return new String(current).intern();
    }

}
