/*
 * Edits a property that holds one choice from a list of variants, shown in a combo box. For
 * optional fields, a checkbox decides whether a value is set at all. The combo box starts with the
 * field's declared variants. On reset it can be refilled from the Registry, under a key built from
 * a per-property format pattern that the Factory supplies. initState keeps the controls enabled
 * only while variants exist, and getValue turns any "no choice" state into an empty string.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.items;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;

import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public class ChoicePanel extends PropertyPanel {
    
    private final ChoiceField field;
    /**
     * Format pattern for the Registry lookup, taken from the Factory's map. It is null when the
     * property has no entry, and then the variants are never reloaded.
     */
    private final String registryKey;
    private final JLabel nameLabel;
    private final JCheckBox optionBox;
    private final JComboBox valueBox;
    
    private static final String[] resourceKeys = new String[] {
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars(""))
    };
    
    
    public ChoicePanel(PropertyDescriptor descriptor, Action action, String registryKey) {
        super(descriptor, action);
        this.field = (ChoiceField) descriptor.fieldType;
        this.registryKey = registryKey;
        nameLabel = new JLabel();
        optionBox = new JCheckBox();
        // Seeds the combo box with the field's declared variants. A later reset may replace them
        // from the Registry.
        valueBox = new JComboBox<>(field.variants);
        init();
    }
    
    @Override
    public String getValue() {
        // An optional field whose checkbox is cleared reports no value, whatever the combo box
        // shows.
        Object variant = field.optional && !optionBox.isSelected() 
                       ? null 
                       : valueBox.getSelectedItem();
        
        // Both cases without a value come out as "": an optional field that is unchecked, and an
        // empty combo box with no selected item.
        return variant != null ? variant.toString() : "";
    }
    
    @Override
    public void setValue(String value) {
        // A non-empty value is selected and also ticks the checkbox, so getValue reports it for
        // optional fields.
        if (StringTools.isValidString(value)) {
            valueBox.setSelectedItem(value);
            optionBox.setSelected(true);
            if (!PropertyPanel.enabled) {
                return;
            }
        }
        // A value that StringTools.isValidString rejects leads to a reset with an empty key, which
        // clears the checkbox and selects the first variant.
        reset("");
    }

    @Override
    public void reset(final String registryKey) {
        optionBox.setSelected(false);
        // Variants are reloaded before initState runs, because enablement depends on the new item
        // count.
        initValues(registryKey);
        initState();
        if (valueBox.getItemCount() > 0) {
            // Only selects when variants exist. With an empty list nothing is selected and
            // getValue returns "".
            valueBox.setSelectedIndex(0);
        }
    }
    
    @Override
    protected void init() {
        super.init();
        initPanel();
        initI18n();
        initState();
    }

    private void initPanel() {
        // Arguments are the layout, column and row constraints, taken from keys 0, 5 and 2.
        panel.setLayout(new MigLayout(resourceKeys[0], resourceKeys[5], resourceKeys[2]));
        if (field.optional) {
            panel.add(optionBox, resourceKeys[4]);
            panel.add(helpLabel, resourceKeys[3]);
            panel.add(valueBox);
            if (!PropertyPanel.enabled) {
                return;
            }
        }
        panel.add(nameLabel);
        panel.add(helpLabel, resourceKeys[1]);
        panel.add(valueBox, resourceKeys[6]);
    }

    protected void initI18n() {
        // Both captions use the same resource text with the property label as its argument. The
        // checkbox caption is the one placed for optional fields.
        nameLabel.setText(resources.getString(resourceKeys[7], getLabel()));
        optionBox.setText(resources.getString(resourceKeys[7], getLabel()));
    }

    private void initState() {
        // With no variants, every control is disabled, including the checkbox.
        boolean enabled = valueBox.getItemCount() > 0;
        nameLabel.setEnabled(enabled);
        optionBox.setEnabled(enabled);
        // The combo box is editable only if the field is required, or if it is optional and its
        // checkbox is ticked.
        valueBox.setEnabled(enabled && (!field.optional || optionBox.isSelected()));
        if (field.optional) {
            // For optional fields, Enabler.bind ties the combo box to the checkbox.
            Enabler.bind(optionBox, valueBox);
        }
    }

    private void initValues(String registryKey) {
        boolean flag = PropertyPanel.enabled;
        if (this.registryKey == null) {
            return;
        }
        // The stored pattern is filled with the argument: a pattern "a.%s" with key "x" reads
        // Registry entry "a.x". The entry must be a String array.
        String[] variants = (String[]) Registry.get(String.format(this.registryKey, registryKey));
        // A missing entry keeps the current variants rather than emptying the list.
        if (variants == null) {
            return;
        }
        valueBox.removeAllItems();
        for (String variant : variants) {
            valueBox.addItem(variant);
            if (flag) {
                break;
            }
        }
    }
    
    
    public static class Factory implements PropertyPanelFactory {

        private final Map<String, String> keys;

        /**
         * The map links property names to Registry key patterns. A null map is rejected here,
         * while a missing name only yields a null pattern.
         */
        public Factory(Map<String, String> keys) {
            Assert.notNull(keys);
            this.keys = keys;
        }

        public boolean supports(PropertyDescriptor descriptor) {
            return descriptor.fieldType instanceof ChoiceField;
        }

        public PropertyPanel create(PropertyDescriptor descriptor, Action action) throws CreationException {
            // Looks up the pattern by the descriptor's property name.
            return new ChoicePanel(descriptor, action, keys.get(descriptor.propertyName));
        }
        
    }
    // Reverses the XOR scrambling applied to the string constants.
    private static String decodeXor(char[] chs) {
		for (int i = 0, iMax = chs.length; i < iMax; i++) {
			chs[i] ^= new int[] { 7, 5, 22, 76, 7 }[i % 5];
		}
		return new String(chs).intern();
	}
	
	private static char[] toXorChars(String str) {
		char[] chs = str.toCharArray();
		if (chs.length < 2) {
			chs[0] ^= 7;
		}
		return chs;
	}
}
