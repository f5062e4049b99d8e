/*
 * Edits a directory-valued action property: a name label, the inherited help label, a text field
 * and a browse button, laid out with MigLayout on the panel inherited from PropertyPanel. The text
 * field holds the value. Browsing opens a directory-only JFileChooser and, on approval, writes the
 * chosen absolute path into the field; reset restores the default from the descriptor's
 * DirectoryField. The nested Factory claims any descriptor whose field type is a DirectoryField.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.items;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class DirectoryPanel extends PropertyPanel {

    /**
     * Looked up by index. Entries 0 to 4 are passed to resources.getString, and entries 5 to 9 to
     * MigLayout as layout, column, row or component constraints, so reordering them changes which
     * text or layout each use gets.
     */
    private static final String[] resourceKeys = {
        decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")),
        decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars(""))
    };

    private final JLabel nameLabel;
    private final JTextField valueField;
    private final JButton browseButton;

    public DirectoryPanel(PropertyDescriptor descriptor, Action action) {
        super(descriptor, action);
        this.nameLabel = new JLabel();
        this.valueField = new JTextField();
        this.browseButton = new JButton();
        // init is called only after all three components exist, because initPanel, initI18n and
        // initListeners all use them.
        init();
    }

    public String getValue() {
        return valueField.getText();
    }

    public void setValue(String value) {
        valueField.setText(value);
    }

    public void reset(String resetValue) {
        // The cast holds for panels made by Factory, which accepts only DirectoryField
        // descriptors; any other field type raises ClassCastException here.
        DirectoryField field = (DirectoryField)descriptor.fieldType;
        valueField.setText(field.defaultValue);
    }

    public void browseButtonActionPerformed() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.setDialogTitle(resources.getString(resourceKeys[4]));
        fileChooser.setApproveButtonText(resources.getString(resourceKeys[3]));
        // If the chooser is cancelled or closed, the current text is left unchanged.
        if (fileChooser.showOpenDialog(panel) == JFileChooser.APPROVE_OPTION) {
            valueField.setText(fileChooser.getSelectedFile().getAbsolutePath());
        }
    }

    protected void init() {
        // The base setup runs first, then components are placed, then their text is set, and
        // listeners are attached last.
        super.init();
        initPanel();
        initI18n();
        initListeners();
    }

    private void initPanel() {
        // MigLayout's three-argument constructor takes the layout, column and row constraints, in
        // that order.
        panel.setLayout(new MigLayout(resourceKeys[6], resourceKeys[5], resourceKeys[8]));
        panel.add(nameLabel);
        panel.add(helpLabel, resourceKeys[9]);
        panel.add(valueField, resourceKeys[7]);
        panel.add(browseButton);
    }

    protected void initI18n() {
        // Required properties use key 1 and optional ones use key 0; both are formatted with the
        // property's label.
        String key = descriptor.required ? resourceKeys[1] : resourceKeys[0];
        nameLabel.setText(resources.getString(key, getLabel()));
        browseButton.setText(resources.getString(resourceKeys[2]));
    }

    private void initListeners() {
        browseButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    browseButtonActionPerformed();
                }
            }
        );
        // Attaches the application-wide clipboard menu from the Registry to the value field.
        Registry.getClipboardMenuController().bind(valueField);
    }

    public static class Factory implements PropertyPanelFactory {

        /**
         * Dispatch depends on the field type alone, so every DirectoryField descriptor gets this
         * panel, whatever the action.
         */
        public boolean supports(PropertyDescriptor descriptor) {
            return descriptor.fieldType instanceof DirectoryField;
        }

        public PropertyPanel create(PropertyDescriptor descriptor, Action action) throws CreationException {
            return new DirectoryPanel(descriptor, action);
        }
    }
    
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 7;
        }
        return chars;
    }        
    
    // Decodes an XOR-masked string literal.
    private static String decodeXor(char[] str) {
        for (int i = 0, strLength = str.length; i < strLength; i++) {
            int maskIdx = i % 5;
            int mask;
            switch (maskIdx) {
            case 0: mask = 0x3b; break;
            case 1: mask = 0x02; break;
            case 2: mask = 0x56; break;
            case 3: mask = 0x51; break;
            case 4: mask = 0x07; break;
            default: continue;
            }
            str[i] = (char) (str[i] ^ mask);
        }
        return new String(str).intern();
    }    
}
