/*
 * Shows a modal dialog for entering one value, with a white header, a labelled text field, and OK
 * and Cancel buttons. The caller passes a DbDriverDialogListener to showDialog, which stores it
 * and then makes the dialog visible. fireOk and fireCancel hand the dialog itself to that
 * listener's updateDriver and cancelEdit, and the listener reads or resets the text through
 * getValue, setValue and clearValue. The window's close button does not hide the dialog by itself;
 * a close adapter receives that event instead. Every label, key and layout constraint comes from a
 * static string table that is decoded when the class loads.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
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

import net.miginfocom.swing.MigLayout;

public class DbDriverDialog {

    /**
     * This fixed size is applied once in initDialog before the dialog is positioned.
     */
    private static final Dimension DIALOG_SIZE = new Dimension(400, 200);

    private final Resources resources;
    private final JDialog dialog;

    private final JLabel headerLabel;

    private final JLabel fieldLabel;
    private final JTextField inputField;

    private final JButton okButton;
    private final JButton cancelButton;

    private DbDriverDialogListener callback;

    public DbDriverDialog(Component parent) {
        boolean flag = DriverListPanel.bypassFlag;
        // Entry 18 of the string table names the Resources bundle that applyLabels reads every
        // visible text from.
        resources = new Resources(strings[18]);
        dialog = UITools.createDialog(parent);

        headerLabel = new JLabel();

        fieldLabel = new JLabel();
        inputField = new JTextField();

        okButton = new JButton();
        cancelButton = new JButton();

        // All components must already exist at this point, because the builder methods called from
        // here add these fields to panels.
        initComponents();
        if (AbstractEvent.flipped) {
            DriverListPanel.bypassFlag = !flag;
        }
    }

    /**
     * Because the dialog is modal, setVisible(true) blocks until the dialog is hidden. The
     * callback therefore has to be stored before that call so that button and close events during
     * display can reach it.
     */
    public void showDialog(DbDriverDialogListener callback) {
        Assert.notNull(callback);
        this.callback = callback;

        dialog.setVisible(true);
    }

    public void dispose() {
        dialog.dispose();
    }

    public JDialog getDialog() {
        return dialog;
    }

    public String getValue() {
        return inputField.getText();
    }

    public void setValue(String value) {
        inputField.setText(value);
    }

    public void clearValue() {
        inputField.setText("");
    }

    /**
     * The callback is assigned only by showDialog, so fireOk and fireCancel require showDialog to
     * have been called first; before that the callback is still null.
     */
    protected void fireOk() {
        callback.updateDriver(this);
    }

    protected void fireCancel() {
        callback.cancelEdit(this);
    }

    /**
     * The content pane is built before bindListeners runs, because that method casts
     * getContentPane() to JComponent to register the Enter and Escape key strokes; labels are
     * applied last.
     */
    private void initComponents() {
        initDialog();
        bindListeners();
        applyLabels();
    }

    private void initDialog() {
        dialog.setContentPane(buildContentPane());
        // DO_NOTHING_ON_CLOSE keeps the window's close button from hiding the dialog, so the close
        // adapter added in bindListeners decides what happens.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(DIALOG_SIZE);
        // This runs after setSize, so the dialog is positioned relative to its parent using its
        // final dimensions.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void bindListeners() {
        dialog.addWindowListener(new DbDriverDialogCloseAdapter(this));
        okButton.addActionListener(new DbDriverDialogOkListener(this));
        cancelButton.addActionListener(new DbDriverDialogCancelListener(this));

        // Enter and Escape are registered on the content pane under table keys 0 and 1, paired
        // with whatever Action each button reports.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, strings[0], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[1], cancelButton.getAction());

        // Binding the text field to the clipboard menu controller gives it the shared copy and
        // paste menu.
        Registry.getClipboardMenuController().bind(inputField);
    }

    private void applyLabels() {
        dialog.setTitle(resources.getString(strings[7]));
        headerLabel.setText(resources.getString(strings[11]));

        fieldLabel.setText(resources.getString(strings[6]));

        okButton.setText(resources.getString(strings[5]));
        okButton.setMnemonic(resources.getChar(strings[9]));
        cancelButton.setText(resources.getString(strings[8]));
        cancelButton.setMnemonic(resources.getChar(strings[10]));
        // Equalising the widths only after both texts are set makes the buttons match the longer
        // final label.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    private JComponent buildContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        // The header, field and button panels go into three BorderLayout regions given by table
        // entries 2, 4 and 3.
        panel.add(buildHeaderPanel(), strings[2]);
        panel.add(buildFieldPanel(), strings[4]);
        panel.add(buildButtonPanel(), strings[3]);
        return panel;
    }

    private JPanel buildHeaderPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(headerLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel buildFieldPanel() {
        // The label and the field share one MigLayout row, and entry 16 is the field's cell
        // constraint.
        JPanel panel = new JPanel(new MigLayout(strings[14], strings[15], strings[17]));
        panel.add(fieldLabel);
        panel.add(inputField, strings[16]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel buildButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[14], strings[12], ""));
        panel.add(okButton, strings[13]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private static final String[] strings = {decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare(""))};

    /**
     * A one-character input gets an extra XOR with 122 before the cycle in decrypt runs.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 122);
        }
        return chars;
    }

    // XOR-decodes a string table entry with a five-key cycle
    private static String decrypt(char[] chars) {
        char[] buffer = chars;
        int length = chars.length;
        int index = 0;

        // Each char is XORed with one of five keys chosen by its position modulo 5, so position 7
        // uses the third key because 7 % 5 = 2.
        while ((length = length) > index) {
            int position = index++;
            char current = buffer[position];
            char key;
            switch (position % 5) {
                case 0:
                    key = '/';
                    break;
                case 1:
                    key = '\u001f';
                    break;
                case 2:
                    key = '`';
                    break;
                case 3:
                    key = '\\';
                    break;
                default:
                    key = 'z';
                    break;
            }

            char mask = key;
            buffer[position] = (char) (current ^ mask);
        }

        return new String(buffer).intern();
    }
}
