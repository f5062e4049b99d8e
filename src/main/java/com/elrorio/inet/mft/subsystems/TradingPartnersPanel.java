/*
 * Shows trading partners in a single-tab Swing panel: a table of partners with Add, Edit, Delete
 * and Browse buttons below it. The `partners` list holds the entries, and `getSelectedPartner`
 * reads a table row index as an index into it. Every method that changes the list keeps it sorted
 * with `TradingPartnerComparator` and then tells the table model its data changed. Button presses
 * call the `request*` methods, which pass the panel and the selected partner or its name to the
 * registered `PartnerOperationListener`. `setListener` must be called before any button is used.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.TradingPartner;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class TradingPartnersPanel extends JPanel implements TreeItem, Identifiable {

    private static final Icon icon = new ImageIcon(TradingPartnersPanel.class.getResource(decryptString(xorChars(""))), "");

    /**
     * Used only by `getId`, which puts it in front of the panel's display text.
     */
    private final String prefix;
    final Resources resources;
    private final JTabbedPane tabbedPane;
    private final JTable table;
    private final JButton addButton;
    private final JButton editButton;
    private final JButton deleteButton;
    private final JButton browseButton;
    /**
     * Stays null until `setListener` runs; every `request*` method dereferences it, so a button
     * press before that throws a `NullPointerException`.
     */
    private PartnerOperationListener listener;
    /**
     * Always sorted with `TradingPartnerComparator` after each change, and a table row index is
     * used directly as an index into this list.
     */
    List<TradingPartner> partners;
    public static boolean verbose;

    public TradingPartnersPanel(String prefix) {
        this.prefix = prefix;
        resources = new Resources(strings[5]);
        tabbedPane = new JTabbedPane();
        table = new JTable(new PartnerTableModel(this, null));
        addButton = new JButton();
        editButton = new JButton();
        deleteButton = new JButton();
        browseButton = new JButton();
        partners = CollectionTools.newList();
        // Runs last because building the layout uses the table, the tabbed pane and all four
        // buttons, which must already exist.
        initLayout();
    }

    public String getText() {
        return resources.getString(strings[4]);
    }

    public Icon getIcon() {
        return icon;
    }

    public String getId() {
        return prefix + toString();
    }

    /**
     * Keeps only one listener; a later call replaces the earlier one.
     */
    public void setListener(PartnerOperationListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
    }

    /**
     * `getSelectedRow` returns -1 when nothing is selected, so Edit, Delete and Browse are enabled
     * only while one row is chosen.
     */
    public void updateButtonStates() {
        boolean b = table.getSelectedRow() != -1;
        editButton.setEnabled(b);
        deleteButton.setEnabled(b);
        browseButton.setEnabled(b);
    }

    /**
     * Nothing needs to be selected here, so only the panel itself is handed to the listener's
     * `onEdit`.
     */
    public void requestAdd() {
        listener.onEdit(this);
    }

    /**
     * Hands the selected partner object to the listener's `onAssign`; needs a selected row, like
     * `getSelectedPartner`.
     */
    public void requestEdit() {
        listener.onAssign(this, getSelectedPartner());
    }

    /**
     * With no selection the row is -1 and `partners.get(-1)` throws `IndexOutOfBoundsException`.
     * Callers rely on the buttons being disabled in that state.
     */
    public TradingPartner getSelectedPartner() {
        int selectedRow = table.getSelectedRow();
        return partners.get(selectedRow);
    }

    /**
     * Passes only the selected partner's name, not the object, to the listener's `onRename`.
     */
    public void requestView() {
        TradingPartner selectedPartner = getSelectedPartner();
        String name = selectedPartner.getName();
        listener.onRename(this, name);
    }

    /**
     * Does not remove anything itself. It hands the selected partner to `onUnassign`, and the list
     * changes only if `removePartner` is called later.
     */
    public void requestDelete() {
        TradingPartner selectedPartner = getSelectedPartner();
        listener.onUnassign(this, selectedPartner);
    }

    /**
     * Replaces the whole list with a new one built from the array, sorts it and refreshes the
     * table. Earlier entries are dropped.
     */
    public void setPartners(TradingPartner[] partners) {
        this.partners = CollectionTools.list(partners);
        Collections.sort(this.partners, new TradingPartnerComparator(null));
        refreshTable();
    }

    /**
     * Matches by name through `TradingPartnerNamePredicate`. `Algorithms.find` returning null
     * means no match.
     */
    public boolean containsPartner(String partnerName) {
        TradingPartner partner = Algorithms.find(partners, new TradingPartnerNamePredicate(partnerName));
        return partner != null;
    }

    /**
     * Removing any partner with the same name first makes re-adding a replacement rather than a
     * duplicate. The list is then re-sorted so the new entry lands at its sorted position. The
     * table is refreshed twice, once in `removePartner` and once here.
     */
    public void addPartner(TradingPartner partner) {
        removePartner(partner.getName());
        partners.add(partner);
        Collections.sort(partners, new TradingPartnerComparator(null));
        refreshTable();
    }

    public String toString() {
        return getText();
    }

    /**
     * The order matters: `initTabs` creates tab 0, and `applyLabels` then sets that tab's title.
     * Called on an empty tabbed pane, `setTitleAt(0, ...)` would throw.
     */
    private void initLayout() {
        initTabs();
        attachListeners();
        applyLabels();
    }

    /**
     * The tab is added with an empty title; `applyLabels` supplies the real one afterwards.
     */
    private void initTabs() {
        setLayout(new BorderLayout());
        tabbedPane.addTab("", createListPanel());
        add(tabbedPane, strings[0]);
    }

    private JPanel createListPanel() {
        // The second `BorderLayout` argument leaves a 12-pixel vertical gap between the table and
        // the button row.
        JPanel panel = new JPanel(new BorderLayout(0, 12));
        configureTable();
        panel.add(new JScrollPane(table), strings[0]);
        panel.add(createButtonPanel(), strings[14]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * Single selection keeps `getSelectedRow` meaning exactly one partner. Blocking column
     * reordering keeps the header order fixed.
     */
    private void configureTable() {
        ListSelectionModel model = table.getSelectionModel();
        model.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
    }

    private JComponent createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[2], strings[3], ""));
        panel.add(browseButton);
        panel.add(addButton, strings[1]);
        panel.add(editButton);
        panel.add(deleteButton);
        return panel;
    }

    /**
     * Edit, Delete and Browse start disabled because the table has no selection when the panel is
     * built.
     */
    private void attachListeners() {
        table.getSelectionModel().addListSelectionListener(new PredicateFactory(this));
        addButton.addActionListener(new ActionForwarder(this));
        editButton.setEnabled(false);
        editButton.addActionListener(new EditActionListener(this));
        deleteButton.setEnabled(false);
        deleteButton.addActionListener(new FirstActionForwarder(this));
        browseButton.setEnabled(false);
        browseButton.addActionListener(new SecondActionForwarder(this));
    }

    /**
     * Each label and mnemonic comes from the panel's `Resources` bundle. The tab title uses the
     * same key as `getText`.
     */
    private void applyLabels() {
        tabbedPane.setTitleAt(0, resources.getString(strings[4]));
        addButton.setText(resources.getString(strings[12]));
        addButton.setMnemonic(resources.getChar(strings[9]));
        editButton.setText(resources.getString(strings[6]));
        editButton.setMnemonic(resources.getChar(strings[8]));
        deleteButton.setText(resources.getString(strings[7]));
        deleteButton.setMnemonic(resources.getChar(strings[13]));
        // Only Add, Edit and Delete are given a common width; Browse keeps its own size.
        UITools.makeSameWidth(addButton, editButton, deleteButton);
        browseButton.setText(resources.getString(strings[10]));
        browseButton.setMnemonic(resources.getChar(strings[11]));
    }

    /**
     * An unknown name leaves the list unchanged, but the table is still refreshed.
     */
    public void removePartner(String partnerName) {
        TradingPartner partner = Algorithms.find(partners, new TradingPartnerNamePredicate(partnerName));
        if (partner != null) {
            partners.remove(partner);
        }
        refreshTable();
    }

    /**
     * `fireTableDataChanged` makes the table redraw every row from the model after any list
     * change.
     */
    private void refreshTable() {
        getTableModel().fireTableDataChanged();
    }

    private PartnerTableModel getTableModel() {
        return (PartnerTableModel) table.getModel();
    }

    private static char[] xorChars(String data) {
        char[] chars = data.toCharArray();
        char[] result = chars;
        if (result.length < 2) {
            char[] target = chars;
            int first = 0;
            char original = target[first];
            char flipped = (char) (original ^ 0x65);
            target[first] = flipped;
        }
        return result;
    }

    // Decodes an obfuscated string literal with a repeating five-key XOR.
    private static String decryptString(final char[] chars) {
        char[] buffer = chars;
        int length;
        char current;
        for (int index = 0; (length = buffer.length) > index; index++) {
            current = buffer[index];
            switch (index % 5) {
                case 0:
                    current ^= 0x6e;
                    break;
                case 1:
                    current ^= 0x20;
                    break;
                case 2:
                    current ^= 0x6c;
                    break;
                case 3:
                    current ^= 0x14;
                    break;
                default:
                    current ^= 0x65;
                    break;
            }
            buffer[index]=current;
        }
        return new String(buffer).intern();
    }

    private static final String[] strings = new String[]{
            /* 0 */decryptString(xorChars("")),
            /* 1 */decryptString(xorChars("")),
            /* 2 */decryptString(xorChars("")),
            /* 3 */decryptString(xorChars("")),
            /* 4 */decryptString(xorChars("")),
            /* 5 */decryptString(xorChars("")),
            /* 6 */decryptString(xorChars("")),
            /* 7 */decryptString(xorChars("")),
            /* 8 */decryptString(xorChars("")),
            /* 9 */decryptString(xorChars("")),
            /* 10 */decryptString(xorChars("")),
            /* 11 */decryptString(xorChars("")),
            /* 12 */decryptString(xorChars("")),
            /* 13 */decryptString(xorChars("")),
            /* 14 */decryptString(xorChars(""))};
}
