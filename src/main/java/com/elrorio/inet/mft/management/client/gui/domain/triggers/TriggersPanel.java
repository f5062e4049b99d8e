/*
 * Builds the triggers settings panel. It has an enable checkbox that governs a thread-count
 * spinner and a queue-size spinner, a single-selection table of name/value parameters, and add,
 * remove, edit, export and import buttons. Button handlers reach the protected on* methods, which
 * hand each request to the TriggerServiceListener set through setListener. setParameters keeps the
 * caller's map by reference. addEntry, updateEntry and removeEntry change that map and then
 * rebuild the sorted entries list and refresh the table, and the selected table row indexes that
 * list. The static singleEntry flag, shared by all instances, limits the rebuilt list to the first
 * map entry.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.TriggerServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class TriggersPanel {

    /**
     * Package-private, so other classes in the package can read this panel's resource bundle.
     * STRINGS is static and is built before this initializer runs.
     */
    final Resources resources = new Resources(TriggersPanel.STRINGS[24]);
    private final JPanel panel;
    private final JCheckBox enableCheckBox;
    private final IntegerSpinner threadCountSpinner;
    private final JLabel sizeLabel;
    private final IntegerSpinner queueSizeSpinner;
    private final JTable table;
    private final JButton addButton;
    private final JButton removeButton;
    private final JButton editButton;
    private final JButton exportButton;
    private final JButton importButton;
    private TriggerServiceListener listener;
    /**
     * The map given to setParameters, not a copy. Changes made by the entry methods are therefore
     * visible to whoever passed it in, and getParameters returns this same instance.
     */
    private Map<String, String> parameters;
    /**
     * A derived view of parameters, rebuilt from scratch by reloadEntries. Its order is the
     * table's row order, which is why row indexes can be used on it directly.
     */
    List<Pair<String,String>> entries;
    /**
     * Static, so setting it changes reloadEntries and setExecutionParameters for every panel
     * instance, not only this one.
     */
    public static boolean singleEntry;
    private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};

    public TriggersPanel() {
        panel = new JPanel();
        enableCheckBox = new JCheckBox();
        threadCountSpinner = new IntegerSpinner(1L, 1000L, 1L, 50L);
        sizeLabel = new JLabel();
        queueSizeSpinner = new IntegerSpinner(1L, 1000L, 1L, 100L);
        // The table model is created with this panel, so the model exists before entries is first
        // filled by setParameters.
        table = new JTable(new TriggersTableModel(this, null));
        addButton = new JButton();
        removeButton = new JButton();
        editButton = new JButton();
        exportButton = new JButton();
        importButton = new JButton();

        initialize();
    }

    private void initialize() {
        layoutPanel();
        addListeners();
        applyLocalizedText();
    }

    private void layoutPanel() {
        panel.setLayout(new BorderLayout());
        // The parameters panel and the export/import button row go into BorderLayout regions named
        // by constraint strings from STRINGS.
        panel.add(createParametersPanel(), STRINGS[22]);
        panel.add(createListButtons(), STRINGS[21]);
    }

    private JPanel createParametersPanel() {
        JPanel panel = new JPanel(new MigLayout(STRINGS[2], STRINGS[16], STRINGS[19]));
        panel.add(enableCheckBox, STRINGS[20]);
        panel.add(threadCountSpinner, STRINGS[15]);
        panel.add(sizeLabel);
        panel.add(queueSizeSpinner, STRINGS[17]);
        panel.add(createTablePane(), STRINGS[18]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JComponent createTablePane() {
        JPanel panel = new JPanel(new BorderLayout(0, 12));
        configureTable();
        panel.add(new JScrollPane(table), STRINGS[22]);
        panel.add(createTableButtons(), STRINGS[21]);
        return panel;
    }

    private void configureTable() {
        // Single selection lets getSelectedName and getSelectedValue rely on one selected row.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
    }

    private JComponent createTableButtons() {
        JPanel panel = new JPanel(new MigLayout(STRINGS[2], STRINGS[1], ""));
        panel.add(addButton, STRINGS[23]);
        panel.add(removeButton);
        panel.add(editButton);
        return panel;
    }

    private JComponent createListButtons() {
        JPanel panel = new JPanel(new MigLayout(STRINGS[2], STRINGS[1], ""));
        panel.add(exportButton, STRINGS[0]);
        panel.add(importButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void addListeners() {
        // The spinners and the label start disabled to match the checkbox, which starts unchecked,
        // before they are bound to it.
        threadCountSpinner.setEnabled(false);
        sizeLabel.setEnabled(false);
        queueSizeSpinner.setEnabled(false);
        Enabler.bind(enableCheckBox, threadCountSpinner, sizeLabel, queueSizeSpinner);
        table.getSelectionModel().addListSelectionListener(new EntrySelectionListener(this));
        addButton.addActionListener(new AddEntryActionListener(this));
        // Remove and edit start disabled because no row is selected yet; updateButtonState turns
        // them on and off as the selection changes.
        removeButton.setEnabled(false);
        removeButton.addActionListener(new RemoveEntryActionListener(this));
        editButton.setEnabled(false);
        editButton.addActionListener(new EditEntryActionListener(this));
        exportButton.addActionListener(new ExportActionListener(this));
        importButton.addActionListener(new ImportActionListener(this));
    }

    protected void updateButtonState() {
        // -1 means no selection, so both buttons are enabled only while a row is selected.
        boolean selected = table.getSelectedRow() != -1;
        removeButton.setEnabled(selected);
        editButton.setEnabled(selected);
    }

    /**
     * Each on* method only forwards to the listener. Because that listener is set only by
     * setListener, setListener must run first.
     */
    protected void onAdd() {
        listener.onViewShown(this);
    }

    protected void onEdit() {
        listener.onEditRequested(this);
    }

    protected void onRemove() {
        listener.onDeleteRequested(this);
    }

    protected void onExport() {
        listener.onSaveConfiguration(this);
    }

    protected void onImport() {
        listener.onApplyRequested(this);
    }

    private void applyLocalizedText() {
        enableCheckBox.setText(resources.getString(STRINGS[13]));
        sizeLabel.setText(resources.getString(STRINGS[11]));

        addButton.setText(resources.getString(STRINGS[6]));
        addButton.setMnemonic(resources.getChar(STRINGS[10]));
        removeButton.setText(resources.getString(STRINGS[9]));
        removeButton.setMnemonic(resources.getChar(STRINGS[8]));
        editButton.setText(resources.getString(STRINGS[7]));
        editButton.setMnemonic(resources.getChar(STRINGS[4]));
        // Widths are equalized after the texts are set, because the preferred widths depend on the
        // localized text.
        UITools.makeSameWidth(addButton, removeButton, editButton);

        exportButton.setText(resources.getString(STRINGS[5]));
        exportButton.setMnemonic(resources.getChar(STRINGS[3]));
        importButton.setText(resources.getString(STRINGS[12]));
        importButton.setMnemonic(resources.getChar(STRINGS[14]));
        UITools.makeSameWidth(exportButton, importButton);
    }

    public String getTitle() {
        return resources.getString(STRINGS[25]);
    }

    public JComponent getComponent() {
        return panel;
    }

    public void setListener(TriggerServiceListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
    }

    public TriggerServiceConfiguration.TriggersExecutionParameters getExecutionParameters() {
        // An unchecked box maps to null. When it is checked, the current spinner values become the
        // parameters, so threads 8 and queue 200 give TriggersExecutionParameters(8, 200).
        return enableCheckBox.isSelected() ? new TriggerServiceConfiguration.TriggersExecutionParameters(threadCountSpinner.getIntValue(), queueSizeSpinner.getIntValue()) : null;
    }

    public void setExecutionParameters(TriggerServiceConfiguration.TriggersExecutionParameters parameters) {
        // A null argument means disabled, so the box is cleared; when singleEntry is false, the
        // method stops there.
        if (parameters == null) {
            enableCheckBox.setSelected(false);
            if (!singleEntry) return;
        }
        enableCheckBox.setSelected(true);
        // Checking the box before loading the values keeps the spinners enabled along with it.
        threadCountSpinner.setIntValue(parameters.getMaxThreadCount());
        queueSizeSpinner.setIntValue(parameters.getMaxEventQueueSize());
    }

    public String getSelectedName() {
        // The selected row is used directly as an index into entries. Callers need a selected row,
        // which the remove and edit buttons only allow when one exists.
        int index = table.getSelectedRow();
        return entries.get(index).first;
    }

    public String getSelectedValue() {
        int index = table.getSelectedRow();
        return entries.get(index).second;
    }

    public void addEntry(String name, String value) {
        // put replaces the value of an existing name, so adding a name that is already present
        // overwrites its value and adds no second row.
        parameters.put(name, value);
        reloadEntries();

    }

    public void updateEntry(String name, String value) {
        parameters.put(name, value);
        reloadEntries();
    }

    public void removeEntry(String name) {
        // Removing a name that is not in the map leaves it unchanged, but the entries are still
        // rebuilt.
        parameters.remove(name);
        reloadEntries();
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public void setParameters(Map<String, String> parameters) {
        // Every entry method writes to this map, so setParameters must be called before any of
        // them.
        this.parameters = parameters;
        reloadEntries();
    }

    private void reloadEntries() {
        // The flag is read once per rebuild. When it is true, only the first entry in the map's
        // iteration order becomes a row, so a map of three parameters shows one row.
        boolean stopAfterFirst = singleEntry;
        // A fresh list is built each time, so rows never carry stale pairs from a previous map
        // state.
        entries = CollectionTools.newList();
        Map.Entry<String, String> entry;
        for (Iterator<Map.Entry<String, String>> iterator = parameters.entrySet().iterator(); iterator.hasNext();) {
            entry = iterator.next();
            entries.add(Pair.pair(entry.getKey(), entry.getValue()));
                if (stopAfterFirst) {
                    break;
                }

        }
        // Sorting comes before the refresh so the table redraws in the final order.
        sortEntries();
        refreshTable();
    }

    private void sortEntries() {
        Collections.sort(entries, new EntryRowComparator(this));
    }

    private TriggersTableModel getTableModel() {
        return (TriggersTableModel)table.getModel();
    }

    private void refreshTable() {
        // Tells the table that all rows may have changed; JTable clears its selection on this
        // event, so a row must be selected again after any change.
        getTableModel().fireTableDataChanged();
    }

    // Decoding of the masked string constants
    private static char[] toChars(String s) {
        // A one-character input has its first character XORed with a further value before decode
        // runs.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 4;
        }
        return chars;
    }

    /**
     * XORs each character with one of five keys chosen by its index modulo 5 and interns the
     * result.
     */
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
