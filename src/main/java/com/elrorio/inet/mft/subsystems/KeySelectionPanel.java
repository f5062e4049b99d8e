/*
 * Swing panel that collects an alias, a text value held in passwordField, a file path and an
 * optional pattern picked from a combo box, read and written through the PathSettings methods. The
 * constructor builds the OK and cancel actions, tied to the given SettingsListener, before
 * initialize. It has to, because the button panel and the Enter and Escape bindings both use those
 * actions. The combo box is bound to the check box through Enabler, and getPattern returns null
 * unless the box is checked.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class KeySelectionPanel extends JPanel implements PathSettings {

    /**
     * Resource bundle named after this class's package plus a suffix from encodedStrings; every
     * label text is read from it.
     */
    private final Resources resources = new Resources(KeySelectionPanel.class.getPackage().getName() + encodedStrings[4]);

    private final JLabel headerLabel = new JLabel();
    private final JLabel fileLabel = new JLabel();
    private final JTextField aliasField = new JTextField();
    private final JLabel aliasLabel = new JLabel();
    private final JTextField passwordField = new JTextField();
    private final JLabel passwordLabel = new JLabel();
    private final JTextField fileField = new JTextField();
    private final JCheckBox keyCheckBox = new JCheckBox();
    private final JComboBox keyComboBox = new JComboBox();

    private Action okAction;
    private Action cancelAction;

    /**
     * Resource keys, action names and layout constraints for the panel; the field is static, so it
     * is filled before the instance field resources reads entry 4.
     */
    private static final String[] encodedStrings = {decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars(""))};

    /**
     * The actions are created before initialize, because the button panel and the key strokes
     * registered there need them.
     */
    KeySelectionPanel(SettingsListener settingsListener) {
        super();
        int flag = KeySelectionState.flag;

        okAction = new ListenerAction(this, resources, encodedStrings[5], settingsListener);
        cancelAction = new ListenerAction2(this, resources, encodedStrings[3], settingsListener);
        initialize();
        if (flag != 0) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    public String getName2() {
        return aliasField.getText();
    }

    public void setName2(String name) {
        aliasField.setText(name);
    }

    /**
     * getDescription and setDescription read and write passwordField.
     */
    public String getDescription() {
        return passwordField.getText();
    }

    public void setDescription(String description) {
        passwordField.setText(description);
    }

    public String getPath() {
        return fileField.getText();
    }

    public void setPath(String path) {
        fileField.setText(path);
    }

    /**
     * Returns the selected combo item only while the check box is selected; otherwise it returns
     * null.
     */
    public String getPattern() {
        return keyCheckBox.isSelected() ? (String) keyComboBox.getSelectedItem() : null;
    }

    /**
     * Selects the pattern and checks the box only when the current model contains that pattern;
     * for any value not in the model, the box is unchecked. The cast relies on the model being a
     * DefaultComboBoxModel, which is what setAll installs.
     */
    public void setPattern(String pattern) {
        if (((DefaultComboBoxModel) keyComboBox.getModel()).getIndexOf(pattern) != -1) {
            keyComboBox.setSelectedItem(pattern);
            keyCheckBox.setSelected(true);
            if (KeySelectionState.flag == 0) {
                return;
            }
        }
        keyCheckBox.setSelected(false);
    }

    /**
     * Replaces the choices. With no values the check box is disabled, so no pattern can be picked;
     * the box's checked state is left as it was.
     */
    public void setAll(String... values) {
        keyComboBox.setModel(new DefaultComboBoxModel(values));
        keyCheckBox.setEnabled(values.length != 0);
    }

    /**
     * Layout runs before the label texts are set, and bindClipboard also registers the key strokes
     * that use the actions.
     */
    private void initialize() {
        layoutPanels();
        setLabelTexts();
        bindClipboard();
    }

    private void bindClipboard() {
        Registry.getClipboardMenuController().bind(aliasField);
        Registry.getClipboardMenuController().bind(passwordField);
        Registry.getClipboardMenuController().bind(fileField);
        registerStrokes();
    }

    /**
     * Fills three BorderLayout regions, with region names taken from encodedStrings.
     */
    private void layoutPanels() {
        Enabler.bind(keyCheckBox, keyComboBox);

        setLayout(new BorderLayout(0, 0));
        add(createHeaderPanel(), encodedStrings[13]);
        add(createFieldsPanel(), encodedStrings[11]);
        add(createButtonPanel(), encodedStrings[12]);
    }

    private void setLabelTexts() {
        headerLabel.setText(resources.getString(encodedStrings[7]));
        fileLabel.setText(resources.getString(encodedStrings[10]));
        aliasLabel.setText(resources.getString(encodedStrings[8]));
        passwordLabel.setText(resources.getString(encodedStrings[6]));
        keyCheckBox.setText(resources.getString(encodedStrings[9]));
    }

    /**
     * Enter triggers the OK action and Escape the cancel action, each registered under a name from
     * encodedStrings.
     */
    private void registerStrokes() {
        UITools.setupStroke(this, KeyEvent.VK_ENTER, encodedStrings[2], okAction);
        UITools.setupStroke(this, KeyEvent.VK_ESCAPE, encodedStrings[1], cancelAction);
    }

    private JPanel createHeaderPanel() {
        headerLabel.setFont(headerLabel.getFont().deriveFont(Font.BOLD));

        JPanel panel = new JPanel(new MigLayout(encodedStrings[0]));
        panel.add(headerLabel);
        panel.setBackground(Color.WHITE);
        panel.setBorder(new ButtomEtchedBorder());

        return panel;
    }

    /**
     * Components are added in order to a MigLayout whose constraints come from encodedStrings;
     * only the combo box is given its own constraint.
     */
    private JPanel createFieldsPanel() {
        JPanel panel = new JPanel(new MigLayout(encodedStrings[20], encodedStrings[18], encodedStrings[19]));
        panel.setBorder(new ButtomEtchedBorder());
        panel.add(fileLabel);
        panel.add(aliasField);
        panel.add(aliasLabel);
        panel.add(passwordField);
        panel.add(passwordLabel);
        panel.add(fileField);
        panel.add(keyCheckBox);
        panel.add(keyComboBox, encodedStrings[17]);

        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(encodedStrings[15]));
        panel.add(new JButton(okAction), encodedStrings[16]);
        panel.add(new JButton(cancelAction), encodedStrings[14]);

        return panel;
    }

    /**
     * When the array is shorter than two characters, the first character is XORed with 58 before
     * decoding.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();

        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 58);
        }

        return chars;
    }

    // XOR-decodes the characters with a five-value key
    private static String decode(char[] chars) {
        // Each character is XORed in place with a key picked by its index modulo 5: 72, 49, 54,
        // 21, then 58. The result is interned.
        for (int i = 0; i < chars.length; i++) {
            char key;

            switch (i % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 21;
                    break;
                default:
                    key = 58;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
