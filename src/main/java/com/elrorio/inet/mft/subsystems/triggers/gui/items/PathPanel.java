/*
 * Provides the editor for a path-typed action property: a name label, the help icon, a text field
 * and a browse button in one MigLayout row set. The constructor runs init, which chains the base
 * help wiring, the layout, the localized texts and the listeners. Pressing the button opens a file
 * chooser that accepts files or directories, and an approved choice overwrites the field with its
 * absolute path. reset puts back the PathField default, and the nested Factory accepts only
 * descriptors whose field type is a PathField.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.items;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.PathField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class PathPanel extends PropertyPanel {

    private final JLabel       nameLabel   = new JLabel();
    private final JTextField   valueField  = new JTextField();
    private final JButton      browseButton = new JButton();

    /**
     * Decoded once at class load. Entry 1 is the name key for required properties and 0 the key
     * for optional ones; 2 is the button text, 3 the chooser's approve text and 4 its title; 6, 5
     * and 7 are the MigLayout layout, column and row constraints; 8 and 9 are the constraints for
     * helpLabel and valueField.
     */
    private static final String[] decodedStrings = new String[] {
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars(""))
    };

    /**
     * init must follow super because this class's component fields are only initialized once the
     * superclass constructor has returned.
     */
    public PathPanel(PropertyDescriptor descriptor, Action action) {
        super(descriptor, action);
        init();
    }

    public String getValue() {
        return valueField.getText();
    }

    public void setValue(String value) {
        valueField.setText(value);
    }

    public void reset(String serverHome) {
        // The cast relies on Factory having accepted only PathField descriptors. serverHome plays
        // no part in the reset.
        final PathField fieldType = (PathField) descriptor.fieldType;
        valueField.setText(fieldType.defaultValue);
    }

    /**
     * A new chooser is built on every press, so no folder or selection carries over between
     * presses.
     */
    public void browseButtonActionPerformed() {
        final JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        fileChooser.setDialogTitle(resources.getString(decodedStrings[4]));
        fileChooser.setApproveButtonText(resources.getString(decodedStrings[3]));

        // The dialog is modal and parented to panel, so the call returns only once the user
        // approves or cancels.
        final int result = fileChooser.showOpenDialog(panel);
        // Only APPROVE_OPTION changes the field; cancelling or closing the dialog keeps the
        // current text.
        if (result ==JFileChooser.APPROVE_OPTION) valueField.setText(fileChooser.getSelectedFile().getAbsolutePath());
    }

    protected void init() {
        super.init();
        initPanel();
        initI18n();
        initListeners();
    }

    private void initPanel() {
        // The constraints are passed in layout, column, row order. browseButton is added last
        // without constraints and follows the text field.
        panel.setLayout(new MigLayout(decodedStrings[6], decodedStrings[5], decodedStrings[7]));
        panel.add(nameLabel);
        panel.add(helpLabel, decodedStrings[8]);
        panel.add(valueField, decodedStrings[9]);
        panel.add(browseButton);
    }

    protected void initI18n() {
        // Here index 1 is for required properties, which is the reverse of the order used in
        // PasswordPanel.
        final String nameKey = descriptor.required ? decodedStrings[1] : decodedStrings[0];
        nameLabel.setText(resources.getString(nameKey, getLabel()));
        browseButton.setText(resources.getString(decodedStrings[2]));
    }

    private void initListeners() {
        // The anonymous listener only forwards to browseButtonActionPerformed, which stays public
        // and can also be called directly.
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                browseButtonActionPerformed();
            }
        });
        Registry.getClipboardMenuController().bind(valueField);
    }

    public static class Factory implements PropertyPanelFactory {
        public boolean supports(PropertyDescriptor descriptor) {
            return descriptor.fieldType instanceof PathField;
        }

        public PropertyPanel create(PropertyDescriptor descriptor, Action action) throws CreationException {
            return new PathPanel(descriptor, action);
        }
    }

    private static char[] toXorChars(String input) {
        final char[] chars = input.toCharArray();
        // Inputs shorter than two characters get their first character XORed with 0x3e, the same
        // as defaultKey, before decoding.
        if (chars.length < 2) chars[0] ^= 0x3e;
        return chars;
    }

    // XOR-decodes the characters with a repeating five-key cycle
    private static String decodeXor(char[] encoded) {
        final StringBuilder builder = new StringBuilder();
        for (int i = 0, len = encoded.length; i < len; i++) {
            final char c = encoded[i];
            final char defaultKey = (char) 0x3e;
            // The key is chosen by position modulo 5. For example, index 8 gives 8 % 5 = 3 and
            // uses 0x25, and every fifth character from index 4 on uses defaultKey.
            switch (i % 5) {
                case 0:
                    builder.append((char) (c ^ 0x4e));
                    break;
                case 1:
                    builder.append((char) (c ^ 0x3e));
                    break;
                case 2:
                    builder.append((char) (c ^ 0x3b));
                    break;
                case 3:
                    builder.append((char) (c ^ 0x25));
                    break;
                default:
                    builder.append((char) (c ^ defaultKey));
                    break;
            }
        }
        // Interning lets equal decoded strings share one instance.
        return builder.toString().intern();
    }
}
