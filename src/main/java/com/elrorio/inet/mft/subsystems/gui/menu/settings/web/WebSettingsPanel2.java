/*
 * Builds a settings tab with a combo box of Integer values, host and path text fields, a minutes
 * spinner and four check boxes. It exposes getter and setter pairs so a caller can load each value
 * and read it back. Timeouts pass through the API in milliseconds but are shown as whole minutes.
 * The enable check box controls whether the dependent box can be used, through
 * ToggleEnableListener. The host and path fields are bound to the shared clipboard menu controller
 * from Registry.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.TabContent;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.UITools;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class WebSettingsPanel2 implements TabContent {
    /**
     * Equals 60,000; it converts between the spinner's minutes and the millisecond API.
     */
    private static final long MILLIS_PER_MINUTE = 1000L * 60L;

    /**
     * strings is static, so it is filled before this instance field reads it.
     */
    final Resources resources = new Resources(strings[17]);
    private final JPanel panel = new JPanel();
    private final JLabel titleLabel = new JLabel();
    private final JComboBox comboBox = new JComboBox();
    private final JLabel comboLabel = new JLabel();
    private final JTextField hostField = new JTextField();
    private final JLabel hostLabel = new JLabel();
    private final JTextField pathField = new JTextField();
    private final JLabel pathLabel = new JLabel();
    private final IntegerSpinner minutesSpinner = new IntegerSpinner(1L, 999L, 1L, 30L);
    private final JLabel minutesLabel = new JLabel();
    private final JCheckBox enableCheckBox = new JCheckBox();
    /**
     * Package-private so that ToggleEnableListener can switch it.
     */
    final JCheckBox dependentCheckBox = new JCheckBox();
    private final JCheckBox secondOptionCheckBox = new JCheckBox();
    private final JCheckBox thirdOptionCheckBox = new JCheckBox();

    private static final String[] strings = {
        decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars(""))
    };

    public WebSettingsPanel2() {
        // Reads the shared flag before building the panel. When AbstractEvent.invertBreakLoops is
        // set, it stores the negation afterwards, so every panel built this way flips the flag
        // that the filling loops in both panels consult.
        boolean stop = WebPropertiesPanel.breakLoops;
        initComponents();
        if (AbstractEvent.invertBreakLoops) {
            WebPropertiesPanel.breakLoops = !stop;
        }
    }

    @Override
    public String getTitle() {
        return resources.getString(strings[16]);
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }

    public void setItems(Integer[] minutes) {
        // Follows the same single-entry rule as WebPropertiesPanel.setItems, using the same static
        // flag.
        boolean stop = WebPropertiesPanel.breakLoops;
        comboBox.removeAllItems();
        for (Integer minute : minutes) {
            comboBox.addItem(minute);
            if (stop) {
                break;
            }
        }
    }

    public int getSelectedItem() {
        // Requires a selection: with none, getSelectedItem returns null and unboxing throws a
        // NullPointerException.
        return (Integer) comboBox.getSelectedItem();
    }

    public void setSelectedItem(int index) {
        // The int is boxed and matched against the items by equals, not used as a position;
        // passing 5 selects the item 5 wherever it sits. An unlisted value leaves a non-editable
        // combo's selection unchanged.
        comboBox.setSelectedItem(index);
    }

    public String getHost() {
        return hostField.getText();
    }

    public void setHost(String host) {
        hostField.setText(host);
    }

    public String getPath() {
        return pathField.getText();
    }

    public void setPath(String path) {
        pathField.setText(path);
    }

    public long getTimeoutMillis() {
        // For example, a spinner at 30 gives 30 × 60,000 = 1,800,000 ms.
        return minutesSpinner.getLongValue() * MILLIS_PER_MINUTE;
    }

    public void setTimeoutMillis(long timeout) {
        // Integer division drops the remainder: 90,000 ms becomes 1 minute, so a later
        // getTimeoutMillis returns 60,000.
        minutesSpinner.setLongValue(timeout / MILLIS_PER_MINUTE);
    }

    public boolean isEnabled() {
        return enableCheckBox.isSelected();
    }

    public void setEnabled(boolean enabled) {
        // When the state actually changes, this fires the item listener, so it also updates
        // whether the dependent box is enabled.
        enableCheckBox.setSelected(enabled);
    }

    public boolean isDependent() {
        return dependentCheckBox.isSelected();
    }

    public void setDependent(boolean dependent) {
        dependentCheckBox.setSelected(dependent);
    }

    public boolean isSecondOption() {
        return secondOptionCheckBox.isSelected();
    }

    public void setSecondOption(boolean secondOption) {
        secondOptionCheckBox.setSelected(secondOption);
    }

    public boolean isThirdOption() {
        return thirdOptionCheckBox.isSelected();
    }

    public void setThirdOption(boolean thirdOption) {
        thirdOptionCheckBox.setSelected(thirdOption);
    }

    private void initComponents() {
        configureRenderer();
        layoutComponents();
        setLabelTexts();
        bindListeners();
    }

    private void configureRenderer() {
        comboBox.setRenderer(new IntervalRenderer(this, null));
    }

    private void layoutComponents() {
        // strings[15] is shared by both text fields and all four check boxes, so editing it moves
        // them together.
        panel.setLayout(new MigLayout(
                strings[13],
                strings[12],
                strings[11])
        );
        panel.add(titleLabel);
        panel.add(comboBox, strings[9]);
        panel.add(comboLabel);
        panel.add(hostField, strings[15]);
        panel.add(hostLabel);
        panel.add(pathField, strings[15]);
        panel.add(pathLabel);
        panel.add(minutesSpinner, strings[14]);
        panel.add(minutesLabel, strings[10]);
        panel.add(enableCheckBox, strings[15]);
        panel.add(dependentCheckBox, strings[15]);
        panel.add(secondOptionCheckBox, strings[15]);
        panel.add(thirdOptionCheckBox, strings[15]);
        panel.setBorder(UITools.createRecommendedBorder());
    }

    private void setLabelTexts() {
        titleLabel.setText(resources.getString(strings[0]));
        comboLabel.setText(resources.getString(strings[8]));
        hostLabel.setText(resources.getString(strings[3]));
        pathLabel.setText(resources.getString(strings[2]));
        minutesLabel.setText(resources.getString(strings[4]));
        enableCheckBox.setText(resources.getString(strings[1]));
        dependentCheckBox.setText(resources.getString(strings[7]));
        secondOptionCheckBox.setText(resources.getString(strings[6]));
        thirdOptionCheckBox.setText(resources.getString(strings[5]));
    }

    private void bindListeners() {
        Registry.getClipboardMenuController().bind(hostField);
        Registry.getClipboardMenuController().bind(pathField);
        // Only the enable box gets a listener; the other check boxes are read when needed through
        // their getters.
        enableCheckBox.addItemListener(new ToggleEnableListener(this));
    }

    private static char[] encodeChars(String _chars) {
        char[] buffer = _chars.toCharArray();
        // Only buffers shorter than two characters are altered, by XOR-ing the first char with
        // '@'.
        if (buffer.length < 2) {
            buffer[0] ^= '@';
        }
        return buffer;
    }

    // Reverses the per-position XOR applied to the string table entries.
    private static String decodeString(char[] _buffer) {
        for (int i = 0, l = _buffer.length; i < l; i++) {
            char c = _buffer[i];
            // Works like the other panel's decoder but with its own five-key cycle; index 8 uses
            // key 'y'.
            switch (i % 5) {
                case 0: c ^= 27; break;
                case 1: c ^= 22; break;
                case 2: c ^= 6; break;
                case 3: c ^= 'y'; break;
                default: c ^= '@';
            }
            _buffer[i] = c;
        }
        return new String(_buffer).intern();
    }
}
