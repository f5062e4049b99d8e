/*
 * Shows a modal, read-only message window whose text is built from a resource template, and
 * reports to a caller when the user dismisses it. show stores the AlertListener, fills the text
 * pane and then blocks on setVisible(true) because the dialog is modal. The window listener and
 * OK-button listener each receive this dialog, and onDismissed and notifyAcknowledged forward to
 * the stored listener. acknowledge separately pops a message box over the dialog's parent and
 * reports to the listener it is given. Labels and layout constraints come from one Resources
 * bundle and a static string table built by xorToString at class load.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import net.miginfocom.swing.MigLayout;

public class AlertDialog {
    private static final String contentType = xorToString(toXorChars(""));
    private static final String argPlaceholder = xorToString(toXorChars(""));
    private static final String resourcePlaceholder = xorToString(toXorChars(""));
    private static final Dimension dialogSize = new Dimension(720, 590);
    /**
     * The static strings array is filled before any instance exists, so reading strings[12] here
     * works even though the array is declared further down.
     */
    private final Resources resources = new Resources(strings[12]);
    private final JDialog dialog;
    private final JTextPane textPane;
    private final JButton okButton;
    private AlertListener listener;

    private static final String[] strings = {xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars(""))};

    public AlertDialog(Component parentComponent) {
        dialog = UITools.createDialog(parentComponent);
        textPane = new JTextPane();
        okButton = new JButton();
        initialize();
    }

    /**
     * The listener must be non-null; because the dialog is modal, setVisible(true) does not return
     * until the dialog is hidden or disposed.
     */
    public void show(AlertListener alertListener, String key, Resources keyResources) {
        Assert.notNull(alertListener);
        listener = alertListener;
        String message = buildMessage(key, keyResources);
        textPane.setText(message);
        dialog.setVisible(true);
    }

    public void acknowledge(AlertListener alertListener) {
        // Message type 0 is JOptionPane.ERROR_MESSAGE; showMessageDialog blocks until dismissed,
        // so the passed listener, not the stored one, is told only afterwards.
        JOptionPane.showMessageDialog(dialog.getParent(), resources.getString(strings[9]), resources.getString(strings[8]), 0);
        alertListener.onDialogAcknowledged(this);
    }

    public void close() {
        dialog.setVisible(false);
        dialog.dispose();
    }

    /**
     * Order matters: configureDialog installs the content pane that applyStroke later reads and
     * casts inside addListeners.
     */
    private void initialize() {
        configureDialog();
        applyLabels();
        addListeners();
    }

    private void configureDialog() {
        dialog.setContentPane(createContentPanel());
        // 0 is DO_NOTHING_ON_CLOSE, so the window's close control does not hide the dialog by
        // itself.
        dialog.setDefaultCloseOperation(0);
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private Container createContentPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(createTextPanel(), strings[10]);
        panel.add(createButtonPanel(), strings[11]);
        return panel;
    }

    private Component createTextPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        textPane.setContentType(contentType);
        textPane.setEditable(false);
        panel.add(new JScrollPane(textPane), strings[10]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[1], strings[2], ""));
        panel.add(okButton, strings[0]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void addListeners() {
        dialog.addWindowListener(new AlertWindowListener(this));
        okButton.addActionListener(new AlertOkActionListener(this));
        applyStroke();
    }

    /**
     * listener stays null until show has run, so this must only be reached after show.
     */
    protected void notifyAcknowledged() {
        listener.onDialogClosed(this);
    }

    protected void onDismissed() {
        notifyAcknowledged();
    }

    private void applyStroke() {
        // The cast to JComponent holds because createContentPanel returns a JPanel.
        UITools.setupStroke((JComponent) dialog.getContentPane(), 27, strings[7], okButton.getAction());
    }

    private void applyLabels() {
        dialog.setTitle(resources.getString(strings[4]));
        okButton.setText(resources.getString(strings[5]));
        okButton.setMnemonic(resources.getChar(strings[6]));
    }

    private String buildMessage(String key, Resources keyResources) {
        // String.replace swaps every literal occurrence, so a template naming the argument
        // placeholder twice gets the key in both places, and the resource placeholder becomes
        // keyResources' text for that same key.
        return resources.getString(strings[3]).replace(argPlaceholder, key).replace(resourcePlaceholder, keyResources.getString(key));
    }

    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            // For a one-character input the first character is XORed with 64 here and again by
            // index 0 of the repeating key in xorToString.
            chars[0] ^= 64;
        }
        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String xorToString(char[] chars) {
        int length = chars.length;
        char[] xor = chars;
        for (int i = 0; length > i; i++) {
            // The index modulo 5 picks the key value: index 7 gives 7 % 5 = 2 and XORs with 89,
            // and index 10 wraps back to 41.
            switch (i % 5) {
                case 0:
                    xor[i] ^= 41;
                    break;
                case 1:
                    xor[i] ^= 16;
                    break;
                case 2:
                    xor[i] ^= 89;
                    break;
                case 3:
                    xor[i] ^= 2;
                    break;
                default:
                    xor[i] ^= 64;
                    break;
            }
        }
        // The passed array is modified in place; intern makes equal results share one String
        // instance.
        return new String(xor).intern();
    }
}
