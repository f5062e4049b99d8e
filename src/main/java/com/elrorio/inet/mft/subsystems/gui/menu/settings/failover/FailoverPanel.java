/*
 * Provides a settings tab that lists substitution rules in a single-selection table, with Add,
 * Edit and Delete buttons below it. The constructor runs initialize once: table setup, layout,
 * listeners, labels, and finally Edit and Delete are disabled until a row is selected. setRules
 * supplies the rule list, and SubstitutionTableModel, which holds a reference to this panel, can
 * reach it through the package-visible rules field. onAdd, onEdit and onDelete pass requests, with
 * the selected row index, to the PanelListener stored by setListener. That listener must be set
 * before any of them runs. The static initState is shared with FailoverDialog and
 * FailoverMessages.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

import com.elrorio.inet.mft.IPRuleSubstitutor;
import com.elrorio.inet.mft.subsystems.gui.TabContent;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class FailoverPanel implements TabContent {

    /**
     * Text constants decoded once when the class loads. They serve as the bundle name, layout
     * positions, MigLayout constraints and resource keys.
     */
    private static final String[] strings = {
        decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars(""))
    };

    /**
     * Package-visible, so other classes in this package can use the panel's bundle as well.
     */
    final Resources resources = new Resources(strings[11]);

    private final JPanel panel = new JPanel();
    /**
     * The model is given this panel while the field initializers run, before the constructor body
     * and before any setRules call.
     */
    private final SubstitutionTableModel tableModel = new SubstitutionTableModel(this);
    private final JTable table = new JTable(tableModel);
    private final JButton addButton = new JButton();
    private final JButton editButton = new JButton();
    private final JButton deleteButton = new JButton();

    /**
     * Null until setRules is called. The list is stored as given, not copied.
     */
    List<IPRuleSubstitutor.SubstitutionRule> rules;

    /**
     * Static and public, so one value is shared by every panel, dialog and message instance. It
     * starts at 0. FailoverDialog's constructor can increment it, and
     * FailoverMessages.confirmSubstitution compares it with 0.
     */
    public static int initState;
    private PanelListener listener;

    public FailoverPanel() {
        initialize();
    }

    public String getTitle() {
        return resources.getString(strings[9]);
    }

    public JComponent getComponent() {
        return panel;
    }

    public void setListener(PanelListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
    }

    /**
     * Null is rejected by Assert. fireTableDataChanged tells the JTable to re-read every row from
     * the model after the list is swapped.
     */
    public void setRules(List<IPRuleSubstitutor.SubstitutionRule> rules) {
        Assert.notNull(rules);
        this.rules = rules;
        tableModel.fireTableDataChanged();
    }

    /**
     * Returns -1 when no row is selected; hasSelection and updateButtons both rely on this.
     */
    public int getSelectedRow() {
        return table.getSelectedRow();
    }

    protected void onAdd() {
        listener.addRequested(this);
    }

    /**
     * The selection guard means a request arriving with nothing selected is dropped instead of
     * passing -1 to the listener.
     */
    protected void onEdit() {
        if (hasSelection()) {
            listener.editRequested(this, getSelectedRow());
        }
    }

    protected void onDelete() {
        if (hasSelection()) {
            listener.deleteRequested(this, getSelectedRow());
        }
    }

    /**
     * Enables Edit and Delete together whenever a row is selected. When the selection is cleared,
     * getSelectedRow returns -1 and both are disabled.
     */
    protected void updateButtons() {
        boolean hasSelection = getSelectedRow() != -1;
        editButton.setEnabled(hasSelection);
        deleteButton.setEnabled(hasSelection);
    }

    /**
     * disableActions runs last, so Edit and Delete start disabled regardless of earlier steps.
     * They stay disabled until updateButtons sees a selection.
     */
    private void initialize() {
        prepareTable();
        layoutPanel();
        attachListeners();
        applyLabels();
        disableActions();
    }

    private void prepareTable() {
        configureTable();
    }

    private void layoutPanel() {
        panel.setLayout(new BorderLayout(0, 0));
        // The table panel and the button panel go into the BorderLayout positions named by
        // strings[10] and strings[12].
        panel.add(buildTablePanel(), strings[10]);
        panel.add(buildButtonPanel(), strings[12]);
    }

    private void attachListeners() {
        // Selection changes are watched on the table's selection model, not on the JTable itself.
        table.getSelectionModel().addListSelectionListener(new SelectionListener(this));
        addButton.addActionListener(new AddListener(this));
        editButton.addActionListener(new EditListener(this));
        deleteButton.addActionListener(new DeleteListener(this));
    }

    private void applyLabels() {
        addButton.setText(resources.getString(strings[0]));
        addButton.setMnemonic(resources.getChar(strings[2]));
        editButton.setText(resources.getString(strings[1]));
        editButton.setMnemonic(resources.getChar(strings[5]));
        deleteButton.setText(resources.getString(strings[3]));
        deleteButton.setMnemonic(resources.getChar(strings[4]));
        UITools.makeSameWidth(addButton, editButton, deleteButton);
    }

    private void disableActions() {
        editButton.setEnabled(false);
        deleteButton.setEnabled(false);
    }

    private void configureTable() {
        // Single selection means getSelectedRow identifies exactly one rule. Zero intercell
        // spacing removes the gaps between cells, and blocking header drag keeps the columns in
        // model order.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
    }

    private JComponent buildTablePanel() {
        JPanel tablePanel = new JPanel(new BorderLayout(0, 0));
        configureTable();
        // The scroll pane lets a long rule list scroll while the buttons stay visible.
        tablePanel.add(new JScrollPane(table), strings[10]);
        tablePanel.setBorder(UITools.createRecommendedBorder());
        return tablePanel;
    }

    private JPanel buildButtonPanel() {
        // The MigLayout constraints come from strings[8] and strings[7]. Only Add gets a cell
        // constraint, strings[6]; Edit and Delete follow it.
        JPanel buttonPanel = new JPanel(new MigLayout(strings[8], strings[7], ""));
        buttonPanel.add(addButton, strings[6]);
        buttonPanel.add(editButton);
        buttonPanel.add(deleteButton);
        buttonPanel.setBorder(UITools.createButtonsBorder());
        return buttonPanel;
    }

    /**
     * Same test as in updateButtons, written as greater than -1.
     */
    private boolean hasSelection() {
        return getSelectedRow() > -1;
    }

    // decoding of the obfuscated string constants
    private static char[] toChars(String s) {
        // Input shorter than two characters has its first character XORed with 0x17 before decode
        // processes it.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x17;
        }
        return chars;
    }

    /**
     * Each character is XORed with one of five keys chosen by its index modulo 5, and the result
     * is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
