/*
 * Edits an integer property with a spinner whose minimum, maximum, step and starting value come
 * from the descriptor's IntegerField. The spinner is built in the constructor, after the base
 * constructor and before init, because init lays it out. Values cross the panel boundary as
 * decimal strings: getValue formats the spinner's int, and setValue parses its argument. The
 * nested Factory selects this panel for descriptors whose field type is an IntegerField.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.items;

import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.IntegerField;

import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public class IntegerPanel extends PropertyPanel {

    private final JLabel nameLabel = new JLabel();
    private final IntegerSpinner valueSpinner;

    private static final String[] integerPanelStrings = {
            decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars(""))
    };

    public IntegerPanel(PropertyDescriptor descriptor, Action action) {
        super(descriptor, action);

        // The cast depends on the Factory creating this panel only for IntegerField descriptors.
        IntegerField fieldType = (IntegerField) this.descriptor.fieldType;
        valueSpinner = new IntegerSpinner(fieldType.minValue, fieldType.maxValue, fieldType.stepValue,
                fieldType.defaultValue);
        // init must come after the spinner is assigned, because initPanel adds it to the panel.
        init();
    }

 //abstract PropertyPanel implementation

    @Override
    public String getValue() {
        // Returns the decimal form of the spinner's value; for example, a value of 42 gives "42".
        return Integer.toString(valueSpinner.getIntValue());
    }

    @Override
    public void setValue(String valueStr) {
        // Integer.parseInt throws NumberFormatException for null, empty or non-numeric text; "42"
        // sets the spinner to 42.
        valueSpinner.setIntValue(Integer.parseInt(valueStr));
    }

    @Override
    public void reset(String fieldName) {
        IntegerField fieldType = (IntegerField) descriptor.fieldType;
        // The fieldName argument is ignored, and the spinner returns to the IntegerField default.
        valueSpinner.setIntValue(fieldType.defaultValue);
    }

    @Override
    public boolean validate() {
        // This override accepts every spinner value and never reports an error.
        return true;
    }

    @Override
    protected void init() {
        super.init();
        initPanel();
        initI18n();
    }

 //GUI inits
    private void initPanel() {
        panel.setLayout(new net.miginfocom.swing.MigLayout(
                integerPanelStrings[4],
                integerPanelStrings[1],
                integerPanelStrings[2]));
        panel.add(nameLabel);
        panel.add(helpLabel, integerPanelStrings[0]);
        panel.add(valueSpinner, integerPanelStrings[3]);
    }

    protected void initI18n() {
        // Unlike the file and memo panels, this uses one label key whether or not the property is
        // required.
        nameLabel.setText(resources.getString(integerPanelStrings[5], getLabel()));
    }

    //Inner Classes
    public static class Factory implements PropertyPanelFactory {

        public boolean supports(PropertyDescriptor descriptor) {
            // Matches on the runtime field type, so any IntegerField subclass is handled here as
            // well.
            return descriptor.fieldType instanceof IntegerField;
        }

        public PropertyPanel create(PropertyDescriptor descriptor, Action action) throws CreationException {
            return new IntegerPanel(descriptor, action);
        }
    }

    //-- Encryption block start
    private static char[] toXorChars(String str) {
        char[] rc = str.toCharArray();
        if (rc.length < 2)
            rc[0] ^= '2';
        return rc;
    }

    private static String decodeXor(char[] ca) {
        for(int i = 0, n = ca.length; i < n; ++i)
        {
            switch (i%5)
            {
                case 0: ca[i] = (char)(ca[i] ^ 91); break;
                case 1: ca[i] = (char)(ca[i] ^ 16); break;
                case 2: ca[i] = (char)(ca[i] ^ 104); break;
                case 3: ca[i] = (char)(ca[i] ^ 8); break;
                default: ca[i] = (char)(ca[i] ^ 50);
            }
        }
        return new String(ca).intern();
    }
    //-- Encryption block end
}
