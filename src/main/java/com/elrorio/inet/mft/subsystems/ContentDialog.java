/*
 * Provides a modal Swing dialog around a KeySelectionPanel, with name, description, path and
 * pattern accessors that delegate straight to the panel. The constructor builds the resource
 * bundle, the dialog and the panel, then registers the window listener and sets the content,
 * modality, size, position and title. showDialog records a DialogCallback and blocks while the
 * dialog is visible. The panel's PartnerListener and the WindowCloseAdapter both receive this
 * dialog, and fireAccepted and fireCancelled relay results to the recorded callback.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.UITools;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JDialog;

public class ContentDialog implements PathSettings {

    private static final Dimension dialogSize = new Dimension(470, 300);
    private final Resources resources;
    private final JDialog dialog;
    private final KeySelectionPanel contentPanel;
    private DialogCallback listener;

    public ContentDialog(Component parent) {
        // The bundle name is this class's package name followed by a fixed suffix.
        resources = new Resources(getClass().getPackage().getName() + messageKeys[0]);

        dialog = UITools.createDialog(parent);
        contentPanel = new KeySelectionPanel(new PartnerListener(this));

        initialize();
    }

    public String getName() {
        return contentPanel.getName2();
    }

    public void setName(String name) {
        contentPanel.setName2(name);
    }

    public String getDescription() {
        return contentPanel.getDescription();
    }

    public void setDescription(String description) {
        contentPanel.setDescription(description);
    }

    public String getPath() {
        return contentPanel.getPath();
    }

    public void setPath(String path) {
        contentPanel.setPath(path);
    }

    public String getPattern() {
        return contentPanel.getPattern();
    }

    public void setPattern(String pattern) {
        contentPanel.setPattern(pattern);
    }

    public void setAll(String... values) {
        contentPanel.setAll(values);
    }

    public void showDialog(DialogCallback listener) {
        // The callback is stored before setVisible because a modal dialog blocks here until
        // hidden, and events raised meanwhile need it; a later call replaces it.
        this.listener = listener;
        dialog.setVisible(true);
    }

    public void closeDialog() {
        dialog.setVisible(false);
        dialog.dispose();
    }

    private void initialize() {
        registerListeners();
        configureDialog();
        setDialogTitle();
    }

    private void registerListeners() {
        dialog.addWindowListener(new WindowCloseAdapter(this));
    }

    private void configureDialog() {
        dialog.setContentPane(contentPanel);
        // The close button does not hide the dialog by itself; closing is left to the
        // WindowCloseAdapter, so the callback can be told.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        // Modal, so showDialog does not return until closeDialog or another hide makes the dialog
        // invisible.
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        // Placed after setSize so centring uses the final 470 by 300 size.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void setDialogTitle() {
        dialog.setTitle(resources.getString(messageKeys[1]));
    }

    /**
     * With no callback recorded yet, such as before the first showDialog, the event is dropped.
     */
    final void fireAccepted() {
        if (listener != null) {
            listener.updateContact(this);
        }
    }

    final void fireCancelled() {
        if (listener != null) {
            listener.cancelEdit(this);
        }
    }

    /**
     * Public entry into the same cancellation path used internally.
     */
    public void cancel() {
        fireCancelled();
    }

    private static final String messageKeys[] = {
        decodeString(decodeChars("")), decodeString(decodeChars(""))
    };

    // First stage of decoding the obfuscated string constants.
    private static char[] decodeChars(String s) {
        char[] chars1 = s.toCharArray();
        if (chars1.length < 2)
            chars1[0] ^= 12;
        return chars1;
    }

    // Second stage: XORs each character with a rotating five-value key.
    private static String decodeString(char chars1[]) {
        for (int i = 0; i < chars1.length; i++) {
            int j;
            switch (i % 5) {
            case 0:
                j = 32;
                break;

            case 1:
                j = 22;
                break;

            case 2:
                j = 67;
                break;

            case 3:
                j = 15;
                break;

            default:
                j = 12;
                break;
            }
            chars1[i] = (char) (chars1[i] ^ j);
        }
        return (new String(chars1)).intern();
    }

}
