/*
 * Edits a boolean property with one checkbox and stores its state as the strings "true" and
 * "false". The Factory claims every descriptor whose field type is a BooleanField. The constructor
 * calls init after the checkbox field exists, and init builds the layout and then sets the label
 * text. reset restores the field's declared default.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.items;

import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;

import javax.swing.JCheckBox;

import net.miginfocom.swing.MigLayout;

public class BooleanPanel extends PropertyPanel {
    
    /**
     * The checkbox is an instance field initializer, so it exists only after the super constructor
     * returns. That is why init is called from this constructor.
     */
    private final JCheckBox valueBox = new JCheckBox();
    
    private static final String[] resourceKeys = new String[] {
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars(""))
    };
    
    
    public BooleanPanel(PropertyDescriptor descriptor, Action action) {
        super(descriptor, action);
        init();
    }

    @Override
    public String getValue() {
        // Returns "true" or "false", which setValue reads back unchanged.
        return valueBox.isSelected() ? Boolean.TRUE.toString() : Boolean.FALSE.toString();
    }

    @Override
    public void setValue(String value) {
        // Boolean.parseBoolean is true only for "true" in any letter case. null, "" or "yes" leave
        // the box unchecked.
        boolean checked = Boolean.parseBoolean(value);
        valueBox.setSelected(checked);
    }

    @Override
    public void reset(String registryKey) {
        // The registry key is ignored: the default comes from the descriptor's BooleanField, for
        // example false for a field declared with default false.
        BooleanField field = (BooleanField) descriptor.fieldType;
        valueBox.setSelected(field.defaultValue);
    }

    @Override
    public boolean validate() {
        // Every checkbox state is a legal boolean, so there is nothing to reject.
        return true;
    }
    
    @Override
    protected void init() {
        super.init();
        initPanel();
        initI18n();
    }

    private void initPanel() {
        // MigLayout takes its layout, column and row constraints in that order, here from keys 2,
        // 0 and 1.
        panel.setLayout(new MigLayout(resourceKeys[2], resourceKeys[0], resourceKeys[1]));
        panel.add(valueBox);
        panel.add(helpLabel);
    }

    protected void initI18n() {
        // Passes the property label as the argument of the resource text used for the checkbox
        // caption.
        valueBox.setText(resources.getString(resourceKeys[3], getLabel()));
    }

    
    public static class Factory implements PropertyPanelFactory {
        
        public boolean supports(PropertyDescriptor descriptor) {
            // Matches on the runtime field type, so every BooleanField descriptor gets this panel.
            return descriptor.fieldType instanceof BooleanField;
        }

        public PropertyPanel create(PropertyDescriptor descriptor, Action action) throws CreationException {
            return new BooleanPanel(descriptor, action);
        }
        
    }
    // Reverses the XOR scrambling applied to the string constants.
    private static String decodeXor(char[] chs) {
		for (int i = 0, iMax = chs.length; i < iMax; i++) {
			chs[i] ^= new int[] { 58, 21, 123, 35, 61 }[i % 5];
		}
		return new String(chs).intern();
	}
	
	private static char[] toXorChars(String str) {
		char[] chs = str.toCharArray();
		if (chs.length < 2) {
			chs[0] ^= 0x3d;
		}
		return chs;
	}
}
