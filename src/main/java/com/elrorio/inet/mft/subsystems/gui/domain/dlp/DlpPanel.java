/*
 * Tab content that lists a domain's DLP rules in a single-selection table with add, delete and
 * edit buttons. The table model reads the package-private rules and resources fields directly, so
 * setRules replaces the list and fires a full data change. Button presses go to the
 * DlpPanelListener set through setController, together with the rule at the selected row, so
 * setController must be called before any button is used.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

import com.elrorio.inet.mft.DlpRule;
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
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class DlpPanel implements TabContent {

    /**
     * Package-private because DlpRuleTableModel builds column titles and scope labels from it.
     */
    final Resources resources;

    private final JPanel panel;
    private final JTable table;
    private final JButton addButton;
    private final JButton deleteButton;
    private final JButton editButton;

    private DlpPanelListener controller;

    /**
     * Read row by row by DlpRuleTableModel; it starts as an empty list so the table can draw
     * before any rules arrive.
     */
    List<DlpRule> rules;
    public static boolean reloadPending;

    public DlpPanel() {
        // resources is set before the JTable is built because the table asks the model for column
        // names while it creates its columns.
        this.resources = new Resources(strings[0]);
        this.panel = new JPanel();
        this.table = new JTable(new DlpRuleTableModel(this));
        this.addButton = new JButton();
        this.deleteButton = new JButton();
        this.editButton = new JButton();

        rules = Collections.emptyList();

        init();
    }

    public String getTitle() {
        return resources.getString(strings[10]);
    }

    public JComponent getComponent() {
        return panel;
    }

    public void setController(DlpPanelListener controller) {
        Assert.notNull(controller);
        this.controller = controller;
    }

    /**
     * Sorts the caller's list in place and keeps that same object, so the list must be mutable.
     * Delete and edit are disabled again because the full refresh leaves no row selected.
     */
    public void setRules(List<DlpRule> rules) {
        Assert.notNull(rules);
        Collections.sort(rules, new DlpRule.NameComparator());
        this.rules = rules;

        refreshTable();
        deleteButton.setEnabled(false);
        editButton.setEnabled(false);
    }

    /**
     * Only enables the buttons; they are disabled again by setRules.
     */
    protected void onSelectionChanged() {
        if(table.getSelectedRow() != -1) {
            deleteButton.setEnabled(true);
            editButton.setEnabled(true);
        }
    }

    /**
     * The add button leads to the listener's onCancel, which DlpController answers by opening the
     * create editor.
     */
    protected void onAdd() {
        controller.onCancel();
    }

    protected void onEdit() {
        // No row sorter is installed, so the selected view row is also the index into rules.
        int selected = table.getSelectedRow();
        if(selected != -1) {
            DlpRule rule = rules.get(selected);
            controller.onEdit(rule);
        }
    }

    protected void onDelete() {
        int selected = table.getSelectedRow();
        if(selected != -1) {
            DlpRule rule = rules.get(selected);
            // The delete button goes through onSave, which DlpController answers with a delete
            // confirmation.
            controller.onSave(rule);
        }
    }

    /**
     * Labels are applied after layout and before listeners; the buttons start disabled until a row
     * is selected.
     */
    private void init() {
        setupTable();
        layoutPanel();
        applyLabels();
        addListeners();
        disableButtons();
    }

    private void setupTable() {
        configureTable();
    }

    private void layoutPanel() {
        // 12 pixels of vertical gap separate the scrolled table from the button panel.
        panel.setLayout(new BorderLayout(0, 12));
        panel.add(new JScrollPane(table), strings[11]);
        panel.add(createButtonPanel(), strings[12]);
        panel.setBorder(UITools.createRecommendedBorder());
    }

    private void applyLabels() {
        addButton.setText(resources.getString(strings[4]));
        addButton.setMnemonic(resources.getChar(strings[6]));
        deleteButton.setText(resources.getString(strings[3]));
        deleteButton.setMnemonic(resources.getChar(strings[1]));
        editButton.setText(resources.getString(strings[5]));
        editButton.setMnemonic(resources.getChar(strings[2]));

        // Runs after the texts are set, since the common width depends on the longest label.
        UITools.makeSameWidth(addButton, deleteButton, editButton);
    }

    private void addListeners() {
        table.getSelectionModel().addListSelectionListener(new DlpRuleSelectionHandler(this));
        addButton.addActionListener(new DlpAddButtonHandler(this));
        deleteButton.addActionListener(new DlpDeleteButtonHandler(this));
        editButton.addActionListener(new DlpEditButtonHandler(this));
    }

    private void disableButtons() {
        deleteButton.setEnabled(false);
        editButton.setEnabled(false);
    }

    private void configureTable() {
        // Single selection keeps each action to one rule.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
    }

    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel(new MigLayout(strings[7], strings[8], ""));
        buttonPanel.add(addButton, strings[9]);
        buttonPanel.add(deleteButton);
        buttonPanel.add(editButton);
        return buttonPanel;
    }

    /**
     * The model keeps no copy of the rows, so this full refresh is what makes a new rules list
     * visible.
     */
    private void refreshTable() {
        ((DlpRuleTableModel) table.getModel()).fireTableDataChanged();
    }

    private static final char key[] = {
        50, 32, 8, 37, 3
    };
    private static final String strings[];

    static {
        String[] decoded = new String[13];
        int index = 0;
        decoded[index++] = decode(toChars(""));
        decoded[index++] = decode(toChars(""));
        decoded[index++] = decode(toChars(""));
        decoded[index++] = decode(toChars(""));
        decoded[index++] = decode(toChars(""));
        decoded[index++] = decode(toChars(""));
        decoded[index++] = decode(toChars(""));
        decoded[index++] = decode(toChars(""));
        decoded[index++] = decode(toChars(""));
        decoded[index++] = decode(toChars(""));
        decoded[index++] = decode(toChars(""));
        decoded[index++] = decode(toChars(""));
        decoded[index++] = decode(toChars(""));
        strings = decoded;
    }

    private static char[] toChars(String str) {
        char chars[] = str.toCharArray();
        if(chars.length < 2)
            chars[0] ^= 3;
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
