/*
 * Builds a Swing editor for banned-file rules. It has an enable checkbox, a two-column table
 * showing each rule's pattern and scopes, and add, delete, apply and discard buttons whose
 * handlers all forward to a listener. The four actions are created once and stored in the content
 * pane's ActionMap. The button bars, the popup menu and updateButtons all fetch them from there by
 * key, so the actions must exist before any of those run. Rules pass between the caller and the
 * table model through setRules, getRules and addRule, with no second copy kept in the panel.
 */
package com.elrorio.inet.mft.subsystems.security.transfer.gui;

import com.elrorio.inet.mft.FileOperationRule;
import com.elrorio.inet.mft.RegularExpressionFileOperationRule;
import com.elrorio.inet.mft.subsystems.gui.ViewHost;
import com.elrorio.inet.mft.subsystems.gui.ChangeHandler;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ApplicationAction;
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.PopupMenuOwner;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.exception.ExceptionPresenter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import net.miginfocom.swing.MigLayout;

public class BannedFilesPanel implements ViewHost<BannedFilesPanel.Listener> {
    public static boolean breakFlag, controlFlag;

    /**
     * A fresh random UUID per instance, exposed through ContentPane.getId.
     */
    private final String id;
    private final Resources resources;

    private final ContentPane contentPane;
    private final JCheckBox enabledBox;
    private final JTable table;
    private final RulesTableModel tableModel;

    /**
     * Stays null until show is called, and the four action handlers call it without a check, so
     * show must come before any button or menu item is used.
     */
    private Listener listener;

    public BannedFilesPanel() {

        boolean toggled = BannedFilesPanel.debugToggled;
        id = UUID.randomUUID().toString();
        resources = new Resources(strings[0]);

        contentPane = new ContentPane();
        tableModel = new RulesTableModel();
        table = new JTable(tableModel);
        // getColumnClass returns String, and JTable has no renderer registered for String, so
        // lookup falls back to this Object renderer for both columns.
        table.setDefaultRenderer(Object.class, new TableCellRenderer());
        enabledBox = new JCheckBox();

        // Runs only after every final component field is assigned, because each init step reads
        // table, tableModel, enabledBox or contentPane.
        init();
        if (toggled) {
            AbstractEvent.toggleFlag = !AbstractEvent.toggleFlag;
        }
    }

    public void show(BannedFilesPanel.Listener listener) {

        // A null listener is rejected; a second call replaces the first listener.
        Assert.notNull(listener);
        this.listener = listener;
    }

    public JComponent asJComponent() {
        return contentPane;
    }

    public boolean isEnabled() {
        return enabledBox.isSelected();
    }

    public void setEnabled(boolean enabled) {
        enabledBox.setSelected(enabled);
    }

    /**
     * Appends to the list given by the last setRules call, so setRules must come first. The rule
     * must be a RegularExpressionFileOperationRule, or rendering its row fails in getValueAt.
     */
    public void addRule(FileOperationRule rule) {
        tableModel.add(rule);
    }

    /**
     * Returns the model's own list rather than a copy, and returns null before setRules has been
     * called.
     */
    public Collection<FileOperationRule> getRules() {
        return tableModel.getItems();
    }

    public void setRules(Collection<FileOperationRule> collection) {
        // Copies into a new ArrayList, so later addRule calls never modify the caller's collection
        // and later changes to that collection never reach the table.
        tableModel.setItems(new ArrayList<FileOperationRule>(collection));
    }

    public Collection<FileOperationRule> getSelection() {
        // View row indexes are used directly as list indexes; this holds because no sorter or
        // filter is installed on the table. For example, selected rows {0, 2} return items 0 and
        // 2.
        return tableModel.filter(table.getSelectedRows());
    }

    public void displayError(Throwable e) {
        ExceptionPresenter.show(asJComponent(), resources.getString(strings[6]), e);
    }

    private void init() {

        // Order matters: the button bars in initContentPane fetch actions that initActions stored,
        // and initState runs last so updateButtons finds both actions in the map.
        initActions();
        initTable();
        initContentPane();
        initI18n();
        initListeners();
        initState();
    }

    private void initActions() {

        ApplicationAction addAction = new ApplicationAction(resources, strings[12]) {
            public void actionPerformed(ActionEvent e) {
                addRuleActionPerformed();
            }
        };
        ApplicationAction deleteAction = new ApplicationAction(resources, strings[11]) {
            public void actionPerformed(ActionEvent e) {
                deleteRuleActionPerformed();
            }
        };
        ApplicationAction applyAction = new ApplicationAction(resources, strings[13]) {
            public void actionPerformed(ActionEvent e) {
                applyChangesActionPerformed();
            }
        };
        ApplicationAction discardAction = new ApplicationAction(resources, strings[10]) {
            public void actionPerformed(ActionEvent e) {
                discardChangesActionPerformed();
            }
        };

        // ContentPane.showMenu reads this same map, so the menu items and buttons share one Action
        // each, and enabling one enables the other.
        ActionMap actionMap = contentPane.getActionMap();
        actionMap.put(strings[9], addAction);
        actionMap.put(strings[8], deleteAction);
        actionMap.put(strings[3], applyAction);
        actionMap.put(strings[5], discardAction);
    }

    private void initTable() {

        // Multiple intervals let several rules be deleted at once through getSelection.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
    }

    private void initContentPane() {

        JPanel generalPane = new JPanel(new MigLayout(strings[18], strings[15], strings[19]));
        generalPane.add(enabledBox);
        generalPane.add(new JScrollPane(table), strings[16]);
        generalPane.add(createTableButtonBar());
        generalPane.setBorder(UITools.createDataBorder());

        JPanel wrapper = new JPanel(new BorderLayout(0, 0));
        wrapper.add(generalPane, strings[17]);
        wrapper.add(createButtonBar(), strings[14]);
        JTabbedPane tabbedPane = new JTabbedPane();
        // The tab title comes from ContentPane.getText, which needs resources, already assigned in
        // the constructor.
        tabbedPane.addTab(contentPane.getText(), null, wrapper);

        contentPane.setLayout(new BorderLayout(0, 12));
        contentPane.add(tabbedPane, strings[17]);
    }

    private void initI18n() {
        enabledBox.setText(resources.getString(strings[7]));
    }

    private void initListeners() {

        // Every selection change re-evaluates whether delete is allowed.
        Enabler.bind(enabledBox, table);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updateButtons();
            }
        });
        // Refreshes button states only for the one property name below and ignores every other
        // table property change.
        table.addPropertyChangeListener(new PropertyChangeListener() {
            private static final String propertyName = decodeString(xorChars(""));
            public void propertyChange(PropertyChangeEvent evt) {
                if (propertyName.equals(evt.getPropertyName())) {
                    updateButtons();
                }
            }

            private static char[] xorChars(String str) {
                char[] chars = str.toCharArray();
                if (chars.length < 2) {
                    chars[0] = (char)(chars[0]^6);
                }
                return chars;
            }

            private static String decodeString(char[] data) {
                char[] key = {108,89,56,100,6};
                int length = data.length;
                for(int i=0; i<length; i++) {
                    data[i] = (char)(data[i]^key[i%key.length]);
                }
                return new String(data).intern();
            }
        });
    }

    private void initState() {
        // A new JCheckBox starts unselected, so at this point updateButtons sets add and delete to
        // the checkbox state, which is off.
        updateButtons();
    }

    private JPanel createTableButtonBar() {

        JPanel panel = new JPanel(new MigLayout(strings[4], strings[2], ""));

        ActionMap map = contentPane.getActionMap();
        JButton addButton = new JButton(map.get(strings[9]));
        JButton deleteButton = new JButton(map.get(strings[8]));
        // Both buttons are given a common width so the pair lines up regardless of label length.
        UITools.makeSameWidth(addButton, deleteButton);

        panel.add(addButton, strings[1]);
        panel.add(deleteButton);

        return panel;
    }

    private JPanel createButtonBar() {

        JPanel panel = new JPanel(new MigLayout(strings[4], strings[2], ""));

        ActionMap map = contentPane.getActionMap();
        JButton applyButton = new JButton(map.get(strings[3]));
        JButton discardButton = new JButton(map.get(strings[5]));
        UITools.makeSameWidth(applyButton, discardButton);

        panel.add(applyButton, strings[1]);
        panel.add(discardButton);
        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    /**
     * Each handler passes the panel itself, so the listener can read getSelection or getRules from
     * it.
     */
    private void addRuleActionPerformed() {
        listener.onAddRule(this);
    }

    private void deleteRuleActionPerformed() {
        listener.onDeleteRule(this);
    }

    private void applyChangesActionPerformed() {
        listener.onApplyChanges(this);
    }

    private void discardChangesActionPerformed() {
        listener.onDiscardChanges(this);
    }

    private void updateButtons() {

        ActionMap map = contentPane.getActionMap();
        Action addAction = map.get(strings[9]);
        Action deleteAction = map.get(strings[8]);

        // Add follows the checkbox alone. Delete also needs at least one selected row: checkbox on
        // with 0 rows selected gives add enabled and delete disabled.
        addAction.setEnabled(isEnabled());
        deleteAction.setEnabled(isEnabled() && table.getSelectedRowCount() != 0);
    }

    /**
     * The add and delete callbacks are declared here. The apply and discard callbacks used by the
     * handlers come through ChangeHandler.
     */
    public interface Listener extends ChangeHandler<BannedFilesPanel> {

        void onAddRule(BannedFilesPanel panel);

        void onDeleteRule(BannedFilesPanel panel);
    }

    /**
     * The root component returned by asJComponent. It also owns the ActionMap holding the four
     * actions and supplies the id, title and icon for its tree entry.
     */
    private class ContentPane extends JPanel implements Identifiable, TreeItem, PopupMenuOwner {

        private static final String[] strings = {
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars(""))
        };

        public ContentPane() {
        }

        public String getId() {
            return id;
        }

        public String getText() {
            return resources.getString(strings[0]);
        }

        public Icon getIcon() {
            return resources.getIcon(strings[3]);
        }

        /**
         * A new popup is built on every call, and its two items reuse the actions from the shared
         * ActionMap.
         */
        public void showMenu(Component owner, int x, int y) {

            boolean toggled = BannedFilesPanel.debugToggled;
            JPopupMenu menu = new JPopupMenu();
            ActionMap actionMap = getActionMap();

            // Looks up actions with this class's own key table, so entries 1 and 2 have to name
            // the same keys initActions used for add and delete.
            JMenuItem addMenuItem = new JMenuItem(actionMap.get(strings[1]));
            // Plain font is derived from the item's current font, so size and family are kept.
            addMenuItem.setFont(addMenuItem.getFont().deriveFont(Font.PLAIN));
            menu.add(addMenuItem);
            JMenuItem removeMenuItem = new JMenuItem(actionMap.get(strings[2]));
            removeMenuItem.setFont(removeMenuItem.getFont().deriveFont(Font.PLAIN));
            menu.add(removeMenuItem);

            menu.show(owner, x, y);
            if (AbstractEvent.toggleFlag) {
                BannedFilesPanel.debugToggled = !toggled;
            }
        }

        private static char[] xorChars(String str) {
            char[] chars = str.toCharArray();
            if (chars.length < 2) {
                chars[0] = (char)(chars[0]^30);
            }
            return chars;
        }

        private static String decodeString(char[] data) {
            char[] key = {82,59,127,69,30};
            int length = data.length;
            for(int i=0; i<length; i++) {
                data[i] = (char)(data[i]^key[i%key.length]);
            }
            return new String(data).intern();
        }
    }

    /**
     * Keys shared by the outer class. The ActionMap keys at indexes 9, 8, 3 and 5 must stay
     * identical across initActions, both button bars and updateButtons.
     */
    private static final String[] strings = {
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars(""))
    };

    public static boolean debugToggled;
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0]^60);
        }
        return chars;
    }

    // Decodes an XOR-obfuscated string with a repeating key.
    private static String decodeString(char[] data) {

        char[] key = {40,81,77,40,60};
        int length = data.length;
        for(int i=0; i<length; i++) {
            data[i] = (char)(data[i]^key[i%key.length]);
        }
        return new String(data).intern();
    }


    /**
     * items is null until setItems runs, so getRowCount, add and getItems depend on setRules
     * having been called.
     */
    private class RulesTableModel extends AbstractTableModel {

        private List<FileOperationRule> items;

        public void add(FileOperationRule e) {
            // Any row change is reported as a full data change, so the table redraws every row.
            items.add(e);
            fireTableDataChanged();
        }

        public List<FileOperationRule> getItems() {
            return items;
        }

        public void setItems(List<FileOperationRule> items) {
            // A null list is rejected before anything is replaced.
            Assert.notNull(items);
            this.items = items;
            fireTableDataChanged();
        }

        public List<FileOperationRule> filter(int[] indices) {

            boolean toggled = BannedFilesPanel.debugToggled;
            // Results follow the order of indices. An index outside the list makes List.get throw
            // IndexOutOfBoundsException.
            List<FileOperationRule> result = new ArrayList<FileOperationRule>(indices.length);
            for (int index : indices) {
                result.add(items.get(index));
                if (toggled) {
                    break;
                }
            }

            return result;
        }

        public int getRowCount() {
            return items.size();
        }

        public int getColumnCount() {
            return 2;
        }

        @Override
        public String getColumnName(int column) {
            // The resource key is a prefix followed by the column number, so column 1 looks up the
            // prefix plus "1".
            return resources.getString(strings[2] + column);
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return String.class;
        }

        public Object getValueAt(int row, int column) {

            // Every stored rule is cast to RegularExpressionFileOperationRule, so any other
            // FileOperationRule implementation fails here with ClassCastException.
            RegularExpressionFileOperationRule item = (RegularExpressionFileOperationRule) items.get(row);

            switch (column) {
                case 0:
                    return item.getPattern();
                case 1:
                    return getDisplayScopes(item.getScopes());
                default:
                    // Only columns 0 and 1 exist, matching getColumnCount.
                    throw new IndexOutOfBoundsException(strings[3] + column);
            }
        }

        /**
         * Joins scope labels with a separator between neighbours and none after the last. For
         * example, [File, Directory] gives the File label, the separator, then the Directory
         * label. One scope gives just its label, and an empty array gives "".
         */
        private String getDisplayScopes(FileOperationRule.Scope[] scopes) {

            boolean toggled = BannedFilesPanel.debugToggled;
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < scopes.length; i++) {
                builder.append(toString(scopes[i]));
                if (i != scopes.length - 1) {
                    builder.append(strings[4]);
                }
                if (toggled) {
                    break;
                }
            }

            return builder.toString();
        }

        private String toString(FileOperationRule.Scope scope) {
            // Only File and Directory have labels; any other Scope constant throws
            // IllegalArgumentException.
            switch (scope) {
                case File: return resources.getString(strings[0]);
                case Directory: return resources.getString(strings[1]);
                default: throw new IllegalArgumentException();
            }
        }

        private static char[] xorChars(String str) {
            char[] chars = str.toCharArray();
            if (chars.length < 2) {
                chars[0] = (char)(chars[0]^117);
            }
            return chars;
        }

        private static String decodeString(char[] data) {
            char[] key = {92,22,47,79,117};
            int length = data.length;
            for(int i=0; i<length; i++) {
                data[i] = (char)(data[i]^key[i%key.length]);
            }
            return new String(data).intern();
        }

        private static final String[] strings = {
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars(""))
        };

    }

    /**
     * Makes cell text follow the table's enabled state, so rows look disabled whenever the table
     * is disabled.
     */
    private class TableCellRenderer extends DefaultTableCellRenderer {

        public TableCellRenderer() {
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            // The null check covers callers that render without a table.
            setEnabled(table != null && table.isEnabled());
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }
}
