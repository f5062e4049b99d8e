/*
 * Builds a settings tab for a timeout in seconds, a retry count with an idle timeout in minutes,
 * and an ordered list of IP access rules shown in a single-selection table. The getters and
 * setters convert between the spinners' whole units and milliseconds. A getter returns null when
 * its checkbox is cleared. Rule buttons read the selected row and pass each request to the
 * ManagementAccessListener. The panel never changes the rule list itself. New contents reach the
 * table only through setRules, which redraws it from the list that RuleTableModel reads directly.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.manageraccess;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.mft.subsystems.gui.TabContent;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class IpAccessRulesPanel implements TabContent {

    /**
     * 60 × 1000 ms; used with SECOND_MILLIS so the spinners hold whole minutes and seconds while
     * the getters and setters speak milliseconds.
     */
    private static final long MINUTE_MILLIS = 60000L;
    private static final long SECOND_MILLIS = 1000L;

    /**
     * Reads the static strings array, which is already filled because static initializers finish
     * before any instance field is set.
     */
    final Resources resources = new Resources(strings[0]);

    private final JPanel panel = new JPanel();

    private final JCheckBox timeoutEnabledBox = new JCheckBox();
    private final IntegerSpinner timeoutSpinner = new IntegerSpinner(1L, 10L, 1L, 1L);
    private final JLabel timeoutLabel = new JLabel();

    /**
     * One checkbox governs both the retry count and the idle minutes, so those two values are
     * enabled or cleared together.
     */
    private final JCheckBox idleEnabledBox = new JCheckBox();
    private final IntegerSpinner retryCountSpinner = new IntegerSpinner(1L, 10L, 1L, 3L);
    private final JLabel retryCountLabel = new JLabel();
    private final IntegerSpinner idleMinutesSpinner = new IntegerSpinner(1L, 10L, 1L, 1L);
    private final JLabel idleMinutesLabel = new JLabel();

    private final JTable rulesTable = new JTable(new RuleTableModel(this));
    private final JButton moveUpButton = new JButton();
    private final JButton moveDownButton = new JButton();
    private final JButton addButton = new JButton();
    private final JButton editButton = new JButton();
    private final JButton removeButton = new JButton();
    private ManagementAccessListener listener;
    /**
     * Starts as an empty list so the table shows zero rows until setRules supplies real data.
     */
    List<IPAccessRule> rules = Collections.emptyList();

    public IpAccessRulesPanel() {
        // initFlag is copied before initialize runs, so the flip depends on its value when
        // construction starts.
        int flag = initFlag;
        initialize();
        // a non-zero flag flips the shared event state flag
        if (flag != 0) {
            AbstractEvent.stateFlag = !AbstractEvent.stateFlag;
        }
    }

    @Override
    public String getTitle() {
        return resources.getString(strings[13]);
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }

    public void setListener(ManagementAccessListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
    }

    /**
     * Stores the caller's list reference as-is; RuleTableModel reads this same field, and
     * refreshTable makes the table query it again.
     */
    public void setRules(List<IPAccessRule> rules) {
        this.rules = rules;
        refreshTable();
    }

    /**
     * Spinner holds seconds: a value of 5 returns 5 × 1000 = 5000 ms, and a cleared box returns
     * null whatever the spinner shows.
     */
    public Long getTimeoutMillis() {
        return timeoutEnabledBox.isSelected() ? timeoutSpinner.getLongValue() * SECOND_MILLIS : null;
    }

    /**
     * Integer division truncates, so 1500 ms shows as 1 second; null clears the box and resets the
     * spinner to 1.
     */
    public void setTimeoutMillis(Long timeoutMillis) {
        timeoutEnabledBox.setSelected(timeoutMillis != null);
        timeoutSpinner.setLongValue(timeoutMillis != null ? (timeoutMillis / SECOND_MILLIS) : 1L);
    }

    public Integer getRetryCount() {
        return idleEnabledBox.isSelected() ? retryCountSpinner.getIntValue() : null;
    }

    /**
     * Only this setter decides the shared idle checkbox, and null resets the spinner to 3.
     */
    public void setRetryCount(Integer retryCount) {
        idleEnabledBox.setSelected(retryCount != null);
        retryCountSpinner.setIntValue(retryCount != null ? retryCount : 3);
    }

    /**
     * Spinner holds minutes: 2 returns 120000 ms. The result is null whenever the shared idle
     * checkbox is cleared.
     */
    public Long getIdleTimeoutMillis() {
        return idleEnabledBox.isSelected() ? idleMinutesSpinner.getLongValue() * MINUTE_MILLIS : null;
    }

    /**
     * Leaves the checkbox untouched, so whether the idle value is reported depends on
     * setRetryCount. 90000 ms truncates to 1 minute, and null resets to 1.
     */
    public void setIdleTimeoutMillis(Long idleTimeoutMillis) {
        idleMinutesSpinner.setLongValue(idleTimeoutMillis != null ? (idleTimeoutMillis / MINUTE_MILLIS) : 1L);
    }

    /**
     * With 3 rules and row 2 selected, move-up is enabled and move-down is disabled, because 2 < 2
     * is false. When nothing is selected the buttons keep their current states.
     */
    protected void updateButtonStates() {
        int selectedRow = rulesTable.getSelectedRow();
        if (selectedRow != -1) {
            moveUpButton.setEnabled(selectedRow > 0);
            moveDownButton.setEnabled(selectedRow < rules.size() - 1);
            editButton.setEnabled(true);
            removeButton.setEnabled(true);
        }
    }

    /**
     * The listener field stays null until setListener is called, so it must be set before any rule
     * button is used. After forwarding, the selection moves to row − 1 so it stays on the moved
     * rule.
     */
    protected void moveRuleUp() {
        int selectedRow = rulesTable.getSelectedRow();
        if (selectedRow > 0) {
            listener.moveRuleUp(selectedRow);
            rulesTable.getSelectionModel().setSelectionInterval(selectedRow - 1, selectedRow - 1);
        }
    }

    protected void moveRuleDown() {
        int selectedRow = rulesTable.getSelectedRow();
        // Checking both bounds skips the request when nothing is selected or the last row is
        // selected; with 3 rules, row 2 goes nowhere.
        if (selectedRow != -1 && selectedRow < rules.size() - 1) {
            listener.moveRuleDown(selectedRow);
            rulesTable.getSelectionModel().setSelectionInterval(selectedRow + 1, selectedRow + 1);
        }
    }

    /**
     * Needs no selection, so the add button is never disabled by disableActions.
     */
    protected void addRule() {
        listener.openAddDialog();
    }

    protected void editRule() {
        int selectedRow = rulesTable.getSelectedRow();
        if (selectedRow != -1) {
            // Table rows map straight onto list indexes, because no row sorter or filter is set on
            // rulesTable.
            IPAccessRule rule = rules.get(selectedRow);
            listener.editRule(rule, selectedRow);
        }
    }

    protected void removeRule() {
        int selectedRow = rulesTable.getSelectedRow();
        if (selectedRow != -1) {
            IPAccessRule rule = rules.get(selectedRow);
            // Only asks the listener to confirm; the rule list and table stay unchanged here.
            listener.confirmDelete(rule);
        }
    }

    /**
     * Columns are configured before layout, handlers are attached after the components exist, and
     * disableActions runs last so the rule buttons start off until a row is selected.
     */
    private void initialize() {
        setupTable();
        layoutPanel();
        setTexts();
        addListeners();
        disableActions();
    }

    private void setupTable() {
        configureTableColumns();
    }

    private void layoutPanel() {
        // 12 pixels of vertical space separate the settings area from the rules area.
        panel.setLayout(new BorderLayout(0, 12));
        panel.add(createSettingsPanel(), strings[8]);
        panel.add(createRulesPanel(), strings[9]);
        panel.setBorder(UITools.createRecommendedBorder());
    }

    private void setTexts() {
        timeoutEnabledBox.setText(resources.getString(strings[15]));
        timeoutLabel.setText(resources.getString(strings[17]));
        idleEnabledBox.setText(resources.getString(strings[19]));
        retryCountLabel.setText(resources.getString(strings[18]));
        idleMinutesLabel.setText(resources.getString(strings[21]));

        moveUpButton.setText( resources.getString(strings[25]));
        moveUpButton.setMnemonic(resources.getChar(strings[20]));
        moveDownButton.setText(resources.getString(strings[14]));
        moveDownButton.setMnemonic(resources.getChar(strings[23]));
        UITools.makeSameWidth(moveUpButton, moveDownButton);

        addButton.setText(resources.getString(strings[16]));
        addButton.setMnemonic(resources.getChar(strings[22]));
        editButton.setText(resources.getString(strings[26]));
        editButton.setMnemonic(resources.getChar(strings[27]));
        removeButton.setText(resources.getString(strings[28]));
        removeButton.setMnemonic(resources.getChar(strings[24]));
        UITools.makeSameWidth(addButton, editButton, removeButton);
    }

    private void addListeners() {
        // Each controller gets a checkbox and the spinners it governs; the instances are not kept
        // in fields.
        new EnablingController(timeoutEnabledBox, new JComponent[]{timeoutSpinner});
        new EnablingController(idleEnabledBox, new JComponent[]{retryCountSpinner, idleMinutesSpinner});

        rulesTable.getSelectionModel().addListSelectionListener(new SelectionChangeHandler(this));
        
        moveUpButton.addActionListener(new MoveUpAction(this));
        moveDownButton.addActionListener(new MoveDownAction(this));
        addButton.addActionListener(new AddAction(this));
        editButton.addActionListener(new EditAction(this));
        removeButton.addActionListener(new RemoveAction(this));
    }

    private void disableActions() {
        moveUpButton.setEnabled(false);
        moveDownButton.setEnabled(false);
        editButton.setEnabled(false);
        removeButton.setEnabled(false);
    }

    private void configureTableColumns() {
        // Single selection means getSelectedRow names the only row the rule actions work on.
        rulesTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        rulesTable.setIntercellSpacing(new Dimension(0, 0));
        rulesTable.getTableHeader().setReorderingAllowed(false);
        // Indexes 0 and 2 exist because the model reports three columns; the address-mask and
        // reason columns get narrow minimum and preferred widths.
        rulesTable.getColumnModel().getColumn(0).setMinWidth(10);
        rulesTable.getColumnModel().getColumn(0).setPreferredWidth(10);
        rulesTable.getColumnModel().getColumn(2).setMinWidth(10);
        rulesTable.getColumnModel().getColumn(2).setPreferredWidth(10);
    }

    private Component createSettingsPanel() {
        // The local panel shadows the field of the same name; only the returned component is added
        // to the outer panel.
        JPanel panel = new JPanel(new MigLayout(strings[2], strings[1], strings[3]));

        panel.add(timeoutEnabledBox);
        panel.add(timeoutSpinner, strings[4]);
        panel.add(timeoutLabel, strings[6]);

        panel.add(idleEnabledBox);
        panel.add(retryCountSpinner, strings[5]);
        panel.add(retryCountLabel);
        panel.add(idleMinutesSpinner, strings[7]);
        panel.add(idleMinutesLabel, strings[6]);

        return panel;
    }

    private JComponent createRulesPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 12));
        // Wrapping the table in a scroll pane lets long rule lists scroll and shows the column
        // header.
        panel.add(new JScrollPane(rulesTable), strings[9]);
        panel.add(createButtonPanel(), strings[29]);
        return panel;
    }

    private JPanel createButtonPanel() {
        // Passes an empty string as the row constraints of the button panel's MigLayout.
        JPanel panel = new JPanel(new MigLayout(strings[2], strings[10], ""));
        panel.add(moveUpButton, strings[12]);
        panel.add(moveDownButton);
        panel.add(addButton, strings[11]);
        panel.add(editButton);
        panel.add(removeButton);
        return panel;
    }

    /**
     * Makes every listener on the table model, including the table, read the row count and cell
     * values again from the panel's rules field.
     */
    private void refreshTable() {
        ((RuleTableModel) rulesTable.getModel()).fireTableDataChanged();
    }

    /**
     * Public and mutable; read only when the constructor starts.
     */
    public static int initFlag = 0;
     /**
      * When the input has fewer than two characters, the first character is XORed with 'a' before
      * the key pass in xorDecode.
      */
     private static char[] toXorChars(String str) {
         char[] chars = str.toCharArray();
 
         if (chars.length < 2) {
             chars[0] ^= 'a';
         }

         return chars;
     }

     // strings are stored XOR-masked with a five-character repeating key
     private static String xorDecode(char[] encrypted) {
         // Changes the given array in place. The key for each character is chosen by its index mod
         // 5, so indexes 0 and 5 use the same key.
         for (int i = 0, j = encrypted.length; i < j; i++) {
             int key;
             switch (i % 5) {
                 case 0:
                     key = 28;
                     break;
                 case 1:
                     key = 98;
                     break;
                 case 2:
                     key = 46;
                     break;
                 case 3:
                     key = 56;
                     break;
                 default:
                     key = 97;
                     break;
             }
             encrypted[i] ^= (char) key;
         }

         // Interning makes each result the same instance as any equal string already in the pool.
         return new String(encrypted).intern();
     }

    /**
     * Static, so it is filled when the class initializes, before resources or any other instance
     * field reads an entry.
     */
    private static final String[] strings = new String[]{
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

}
