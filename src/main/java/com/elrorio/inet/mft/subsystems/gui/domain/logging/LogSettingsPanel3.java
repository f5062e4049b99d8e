/*
 * A settings tab with a spinner for the maximum number of buffered log records, a verbose
 * checkbox, and Apply and Cancel buttons. The presenter reads and writes the two values through
 * the getters and setters. Apply calls onEnter and Cancel calls onExit on the LogPanelListener set
 * by setController, passing this panel. The panel itself saves and restores nothing, so a button
 * pressed before setController throws NullPointerException.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import com.elrorio.inet.mft.subsystems.gui.TabContent;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class LogSettingsPanel3 implements TabContent {

    /**
     * strings is static and is filled when the class loads, so it is ready before this instance
     * field reads it.
     */
    private final Resources resources = new Resources(strings[0]);
    private final JPanel panel = new JPanel();
    private final JLabel bufferLabel = new JLabel();
    private final IntegerSpinner bufferSpinner = new IntegerSpinner(10L, 1000L, 10L);
    private final JCheckBox verboseBox = new JCheckBox();
    private final JLabel verboseLabel = new JLabel();
    private final JButton applyButton = new JButton();
    private final JButton cancelButton = new JButton();
    /**
     * Null until setController is called; LogConfigPresenter sets it from loadDescriptor.
     */
    private LogPanelListener controller;
    private static final String[] strings = new String[]{decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")), decodeStrings(toXorChars("")), decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")), decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")), decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")), decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")), decodeStrings(toXorChars("")),
            decodeStrings(toXorChars(""))};
    public LogSettingsPanel3() {
        initialize();
    }

    public String getTitle() {
        return resources.getString(strings[1]);
    }

    public JComponent getComponent() {
        return panel;
    }

    public void setController(LogPanelListener controller) {
        Assert.notNull(controller);
        this.controller = controller;
    }

    public int getMaxBufferRecords() {
        return bufferSpinner.getIntValue();
    }

    public void setMaxBufferRecords(int maxBufferRecords) {
        bufferSpinner.setIntValue(maxBufferRecords);
    }

    public boolean isVerbose() {
        return verboseBox.isSelected();
    }

    public void setVerbose(boolean verbose) {
        verboseBox.setSelected(verbose);
    }

    /**
     * With LogConfigPresenter as controller, this reads the spinner and checkbox back through the
     * getters and starts saving them for the domain.
     */
    protected void onApply() {
        controller.onEnter(this);
    }

    protected void onCancel() {
        // With LogConfigPresenter as controller, this resets both controls to the last stored
        // configuration and leaves them unchanged if none was stored.
        controller.onExit(this);
    }

    /**
     * Unlike LogSearchPanel, no button is disabled here, so Apply and Cancel work from the start.
     */
    private void initialize() {
        layoutPanel();
        configureButtons();
        registerListeners();
    }

    private void layoutPanel() {
        // Zero horizontal and vertical gaps; spacing comes from the borders of the two sub-panels.
        panel.setLayout(new BorderLayout(0, 0));
        panel.add(createBufferPanel(), strings[2]);
        panel.add(createButtonPanel(), strings[3]);
    }

    /**
     * Sets the label texts as well as the button texts and mnemonics.
     */
    private void configureButtons() {
        bufferLabel.setText(resources.getString(strings[13]));
        // The verbose option has both a separate label and its own checkbox text, read from
        // different keys.
        verboseLabel.setText(resources.getString(strings[7]));
        verboseBox.setText(resources.getString(strings[8]));
        applyButton.setText(resources.getString(strings[10]));
        applyButton.setMnemonic(resources.getChar(strings[11]));
        cancelButton.setText(resources.getString(strings[12]));
        cancelButton.setMnemonic(resources.getChar(strings[9]));
        // Gives Apply and Cancel one common width.
        UITools.makeSameWidth(new JButton[]{applyButton, cancelButton});
    }

    private void registerListeners() {
        applyButton.addActionListener(new ForwardToApplyActionListener(this));
        cancelButton.addActionListener(new ForwardToCancelActionListener(this));
    }

    private JComponent createBufferPanel() {
        // This local panel hides the field of the same name; the new panel is returned and
        // layoutPanel adds it to the field panel.
        JPanel panel = new JPanel(new MigLayout(strings[6], strings[16], strings[14]));
        panel.add(bufferLabel);
        panel.add(bufferSpinner);
        panel.add(verboseLabel, strings[15]);
        panel.add(verboseBox, strings[17]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel createButtonPanel() {
        // Shares its layout constraints, strings[6], with the buffer panel but uses its own column
        // constraints.
        JPanel buttonPanel = new JPanel(new MigLayout(strings[6], strings[5], ""));
        // Only the Apply button gets component constraints; Cancel uses the defaults.
        buttonPanel.add(applyButton, strings[4]);
        buttonPanel.add(cancelButton);
        buttonPanel.setBorder(UITools.createRecommendedBorder());
        return buttonPanel;
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            // A single-character input is XORed with 0x31 (49) here and then with 55 at index 0 in
            // decodeStrings.
            chars[0] = (char) (chars[0] ^ 0x31);
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a five-value key cycle.
    private static String decodeStrings(char[] chars) {
        int len = chars.length;
        char[] current = chars;

        for (int i = 0; len > i; ++i) {
            int xorKey;
            // Position 6 uses 6 % 5 = 1, key 52, while positions 4 and 9 use 49.
            final int kdex = i % 5;
            switch (kdex) {
                case 0:
                    xorKey = 55;
                    break;
                case 1:
                    xorKey = 52;
                    break;
                case 2:
                    xorKey = 126;
                    break;
                case 3:
                    xorKey = 18;
                    break;
                default:
                    xorKey = 49;
                    break;
            }
            // Changes the given array in place rather than copying it.
            current[i] = (char) (current[i] ^ xorKey);
        }

        return new String(current).intern();
    }
}
