/*
 * Builds a settings tab as a Swing panel with three parts: a master check box, a titled group of
 * integer spinners plus a check box and combo, and a second group holding two option check boxes,
 * a single-selection table of strings and add, edit and remove buttons. Callers load and read the
 * check boxes, spinners and combo through the getter and setter pairs, and replace the table's
 * list with setItems. Button clicks travel through small listener classes to handleAdd, handleEdit
 * and handleRemove, which pass the selected string, and for edits its row, to the
 * EmailSettingsHandler given to setHandler. The list itself is never changed here.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

import com.elrorio.inet.mft.management.common.LinkExpiresRange;
import com.elrorio.inet.mft.subsystems.gui.TabContent;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class EmailSettingsPanel2 implements TabContent {

    /**
     * The only choices valueCombo offers; getValue casts the selection back to Integer, so entries
     * must stay Integer.
     */
    private static final Integer[] comboItems = {1, 2};

    /**
     * Supplies every label, border title, mnemonic and the tab title, looked up by key in
     * initTexts and getTitle.
     */
    final Resources resources;

    private final JPanel panel;
    private final JCheckBox enableBox;
    /**
     * Kept as a field so initTexts can set its title after createRangePanel has already installed
     * it around the range group.
     */
    private final TitledBorder expiresBorder;
    private final JCheckBox comboEnableBox;
    private final JComboBox valueCombo;
    private final JLabel lowerLabel;
    private final IntegerSpinner lowerSpinner;
    private final JLabel upperLabel;
    private final IntegerSpinner upperSpinner;
    private final JLabel stepLabel;
    private final IntegerSpinner stepSpinner;
    private final JLabel fileLabel;
    private final JLabel sizeLabel;
    private final IntegerSpinner maxSizeSpinner;
    /**
     * Kept as a field for the same reason as expiresBorder, but frames the options group built in
     * createOptionsPanel.
     */
    private final TitledBorder buttonsBorder;
    private final JCheckBox firstOptionBox;
    private final JCheckBox secondOptionBox;
    private final JTable table;
    private final JButton addButton;
    private final JButton editButton;
    private final JButton removeButton;
    /**
     * Rows the edit and remove actions index by the table's selected row, so its order must match
     * the table's rows. setItems stores the caller's list itself, not a copy.
     */
    List<String> items;
    /**
     * Null until setHandler runs; the three handle methods call it without a check, so setHandler
     * must come before any button is used.
     */
    private EmailSettingsHandler handler;
    public static boolean flag;

    /**
     * Every control is created here before initialize runs, because initialize's steps add, label
     * and wire all of these fields.
     */
    public EmailSettingsPanel2() {
        // The static flag is read once, at the start, and that value decides the toggle at the
        // end.
        boolean flagValue = flag;

        resources = new Resources(encodedStrings[12]);
        this.panel = new JPanel();
        this.enableBox = new JCheckBox();
        this.expiresBorder = BorderFactory.createTitledBorder((BorderFactory.createEtchedBorder()), "");
        this.comboEnableBox = new JCheckBox();
        this.valueCombo = new JComboBox<>(comboItems);
        this.lowerLabel = new JLabel();
        this.lowerSpinner = new IntegerSpinner(1L, 90L, 1L, 5L);
        this.upperLabel = new JLabel();
        this.upperSpinner = new IntegerSpinner(1L, 90L, 1L, 90L);
        this.stepLabel = new JLabel();
        this.stepSpinner = new IntegerSpinner(1L, 90L, 1L, 5L);
        this.fileLabel = new JLabel();
        this.sizeLabel = new JLabel();
        this.maxSizeSpinner = new IntegerSpinner(1L, 10000L, 1L, 5L);
        this.buttonsBorder = BorderFactory.createTitledBorder((BorderFactory.createEtchedBorder()), "");
        this.firstOptionBox = new JCheckBox();
        this.secondOptionBox = new JCheckBox();
        // The model gets this panel and a null second argument; refreshTable later casts the
        // table's model back to EmailListTableModel, so the model must stay of that type.
        this.table = new JTable(new EmailListTableModel(this, null));
        this.addButton = new JButton();
        this.editButton = new JButton();
        this.removeButton = new JButton();
        // Starts as an empty list, so a table and list exist even before setItems is called.
        this.items = new LinkedList<>();
        this.initialize();

        // toggles a shared static flag when this class's flag is set
        if (flagValue) AbstractEvent.flipped = !AbstractEvent.flipped;
    }

    // Strings are stored XOR-encoded; a string shorter than two characters gets an extra XOR first
    private static char[] decodeChars(String source) {
        char[] chars = source.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 2);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, j = chars.length; i < j; ++i) {
            chars[i] ^= (i % 5) == 0 ? 0x60 : ((i % 5) == 1 ? 0x1B : ((i % 5) == 2 ? 0x3B : ((i % 5) == 3 ? 0x7F : 0x02)));
        }
        return new String(chars).intern();
    }

    /**
     * Assert.notNull rejects a null handler, so once set it stays non-null; a later call replaces
     * it.
     */
    public void setHandler(EmailSettingsHandler handler) {
        Assert.notNull(handler);
        this.handler = handler;
    }

    /**
     * The tab title is looked up in resources on every call, not cached.
     */
    public String getTitle() {
        return resources.getString(encodedStrings[16]);
    }

    public JComponent getComponent() {
        return panel;
    }

    public boolean isEnableChecked() {
        return enableBox.isSelected();
    }

    public void setEnableChecked(boolean checked) {
        enableBox.setSelected(checked);
    }

    public boolean isComboChecked() {
        return comboEnableBox.isSelected();
    }

    public void setComboChecked(boolean checked) {
        comboEnableBox.setSelected(checked);
    }

    /**
     * Unboxes the selected Integer, so the combo must have a selection when this is called.
     */
    public int getValue() {
        return (Integer) valueCombo.getSelectedItem();
    }

    /**
     * The int is boxed to an Integer so JComboBox can match it against comboItems by equals; on
     * this non-editable combo a value not in the list leaves the selection unchanged.
     */
    public void setValue(int value) {
        valueCombo.setSelectedItem(value);
    }

    /**
     * Builds a new LinkExpiresRange on every call, passing lower, upper and step in that order.
     */
    public LinkExpiresRange getRange() {
        return new LinkExpiresRange(lowerSpinner.getIntValue(), upperSpinner.getIntValue(),
                stepSpinner.getIntValue());
    }

    /**
     * A null range leaves all three spinners as they are. Otherwise updateSpinnerBounds runs after
     * all three values are set, so the loaded values are clamped the same way as user edits.
     */
    public void setRange(LinkExpiresRange range) {
        if (range != null) {
            lowerSpinner.setIntValue(range.getLowerBound());
            upperSpinner.setIntValue(range.getUpperBound());
            stepSpinner.setIntValue(range.getStep());

            updateSpinnerBounds();
        }
    }

    public int getMaxSize() {
        return maxSizeSpinner.getIntValue();
    }

    public void setMaxSize(int value) {
        maxSizeSpinner.setIntValue(value);
    }

    public boolean isFirstOptionChecked() {
        return firstOptionBox.isSelected();
    }

    public void setFirstOptionChecked(boolean checked) {
        firstOptionBox.setSelected(checked);
    }

    public boolean isSecondOptionChecked() {
        return secondOptionBox.isSelected();
    }

    public void setSecondOptionChecked(boolean checked) {
        secondOptionBox.setSelected(checked);
    }

    /**
     * Fires a full table refresh, which clears the table selection. Edit and remove are then
     * disabled because no row stays selected, and they come back on the next selection event.
     */
    public void setItems(List<String> items) {
        Assert.notNull(items);
        this.items = items;
        refreshTable();
        editButton.setEnabled(false);
        removeButton.setEnabled(false);
    }

    /**
     * Only ever enables the buttons: clearing the selection leaves them enabled, and handleEdit
     * and handleRemove then do nothing because they check for -1.
     */
    protected void handleSelectionChange() {
        if (table.getSelectedRow() != -1) {
            editButton.setEnabled(true);
            removeButton.setEnabled(true);
        }
    }

    /**
     * No data is passed; the handler gets only the request.
     */
    protected void handleAdd() {
        handler.onAdd();
    }

    /**
     * Reads the string at the selected row and hands both the string and its row index to the
     * handler; with no selection (-1) nothing happens.
     */
    protected void handleEdit() {
        int selected = table.getSelectedRow();
        if (selected != -1) {
            String email = items.get(selected);
            handler.onEdit(email, selected);
        }
    }

    /**
     * Unlike handleEdit, only the string is passed, so the handler must find the entry by value
     * and cannot tell apart duplicate strings in the list.
     */
    protected void handleRemove() {
        int selected = table.getSelectedRow();
        if (selected != -1) {
            String email = items.get(selected);
            handler.onRemove(email);
        }
    }

    /**
     * The steps run in this order: renderer and table setup, layout that places every control,
     * texts once the borders and buttons are installed, listeners, and finally edit and remove
     * disabled because no row starts selected.
     */
    private void initialize() {
        initRenderer();
        initLayout();
        initTexts();
        initListeners();
        disableButtons();
    }

    /**
     * The combo renderer is given this panel; the table setup also runs here, before layout wraps
     * the table in a scroll pane.
     */
    private void initRenderer() {
        valueCombo.setRenderer(new EmailListRenderer(this));
        configureTable();
    }

    /**
     * The master check box comes first, then the range group and the options group, both added
     * with the same constraint entry.
     */
    private void initLayout() {
        panel.setLayout(new MigLayout(encodedStrings[15], encodedStrings[13]));
        panel.add(enableBox);
        panel.add(createRangePanel(), encodedStrings[14]);
        panel.add(createOptionsPanel(), encodedStrings[14]);
        panel.setBorder(UITools.createRecommendedBorder());
    }

    private void initListeners() {
        // The four spinners and comboEnableBox are bound to enableBox alone. valueCombo is bound
        // both to enableBox, with a condition built from comboEnableBox, and to comboEnableBox
        // itself.
        Enabler.bind(enableBox, lowerSpinner, upperSpinner, stepSpinner, maxSizeSpinner, comboEnableBox);
        Enabler.bindWithCondition(enableBox, new Enabler.BoxSelectedCondition(comboEnableBox), valueCombo);
        Enabler.bind(comboEnableBox, valueCombo);

        // Only the lower and upper spinners re-run updateSpinnerBounds, because only their values
        // set the others' limits; the step and size spinners have no change listener.
        lowerSpinner.addChangeListener(new LowerBoundListener(this));
        upperSpinner.addChangeListener(new UpperBoundListener(this));

        // Every selection event, including intermediate adjusting ones, reaches
        // handleSelectionChange.
        table.getSelectionModel().addListSelectionListener(new TableSelectionListener(this));

        addButton.addActionListener(new AddButtonListener(this));
        editButton.addActionListener(new EditButtonListener(this));
        removeButton.addActionListener(new RemoveButtonListener(this));
    }

    /**
     * Each text and mnemonic is looked up in resources by a key from encodedStrings. makeSameWidth
     * is called only after all three button texts are set.
     */
    private void initTexts() {
        enableBox.setText(resources.getString(encodedStrings[18]));
        expiresBorder.setTitle(resources.getString(encodedStrings[32]));
        comboEnableBox.setText(resources.getString(encodedStrings[28]));
        lowerLabel.setText(resources.getString(encodedStrings[19]));
        upperLabel.setText(resources.getString(encodedStrings[31]));
        stepLabel.setText(resources.getString(encodedStrings[22]));
        fileLabel.setText(resources.getString(encodedStrings[25]));
        sizeLabel.setText(resources.getString(encodedStrings[26]));
        buttonsBorder.setTitle(resources.getString(encodedStrings[33]));
        firstOptionBox.setText(resources.getString(encodedStrings[20]));
        secondOptionBox.setText(resources.getString(encodedStrings[24]));
        addButton.setText(resources.getString(encodedStrings[21]));
        addButton.setMnemonic(resources.getChar(encodedStrings[30]));
        editButton.setText(resources.getString(encodedStrings[27]));
        editButton.setMnemonic(resources.getChar(encodedStrings[23]));
        removeButton.setText(resources.getString(encodedStrings[29]));
        removeButton.setMnemonic(resources.getChar(encodedStrings[17]));
        UITools.makeSameWidth(addButton, editButton, removeButton);
    }

    private void disableButtons() {
        editButton.setEnabled(false);
        removeButton.setEnabled(false);
    }

    /**
     * Single selection means getSelectedRow names the one row that edit and remove act on; header
     * reordering is turned off so the columns keep their order.
     */
    private void configureTable() {
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
    }

    /**
     * Package-visible so the bound listeners can call it. It keeps lower at or below upper and
     * step at or below the span. The lower spinner's maximum follows the upper value, and a lower
     * value above it is pulled down. lowerBound is reassigned before the span is taken, so the
     * span uses the clamped value. Example: lower 10, upper 40, step 50 gives a step maximum of 30
     * and step 30; then lower 60 with upper 40 becomes lower 40, span 0, step maximum 1 and step
     * 1.
     */
    final void updateSpinnerBounds() {
        int lowerBound = lowerSpinner.getIntValue();
        int upperBound = upperSpinner.getIntValue();
        int step = stepSpinner.getIntValue();

        lowerSpinner.setMaxValue(upperBound);
        if (lowerBound > upperBound) {
            lowerBound = upperBound;
            lowerSpinner.setIntValue(lowerBound);
        }

        // A zero span would give the step spinner a maximum of 0, so 1 is used instead.
        int stepMax = (upperBound == lowerBound) ? 1 : upperBound - lowerBound;
        stepSpinner.setMaxValue(stepMax);
        if (step > stepMax) {
            stepSpinner.setIntValue(stepMax);
        }
    }

    /**
     * Controls are added as label and control pairs in order: lower, upper and step, then the file
     * and size labels with the size spinner, then comboEnableBox with valueCombo. The border wraps
     * UITools' recommended border inside the titled expiresBorder.
     */
    private JPanel createRangePanel() {
        JPanel panel = new JPanel(new MigLayout(encodedStrings[1], encodedStrings[8],
                encodedStrings[7]));
        panel.add(lowerLabel);
        panel.add(lowerSpinner, encodedStrings[5]);
        panel.add(upperLabel);
        panel.add(upperSpinner);
        panel.add(stepLabel);
        panel.add(stepSpinner);
        panel.add(fileLabel, encodedStrings[6]);
        panel.add(sizeLabel);
        panel.add(maxSizeSpinner, encodedStrings[9]);
        panel.add(comboEnableBox);
        panel.add(valueCombo, encodedStrings[9]);

        panel.setBorder(BorderFactory.createCompoundBorder(expiresBorder, UITools.createRecommendedBorder()));
        return panel;
    }

    /**
     * The two option boxes come first, then a nested panel holding the table and the button row,
     * framed by buttonsBorder.
     */
    private JPanel createOptionsPanel() {
        JPanel panel = new JPanel(new MigLayout(encodedStrings[1], encodedStrings[8],
                encodedStrings[7]));
        panel.add(firstOptionBox, encodedStrings[10]);
        panel.add(secondOptionBox, encodedStrings[10]);
        panel.add(createTablePanel(), encodedStrings[11]);

        panel.setBorder(BorderFactory.createCompoundBorder(buttonsBorder, UITools.createRecommendedBorder()));
        return panel;
    }

    /**
     * A BorderLayout with no horizontal gap and a 12-pixel vertical gap holds the table and the
     * button row in two regions named by encodedStrings entries. The JScrollPane also shows the
     * table header.
     */
    private JPanel createTablePanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 12));
        JScrollPane scroller = new JScrollPane(table);
        panel.add(scroller, encodedStrings[3]);
        panel.add(createButtonPanel(), encodedStrings[4]);
        return panel;
    }

    /**
     * Only addButton gets an extra constraint; edit and remove follow with default placement.
     */
    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(encodedStrings[1], encodedStrings[0], ""));
        panel.add(addButton, encodedStrings[2]);
        panel.add(editButton);
        panel.add(removeButton);
        return panel;
    }

    /**
     * The cast relies on the EmailListTableModel set in the constructor. The full data-changed
     * event makes the table reread every row.
     */
    private void refreshTable() {
        ((EmailListTableModel) table.getModel()).fireTableDataChanged();
    }

    /**
     * As a static field this array is filled when the class loads, before any constructor runs,
     * even though it is declared last; static fields declared above it, such as comboItems, are
     * set first.
     */
    private static final String encodedStrings[] = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
    };

}
