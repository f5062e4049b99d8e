/*
 * Modal dialog that shows help text for one operator, or an error message when none exists.
 * showHelp looks the operator up in OPERATOR_KEYS to get a resource key. If that key is present,
 * it fills a resource template with the operator and its description and shows the dialog;
 * otherwise showNoHelp shows a message box and notifies the listener. The Close button, Escape and
 * the window close box all go to Listener.onClose, and the dialog stays open until the caller
 * calls hide.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.expression;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.Resources;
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
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import net.miginfocom.swing.MigLayout;

public class OperatorHelpDialog {

    private static final String CONTENT_TYPE = enc_(toXorChars(""));

    private static final Dimension SIZE = new Dimension(720, 590);

    private static final String OPERATOR_KEY = enc_(toXorChars(""));
    private static final String DESCRIPTION_KEY = enc_(toXorChars(""));

    /**
     * Maps operator text to the resource key of its description. showHelp needs both a map entry
     * and that key in the resources before it shows anything.
     */
    private static final Map<String, String> OPERATOR_KEYS = CollectionTools.map(
            Pair.pair("", enc_(toXorChars(""))),
            Pair.pair(enc_(toXorChars("")), enc_(toXorChars(""))),
            Pair.pair("", enc_(toXorChars(""))),
            Pair.pair("", enc_(toXorChars(""))),
            Pair.pair(enc_(toXorChars("")), enc_(toXorChars(""))),
            Pair.pair(enc_(toXorChars("")), enc_(toXorChars(""))),
            Pair.pair("", enc_(toXorChars(""))),
            Pair.pair(enc_(toXorChars("")), enc_(toXorChars(""))),
            Pair.pair("", enc_(toXorChars(""))),
            Pair.pair(enc_(toXorChars("")), enc_(toXorChars(""))));

    private final Resources resources = new Resources(encodedStrings[4]);

    private final JDialog dialog;
    private final JTextPane dataPane;
    private final JButton closeButton;

    private Listener listener;


    public OperatorHelpDialog(Component parent) {
        dialog = UITools.createDialog(parent);
        dataPane = new JTextPane();
        closeButton = new JButton();
        init();
    }

    public void showHelp(Listener listener, String operator) {

        Assert.notNull(listener);

        // Stored before either branch because both the dialog's handlers and showNoHelp read it.
        this.listener = listener;

        // if help available
        if(OPERATOR_KEYS.containsKey(operator) &&
                resources.contains(OPERATOR_KEYS.get(operator))) {
            // show help
            dataPane.setText(createText(operator, OPERATOR_KEYS.get(operator)));
            // Blocks until hide is called, because the dialog is modal.
            dialog.setVisible(true);
        } else {
            showNoHelp();
        }

    }

    /**
     * Needs a listener from an earlier showHelp. The message box is centred on the owner because
     * this dialog is never shown on this path. The listener is told only after the user dismisses
     * the box.
     */
    public void showNoHelp() {

        // help not available: show message dialog
        JOptionPane.showMessageDialog(dialog.getParent(),
                resources.getString(encodedStrings[6]),
                resources.getString(encodedStrings[7]),
                JOptionPane.ERROR_MESSAGE);

        // notify listener
        listener.onNoHelpShown(this);

    }

    public void hide() {
        // Hiding before disposing ends the modal wait in showHelp.
        dialog.setVisible(false);
        dialog.dispose();
    }

    protected void closeButtonActionPerformed() {
        // Only informs the listener; closing is left to it.
        listener.onClose(this);
    }

    protected void windowClosing() {
        closeButtonActionPerformed();
    }

    private void init() {
        // initDialog runs first so the content pane exists when initListeners registers the Escape
        // binding on it.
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
        panel.add(createDataPanel(), encodedStrings[0]);
        panel.add(createButtonBar(), encodedStrings[11]);
        return panel;
    }

    private Component createDataPanel() {

        JPanel panel = new JPanel(new BorderLayout(0, 0));
        // The content type is set here, before showHelp ever calls setText, so every help page is
        // read with that type; the pane is read-only.
        dataPane.setContentType(CONTENT_TYPE);
        dataPane.setEditable(false);
        panel.add(new JScrollPane(dataPane), encodedStrings[0]);
        panel.setBorder(UITools.createDataBorder());
        return panel;

    }

    private JPanel createButtonBar() {

        JPanel panel = new JPanel(new MigLayout(
                encodedStrings[9], // layout constraints
                encodedStrings[8], // column constraints
                ""
        ));

        panel.add(closeButton, encodedStrings[10]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;


    }

    private void initListeners() {

        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent windowEvent) {
                OperatorHelpDialog.this.windowClosing();
            }
        });

        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                closeButtonActionPerformed();
            }
        });

        initStrokes();
    }

    private void initStrokes() {
        // The cast holds because initDialog replaced the content pane with a JPanel.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, encodedStrings[12], closeButton.getAction());
    }

    private void initI18n() {
        dialog.setTitle(resources.getString(encodedStrings[3]));
        closeButton.setText(resources.getString(encodedStrings[2]));
        closeButton.setMnemonic(resources.getChar(encodedStrings[1]));
    }

    private String createText(String operator, String operatorKey) {
        String text = resources.getString(encodedStrings[5]);
        String description = resources.getString(operatorKey);
        // Every occurrence of each placeholder is replaced, operator first, so an operator text
        // that itself contains DESCRIPTION_KEY also gets the description put in. For example, a
        // template holding OPERATOR_KEY twice and DESCRIPTION_KEY once yields the operator twice
        // and the description once.
        return text.replace(OPERATOR_KEY, operator).replace(DESCRIPTION_KEY, description);
    }

    /**
     * onNoHelpShown fires after the no-help message is dismissed; onClose fires on Close, Escape
     * or the window close box.
     */
    public interface Listener {

        void onClose(OperatorHelpDialog dialog);

        void onNoHelpShown(OperatorHelpDialog dialog);

    }

    // Decodes an obfuscated string constant.
    private static String enc_(char[] chars) {
        // Same five-key XOR scheme by index modulo 5 as enc_ in OperatorDialog, with different key
        // values; the result is interned.
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 63;
                    break;
                case 1:
                    chars[i] ^= 42;
                    break;
                case 2:
                    chars[i] ^= 35;
                    break;
                case 3:
                    chars[i] ^= 120;
                    break;
                default:
                    chars[i] ^= 108;
            }
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 108;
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
            enc_(toXorChars("")),
            enc_(toXorChars("")),
            enc_(toXorChars(""))
    };
}
