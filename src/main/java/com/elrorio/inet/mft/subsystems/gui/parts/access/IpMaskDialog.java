/*
 * Builds and drives a modal Swing form for one IP mask rule: a mask text field, a free-text reason
 * and an allow/deny radio pair, with OK and Cancel buttons. The presenter passed to showDialog
 * receives OK, Cancel and window-close events through three small listener classes. It reads and
 * writes the fields through the getters and setters. Because the dialog is modal, showDialog
 * blocks until a presenter callback calls hideDialog. The constructor creates every component
 * first, then initialize wires grouping, layout, texts and listeners, with label texts and layout
 * constraints looked up by index in the static key table.
 */
package com.elrorio.inet.mft.subsystems.gui.parts.access;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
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
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class IpMaskDialog {
    /**
     * Fixed pixel size, applied in configureDialog before centering, because setLocationRelativeTo
     * centers using the window's current size.
     */
    private static final Dimension DIALOG_SIZE = new Dimension(400, 300);

    private final Resources resources;
    private final JDialog dialog;
    private final JLabel messageLabel;
    private final JLabel addressLabel;
    private final JTextField maskField;
    private final JLabel reasonLabel;
    private final JTextField reasonField;
    private final JRadioButton allowButton;
    private final JRadioButton denyButton;
    private final JButton okButton;
    private final JButton cancelButton;
    /**
     * Set by showDialog; onOk and onCancel call it, so it must be set before any button or close
     * event arrives.
     */
    private IpMaskDialogListener presenter;

    /**
     * Entries are read only by fixed index (bundle name, label keys, layout constraints, shortcut
     * keys), so reordering them changes which text or constraint each control gets.
     */
    private static final String[] strings = new String[]{
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public IpMaskDialog(Component parent) {
        int current = IpMaskPanel.counter;
        resources = new Resources(strings[21]);

        dialog = UITools.createDialog(parent);
        messageLabel = new JLabel();
        addressLabel = new JLabel();
        maskField = new JTextField();
        reasonLabel = new JLabel();
        reasonField = new JTextField();
        allowButton = new JRadioButton();
        denyButton = new JRadioButton();
        okButton = new JButton();
        cancelButton = new JButton();

        initialize();
        if (current != 0) {
            AbstractEvent.flag = !AbstractEvent.flag;
        }
    }

    /**
     * Stores the presenter before showing the dialog, because setVisible on a modal dialog blocks
     * the caller while the button callbacks that need the presenter fire. A null presenter is
     * rejected by Assert.
     */
    public void showDialog(IpMaskDialogListener presenter) {
        Assert.notNull(presenter);
        this.presenter = presenter;

        dialog.setVisible(true);
    }

    /**
     * Hides the window and releases its native resources; the components stay referenced by the
     * fields, and Swing lets a disposed window be shown again, so the same instance can be reused
     * by the next showDialog.
     */
    public void hideDialog() {
        dialog.setVisible(false);
        dialog.dispose();
    }

    /**
     * Trims surrounding whitespace, so an all-blank entry becomes an empty string, which the
     * presenter's validateInput rejects.
     */
    public String getMask() {
        return maskField.getText().trim();
    }

    public void setMask(String mask) {
        maskField.setText(mask);
    }

    /**
     * Returned untrimmed, unlike getMask.
     */
    public String getReason() {
        return reasonField.getText();
    }

    public void setReason(String reason) {
        reasonField.setText(reason);
    }

    public boolean isAllowed() {
        return allowButton.isSelected();
    }

    /**
     * Inside a ButtonGroup a request to deselect is ignored, so the change happens through
     * whichever call passes true. For example, false leaves Allow on until
     * denyButton.setSelected(true) switches the group to Deny.
     */
    public void setAllowed(boolean allowed) {
        allowButton.setSelected(allowed);
        denyButton.setSelected(!allowed);
    }

    /**
     * Selecting Allow makes the group clear Deny. onAdd calls this to get a blank form, and
     * fillDialog calls it before filling in an existing rule.
     */
    public void reset() {
        maskField.setText("");
        reasonField.setText("");
        allowButton.setSelected(true);
    }

    /**
     * Invoked by DialogOkListener; onCancel below is invoked by both DialogCancelListener and
     * DialogCloseListener, each passing this dialog as the event source.
     */
    protected void onOk() {
        presenter.onOk(this);
    }

    protected void onCancel() {
        presenter.onCancel(this);
    }

    /**
     * The content pane must exist before addListeners, because setupShortcuts casts it to
     * JComponent and binds keys on it.
     */
    private void initialize() {
        createButtonGroup();
        configureDialog();
        setLabels();
        addListeners();
    }

    private void createButtonGroup() {
        ButtonGroup group = new ButtonGroup();
        group.add(allowButton);
        group.add(denyButton);
    }

    private void configureDialog() {
        dialog.setContentPane(createContentPane());
        // Closing is left to DialogCloseListener, which routes through onCancel so the presenter
        // decides when to hide the window.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // Modal, so showDialog does not return until hideDialog runs.
        dialog.setModal(true);
        dialog.setSize(DIALOG_SIZE);
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void setLabels() {
        dialog.setTitle(resources.getString(strings[8]));

        messageLabel.setText(resources.getString(strings[10]));
        addressLabel.setText(resources.getString(strings[5]));
        reasonLabel.setText(resources.getString(strings[7]));
        allowButton.setText(resources.getString(strings[6]));
        denyButton.setText(resources.getString(strings[12]));

        okButton.setText(resources.getString(strings[4]));
        okButton.setMnemonic(resources.getChar(strings[3]));

        cancelButton.setText(resources.getString(strings[11]));
        cancelButton.setMnemonic(resources.getChar(strings[9]));

        // Called after the texts are set, since the preferred widths depend on them.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    private void addListeners() {
        dialog.addWindowListener(new DialogCloseListener(this));
        okButton.addActionListener(new DialogOkListener(this));
        cancelButton.addActionListener(new DialogCancelListener(this));

        setupShortcuts();

        // Only the mask field gets the application's clipboard menu; the reason field is not
        // bound.
        Registry.getClipboardMenuController().bind(maskField);
    }

    /**
     * Header, form and footer go into three BorderLayout regions whose names come from the key
     * table.
     */
    private Container createContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(createHeader(), strings[2]);
        panel.add(createFormPanel(), strings[0]);
        panel.add(createFooterPanel(), strings[1]);
        return panel;
    }

    private JComponent createHeader() {
        // White header band with 12-pixel gaps; the etched border draws the line that separates it
        // from the form.
        JPanel header = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        header.setBackground(Color.WHITE);
        header.add(messageLabel);
        header.setBorder(new ButtomEtchedBorder());
        return header;
    }

    private Component createFormPanel() {
        // Layout, column and row constraints plus per-component constraints all come from the key
        // table, so the label/field arrangement is defined there.
        JPanel panel = new JPanel(new MigLayout(strings[13], strings[15], strings[17]));
        panel.add(addressLabel, strings[18]);
        panel.add(maskField, strings[14]);
        panel.add(reasonLabel);
        panel.add(reasonField, strings[16]);
        panel.add(allowButton, strings[16]);
        panel.add(denyButton, strings[16]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel createFooterPanel() {
        JPanel footer = new JPanel(new MigLayout(strings[13], strings[20], ""));
        footer.add(okButton, strings[19]);
        footer.add(cancelButton);
        footer.setBorder(UITools.createRecommendedBorder());
        return footer;
    }

    /**
     * Binds Enter and Escape on the content pane to the buttons' Action objects, each under its
     * own action-map key from the table.
     */
    private void setupShortcuts() {
        UITools.setupStroke((JComponent)dialog.getContentPane(), KeyEvent.VK_ENTER, strings[23], okButton.getAction());
        UITools.setupStroke((JComponent)dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[22], cancelButton.getAction());
    }

    /**
     * Turns the text into a char array; when it holds exactly one character, that character is
     * XORed with a constant before xorDecode runs.
     */
    private static char[] toXorChars(String obfuscatedString) {
        char[] chars = obfuscatedString.toCharArray();

        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 43);
        }

        return chars;
    }

    // Decodes the XOR-obfuscated resource keys with a five-value cycling key.
    private static String xorDecode(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            char encoded = chars[i];
            int key;
            // The constant depends on position modulo 5; for example, index 7 gives 7 % 5 = 2 and
            // uses 119. The result is interned, so equal keys share one String instance.
            switch (i % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 43;
                    break;
            }
            chars[i] = (char) (encoded ^ key);
        }

        return new String(chars).intern();
    }

}
