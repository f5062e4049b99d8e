/*
 * Builds the Swing form for a log filter: a free-text field, a record limit, and optional rules
 * for a date range, seven string fields, two ports, a size and an age. Each rule row has a
 * checkbox, an operator combo and a value widget. Pressing Apply runs ApplyActionListener, then
 * onApply, which calls the single registered FilterChangeListener. That listener then reads the
 * filter through the public getters, which query the widgets at call time, so the panel keeps no
 * filter state of its own. The constructor creates all widgets first, then initComponents
 * configures renderers, lays out, localizes and wires them.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;
import com.elrorio.util.functor.BinaryFunction;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.workflow.operators.NumberEqualsOperator;
import com.elrorio.util.workflow.operators.NumberGreaterOperator;
import com.elrorio.util.workflow.operators.NumberGreaterOrEqualOperator;
import com.elrorio.util.workflow.operators.NumberLessOperator;
import com.elrorio.util.workflow.operators.NumberLessOrEqualOperator;
import com.elrorio.util.workflow.operators.NumberNotEqualOperator;
import com.elrorio.util.workflow.operators.StringContainsOperator;
import com.elrorio.util.workflow.operators.StringEqualsOperator;
import com.elrorio.util.workflow.operators.StringMatchesOperator;
import com.elrorio.util.workflow.operators.StringNotContainOperator;
import com.elrorio.util.workflow.operators.StringNotEqualOperator;
import com.elrorio.util.workflow.operators.StringNotMatchOperator;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class FilterEditPanel implements com.elrorio.inet.mft.subsystems.gui.TabContent {

    /**
     * Date pattern given to the editors of both date spinners in configureRenderers.
     */
    private static final String datePattern = xorToString(xorChars(""));
    /**
     * Table of 36 strings read only by index: the Resources name, resource keys, and BorderLayout
     * and MigLayout constraints. Every index used below is tied to its position, so inserting or
     * reordering entries shifts all lookups.
     */
    private static final String[] labels = {
            xorToString(xorChars("")),   // 0
            xorToString(xorChars("")),   // 1
            xorToString(xorChars("")),   // 2
            xorToString(xorChars("")),   // 3
            xorToString(xorChars("")),   // 4
            xorToString(xorChars("")),   // 5
            xorToString(xorChars("")),   // 6
            xorToString(xorChars("")),   // 7
            xorToString(xorChars("")),   // 8
            xorToString(xorChars("")),   // 9
            xorToString(xorChars("")),   // 10
            xorToString(xorChars("")),   // 11
            xorToString(xorChars("")),   // 12
            xorToString(xorChars("")),   // 13
            xorToString(xorChars("")),   // 14
            xorToString(xorChars("")),   // 15
            xorToString(xorChars("")),   // 16
            xorToString(xorChars("")),   // 17
            xorToString(xorChars("")),   // 18
            xorToString(xorChars("")),   // 19
            xorToString(xorChars("")),   // 20
            xorToString(xorChars("")),   // 21
            xorToString(xorChars("")),   // 22
            xorToString(xorChars("")),   // 23
            xorToString(xorChars("")),   // 24
            xorToString(xorChars("")),   // 25
            xorToString(xorChars("")),   // 26
            xorToString(xorChars("")),   // 27
            xorToString(xorChars("")),   // 28
            xorToString(xorChars("")),   // 29
            xorToString(xorChars("")),   // 30
            xorToString(xorChars("")),   // 31
            xorToString(xorChars("")),   // 32
            xorToString(xorChars("")),   // 33
            xorToString(xorChars("")),   // 34
            xorToString(xorChars("")),   // 35
    };

    /**
     * Operator instances offered by all seven string rule combos; the combos share these same
     * objects, while each JComboBox keeps its own model and selection.
     */
    private static final BinaryFunction<Object, Object, Object>[] stringOperators = CollectionTools.array(new BinaryFunction[]{
            new StringEqualsOperator(),
            new StringNotEqualOperator(),
            new StringContainsOperator(),
            new StringNotContainOperator(),
            new StringMatchesOperator(),
            new StringNotMatchOperator()
    });

    /**
     * Operator instances shared by the two port combos and the size and age operator combos; the
     * getters return the selected instance as is.
     */
    private static final BinaryFunction<Object, Object, Object>[] numberOperators = CollectionTools.array(new BinaryFunction[]{
            new NumberEqualsOperator(),
            new NumberNotEqualOperator(),
            new NumberGreaterOperator(),
            new NumberGreaterOrEqualOperator(),
            new NumberLessOperator(),
            new NumberLessOrEqualOperator()
    });

    /**
     * Values listed in both unit combos; getSizeRuleValue and getAgeRuleValue multiply the spinner
     * value by the selected one.
     */
    private static final Long[] unitMultipliers = {1L, 1024L, 1024L * 1024};

    /**
     * Passed to the record limit spinner as its second argument and used nowhere else.
     */
    private static final int maxRecords = 100000;

    /**
     * Looks up localized strings by keys taken from labels; it is created from labels[28] before
     * any caption is set.
     */
    final Resources resources;

    private final JPanel panel;

    private final JLabel textLabel;
    private final JTextField textField;
    private final JLabel limitLabel;
    private final IntegerSpinner limitSpinner;
    private final JLabel fieldLabel;

    /**
     * One border object used in two places: createRulePanel wraps it in a compound border, and
     * applyLocalizedText sets its title. Because it is the same instance, setting the title after
     * layout still shows on the rule panel.
     */
    private final TitledBorder titledBorder;
    private final JCheckBox dateRangeCheck;
    private final JSpinner startDateSpinner;
    private final JLabel startLabel;
    private final JSpinner endDateSpinner;
    private final JLabel endLabel;
    private final JCheckBox stringRuleACheck;
    private final JComboBox stringRuleAOperator;
    private final JTextField stringRuleAValue;
    private final JCheckBox portRuleACheck;
    private final JComboBox portRuleAOperator;
    private final IntegerSpinner portRuleAValue;
    private final JCheckBox stringRuleBCheck;
    private final JComboBox stringRuleBOperator;
    private final JTextField stringRuleBValue;
    private final JCheckBox portRuleBCheck;
    private final JComboBox portRuleBOperator;
    private final IntegerSpinner portRuleBValue;
    private final JCheckBox stringRuleCCheck;
    private final JComboBox stringRuleCOperator;
    private final JTextField stringRuleCValue;
    private final JCheckBox stringRuleDCheck;
    private final JComboBox stringRuleDOperator;
    private final JTextField stringRuleDValue;
    private final JCheckBox stringRuleECheck;
    private final JComboBox stringRuleEOperator;
    private final JTextField stringRuleEValue;
    private final JCheckBox stringRuleFCheck;
    private final JComboBox stringRuleFOperator;
    private final JTextField stringRuleFValue;
    private final JCheckBox stringRuleGCheck;
    private final JComboBox stringRuleGOperator;
    private final JTextField stringRuleGValue;
    private final JCheckBox sizeRuleCheck;
    private final JComboBox sizeRuleOperator;
    private final IntegerSpinner sizeRuleValue;
    private final JComboBox sizeRuleUnit;
    private final JCheckBox ageRuleCheck;
    private final JComboBox ageRuleOperator;
    private final IntegerSpinner ageRuleValue;
    private final JComboBox ageRuleUnit;
    private final JButton applyButton;

    /**
     * Receives onFilterChanged when Apply is pressed. It stays null until setListener is called,
     * so setListener must run before the user can press Apply.
     */
    private FilterChangeListener listener;

    /**
     * Creates every widget before initComponents so the helpers can reach all final fields. Combos
     * built from a non-empty array start on their first entry, so the casts in the getters always
     * see a value.
     */
    public FilterEditPanel() {
        resources = new Resources(labels[28]);
        panel = new JPanel();
        textLabel = new JLabel();
        textField = new JTextField();
        limitLabel = new JLabel();
        limitSpinner = new IntegerSpinner(1L, maxRecords, 10L, 1000L);
        fieldLabel = new JLabel();
        titledBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "");
        dateRangeCheck = new JCheckBox();
        // Both date spinners start at the current moment, have no lower or upper bound and step by
        // day of year.
        startDateSpinner = new JSpinner(new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_YEAR));
        startLabel = new JLabel();
        endDateSpinner = new JSpinner(new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_YEAR));
        endLabel = new JLabel();
        stringRuleACheck = new JCheckBox();
        stringRuleAOperator = new JComboBox(stringOperators);
        stringRuleAValue = new JTextField();
        portRuleACheck = new JCheckBox();
        portRuleAOperator = new JComboBox(numberOperators);
        // PortSpinner is held as an IntegerSpinner, so getPortRuleAValue and getPortRuleBValue can
        // call getIntValue on it.
        portRuleAValue = new PortSpinner();
        stringRuleBCheck = new JCheckBox();
        stringRuleBOperator = new JComboBox(stringOperators);
        stringRuleBValue = new JTextField();
        portRuleBCheck = new JCheckBox();
        portRuleBOperator = new JComboBox(numberOperators);
        portRuleBValue = new PortSpinner();
        stringRuleCCheck = new JCheckBox();
        stringRuleCOperator = new JComboBox(stringOperators);
        stringRuleCValue = new JTextField();
        stringRuleDCheck = new JCheckBox();
        stringRuleDOperator = new JComboBox(stringOperators);
        stringRuleDValue = new JTextField();
        stringRuleECheck = new JCheckBox();
        stringRuleEOperator = new JComboBox(stringOperators);
        stringRuleEValue = new JTextField();
        stringRuleFCheck = new JCheckBox();
        stringRuleFOperator = new JComboBox(stringOperators);
        stringRuleFValue = new JTextField();
        stringRuleGCheck = new JCheckBox();
        stringRuleGOperator = new JComboBox(stringOperators);
        stringRuleGValue = new JTextField();
        sizeRuleCheck = new JCheckBox();
        sizeRuleOperator = new JComboBox(numberOperators);
        sizeRuleValue = new IntegerSpinner(1L, 1000000L, 10L);
        // The size and age unit combos both list unitMultipliers and are both drawn by
        // SizeUnitCellRenderer.
        sizeRuleUnit = new JComboBox(unitMultipliers);
        ageRuleCheck = new JCheckBox();
        ageRuleOperator = new JComboBox(numberOperators);
        ageRuleValue = new IntegerSpinner(1L, 1000000L, 10L);
        ageRuleUnit = new JComboBox(unitMultipliers);
        applyButton = new JButton();
        initComponents();
    }

    /**
     * The tab title is looked up from the resource key labels[0] on each call.
     */
    public String getTitle() {
        return resources.getString(labels[0]);
    }

    public JComponent getComponent() {
        return panel;
    }

    /**
     * Rejects null through Assert.notNull; only one listener is held, so a later call replaces the
     * earlier one.
     */
    public void setListener(FilterChangeListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
    }

    /**
     * This getter and the ones below read widget state at call time with no caching, so a listener
     * sees whatever is on screen when it calls them.
     */
    public String getFieldText() {
        return textField.getText();
    }

    public int getLimit() {
        return limitSpinner.getIntValue();
    }

    public boolean isDateRangeEnabled() {
        return dateRangeCheck.isSelected();
    }

    /**
     * Returns the chosen day at 00:00:00 in the default time zone. For example, a spinner on a day
     * at 14:37:10 gives that day at 00:00:00.
     */
    public Date getStartDate() {
        Calendar instance = Calendar.getInstance();
        instance.setTime((Date) startDateSpinner.getValue());
        instance.set(Calendar.HOUR_OF_DAY, 0);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.SECOND, 0);
        return instance.getTime();
    }

    /**
     * Returns the chosen day at 23:59:59, so choosing the same date in both spinners covers that
     * whole day.
     */
    public Date getEndDate() {
        Calendar instance = Calendar.getInstance();
        instance.setTime((Date) endDateSpinner.getValue());
        instance.set(Calendar.HOUR_OF_DAY, 23);
        instance.set(Calendar.MINUTE, 59);
        instance.set(Calendar.SECOND, 59);
        return instance.getTime();
    }

    /**
     * Reached from ApplyActionListener; it calls the listener directly with no null check and
     * relies on setListener having run.
     */
    protected void onApply() {
        listener.onFilterChanged();
    }

    /**
     * Each rule has three accessors: whether its checkbox is ticked, the selected operator and the
     * entered value. The value is returned even when the rule is unticked, so the enabled flag
     * decides whether it counts.
     */
    public boolean isStringRuleAEnabled() {
        return stringRuleACheck.isSelected();
    }

    /**
     * The unchecked cast holds because this combo was filled only from stringOperators.
     */
    public BinaryFunction<Object, Object, Object> getStringRuleAOperator() {
        return (BinaryFunction<Object, Object, Object>) stringRuleAOperator.getSelectedItem();
    }

    public String getStringRuleAValue() {
        return stringRuleAValue.getText();
    }

    public boolean isPortRuleAEnabled() {
        return portRuleACheck.isSelected();
    }

    /**
     * This combo was filled only from numberOperators, so the cast holds.
     */
    public BinaryFunction<Object, Object, Object> getPortRuleAOperator() {
        return (BinaryFunction<Object, Object, Object>) portRuleAOperator.getSelectedItem();
    }

    /**
     * The port value comes from the PortSpinner as an int.
     */
    public int getPortRuleAValue() {
        return portRuleAValue.getIntValue();
    }

    public boolean isStringRuleBEnabled() {
        return stringRuleBCheck.isSelected();
    }

    public BinaryFunction<Object, Object, Object> getStringRuleBOperator() {
        return (BinaryFunction<Object, Object, Object>) stringRuleBOperator.getSelectedItem();
    }

    public String getStringRuleBValue() {
        return stringRuleBValue.getText();
    }

    public boolean isPortRuleBEnabled() {
        return portRuleBCheck.isSelected();
    }

    public BinaryFunction<Object, Object, Object> getPortRuleBOperator() {
        return (BinaryFunction<Object, Object, Object>) portRuleBOperator.getSelectedItem();
    }

    public int getPortRuleBValue() {
        return portRuleBValue.getIntValue();
    }

    public boolean isStringRuleCEnabled() {
        return stringRuleCCheck.isSelected();
    }

    public BinaryFunction<Object, Object, Object> getStringRuleCOperator() {
        return (BinaryFunction<Object, Object, Object>) stringRuleCOperator.getSelectedItem();
    }

    public String getStringRuleCValue() {
        return stringRuleCValue.getText();
    }

    public boolean isStringRuleDEnabled() {
        return stringRuleDCheck.isSelected();
    }

    public BinaryFunction<Object, Object, Object> getStringRuleDOperator() {
        return (BinaryFunction<Object, Object, Object>) stringRuleDOperator.getSelectedItem();
    }

    public String getStringRuleDValue() {
        return stringRuleDValue.getText();
    }

    public boolean isStringRuleEEnabled() {
        return stringRuleECheck.isSelected();
    }

    public BinaryFunction<Object, Object, Object> getStringRuleEOperator() {
        return (BinaryFunction<Object, Object, Object>) stringRuleEOperator.getSelectedItem();
    }

    public String getStringRuleEValue() {
        return stringRuleEValue.getText();
    }

    public boolean isStringRuleFEnabled() {
        return stringRuleFCheck.isSelected();
    }

    public BinaryFunction<Object, Object, Object> getStringRuleFOperator() {
        return (BinaryFunction<Object, Object, Object>) stringRuleFOperator.getSelectedItem();
    }

    public String getStringRuleFValue() {
        return stringRuleFValue.getText();
    }

    public boolean isStringRuleGEnabled() {
        return stringRuleGCheck.isSelected();
    }

    public BinaryFunction<Object, Object, Object> getStringRuleGOperator() {
        return (BinaryFunction<Object, Object, Object>) stringRuleGOperator.getSelectedItem();
    }

    public String getStringRuleGValue() {
        return stringRuleGValue.getText();
    }

    public boolean isSizeRuleEnabled() {
        return sizeRuleCheck.isSelected();
    }

    public BinaryFunction<Object, Object, Object> getSizeRuleOperator() {
        return (BinaryFunction<Object, Object, Object>) sizeRuleOperator.getSelectedItem();
    }

    /**
     * Unboxes the selected Long and multiplies it by the spinner value. For example, 5 with unit
     * 1024 gives 5120, and 3 with unit 1048576 gives 3145728.
     */
    public long getSizeRuleValue() {
        return sizeRuleValue.getLongValue() * (Long) sizeRuleUnit.getSelectedItem();
    }

    public boolean isAgeRuleEnabled() {
        return ageRuleCheck.isSelected();
    }

    public BinaryFunction<Object, Object, Object> getAgeRuleOperator() {
        return (BinaryFunction<Object, Object, Object>) ageRuleOperator.getSelectedItem();
    }

    /**
     * Uses the same scaling as the size rule, with its own unit combo holding the same
     * multipliers; 2 with unit 1024 gives 2048.
     */
    public long getAgeRuleValue() {
        return ageRuleValue.getLongValue() * (Long) ageRuleUnit.getSelectedItem();
    }

    /**
     * Clears only the main text field; the limit and all rule widgets keep their values.
     */
    public void clearFieldText() {
        textField.setText("");
    }

    /**
     * Runs once from the constructor, in this order: renderers, layout, localized text, then
     * listeners and bindings.
     */
    private void initComponents() {
        configureRenderers();
        layoutPanels();
        applyLocalizedText();
        bindActions();
    }

    /**
     * Both date spinners use the datePattern editor. Only the string operator combos get
     * ClassNameCellRenderer, the number operator combos keep their default renderer, and both unit
     * combos get SizeUnitCellRenderer.
     */
    private void configureRenderers() {
        startDateSpinner.setEditor(new JSpinner.DateEditor(startDateSpinner, datePattern));
        endDateSpinner.setEditor(new JSpinner.DateEditor(endDateSpinner, datePattern));
        stringRuleAOperator.setRenderer(new ClassNameCellRenderer(this));
        stringRuleBOperator.setRenderer(new ClassNameCellRenderer(this));
        stringRuleCOperator.setRenderer(new ClassNameCellRenderer(this));
        stringRuleDOperator.setRenderer(new ClassNameCellRenderer(this));
        stringRuleEOperator.setRenderer(new ClassNameCellRenderer(this));
        stringRuleFOperator.setRenderer(new ClassNameCellRenderer(this));
        stringRuleGOperator.setRenderer(new ClassNameCellRenderer(this));
        sizeRuleUnit.setRenderer(new SizeUnitCellRenderer(this));
        ageRuleUnit.setRenderer(new SizeUnitCellRenderer(this));
    }

    /**
     * The filter panel and the button panel go into a BorderLayout, placed by the constraint
     * strings labels[34] and labels[35].
     */
    private void layoutPanels() {
        panel.setLayout(new BorderLayout(0, 0));
        panel.add(createFilterPanel(), labels[34]);
        panel.add(createButtonPanel(), labels[35]);
    }

    /**
     * Every visible caption is looked up in resources by a key from labels, including the border
     * title; the Apply mnemonic comes from getChar on labels[21].
     */
    private void applyLocalizedText() {
        textLabel.setText(resources.getString(labels[15]));
        limitLabel.setText(resources.getString(labels[13]));
        fieldLabel.setText(resources.getString(labels[11]));
        titledBorder.setTitle(resources.getString(labels[20]));
        dateRangeCheck.setText(resources.getString(labels[23]));
        startLabel.setText(resources.getString(labels[12]));
        endLabel.setText(resources.getString(labels[6]));
        stringRuleACheck.setText(resources.getString(labels[8]));
        portRuleACheck.setText(resources.getString(labels[5]));
        stringRuleBCheck.setText(resources.getString(labels[22]));
        portRuleBCheck.setText(resources.getString(labels[7]));
        stringRuleCCheck.setText(resources.getString(labels[16]));
        stringRuleDCheck.setText(resources.getString(labels[4]));
        stringRuleECheck.setText(resources.getString(labels[10]));
        stringRuleFCheck.setText(resources.getString(labels[9]));
        stringRuleGCheck.setText(resources.getString(labels[19]));
        sizeRuleCheck.setText(resources.getString(labels[14]));
        ageRuleCheck.setText(resources.getString(labels[17]));
        applyButton.setText(resources.getString(labels[18]));
        applyButton.setMnemonic(resources.getChar(labels[21]));
    }

    /**
     * Apply goes through ApplyActionListener to onApply and then to the registered listener.
     */
    private void bindActions() {
        applyButton.addActionListener(new ApplyActionListener(this));

        // Each rule checkbox is passed to Enabler.bind with the operator and value widgets of its
        // row. The size and age rows also pass their unit combo, and the date row passes both date
        // spinners.
        Enabler.bind(dateRangeCheck, startDateSpinner, endDateSpinner);
        Enabler.bind(stringRuleACheck, stringRuleAOperator, stringRuleAValue);
        Enabler.bind(portRuleACheck, portRuleAOperator, portRuleAValue);
        Enabler.bind(stringRuleBCheck, stringRuleBOperator, stringRuleBValue);
        Enabler.bind(portRuleBCheck, portRuleBOperator, portRuleBValue);
        Enabler.bind(stringRuleCCheck, stringRuleCOperator, stringRuleCValue);
        Enabler.bind(stringRuleDCheck, stringRuleDOperator, stringRuleDValue);
        Enabler.bind(stringRuleECheck, stringRuleEOperator, stringRuleEValue);
        Enabler.bind(stringRuleFCheck, stringRuleFOperator, stringRuleFValue);
        Enabler.bind(stringRuleGCheck, stringRuleGOperator, stringRuleGValue);
        Enabler.bind(sizeRuleCheck, sizeRuleOperator, sizeRuleValue, sizeRuleUnit);
        Enabler.bind(ageRuleCheck, ageRuleOperator, ageRuleValue, ageRuleUnit);

        // The clipboard menu controller from Registry is bound to the main text field and to each
        // string rule value field, but not to any spinner.
        Registry.getClipboardMenuController().bind(textField);
        Registry.getClipboardMenuController().bind(stringRuleAValue);
        Registry.getClipboardMenuController().bind(stringRuleBValue);
        Registry.getClipboardMenuController().bind(stringRuleCValue);
        Registry.getClipboardMenuController().bind(stringRuleDValue);
        Registry.getClipboardMenuController().bind(stringRuleEValue);
        Registry.getClipboardMenuController().bind(stringRuleFValue);
        Registry.getClipboardMenuController().bind(stringRuleGValue);
    }

    /**
     * The local panel shadows the panel field. This grid holds the text field, the limit spinner
     * and the rule panel, and it is wrapped in a scroll pane inside a data border so the many rule
     * rows can scroll.
     */
    private JComponent createFilterPanel() {
        JPanel panel = new JPanel(new MigLayout(labels[1], labels[27], labels[24]));
        panel.add(textLabel);
        panel.add(textField, labels[25]);
        panel.add(limitLabel);
        panel.add(limitSpinner);
        panel.add(fieldLabel, labels[26]);
        panel.add(createRulePanel(), labels[25]);
        panel.setBorder(UITools.createRecommendedBorder());

        JPanel panel1 = new JPanel(new BorderLayout(0, 0));
        panel1.add(new JScrollPane(panel));
        panel1.setBorder(UITools.createDataBorder());

        return panel1;
    }

    /**
     * Holds only the Apply button, laid out by MigLayout with constraints from labels.
     */
    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(labels[1], labels[3], ""));
        panel.add(applyButton, labels[2]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * Widgets are added row by row; MigLayout places them in the order they are added, with the
     * constraint strings from labels deciding placement. Inserting a widget without its matching
     * constraint shifts every cell after it.
     */
    private JComponent createRulePanel() {
        JPanel panel = new JPanel(new MigLayout(labels[1], labels[32], labels[24]));
        panel.add(dateRangeCheck);
        panel.add(startDateSpinner, labels[30]);
        panel.add(startLabel, labels[31]);
        panel.add(endDateSpinner, labels[31]);
        panel.add(endLabel, labels[33]);
        panel.add(stringRuleACheck);
        panel.add(stringRuleAOperator);
        panel.add(stringRuleAValue, labels[25]);
        panel.add(portRuleACheck);
        panel.add(portRuleAOperator);
        panel.add(portRuleAValue, labels[33]);
        panel.add(stringRuleBCheck);
        panel.add(stringRuleBOperator);
        panel.add(stringRuleBValue, labels[25]);
        panel.add(portRuleBCheck);
        panel.add(portRuleBOperator);
        panel.add(portRuleBValue, labels[33]);
        panel.add(stringRuleCCheck);
        panel.add(stringRuleCOperator);
        panel.add(stringRuleCValue, labels[25]);
        panel.add(stringRuleDCheck);
        panel.add(stringRuleDOperator);
        panel.add(stringRuleDValue, labels[25]);
        panel.add(stringRuleECheck);
        panel.add(stringRuleEOperator);
        panel.add(stringRuleEValue, labels[25]);
        panel.add(stringRuleFCheck);
        panel.add(stringRuleFOperator);
        panel.add(stringRuleFValue, labels[25]);
        panel.add(stringRuleGCheck);
        panel.add(stringRuleGOperator);
        panel.add(stringRuleGValue, labels[25]);
        panel.add(sizeRuleCheck);
        panel.add(sizeRuleOperator);
        panel.add(sizeRuleValue, labels[29]);
        panel.add(sizeRuleUnit, labels[33]);
        panel.add(ageRuleCheck);
        panel.add(ageRuleOperator);
        panel.add(ageRuleValue, labels[29]);
        panel.add(ageRuleUnit, labels[33]);
        // The shared titledBorder sits outside the recommended padding border.
        panel.setBorder(BorderFactory.createCompoundBorder(titledBorder, UITools.createRecommendedBorder()));
        return panel;
    }

    /**
     * When the input has fewer than two chars, XORs its first char with 27; otherwise it returns
     * the input's char array unchanged.
     */
    private static char[] xorChars(String s) {
        final char[] arr = s.toCharArray();
        if(arr.length < 2){
            arr[0] ^= 27;
        }
        return arr;
    }

    /**
     * XORs each char with a mask chosen by its index modulo 5 (positions 0 to 4 use 105, 7, 16, 47
     * and 27) and returns the interned string. datePattern and every entry in labels pass through
     * it when the class loads.
     */
    private static String xorToString(char[] arr) {
        for(int i = 0, len = arr.length; i < len; i++){
            int mask = 27;
            switch(i % 5){
                case 0: mask = 105; break;
                case 1: mask = 7; break;
                case 2: mask = 16; break;
                case 3: mask = 47; break;
                default: mask = 27; break;
            }
            arr[i] ^= mask;
        }
        return new String(arr).intern();
    }
}
