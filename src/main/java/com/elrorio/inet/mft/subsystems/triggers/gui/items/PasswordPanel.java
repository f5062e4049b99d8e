/*
 * Provides the editor for a password-typed action property: a name label, the inherited help icon
 * and a masked input field laid out with MigLayout. The constructor runs init, which does the base
 * help-icon wiring, then the layout, the label text and the clipboard menu binding, in that order.
 * Values go in and out as plain strings, and reset restores the default declared on the
 * descriptor's PasswordField. The nested Factory accepts only descriptors whose field type is a
 * PasswordField.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.items;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.PasswordField;

import javax.swing.JLabel;
import javax.swing.JPasswordField;

import net.miginfocom.swing.MigLayout;

public class PasswordPanel extends PropertyPanel {

    private final JLabel         nameLabel  = new JLabel();
    private final JPasswordField valueField = new JPasswordField();

    /**
     * Built once at class load by passing each literal through toXorChars and then decodeXor.
     * Entries 0 and 1 are the resource keys picked in initI18n; 6, 4 and 3 are the MigLayout
     * layout, column and row constraints; 2 and 5 are the component constraints for helpLabel and
     * valueField.
     */
    private static final String[] decodedStrings = new String[] {
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars(""))
    };

    /**
     * init is called here rather than from PropertyPanel's constructor because nameLabel and
     * valueField only get their values after super returns; called any earlier, initPanel would
     * add null components.
     */
    public PasswordPanel(PropertyDescriptor descriptor, Action action) {
        super(descriptor, action);
        init();
    }

    public String getValue() {
        // getPassword hands back a char array, which is wrapped in a String so that validate in
        // the base class can check its length.
        return new String(valueField.getPassword());
    }

    public void setValue(String value) {
        valueField.setText(value);
    }

    public void reset(String serverHome) {
        // The cast holds for panels made by Factory, whose supports accepts only PasswordField
        // descriptors. serverHome is not used here.
        final PasswordField fieldType = (PasswordField) descriptor.fieldType;
        valueField.setText(fieldType.defaultValue);
    }

    protected void init() {
        super.init();
        initPanel();
        initI18n();
        initListeners();
    }

    private void initListeners() {
        Registry.getClipboardMenuController().bind(valueField);
    }

    private void initPanel() {
        // MigLayout's three-string constructor takes layout, column and row constraints, in that
        // order.
        panel.setLayout(new MigLayout(decodedStrings[6], decodedStrings[4], decodedStrings[3]));
        panel.add(nameLabel);
        panel.add(helpLabel, decodedStrings[2]);
        panel.add(valueField, decodedStrings[5]);
    }

    protected void initI18n() {
        // Required properties use a different label key from optional ones. The label from
        // getLabel is passed as the argument to the resource lookup.
        final String nameKey = descriptor.required
                               ? decodedStrings[0]
                               : decodedStrings[1];
        nameLabel.setText(resources.getString(nameKey, getLabel()));
    }

    public static class Factory implements PropertyPanelFactory {
        public boolean supports(PropertyDescriptor descriptor) {
            return descriptor.fieldType instanceof PasswordField;
        }

        public PropertyPanel create(PropertyDescriptor descriptor, Action action) throws CreationException {
            return new PasswordPanel(descriptor, action);
        }
    }

    private static char[] toXorChars(String input) {
        final char[] chars = input.toCharArray();
        // For inputs shorter than two characters, the first character is XORed in advance with the
        // same value that decodeXor uses as defaultKey. Longer inputs come back as their unchanged
        // char array.
        if (chars.length < 2) chars[0] ^= 0x50;
        return chars;
    }

    // XOR-decodes the characters with a repeating five-key cycle
    private static String decodeXor(char[] encoded) {
        final StringBuilder builder = new StringBuilder();
        for (int i = 0, len = encoded.length; i < len; i++) {
            final char c = encoded[i];
            final char defaultKey = (char) 0x50;
            // The key depends on the position modulo 5. For example, index 7 gives 7 % 5 = 2 and
            // uses 0x11, and index 5 wraps to case 0 and uses 0x0f.
            switch (i % 5) {
                case 0:
                    builder.append((char) (c ^ 0x0f));
                    break;
                case 1:
                    builder.append((char) (c ^ 0x27));
                    break;
                case 2:
                    builder.append((char) (c ^ 0x11));
                    break;
                case 3:
                    builder.append((char) (c ^ 0x6b));
                    break;
                default:
                    builder.append((char) (c ^ defaultKey));
                    break;
            }
        }
        // Interning makes equal results share one String instance.
        return builder.toString().intern();
    }
}
