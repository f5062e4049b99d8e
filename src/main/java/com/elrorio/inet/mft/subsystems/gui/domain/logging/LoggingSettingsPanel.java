/*
 * Settings tab for remote logging: a host and port, a SyslogFacility with a user name, and an
 * enable checkbox. The constructor creates every widget and then runs setupComponents, which sets
 * the combo renderer, lays out a main panel above a button panel, applies the localized texts and
 * attaches the button listeners, in that order. The getters and setters read and write the widgets
 * directly, so values are never cached. OK and Cancel reach onSave and onCancel through
 * SettingsSaveListener and SettingsCancelListener, which report to the SettingsListener.
 * setListener must therefore run before either button is pressed.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import com.elrorio.inet.mft.subsystems.audit.SyslogFacility;
import com.elrorio.inet.mft.subsystems.gui.TabContent;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class LoggingSettingsPanel implements TabContent {

    /**
     * Looks up every visible text by key. It is created from strings[8] before any widget text is
     * set.
     */
    final Resources resources;

    private final JPanel panel;
    /**
     * Both titled borders start with an empty title; applyTexts later sets the real title on these
     * same border objects, which the sub-panels already use.
     */
    private final TitledBorder hostBorder;
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    /**
     * Declared as IntegerSpinner but always built as a PortSpinner; getPort and setPort go through
     * its int accessors.
     */
    private final IntegerSpinner portSpinner;
    private final TitledBorder auditBorder;
    private final JLabel auditLabel;
    /**
     * Filled with every SyslogFacility value, so JComboBox starts with the first one selected.
     */
    private final JComboBox auditCombo;
    private final JLabel userLabel;
    private final JTextField userField;
    private final JCheckBox enableCheckBox;
    private final JButton okButton;
    private final JButton cancelButton;
    /**
     * Null until setListener runs; onSave and onCancel call it without checking.
     */
    private SettingsListener listener;

    /**
     * Entries are used by index: the resource bundle name, text and mnemonic keys, MigLayout
     * constraints and BorderLayout positions.
     */
    private static final String[] strings = new String[]{
            /* 0 */ decryptString(xorChars("")),
            /* 1 */ decryptString(xorChars("")),
            /* 2 */ decryptString(xorChars("")),
            /* 3 */ decryptString(xorChars("")),
            /* 4 */ decryptString(xorChars("")),
            /* 5 */ decryptString(xorChars("")),
            /* 6 */ decryptString(xorChars("")),
            /* 7 */ decryptString(xorChars("")),
            /* 8 */ decryptString(xorChars("")),
            /* 9 */ decryptString(xorChars("")),
            /* 10 */ decryptString(xorChars("")),
            /* 11 */ decryptString(xorChars("")),
            /* 12 */ decryptString(xorChars("")),
            /* 13 */ decryptString(xorChars("")),
            /* 14 */ decryptString(xorChars("")),
            /* 15 */ decryptString(xorChars("")),
            /* 16 */ decryptString(xorChars("")),
            /* 17 */ decryptString(xorChars("")),
            /* 18 */ decryptString(xorChars("")),
            /* 19 */ decryptString(xorChars("")),
            /* 20 */ decryptString(xorChars("")),
            /* 21 */ decryptString(xorChars(""))
    };

    public LoggingSettingsPanel() {
        super();
        // Reads LogSettingsPanel.instances before construction and writes back one more only when
        // AbstractEvent.flag is true; otherwise the count is left as it was.
        int counter = LogSettingsPanel.instances;
        resources = new Resources(strings[8]);
        // An empty title here is replaced in applyTexts.
        hostBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "");
        hostLabel = new JLabel();
        hostField = new JTextField();
        portLabel = new JLabel();
        portSpinner = new PortSpinner();
        auditBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "");
        auditLabel = new JLabel();
        auditCombo = new JComboBox(SyslogFacility.values());
        userLabel = new JLabel();
        userField = new JTextField();
        panel = new JPanel();
        enableCheckBox = new JCheckBox();
        okButton = new JButton();
        cancelButton = new JButton();

        setupComponents();
        if (AbstractEvent.flag) {
            counter++;
            LogSettingsPanel.instances = counter;
        }
    }

    /**
     * The title is looked up on each call rather than stored.
     */
    public String getTitle() {
        return resources.getString(strings[7]);
    }

    public JComponent getComponent() {
        return panel;
    }

    /**
     * Replaces any earlier listener; only one is notified.
     */
    public void setListener(SettingsListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
    }

    public String getHost() {
        return hostField.getText();
    }

    public void setHost(String host) {
        hostField.setText(host);
    }

    public int getPort() {
        return portSpinner.getIntValue();
    }

    public void setPort(int port) {
        portSpinner.setIntValue(port);
    }

    /**
     * The cast holds because the combo contains only SyslogFacility values.
     */
    public SyslogFacility getAuditLevel() {
        return (SyslogFacility) auditCombo.getSelectedItem();
    }

    /**
     * With a non-editable JComboBox, a value that is not in the list leaves the current selection
     * unchanged.
     */
    public void setAuditLevel(SyslogFacility auditLevel) {
        auditCombo.setSelectedItem(auditLevel);
    }

    public String getUser() {
        return userField.getText();
    }

    public void setUser(String user) {
        userField.setText(user);
    }

    public boolean isEnabled() {
        return enableCheckBox.isSelected();
    }

    public void setEnabled(boolean enable) {
        enableCheckBox.setSelected(enable);
    }

    protected void onSave() {
        listener.onSave(this);
    }

    protected void onCancel() {
        listener.onCancel(this);
    }

    /**
     * applyTexts runs after layout and before attachListeners; makeSameWidth must see the final
     * button texts to size both buttons.
     */
    private void setupComponents() {
        setupRenderer();
        layoutButtons();
        applyTexts();
        attachListeners();
    }

    private void setupRenderer() {
        // The renderer gets this panel, which gives it access to the panel's resources field.
        auditCombo.setRenderer(new ResourceKeyCellRenderer(this));
    }

    private void layoutButtons() {
        panel.setLayout(new BorderLayout(0, 0));
        // The main panel and the button panel take the BorderLayout positions named by strings[21]
        // and strings[20].
        panel.add(buildMainPanel(), strings[21]);
        panel.add(buildButtonPanel(), strings[20]);
    }

    private void applyTexts() {
        hostBorder.setTitle(resources.getString(strings[16]));
        hostLabel.setText(resources.getString(strings[19]));
        portLabel.setText(resources.getString(strings[15]));
        auditBorder.setTitle(resources.getString(strings[17]));
        auditLabel.setText(resources.getString(strings[9]));
        userLabel.setText(resources.getString(strings[13]));
        enableCheckBox.setText(resources.getString(strings[11]));
        okButton.setText(resources.getString(strings[18]));
        // Each button's mnemonic comes from a separate resource key, read with getChar.
        okButton.setMnemonic(resources.getChar(strings[12]));
        cancelButton.setText(resources.getString(strings[10]));
        cancelButton.setMnemonic(resources.getChar(strings[14]));
        // Runs last so the widths are measured with the localized texts in place.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    private void attachListeners() {
        okButton.addActionListener(new SettingsSaveListener(this));
        cancelButton.addActionListener(new SettingsCancelListener(this));
    }

    private JComponent buildMainPanel() {
        // The enable checkbox and the two grouped sub-panels each take the constraint in
        // strings[4]; the outer panel uses the same layout constraints as the sub-panels.
        JPanel panel = new JPanel(new MigLayout(strings[0], strings[3], strings[2]));
        panel.add(enableCheckBox, strings[4]);
        panel.add(buildHostPanel(), strings[4]);
        panel.add(buildAuditPanel(), strings[4]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel buildButtonPanel() {
        // strings[6] sets the column layout for the two buttons; only OK gets an extra constraint.
        JPanel panel = new JPanel(new MigLayout(strings[0], strings[6], ""));
        panel.add(okButton, strings[5]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * Host label and field, then port label and spinner; the two fields take different constraints
     * (strings[4] and strings[1]).
     */
    private JComponent buildHostPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[0], strings[3], strings[2]));
        panel.add(hostLabel);
        panel.add(hostField, strings[4]);
        panel.add(portLabel);
        panel.add(portSpinner, strings[1]);
        // The titled border sits outside the recommended padding, so the title frames the padded
        // content.
        panel.setBorder(BorderFactory.createCompoundBorder(hostBorder, UITools.createRecommendedBorder()));
        return panel;
    }

    /**
     * Mirrors buildHostPanel: the facility combo takes the spinner's constraint and the user field
     * takes the host field's.
     */
    private JComponent buildAuditPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[0], strings[3], strings[2]));
        panel.add(auditLabel);
        panel.add(auditCombo, strings[1]);
        panel.add(userLabel);
        panel.add(userField, strings[4]);
        panel.setBorder(BorderFactory.createCompoundBorder(auditBorder, UITools.createRecommendedBorder()));
        return panel;
    }

    /**
     * Flips the first char with a fixed value only when the input is shorter than two chars;
     * longer input comes back unchanged.
     */
    private static char[] xorChars(String data) {
        char[] chars = data.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 60;
        return chars;
    }

    /**
     * XORs each char in place with one of five fixed values picked by index mod 5, so index 6 uses
     * the same value as index 1 (11). It returns the interned result.
     */
    private static String decryptString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0: {
                    chars[i] ^= 38;
                    break;
                }

                case 1: {
                    chars[i] ^= 11;
                    break;
                }

                case 2: {
                    chars[i] ^= 57;
                    break;
                }

                case 3: {
                    chars[i] ^= 3;
                    break;
                }

                case 4: {
                    chars[i] ^= 60;
                    break;
                }
            }
        }

        String value = new String(chars);
        return value.intern();
    }
}
