/*
 * Builds a settings tab with an image preview, an add button, a combo box of String items with
 * remove and clear buttons, and a table with name and value columns. Button clicks and combo
 * selections go through small listener classes to the onAdd, onRemove, onClear and
 * onSelectionChange hooks. Those hooks forward to the WebSettingsListener given to setListener, so
 * it must be set before the user can act, or the call hits a null reference. setProperties stores
 * a Properties object, rebuilds a sorted list of its names and tells the table to redraw. Label
 * texts, resource keys and layout constraints are all read by index from a static string table.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

import com.elrorio.inet.mft.subsystems.gui.TabContent;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class WebPropertiesPanel implements TabContent {
    /**
     * strings is static, so it is filled at class load before any instance field here reads it,
     * even though it is declared further down.
     */
    final Resources resources = new Resources(strings[20]);
    private final JPanel panel = new JPanel();
    private final JLabel titleLabel = new JLabel();
    private final JLabel previewLabel = new JLabel();
    private final JButton addButton = new JButton();
    private final JLabel listLabel = new JLabel();
    private final JComboBox comboBox = new JComboBox();
    private final JButton removeButton = new JButton();
    private final JButton clearButton = new JButton();
    /**
     * refreshTable later casts this model back to PropertyTableModel, so the model must not be
     * replaced with another type.
     */
    private final JTable table = new JTable(new PropertyTableModel(this, null));
    private WebSettingsListener listener;

    Properties properties = new Properties();
    /**
     * Starts as the immutable empty list; loadPropertyNames swaps in a fresh list rather than
     * changing this one.
     */
    List<String> propertyNames = Collections.emptyList();

    // Shared flag; while set, the item-filling loops stop after the first entry.
    public static boolean breakLoops;

    private static final int NAME_COLUMN = 0;
    private static final int VALUE_COLUMN = 1;

    /**
     * Entries are used only by position, so reordering them changes every label, key and
     * constraint that refers to them.
     */
    private static final String[] strings = {
        decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
        decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
        decodeString(encodeChars("")), decodeString(encodeChars(""))
    };

    public WebPropertiesPanel() {
        initComponents();
    }

    /**
     * Passes the argument to Assert.notNull before storing it.
     */
    public void setListener(WebSettingsListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
    }

    @Override
    public String getTitle() {
        return resources.getString(strings[18]);
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }

    /**
     * The new icon replaces any earlier preview.
     */
    public void setPreview(byte[] data) {
        previewLabel.setIcon(new ImageIcon(data));
    }

    /**
     * Items only come from setItems, which adds Strings. The call returns null when nothing is
     * selected.
     */
    public String getSelectedItem() {
        return (String) comboBox.getSelectedItem();
    }

    /**
     * breakLoops is read once, so a change during the loop has no effect; with it set, [a, b, c]
     * leaves only a. Adding the first item to the emptied combo makes Swing select it, which fires
     * a SELECTED event and so can reach onSelectionChange.
     */
    public void setItems(Collection<String> items) {
        boolean stop = breakLoops;
        comboBox.removeAllItems();
        for (String item : items) {
            comboBox.addItem(item);
            if (stop) {
                break;
            }
        }
    }

    public void setSelectedItem(String selected) {
        comboBox.setSelectedItem(selected);
    }

    /**
     * Names must be reloaded from the new properties before the model is told the data changed.
     */
    public void setProperties(Properties properties) {
        this.properties = properties;
        loadPropertyNames();
        refreshTable();
    }

    protected void onAdd() {
        listener.onAdd();
    }

    protected void onSelectionChange() {
        listener.onSelectionChange();
    }

    protected void onRemove() {
        listener.onRemove();
    }

    protected void onClear() {
        listener.onClear();
    }

    /**
     * Listeners are attached last, after the components are configured, laid out and labelled.
     */
    private void initComponents() {
        configureCombo();
        layoutPanel();
        setLabels();
        addListeners();
    }

    /**
     * This also sets up the table, not just the combo renderer.
     */
    private void configureCombo() {
        configureTable();
        comboBox.setRenderer(new NameRenderer(this, null));
    }

    private void layoutPanel() {
        // 0 pixels horizontal and 12 pixels vertical gap between the controls region (strings[16])
        // and the scrolling table (strings[17]).
        panel.setLayout(new BorderLayout(0, 12));
        panel.add(buildPanel(), strings[16]);
        panel.add(new JScrollPane(table), strings[17]);
        panel.setBorder(UITools.createRecommendedBorder());
    }

    /**
     * Each button gets its text and mnemonic key from the resource bundle, and remove and clear
     * are then sized alike.
     */
    private void setLabels() {
        titleLabel.setText(resources.getString(strings[2]));
        addButton.setText(resources.getString(strings[4]));
        addButton.setMnemonic(resources.getChar(strings[3]));
        listLabel.setText(resources.getString(strings[7]));
        removeButton.setText(resources.getString(strings[0]));
        removeButton.setMnemonic(resources.getChar(strings[6]));
        clearButton.setText(resources.getString(strings[1]));
        clearButton.setMnemonic(resources.getChar(strings[5]));
        UITools.makeSameWidth(removeButton, clearButton);
    }

    private void addListeners() {
        addButton.addActionListener(new AddActionListener(this));
        comboBox.addItemListener(new SelectionChangeListener(this));
        removeButton.addActionListener(new RemoveActionListener(this));
        clearButton.addActionListener(new ClearActionListener(this));
    }

    private void configureTable() {
        // At most one row can be selected at a time, and a minimum width of 5 lets either column
        // be shrunk almost completely.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        table.getColumnModel().getColumn(NAME_COLUMN).setMinWidth(5);
        table.getColumnModel().getColumn(NAME_COLUMN).setPreferredWidth(5);
        table.getColumnModel().getColumn(VALUE_COLUMN).setMinWidth(5);
        table.getColumnModel().getColumn(VALUE_COLUMN).setPreferredWidth(15);
        table.putClientProperty(strings[19], Boolean.TRUE);
    }

    private JComponent buildPanel() {
        // The local panel shadows the field. MigLayout takes layout, column and row constraints in
        // that order, and the add order below, together with each component's constraint, decides
        // where things go.
        JPanel panel = new JPanel(new net.miginfocom.swing.MigLayout(
            strings[12],
            strings[8],
            strings[15])
        );
        panel.add(titleLabel, strings[11]);
        panel.add(new JScrollPane(previewLabel), strings[9]);
        panel.add(addButton, strings[10]);
        panel.add(listLabel);
        panel.add(comboBox, strings[14]);
        panel.add(removeButton, strings[13]);
        panel.add(clearButton, strings[10]);
        return panel;
    }

    private void loadPropertyNames() {
        // Properties.propertyNames also lists keys from the object's defaults. Enumeration order
        // is unspecified, so with breakLoops set the single kept name may be any key; the result
        // is then sorted in String natural order.
        boolean stop = breakLoops;
        propertyNames = CollectionTools.newLinkedList();
        for (Enumeration keys = properties.propertyNames(); keys.hasMoreElements(); ) {
            propertyNames.add(keys.nextElement().toString());
            if (stop) {
                break;
            }
        }
        Collections.sort(propertyNames);
    }

    private void refreshTable() {
        ((PropertyTableModel) table.getModel()).fireTableDataChanged();
    }

    /**
     * Only buffers shorter than two characters are altered, by XOR-ing the first char with 'P';
     * longer ones pass through unchanged.
     */
    private static char[] encodeChars(String _chars) {
        char[] buffer = _chars.toCharArray();
        if (buffer.length < 2) {
            buffer[0] ^= 'P';
        }
        return buffer;
    }

    // Reverses the per-position XOR applied to the string table entries.
    private static String decodeString(char[] _buffer) {
        for (int i = 0, l = _buffer.length; i < l; i++) {
            char c = _buffer[i];
            // The key repeats every five positions; for example, index 7 uses 7 % 5 = 2. The
            // caller's buffer is changed in place.
            switch (i % 5) {
                case 0: c ^= '-'; break;
                case 1: c ^= '$'; break;
                case 2: c ^= 'R'; break;
                case 3: c ^= 'U'; break;
                default: c ^= 'P';
            }
            _buffer[i] = c;
        }
        // intern makes equal table entries share a single String instance.
        return new String(_buffer).intern();
    }
}
