/*
 * Builds the administrators settings tab: a single-selection table and a button row for enabling,
 * disabling, editing, deleting and removing administrators. The table's row index is used directly
 * as an index into the administrators list. Enable and disable change the selected Administrator
 * in place and refresh the table, while onAdd, onEdit and onDelete hand work to the
 * AdministratorController. Button enablement is derived from the selected row and from whether
 * some other administrator stays enabled.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators;

import com.elrorio.inet.mft.Administrator;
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

public class AdministratorPanel implements TabContent {

    final Resources resources = new Resources(strings[14]);
    private final JPanel panel = new JPanel();

    /**
     * The model is given this panel; because selected rows are used as indexes into
     * administrators, model rows must follow that list's order.
     */
    private final JTable table = new JTable(new AdministratorTableModel(this));
    private final JButton enableButton = new JButton();
    private final JButton disableButton = new JButton();
    private final JButton editButton = new JButton();
    private final JButton deleteButton = new JButton();
    private final JButton removeButton = new JButton();

    private AdministratorController controller;
    /**
     * Starts as an immutable empty list; setAdministrators stores the caller's list reference as
     * given, and enable/disable change its elements in place.
     */
    List<Administrator> administrators = Collections.emptyList();
    // flow state shared with the other classes of this package
    public static int flowState;

    public AdministratorPanel() {
        initComponents();
    }

    public String getTitle() {
        return resources.getString(strings[15]);
    }

    public JComponent getComponent() {
        return panel;
    }

    public void setController(AdministratorController administratorController) {
        // onAdd, onEdit and onDelete dereference controller, so it must be set before any of them
        // runs.
        Assert.notNull(administratorController);
        controller = administratorController;
    }

    public void setAdministrators(List<Administrator> administrators) {
        this.administrators = administrators;
        refreshTable();
        // Edit is left as it is; the other four buttons stay off until updateButtonStates runs for
        // a selection.
        enableButton.setEnabled(false);
        disableButton.setEnabled(false);
        deleteButton.setEnabled(false);
        removeButton.setEnabled(false);
    }

    /**
     * With no selection (-1) nothing is changed, so buttons keep whatever state they had; edit is
     * never touched here.
     */
    protected void updateButtonStates() {
        int selectedRow = table.getSelectedRow();
        if (selectedRow != -1) {
            Administrator administrator = administrators.get(selectedRow);
            boolean hasOtherEnabledAdministrator = hasOtherEnabledAdministrator(selectedRow);

            enableButton.setEnabled(!administrator.isEnabled());
            // Disabling is offered only if another administrator stays enabled, so the last
            // enabled one cannot be switched off from here.
            disableButton.setEnabled(administrator.isEnabled() && hasOtherEnabledAdministrator);
            deleteButton.setEnabled(true);
            // Example: three administrators, row 1 selected and enabled, row 0 enabled: enable
            // off, disable on, delete on, remove on since 3 > 1 and another is enabled.
            removeButton.setEnabled(administrators.size() > 1 && hasOtherEnabledAdministrator);
        }
    }

    protected void enableSelectedAdministrator() {
        int selectedRow = table.getSelectedRow();
        if (selectedRow != -1) {
            administrators.get(selectedRow).setEnabled(true);
            // A full data-changed event makes JTable clear its selection, so the same row is
            // selected again right after.
            refreshTable();
            table.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
        }
    }

    protected void disableSelectedAdministrator() {
        int selectedRow = table.getSelectedRow();
        if (selectedRow != -1) {
            administrators.get(selectedRow).setEnabled(false);
            refreshTable();
            table.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
        }
    }

    protected void onAdd() {
        controller.showAddDialog();
    }

    protected void onEdit() {
        int selectedRow = table.getSelectedRow();
        if (selectedRow != -1) {
            Administrator administrator = administrators.get(selectedRow);
            controller.showEditDialog(administrator);
        }
    }

    protected void onDelete() {
        int selectedRow = table.getSelectedRow();
        if (selectedRow != -1) {
            Administrator administrator = administrators.get(selectedRow);
            // Only asks the controller to confirm; the list is not changed here.
            controller.confirmDelete(administrator);
        }
    }

    private void initComponents() {
        initTable();
        layoutPanel();
        addListeners();
        configureButtons();
    }

    private void initTable() {
        configureTable();
    }

    private void layoutPanel() {
        // No horizontal gap and 12 pixels vertical gap between the table and the button panel.
        panel.setLayout(new BorderLayout(0, 12));
        panel.add(new JScrollPane(table), strings[16]);
        panel.add(createButtonPanel(), strings[17]);
        panel.setBorder(UITools.createRecommendedBorder());
    }

    private void configureButtons() {
        enableButton.setText(resources.getString(strings[3]));
        enableButton.setMnemonic(resources.getChar(strings[8]));
        disableButton.setText(resources.getString(strings[0]));
        disableButton.setMnemonic(resources.getChar(strings[9]));
        UITools.makeSameWidth(enableButton, disableButton);

        editButton.setText(resources.getString(strings[6]));
        editButton.setMnemonic(resources.getChar(strings[5]));
        deleteButton.setText(resources.getString(strings[2]));
        deleteButton.setMnemonic(resources.getChar(strings[4]));
        removeButton.setText(resources.getString(strings[7]));
        removeButton.setMnemonic(resources.getChar(strings[1]));
        UITools.makeSameWidth(editButton, deleteButton, removeButton);
    }

    private void addListeners() {
        table.getSelectionModel().addListSelectionListener(new PasswordDialogTarget(this));
        enableButton.addActionListener(new EnableActionListener(this));
        disableButton.addActionListener(new DisableActionListener(this));
        editButton.addActionListener(new EditActionListener(this));
        // Delete and remove start disabled; enable and disable keep Swing's default enabled state
        // until setAdministrators runs.
        deleteButton.setEnabled(false);
        deleteButton.addActionListener(new DeleteActionListener(this));
        removeButton.setEnabled(false);
        removeButton.addActionListener(new RemoveActionListener(this));
    }

    private void configureTable() {
        // Mode 0 is ListSelectionModel.SINGLE_SELECTION, so getSelectedRow always names the only
        // selected row.
        table.getSelectionModel().setSelectionMode(0);
        table.getTableHeader().setReorderingAllowed(false);
    }

    private JComponent createButtonPanel() {
        // MigLayout takes layout, column and row constraints, in that order; the row constraints
        // are empty.
        JPanel buttonPanel = new JPanel(new MigLayout(strings[13], strings[10], ""));
        buttonPanel.add(enableButton, strings[12]);
        buttonPanel.add(disableButton);
        buttonPanel.add(editButton, strings[11]);
        buttonPanel.add(deleteButton);
        buttonPanel.add(removeButton);
        return buttonPanel;
    }

    /**
     * Looks for an enabled administrator at any index other than selectedRow. With flowState 0 and
     * flags [true, false], row 0 selected: index 0 is skipped, index 1 is disabled, result false.
     * A nonzero flowState, read once into state, ends the scan after index 0.
     */
    private boolean hasOtherEnabledAdministrator(int selectedRow) {
        int state = flowState;
        int i = 0; int n = administrators.size();
        for (; i < n; i++) {
            if (administrators.get(i).isEnabled() && i != selectedRow) return true;
            if (state != 0) break;
        }
        return false;
    }

    private void refreshTable() {
        // The cast holds because the table is built with an AdministratorTableModel and no other
        // model is set here.
        AdministratorTableModel model = (AdministratorTableModel) table.getModel();
        model.fireTableDataChanged();
    }

    private static char[] toChars(String t) {
        char[] cs = t.toCharArray();
        if (cs.length < 2) cs[0] ^= 'E';
        return cs;
    }

    // decodes one entry of the string table
    private static String decodeStrings(char[] cs){
        // Same scheme as in AdministratorMessages but with its own five keys; the result is
        // interned.
        for (int i = 0, length = cs.length; length > i; i++)
            cs[i] ^= switch (i%5){case 0->58;case 1->66;case 2->82;case 3->95;default->69;};
        return new String(cs).intern();
    }

    /**
     * Built once when the class loads; indexes used above run from 0 to 17 across its eighteen
     * entries.
     */
    private static final String[] strings = {decodeStrings(toChars("")), decodeStrings(toChars("")),
        decodeStrings(toChars("")), decodeStrings(toChars("")), decodeStrings(toChars("")), decodeStrings(toChars("")),
        decodeStrings(toChars("")), decodeStrings(toChars("")), decodeStrings(toChars("")),
        decodeStrings(toChars("")), decodeStrings(toChars("")), decodeStrings(toChars("")),
        decodeStrings(toChars("")), decodeStrings(toChars("")), decodeStrings(toChars("")),
        decodeStrings(toChars("")), decodeStrings(toChars("")), decodeStrings(toChars(""))};
}
