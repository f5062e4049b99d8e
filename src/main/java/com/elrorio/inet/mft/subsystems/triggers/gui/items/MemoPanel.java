/*
 * Edits a multi-line text property in a text area of six rows by twenty columns, placed in a
 * scroll pane. The constructor passes the descriptor and action to the base panel and then runs
 * init, which sets up the layout, then the localized label, then the clipboard menu binding.
 * getValue and setValue pass the text through unchanged, and reset restores the MemoField default.
 * The nested Factory selects this panel for descriptors whose field type is a MemoField.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.items;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.MemoField;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

public class MemoPanel extends PropertyPanel {

    private final JLabel nameLabel = new JLabel();
    private final JTextArea valueField = new JTextArea(6, 20);

    private static final String[] memoPanelStrings = {
            decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars(""))
    };

    /**
     * The parameter named fieldNameKey is the workflow Action, which is passed straight to the
     * base panel.
     */
    public MemoPanel(PropertyDescriptor descriptor, Action fieldNameKey) {
        super(descriptor, fieldNameKey);
        init();
    }

//abstract PropertyPanel implementation

    @Override
    public String getValue() {
        return valueField.getText();
    }

    @Override
    public void setValue(String valueStr) {
        valueField.setText(valueStr);
    }

    @Override
    public void reset(String fieldName) {
        // The cast depends on the Factory creating this panel only for MemoField descriptors; the
        // fieldName argument is not used.
        MemoField fieldType = (MemoField) descriptor.fieldType;
        valueField.setText(fieldType.defaultValue);
    }

    //GUI init
    @Override
    protected void init() {
        super.init();
        initPanel();
        initI18n();
        initListeners();
    }

    private void initListeners() {
        // Attaches the shared clipboard menu controller to the text area.
        Registry.getClipboardMenuController().bind(valueField);
    }

    private void initPanel() {
        panel.setLayout(new net.miginfocom.swing.MigLayout(
                memoPanelStrings[0],
                memoPanelStrings[1],
                memoPanelStrings[2]));
        panel.add(nameLabel);
        panel.add(helpLabel, memoPanelStrings[4]);
        // The text area is added inside a scroll pane, so text beyond six rows scrolls instead of
        // enlarging the panel.
        panel.add(new JScrollPane(valueField), memoPanelStrings[3]);
    }

    protected void initI18n() {
        // Required and optional properties use different label keys, and both are formatted with
        // getLabel.
        String nameKey = descriptor.required ? memoPanelStrings[6] : memoPanelStrings[5];
        nameLabel.setText(resources.getString(nameKey, getLabel()));
    }

    //Inner Classes
    public static class Factory implements PropertyPanelFactory {

        public boolean supports(PropertyDescriptor descriptor) {
            return descriptor.fieldType instanceof MemoField;
        }

        public PropertyPanel create(PropertyDescriptor descriptor, Action action) throws CreationException {
            return new MemoPanel(descriptor, action);
        }
    }

    //-- Encryption block start
    private static char[] toXorChars(String str) {
        char[] rc = str.toCharArray();
        if (rc.length < 2)
            rc[0] ^= 'a';
        return rc;
    }

    /**
     * XORs each character with a key chosen by its index modulo 5 and returns the interned string.
     */
    private static String decodeXor(char[] ca) {
        for(int i = 0, n = ca.length; i < n; ++i)
        {
            switch (i%5)
            {
                case 0: ca[i] = (char)(ca[i] ^ 9); break;
                case 1: ca[i] = (char)(ca[i] ^ 100); break;
                case 2: ca[i] = (char)(ca[i] ^ 65); break;
                case 3: ca[i] = (char)(ca[i] ^ 7); break;
                default: ca[i] = (char)(ca[i] ^ 97);
            }
        }
        return new String(ca).intern();
    }
    //-- Encryption block end
}
