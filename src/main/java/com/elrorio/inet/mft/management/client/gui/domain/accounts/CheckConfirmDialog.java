/*
 * Shows a modal confirmation dialog with a message, one checkbox and OK/Cancel buttons. The
 * constructor creates the components, then initialize lays them out, attaches the window and
 * button listeners, and sets text from the resource bundle, in that order. show records the
 * caller's listener and makes the dialog visible. confirm and cancel forward to that listener, and
 * onClose is treated as cancel. The listener is left to call hide and to read isChecked.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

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
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class CheckConfirmDialog {
    
    /**
     * Fixed size applied by setSize; the content is not packed.
     */
    private static final Dimension DIALOG_SIZE = new Dimension(300, 200);
    
    /**
     * Static fields are initialized before instance fields, so strings is already filled here even
     * though it is declared further down.
     */
    private final Resources resources = new Resources(strings[15]);
    private final JDialog dialog;
    private final JLabel messageLabel;
    private final JCheckBox checkBox;
    private final JButton okButton;
    private final JButton cancelButton;
    /**
     * Null until show runs; confirm and cancel dereference it, so show must come first.
     */
    private CheckConfirmListener listener;

    private static final String[] strings = {
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
    };
    
    public CheckConfirmDialog(Component owner) {
        dialog = UITools.createDialog(owner);
        messageLabel = new JLabel();
        checkBox = new JCheckBox();
        okButton = new JButton();
        cancelButton = new JButton();
        
        initialize();
    }
    
    private void initialize() {
        configureDialog();
        addListeners();
        applyResources();
    }
    
    private void configureDialog() {
        dialog.setContentPane(createContentPane());
        // The close button does nothing by itself; closing goes through the window listener and
        // hide.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(DIALOG_SIZE);
        // Centres the dialog over its parent window.
        dialog.setLocationRelativeTo(dialog.getParent());
    }
    
    private JComponent createContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(createMessagePanel(), strings[4]);
        panel.add(createCheckPanel(), strings[2]);
        panel.add(createButtonPanel(), strings[3]);
        
        return panel;
    }
    
    private JPanel createMessagePanel() {
        // Left-aligned message with 12-pixel gaps on a white background, separated from the rest
        // by the etched border.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(messageLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }
    
    private JPanel createCheckPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[6], strings[5], strings[7]));
        panel.add(checkBox);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }
    
    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[18], strings[16], ""));
        panel.add(okButton, strings[17]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }
    
    /**
     * Listeners are attached before applyResources runs.
     */
    private void addListeners() {
        dialog.addWindowListener(new CheckConfirmWindowListener(this));
        okButton.addActionListener(new CheckConfirmOkListener(this));
        cancelButton.addActionListener(new CheckConfirmCancelListener(this));
        setupKeyStrokes();
    }

    protected void confirm() {
        listener.onConfirm(this);
    }

    protected void cancel() {
        listener.onCancel(this);
    }

    /**
     * Closing the window counts as a cancel.
     */
    protected void onClose() {
        cancel();
    }

    private void setupKeyStrokes() {
        // Enter and Escape on the content pane trigger the actions held by the OK and Cancel
        // buttons.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, strings[1], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[0], cancelButton.getAction());
    }

    /**
     * Each text and mnemonic is read from the bundle by key; getChar provides the mnemonic
     * character.
     */
    private void applyResources() {
        dialog.setTitle(resources.getString(strings[14]));
        messageLabel.setText(resources.getString(strings[13]));
        checkBox.setText(resources.getString(strings[12]));
        okButton.setText(resources.getString(strings[8]));
        okButton.setMnemonic(resources.getChar(strings[10]));
        cancelButton.setText(resources.getString(strings[9]));
        cancelButton.setMnemonic(resources.getChar(strings[11]));
        // Runs after both button texts are set, so the widths are matched to the final labels.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    /**
     * Assert.notNull rejects a null listener. The listener is stored before setVisible, because
     * for a modal dialog setVisible does not return until the dialog closes, and events raised
     * meanwhile need the listener.
     */
    public void show(CheckConfirmListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    public void hide() {
        // Disposes the window; the checkbox state and the listener stay readable afterwards.
        dialog.dispose();
    }

    /**
     * Meaningful once the user has acted, for example inside onConfirm.
     */
    public boolean isChecked() {
        return checkBox.isSelected();
    }

    // Decoding helpers for the obfuscated string constants.
    private static char[] toXorChars(String str) {
        // For a single-character input, that character is XORed with 107 here before fromXorChars
        // runs.
        char [] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 107;
        }
        return chars;
    }

    private static String fromXorChars(char [] chars) {
        // The key cycles through five values by index mod 5; index 0 uses 33, so 'A' (65) becomes
        // 65^33 = 96. The result is interned.
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^ (
                    i % 5 == 0 ? 33 :
                    i % 5 == 1 ? 103 :
                    i % 5 == 2 ? 53 :
                    i % 5 == 3 ? 50 : 107
            ));
        }
        return new String(chars).intern();
    }
}
