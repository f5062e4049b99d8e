/*
 * Provides a modal dialog with a single text field for typing a new driver name. show stores the
 * listener and then blocks in setVisible until the dialog is disposed. onOk and onCancel forward
 * to the listener's addDriver and cancelAdd, and the listener decides whether to call close. The
 * header, input and button rows are built once in the constructor and reused across shows, so
 * callers clear the field with clearText before each use.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers;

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

import net.miginfocom.swing.MigLayout;

public class InputDialog {
    
    private final Resources r;
    private final JDialog dialog;
    private final JLabel messageLabel;
    private final JLabel nameLabel;
    private final JTextField valueField;
    private final JButton okButton;
    private final JButton cancelButton;
    private InputDialogListener listener;
    
    /**
     * Applied before centering, so setLocationRelativeTo places the dialog using its final 400x200
     * size.
     */
    private static final Dimension dialogSize = new Dimension(400, 200);
    
    private static final String[] strings = new String[] {
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars(""))
    };

    public InputDialog(Component parent) {
        r = new Resources(strings[12]);
        dialog = UITools.createDialog(parent);
        messageLabel = new JLabel();
        nameLabel = new JLabel();
        valueField = new JTextField();
        okButton = new JButton();
        cancelButton = new JButton();
        initialize();
    }
    
    /**
     * The listener is stored before setVisible, because on a modal dialog setVisible blocks and
     * the OK and cancel handlers need it while the dialog is open.
     */
    public void show(InputDialogListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }
    
    public void close() {
        dialog.dispose();
    }
    
    public JDialog getDialog() {
        return dialog;
    }
    
    public String getText() {
        return valueField.getText();
    }
    
    public void setText(String input) {
        valueField.setText(input);
    }
    
    /**
     * The presenter calls this before each show, since the field otherwise keeps the last entered
     * name.
     */
    public void clearText() {
        valueField.setText("");
    }
    
    protected void onOk() {
        listener.addDriver(this);
    }
    
    protected void onCancel() {
        listener.cancelAdd(this);
    }

    private void initialize() {
        configureDialog();
        bindListeners();
        applyResources();
    }
    
    /**
     * With DO_NOTHING_ON_CLOSE the title-bar close button does not dispose the dialog by itself,
     * so closing goes through the bound window listener or close().
     */
    private void configureDialog() {
        dialog.setContentPane(createContentPanel());
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        dialog.setLocationRelativeTo(dialog.getParent());
    }
    
    private void bindListeners() {
        dialog.addWindowListener(new InputDialogWindowListener(this));
        okButton.addActionListener(new InputDialogOkListener(this));
        cancelButton.addActionListener(new InputDialogCancelListener(this));
        // Registers Enter and Escape on the content pane under the action names strings[0] and
        // strings[1], bound to the OK and cancel buttons' actions.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, strings[0], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[1], cancelButton.getAction());
        // Attaches the application's clipboard context menu to the name field.
        Registry.getClipboardMenuController().bind(valueField);
    }
    
    private void applyResources() {
        dialog.setTitle(r.getString(strings[5]));
        messageLabel.setText(r.getString(strings[11]));
        nameLabel.setText(r.getString(strings[10]));
        okButton.setText(r.getString(strings[6]));
        okButton.setMnemonic(r.getChar(strings[8]));
        cancelButton.setText(r.getString(strings[7]));
        cancelButton.setMnemonic(r.getChar(strings[9]));
        UITools.makeSameWidth(okButton, cancelButton);
    }

    private JComponent createContentPanel() {
        // A BorderLayout with no gaps holds the white header, the input row and the button row, in
        // the regions named by strings[4], [2] and [3].
        JPanel p = new JPanel(new BorderLayout(0, 0));
        p.add(createHeaderPanel(), strings[4]);
        p.add(createInputPanel(), strings[2]);
        p.add(createButtonPanel(), strings[3]);
        return p;
    }

    private JPanel createHeaderPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(messageLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel createInputPanel() {
        // strings[16] supplies the shared layout constraints, also reused by the button row.
        // strings[13] is the field's constraint, placed after its label.
        JPanel panel = new JPanel(new MigLayout(strings[16], strings[14], strings[15]));
        panel.add(nameLabel);
        panel.add(valueField, strings[13]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel p = new JPanel(new MigLayout(strings[16], strings[18], ""));
        p.add(okButton, strings[17]);
        p.add(cancelButton);
        p.setBorder(UITools.createRecommendedBorder());
        return p;
    }
    
    /**
     * A one-character literal is XORed with 61 before decode applies the five-value key.
     */
    private static char[] toChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 61;
        }
        return chars;
    }
    
    // XORs each character with a repeating five-value key.
    private static String decode(char[] __chars) {
        int __size = __chars.length;
        for (int __i = 0; __size > __i; __i++) {
            int flag = 0;
            switch (__i % 5) {
                case 0: {
                    flag = 82;
                    break;
                }
                case 1: {
                    flag = 58;
                    break;
                }
                case 2: {
                    flag = 68;
                    break;
                }
                case 3: {
                    flag = 41;
                    break;
                }
                default: {
                    flag = 61;
                    break;
                }
            }
            __chars[__i] ^= flag;
        }
        // Interning gives equal decoded strings a single shared instance.
        return new String(__chars).intern();
    }
}
