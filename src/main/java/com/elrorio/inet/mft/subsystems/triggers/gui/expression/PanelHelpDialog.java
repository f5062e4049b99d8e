/*
 * Modal dialog that shows one fixed help text, loaded from resources at construction, with a Close
 * button and a Printable view of that text. The constructor builds the layout, sets the texts,
 * then wires listeners and the Escape binding. show stores the listener and blocks until hide
 * disposes the dialog. Close, Escape and the window close box all call Listener.onClose and leave
 * closing to the caller.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.expression;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.containers.PrintableComponent;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.Printable;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import net.miginfocom.swing.MigLayout;

public class PanelHelpDialog {

    private static final String MIME_TYPE = enc_(toXorChars(""));

    /**
     * Fixed pixel size set in initDialog; the help text scrolls if it is larger.
     */
    private static final Dimension SIZE = new Dimension(600, 400);

    /**
     * Built per instance from the static encodedStrings array, which is complete at class load.
     */
    private final Resources resources = new Resources(encodedStrings[0]);

    private final JDialog dialog;
    private final JTextPane dataPane;
    private final JButton closeButton;

    private Listener listener;

    public PanelHelpDialog(Component parent) {
        dialog = UITools.createDialog(parent);
        dataPane = new JTextPane();
        closeButton = new JButton();
        init();
    }

    public void show(Listener listener) {
        Assert.notNull(listener);
        // Set before the modal setVisible call blocks, since the close handlers run during that
        // wait and read this field.
        this.listener = listener;
        dialog.setVisible(true);
    }

    public void hide() {
        dialog.dispose();
    }

    public Printable asPrintable() {
        // Wraps the same text pane the dialog displays, not a snapshot of its text.
        return new PrintableComponent(dataPane);
    }

    protected void closeButtonActionPerformed() {
        // Does not dispose the dialog; the listener has to call hide.
        listener.onClose(this);
    }

    protected void windowClosing() {
        // With DO_NOTHING_ON_CLOSE set, the window close box behaves exactly like the Close
        // button.
        closeButtonActionPerformed();
    }

    private void init() {
        // Order matters: initDialog installs the content pane on which initListeners binds Escape.
        initDialog();
        initI18n();
        initListeners();
    }

    private void initDialog() {
        dialog.setContentPane(createContentPane());
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(SIZE);
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private Container createContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(createDataPanel(), encodedStrings[2]);
        panel.add(createButtonBar(), encodedStrings[1]);
        return panel;
    }

    private Component createDataPanel() {

        JPanel panel = new JPanel(new BorderLayout(0, 0));
        // Read-only, so the help text cannot be edited in place.
        dataPane.setEditable(false);
        panel.add(new JScrollPane(dataPane), encodedStrings[2]);
        panel.setBorder(UITools.createDataBorder());
        return panel;

    }

    private JPanel createButtonBar() {

        // Holds only the Close button with its own constraint; the row constraint is empty.
        JPanel panel = new JPanel(new MigLayout(
                encodedStrings[9], // layout constraints
                encodedStrings[10], // column constraints
                ""
        ));

        panel.add(closeButton, encodedStrings[8]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;

    }

    private void initListeners() {

        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent windowEvent) {
                PanelHelpDialog.this.windowClosing();
            }
        });

        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                closeButtonActionPerformed();
            }
        });

        setupStrokes();
    }

    private void setupStrokes() {
        // Escape gets the value of the close button's getAction, under its own action name, on the
        // content pane installed earlier.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, encodedStrings[3],
              closeButton.getAction());
    }

    private void initI18n() {
        dialog.setTitle(resources.getString(encodedStrings[5]));
        // The content type must be set before setText, because changing it installs a new editor
        // kit and document, which would discard any text set earlier.
        dataPane.setContentType(MIME_TYPE);
        dataPane.setText(resources.getString(encodedStrings[6]));
        closeButton.setText(resources.getString(encodedStrings[7]));
        closeButton.setMnemonic(resources.getChar(encodedStrings[4]));
    }

    public interface Listener {

        void onClose(PanelHelpDialog dialog);

    }

    // Decodes an obfuscated string constant.
    private static String enc_(char[] chars) {
        // Same five-key XOR scheme by index modulo 5 as in the other dialogs here, with different
        // key values; the result is interned.
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 77;
                    break;
                case 1:
                    chars[i] ^= 75;
                    break;
                case 2:
                    chars[i] ^= 102;
                    break;
                case 3:
                    chars[i] ^= 80;
                    break;
                default:
                    chars[i] ^= 16;
            }
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 16;
        }
        return chars;
    }

    private static final String[] encodedStrings = {
            enc_(toXorChars("")),
            enc_(toXorChars("")),
            enc_(toXorChars("")),
            enc_(toXorChars("")),
            enc_(toXorChars("")),
            enc_(toXorChars("")),
            enc_(toXorChars("")),
            enc_(toXorChars("")),
            enc_(toXorChars("")),
            enc_(toXorChars("")),
            enc_(toXorChars(""))
    };
}
