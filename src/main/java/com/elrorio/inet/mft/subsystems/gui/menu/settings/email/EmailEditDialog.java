/*
 * Builds and runs a modal single-field text dialog with a white header label, a prompt with a text
 * field, and OK and Cancel buttons. The constructor creates the widgets and lays them out once.
 * show must then be given a controller before the dialog becomes visible, because the button
 * listeners call fireOk or fireCancel, which delegate straight to that controller. The window's
 * own close button does nothing by default, so closing is left to the registered window listener
 * and to whoever calls dispose. The controller reads or resets the entered text through getText,
 * setText and clearText.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

import com.elrorio.inet.mft.Registry;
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

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class EmailEditDialog {

    /**
     * Fixed size of 400 by 200 pixels, assigned in the static block at the end of the class and
     * applied in configureDialog.
     */
    private static final Dimension DIALOG_SIZE;
    /**
     * Resource keys, layout constraints and keystroke names used throughout the class, each
     * produced once at class load by xorToString. They are read by index, so reordering entries
     * changes every use.
     */
    private static final String[] encodedStrings = {
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars(""))
    };
    /**
     * Bundle from which updateTexts reads the title, the two labels, the button texts and the
     * mnemonics.
     */
    private final Resources resources = new Resources(encodedStrings[18]);
    private final JDialog dialog;
    private final JLabel titleLabel;
    private final JLabel promptLabel;
    private final JTextField textField;
    private final JButton okButton;
    private final JButton cancelButton;
    /**
     * Assigned only by show, so it must be set before any button press reaches fireOk or
     * fireCancel.
     */
    private EmailDialogController controller;

    public EmailEditDialog(Component parent) {
        dialog = UITools.createDialog(parent);
        titleLabel = new JLabel();
        promptLabel = new JLabel();
        textField = new JTextField();
        okButton = new JButton();
        cancelButton = new JButton();
        initialize();
    }

    /**
     * Asserts the controller is non-null, stores it, then shows the dialog. Because
     * configureDialog makes the dialog modal, setVisible blocks the caller until the dialog is
     * hidden or disposed.
     */
    public void show(EmailDialogController controller) {
        Assert.notNull(controller);
        this.controller = controller;
        dialog.setVisible(true);
    }

    /**
     * No other method in this class disposes the dialog, so closing is up to the controller or the
     * window listener.
     */
    public void dispose() {
        dialog.dispose();
    }

    public JDialog getDialog() {
        return dialog;
    }

    public String getText() {
        return textField.getText();
    }

    public void setText(String text) {
        textField.setText(text);
    }

    public void clearText() {
        textField.setText("");
    }

    /**
     * Hands this dialog to the controller, which can read getText and decide whether to dispose.
     */
    protected void fireOk() {
        controller.onConfirm(this);
    }

    protected void fireCancel() {
        controller.onCancel(this);
    }

    /**
     * addListeners casts the content pane and binds keystrokes on it, so configureDialog must
     * install that pane first.
     */
    private void initialize() {
        configureDialog();
        addListeners();
        updateTexts();
    }

    private void configureDialog() {
        dialog.setContentPane(createContentPane());
        // Pressing the window's close button leaves the dialog open; only the DialogCloseAdapter
        // registered in addListeners reacts to it.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(DIALOG_SIZE);
        // Runs after setSize, because centring on the parent depends on the final size.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void addListeners() {
        dialog.addWindowListener(new DialogCloseAdapter(this));
        okButton.addActionListener(new EmailDialogOkListener(this));
        cancelButton.addActionListener(new EmailDialogCancelListener(this));
        // Binds Enter to the OK button's action and Escape to the Cancel button's action on the
        // whole content pane, using the action names at indices 1 and 0.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, encodedStrings[1], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, encodedStrings[0], cancelButton.getAction());
        // Attaches the shared clipboard menu from Registry to the text field.
        Registry.getClipboardMenuController().bind(textField);
    }

    private void updateTexts() {
        dialog.setTitle(resources.getString(encodedStrings[9]));
        titleLabel.setText(resources.getString(encodedStrings[7]));
        promptLabel.setText(resources.getString(encodedStrings[8]));

        okButton.setText(resources.getString(encodedStrings[10]));
        okButton.setMnemonic(resources.getChar(encodedStrings[11]));
        cancelButton.setText(resources.getString(encodedStrings[5]));
        cancelButton.setMnemonic(resources.getChar(encodedStrings[6]));
        // Runs after the texts are set, because the button widths depend on their labels.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    private JComponent createContentPane() {
        // The header, input and button panels are placed by the constraint strings at indices 16,
        // 15 and 17.
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(createHeaderPanel(), encodedStrings[16]);
        panel.add(createInputPanel(), encodedStrings[15]);
        panel.add(createButtonPanel(), encodedStrings[17]);

        return panel;
    }

    private JPanel createHeaderPanel() {
        // Uses 12-pixel horizontal and vertical gaps around the left-aligned title.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(titleLabel);
        panel.setBorder(new ButtomEtchedBorder());

        return panel;
    }

    private JPanel createInputPanel() {
        // The layout, column and row constraints come from indices 4, 14 and 12, and the text
        // field gets its own cell constraint from index 13.
        JPanel panel = new JPanel(new MigLayout(encodedStrings[4], encodedStrings[14], encodedStrings[12]));
        panel.add(promptLabel);
        panel.add(textField, encodedStrings[13]);
        panel.setBorder(UITools.createDataBorder());

        return panel;
    }

    private JPanel createButtonPanel() {
        // Shares the layout constraints at index 4 with the input panel. OK gets the cell
        // constraint at index 3, and Cancel follows with none.
        JPanel panel = new JPanel(new MigLayout(encodedStrings[4], encodedStrings[2], ""));
        panel.add(okButton, encodedStrings[3]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    /**
     * For input shorter than two characters, XORs the first char with 60 before xorToString
     * applies its per-position key. A one-character input is therefore XORed with 60 and then with
     * 69.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 60;
        }
        return chars;
    }

    /**
     * XORs each character with a key picked by position modulo 5: 69, 46, 6 and 127 for remainders
     * 0 to 3, and 60 for remainder 4. Position 7 therefore uses 6. The result is interned, so
     * equal strings share one instance.
     */
    private static String xorToString(char[] chars) {
        int key = 0;

        for (int i = 0, length = chars.length; i < length; i++) {
            key = 60;
            if (i % 5 == 0) {
                key = 69;
            } else if (i % 5 == 1) {
                key = 46;
            } else if (i % 5 == 2) {
                key = 6;
            } else if (i % 5 == 3) {
                key = 127;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }

    static {
        DIALOG_SIZE = new Dimension(400, 200);
    }

}
