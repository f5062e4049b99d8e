/*
 * Builds a modal dialog with a message header, two mutually exclusive radio options and OK/Cancel
 * buttons. Button presses go to the KeyEntryListener2 given to show, and the caller reads the
 * choice through isFirstSelected. The constructor creates the components and then sets up, in
 * order, the group, the dialog layout, the texts and the listeners. Labels, layout constraints and
 * resource keys all come from the static strings table.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;


public class KeyOptionDialog {

    private final JDialog dialog;
    private final JLabel messageLabel;
    private final JRadioButton firstRadio;
    private final JRadioButton secondRadio;
    private final JButton okButton;
    private final JButton cancelButton;

    /**
     * Set by show and used by onOk and onCancel, so it must be in place before any button can
     * fire.
     */
    private KeyEntryListener2 listener;
    private final Resources resources;

    /**
     * Fixed dialog size of 300 by 230 pixels.
     */
    private static final Dimension size = new Dimension(300, 230);

    /**
     * Twenty entries. Index 19 names the bundle, 13 to 15 are the BorderLayout positions of the
     * header, options and button panels, and the rest are resource keys and MigLayout constraints.
     */
    private static final String[] strings = new String[]{
            xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars(""))};

    /**
     * resources is created first because initTexts reads it. Every component field is assigned
     * before initialize, whose helpers use them.
     */
    public KeyOptionDialog(Component parent) {
        resources = new Resources(strings[19]);
        dialog = UITools.createDialog(parent);
        messageLabel = new JLabel();
        firstRadio = new JRadioButton();
        secondRadio = new JRadioButton();
        okButton = new JButton();
        cancelButton = new JButton();
        initialize();
    }

    /**
     * The listener is stored before setVisible because, on a modal dialog, setVisible blocks and
     * button events arrive during that call.
     */
    public void show(KeyEntryListener2 listener) {
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    /**
     * Disposing the modal dialog also lets a pending show call return.
     */
    public void close() {
        dialog.dispose();
    }

    public JDialog getDialog() {
        return dialog;
    }

    /**
     * initGroup preselects the first option, so this returns true unless the user chose the second
     * one.
     */
    public boolean isFirstSelected() {
        return firstRadio.isSelected();
    }

    protected void onOk() {
        listener.onConfirm(this);
    }

    protected void onCancel() {
        listener.onCancel(this);
    }

    private void initialize() {
        initGroup();
        initDialog();
        initTexts();
        initListeners();
    }

    /**
     * The ButtonGroup keeps at most one of the two radios selected.
     */
    private void initGroup() {
        ButtonGroup group = new ButtonGroup();
        group.add(firstRadio);
        group.add(secondRadio);
        firstRadio.setSelected(true);
    }

    /**
     * DO_NOTHING_ON_CLOSE stops the close button from hiding the dialog by itself, leaving it to
     * the window listener added in initListeners. setSize comes before setLocationRelativeTo
     * because centring uses the current size.
     */
    private void initDialog() {
        dialog.setContentPane(buildContent());
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(size);
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    /**
     * Mnemonics are read as single chars through getChar. makeSameWidth runs after the texts are
     * set, so it measures the final labels.
     */
    private void initTexts() {
        dialog.setTitle(resources.getString(strings[11]));
        messageLabel.setText(resources.getString(strings[8]));
        firstRadio.setText(resources.getString(strings[7]));
        secondRadio.setText(resources.getString(strings[5]));
        okButton.setText(resources.getString(strings[9]));
        okButton.setMnemonic(resources.getChar(strings[10]));
        cancelButton.setText(resources.getString(strings[12]));
        cancelButton.setMnemonic(resources.getChar(strings[6]));
        UITools.makeSameWidth(okButton, cancelButton);
    }

    /**
     * The window listener and both button listeners receive this dialog. Key strokes are bound
     * last, after the content pane exists.
     */
    private void initListeners() {
        dialog.addWindowListener(new WindowCloseAdapter5(this));
        okButton.addActionListener(new OkButtonListener(this));
        cancelButton.addActionListener(new DelegatingActionListener(this));
        initStrokes();
    }

    /**
     * Zero-gap BorderLayout holding the header, the options and the buttons.
     */
    private JComponent buildContent() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(buildHeader(), strings[13]);
        panel.add(buildOptions(), strings[14]);
        panel.add(buildButtons(), strings[15]);
        return panel;
    }

    private JPanel buildHeader() {
        // Left-aligned FlowLayout with 12-pixel gaps on a white background, separated from the
        // options by the etched border.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(messageLabel);

        Border border = new ButtomEtchedBorder();
        panel.setBorder(border);

        return panel;
    }

    private JPanel buildOptions() {
        // MigLayout with layout, column and row constraints from the table; both radios share the
        // same cell constraint.
        JPanel panel = new JPanel(new MigLayout(strings[1], strings[16], strings[18]));
        panel.add(firstRadio, strings[17]);
        panel.add(secondRadio, strings[17]);

        Border border = UITools.createDataBorder();
        panel.setBorder(border);

        return panel;
    }

    private JPanel buildButtons() {
        // No row constraints; only the OK button gets a cell constraint.
        JPanel panel = new JPanel(new MigLayout(strings[1], strings[2], ""));
        panel.add(okButton, strings[0]);
        panel.add(cancelButton);

        Border border = UITools.createRecommendedBorder();
        panel.setBorder(border);

        return panel;
    }

    /**
     * Binds the Enter and Escape keys on the content pane to actions taken from okButton.
     */
    private void initStrokes() {
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, strings[4], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[3], okButton.getAction());
    }

    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x5e;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String xorToString(char[] chars) {
        // Each char is XORed with a key picked by its position modulo 5, then the result is
        // interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 94;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
