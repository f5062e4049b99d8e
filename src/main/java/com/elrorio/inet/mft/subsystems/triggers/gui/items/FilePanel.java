/*
 * Edits a file-path property of a workflow action, using a labelled text field and a Browse button
 * that opens a file chooser. The constructor hands the descriptor and action to the base panel and
 * then runs init, which lays out the components, sets localized texts and wires listeners, in that
 * order. Values move as plain strings: getValue and setValue read and write the text field, and
 * reset restores the default held by the descriptor's FileField. The nested Factory selects this
 * panel for descriptors whose field type is a FileField.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.items;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class FilePanel extends PropertyPanel {

    private final JLabel nameLabel = new JLabel();
    private final JTextField valueField = new JTextField();
    private final JButton browseButton = new JButton();

    private static final String[] filePanelStrings = {
            decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars(""))
    };

    public FilePanel(PropertyDescriptor descriptor, Action action) {
        super(descriptor, action);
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
        // The cast depends on the Factory creating this panel only for FileField descriptors; any
        // other field type would throw ClassCastException here. The fieldName argument is not
        // used.
        FileField fieldType = (FileField) descriptor.fieldType;
        valueField.setText(fieldType.defaultValue);
    }

 //Action handlers
    public void browseButtonActionPerformed() {
        // A new chooser, limited to files, is built on each click. The text field is updated only
        // when the user approves, so cancelling keeps the current value, and the stored value is
        // always an absolute path.
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setDialogTitle(resources.getString(filePanelStrings[9]));
        fileChooser.setApproveButtonText(resources.getString(filePanelStrings[8]));
        int result = fileChooser.showOpenDialog(panel);
        if (result == JFileChooser.APPROVE_OPTION) {
            valueField.setText(fileChooser.getSelectedFile().getAbsolutePath());
        }
    }

    //GUI init
    @Override
    protected void init() {
        super.init();
        initPanel();
        initI18n();
        initListeners();
    }

    private void initPanel() {
        // The three MigLayout arguments are the layout, column and row constraints, all taken from
        // the class's string table.
        panel.setLayout(new net.miginfocom.swing.MigLayout(
                filePanelStrings[6],
                filePanelStrings[4],
                filePanelStrings[7]));
        panel.add(nameLabel);
        panel.add(helpLabel, filePanelStrings[5]);
        panel.add(valueField, filePanelStrings[3]);
        panel.add(browseButton);
    }

    protected void initI18n() {
        // Required and optional properties use different label keys, and both are formatted with
        // the property's label from getLabel.
        String nameKey = descriptor.required ? filePanelStrings[0] : filePanelStrings[2];
        nameLabel.setText(resources.getString(nameKey, getLabel()));
        browseButton.setText(resources.getString(filePanelStrings[1]));
    }

    private void initListeners() {
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                browseButtonActionPerformed();
            }
        });
        // Attaches the shared clipboard menu controller to the path field so its text can be
        // copied and pasted.
        Registry.getClipboardMenuController().bind(valueField);
    }

    //Inner Classes
    public static class Factory implements PropertyPanelFactory {

        public boolean supports(PropertyDescriptor descriptor) {
            // Matches on the runtime field type, so any FileField subclass is handled here as
            // well.
            return descriptor.fieldType instanceof FileField;
        }

        public PropertyPanel create(PropertyDescriptor descriptor, Action action) throws CreationException {
            return new FilePanel(descriptor, action);
        }
    }

    //-- Encryption block start
    private static char[] toXorChars(String str) {
        char[] rc = str.toCharArray();
        if (rc.length < 2)
            rc[0] ^= 'S';
        return rc;
    }

    private static String decodeXor(char[] ca) {
        for(int i = 0, n = ca.length; i < n; ++i)
        {
            switch (i%5)
            {
                case 0: ca[i] = (char)(ca[i] ^ 20); break;
                case 1: ca[i] = (char)(ca[i] ^ 17); break;
                case 2: ca[i] = (char)(ca[i] ^ 120); break;
                case 3: ca[i] = (char)(ca[i] ^ 24); break;
                default: ca[i] = (char)(ca[i] ^ 83);
            }
        }
        return new String(ca).intern();
    }
    //-- Encryption block end
}
