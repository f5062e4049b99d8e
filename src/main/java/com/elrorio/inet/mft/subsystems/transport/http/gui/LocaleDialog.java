/*
 * Modal Swing dialog for picking one locale from a combo box and then submitting or cancelling.
 * The constructor creates the dialog over the Registry's frame, builds the description, data and
 * button panels, binds Enter and Escape, and loads every text from a resource bundle. show stores
 * the listener and then blocks in setVisible until the dialog is hidden, because the dialog is
 * modal. The submit button, the cancel button, Escape, Enter and the window's close box all report
 * to that listener, which decides when to call hide. The layout constraints, resource keys and
 * bundle name are stringTable entries decoded once at class load.
 */
package com.elrorio.inet.mft.subsystems.transport.http.gui;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.LocaleCellRenderer;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class LocaleDialog implements LocaleView {
    /**
     * Used by position: entry 18 names the bundle, 7 to 9 are BorderLayout positions, 10 to 15 are
     * MigLayout constraints, 16 and 17 are the names given to setupStroke, and the rest are
     * resource keys; changing the order breaks these pairings.
     */
    private static final String[] stringTable = {decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare(""))};
    /**
     * Fixed size of 300 by 200 pixels, applied in init instead of packing.
     */
    private static final Dimension SIZE = new Dimension(300, 200);

    private final Resources resources;
    private final JDialog dialog;

    private final JLabel panelDescriptionLabel;
    private final JLabel localesLabel;
    private final JComboBox localesBox;

    private final JButton submitButton;
    private final JButton cancelButton;

    /**
     * Replaced on each show; every user action is forwarded to it.
     */
    private LocaleView.Listener listener;

    public LocaleDialog() {
        resources = new Resources(stringTable[18]);
        // Owned by the application frame; init later centres the dialog on it through getParent.
        dialog = UITools.createDialog(Registry.getFrame());

        panelDescriptionLabel = new JLabel();
        localesLabel = new JLabel();
        localesBox = new JComboBox();

        submitButton = new JButton();
        cancelButton = new JButton();

        // Must run after every component field is assigned, because it places and labels them.
        init();
    }

    public void show(LocaleView.Listener listener) {
        this.listener = listener;
        // The dialog is made modal in init, so this call returns only once the dialog is hidden or
        // disposed.
        dialog.setVisible(true);
    }

    public void hide() {
        dialog.dispose();
    }

    public Locale getLocale() {
        // Null when the box is empty; addItem selects the first item added, so after a non-empty
        // setLocales the first locale is selected.
        return (Locale) localesBox.getSelectedItem();
    }

    public void setLocale(Locale locale) {
        localesBox.setSelectedItem(locale);
    }

    public void setLocales(Locale[] locales) {
        // Clearing first makes repeated calls replace the list instead of appending to it.
        localesBox.removeAllItems();
        for(Locale locale : locales) {
            localesBox.addItem(locale);
        }
    }

    private void init() {
        dialog.setContentPane(createContentPane());
        // The close box does not hide the window itself; windowClosing routes it to the listener's
        // onCancel, exactly like Cancel.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                LocaleDialog.this.windowClosing();
            }
        });
        dialog.setModal(true);
        dialog.setSize(SIZE);
        // Comes after setSize, so centring uses the final size.
        dialog.setLocationRelativeTo(dialog.getParent());

        setupStrokes();
        initComponentsI18n();
    }

    private JComponent createContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));

        panel.add(createDescriptionPanel(), stringTable[7]);
        panel.add(createDataPanel(), stringTable[9]);
        panel.add(createButtonBar(), stringTable[8]);
        return panel;
    }

    private JPanel createDescriptionPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(panelDescriptionLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel createDataPanel() {
        // MigLayout takes layout, column and row constraints in that order.
        JPanel panel = new JPanel(new MigLayout(stringTable[12], stringTable[13], stringTable[10]));
        panel.add(localesLabel);
        localesBox.setRenderer(new LocaleCellRenderer());
        panel.add(localesBox, stringTable[11]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private void windowClosing() {
        cancelButtonActionPerformed();
    }

    private JPanel createButtonBar() {
        JPanel panel = new JPanel(new MigLayout(stringTable[12], stringTable[14], ""));

        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                LocaleDialog.this.submitButtonActionPerformed();
            }
        });
        panel.add(submitButton, stringTable[15]);

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                LocaleDialog.this.cancelButtonActionPerformed();
            }
        });
        panel.add(cancelButton);

        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    private void submitButtonActionPerformed() {
        // The dialog neither reads the selection nor closes itself here; the listener can call
        // getLocale and hide.
        listener.onSubmit(this);
    }

    private void cancelButtonActionPerformed() {
        listener.onCancel(this);
    }

    private void setupStrokes() {
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, stringTable[17], submitButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, stringTable[16], cancelButton.getAction());
    }

    private void initComponentsI18n() {
        dialog.setTitle(resources.getString(stringTable[3]));

        panelDescriptionLabel.setText(resources.getString(stringTable[4]));

        localesLabel.setText(resources.getString(stringTable[0]));

        submitButton.setText(resources.getString(stringTable[2]));
        // The mnemonic is a single character read from the bundle.
        submitButton.setMnemonic(resources.getChar(stringTable[6]));

        cancelButton.setText(resources.getString(stringTable[5]));
        cancelButton.setMnemonic(resources.getChar(stringTable[1]));

        // Called after the texts are set, so the shared width fits the localized labels.
        UITools.makeSameWidth(submitButton, cancelButton);
    }

    // Reverses the XOR masking applied to embedded string constants.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x17;
        }
        return chars;
    }

    /**
     * XORs each character with one of five masks chosen by its index modulo 5, then interns the
     * result.
     */
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            char c = chars[i];
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 42;
                    break;
                case 1:
                    mask = 116;
                    break;
                case 2:
                    mask = 13;
                    break;
                case 3:
                    mask = 43;
                    break;
                default:
                    mask = 23;
                    break;
            }
            chars[i] = (char) (c ^ mask);
        }
        return new String(chars).intern();
    }

}
