/*
 * Base for modal help windows: a subclass supplies help text with inline markers, and the dialog
 * converts the markers, wraps the text with CSS taken from an optional font, and shows it in a
 * read-only text pane above a single close button. The constructor builds the dialog, the close
 * action and the pane, and then init lays them out, installs the window-closing and Escape
 * handlers and applies localized texts. showHelp stores the caller's listener, renders the
 * provider's text and shows the dialog. Closing through the button, Escape or the window frame
 * only notifies the listener, so the window stays up until hide is called.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.items;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public abstract class HelpDialog<T extends HelpProvider> {

    /**
     * These are regular expressions; createHtmlHelp applies them with replaceAll.
     */
    protected static final String NEW_LINE_PATTERN = decodeString(xorChars(""));
    protected static final String BOLD_PATTERN = decodeString(xorChars(""));
    protected static final String CODE_PATTERN = decodeString(xorChars(""));

    /**
     * As an instance field initializer, this runs before the constructor body, so it already
     * exists when init calls initI18n.
     */
    protected final Resources resources = new Resources(helpDialogStrings[3]);

    protected final JDialog dialog;
    protected final CloseAction closeAction;

    private final JTextPane content;
    /**
     * Set by showHelp; it stays null until the first call, which is why closeActionPerformed
     * checks it.
     */
    private Listener listener;

    private static final String[] helpDialogStrings = {
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars(""))
    };

    /**
     * Fixed dialog size applied in init before the dialog is positioned.
     */
    protected static final Dimension SIZE = new Dimension(600, 400);

    public HelpDialog(Component parent) {
        dialog = UITools.createDialog(parent);
        closeAction = new CloseAction();
        content = new JTextPane();
        // The content type is set before any text is loaded, so later setText calls are parsed as
        // that type.
        content.setContentType(helpDialogStrings[2]);
        // Because init runs from the constructor, subclass overrides of initI18n and getFont run
        // before the subclass's own fields and constructor body are initialized.
        init();
    }

 //API
    public final void showHelp(T provider, Listener listener) {
        // A listener is required here, because closing the window depends on it.
        Assert.notNull(listener);
        this.listener = listener;
        // The HTML is rebuilt on every call, so one dialog instance can show help for different
        // providers.
        content.setText(createHtmlHelp(provider));
        // The dialog is modal, so this call blocks until the dialog is hidden.
        dialog.setVisible(true);
    }

    public final void hide() {
        dialog.setVisible(false);
        dialog.dispose();
    }

 //Hooks
    protected void closeActionPerformed() {
        // Guards a close that happens before showHelp has stored a listener.
        if (listener != null) {
            listener.onClose(this);
        }
    }

    protected void windowClosingPerformed() {
        closeActionPerformed();
    }

    /**
     * The default of null makes fontToCss return an empty string, so no font CSS is added.
     */
    protected Font getFont() {
        return null;
    }

    protected abstract String createHelp(T provider);

    /**
     * createHelp must return non-null text. Markers are replaced in a fixed order (bold, code,
     * then newline) before the text is wrapped. Because replaceAll treats the replacement as a
     * pattern template, a dollar sign or backslash in the replacement strings has special meaning.
     */
    private String createHtmlHelp(T provider) {
        String text = createHelp(provider);
        text = text.replaceAll(BOLD_PATTERN, helpDialogStrings[20]);
        text = text.replaceAll(CODE_PATTERN, helpDialogStrings[22]);
        text = text.replaceAll(NEW_LINE_PATTERN, helpDialogStrings[17]);

        StringBuilder b = new StringBuilder();
        b.append(helpDialogStrings[21]);
        b.append(fontToCss(getFont()));
        b.append(helpDialogStrings[19]).append(text).append(helpDialogStrings[18]);
        return b.toString();
    }

    protected void initI18n() {
        closeAction.setText(resources.getString(helpDialogStrings[14]));
        closeAction.setMnemonic(resources.getChar(helpDialogStrings[13]));
    }

    private void init() {
        content.setEditable(false);
        content.setBorder(UITools.createRecommendedBorder());

        Container contentPane = createContentPane(content);
        dialog.setContentPane(contentPane);
        // The frame's close button does nothing by itself, so closing goes through windowClosing
        // to the listener instead of hiding the dialog directly.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(SIZE);

        // This runs after setSize so the 600x400 window is centred on its parent with its final
        // size.
        dialog.setLocationRelativeTo(dialog.getParent());

        initListeners();
        initI18n();
    }

    private Container createContentPane(JTextPane content) {
        JPanel panel = new JPanel(new BorderLayout(0, 0));

        panel.add(createDataPanel(content), helpDialogStrings[1]);
        panel.add(createButtonsBar(), helpDialogStrings[0]);

        return panel;
    }

    private Component createDataPanel(Component content) {
        JPanel panel = new JPanel(new MigLayout(helpDialogStrings[15]));
        panel.add(new JScrollPane(content), helpDialogStrings[16]);
        return panel;
    }

    private JPanel createButtonsBar() {
        JPanel panel = new JPanel(new MigLayout(helpDialogStrings[11]));

        JButton closeButton = new JButton(closeAction);
        panel.add(closeButton, helpDialogStrings[12]);

        return panel;
    }

    private void initListeners() {
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                windowClosingPerformed();
            }
        });

        initStrokes();
    }

    private void initStrokes() {
        // Registers the close action for the Escape key on the content pane, so Escape takes the
        // same path as the close button.
        UITools.setupStroke(
                (JComponent) dialog.getContentPane(),
                KeyEvent.VK_ESCAPE,
                helpDialogStrings[10],
                closeAction);
    }

    /**
     * A null font gives an empty string. Otherwise the family and point size are always written,
     * and the bold and italic pieces are added only when set; for example, a bold 12-point font
     * yields family, size 12 and the bold piece, with no italic piece.
     */
    private String fontToCss(Font font) {
        StringBuilder b = new StringBuilder();
        if (font != null) {
            b.append(helpDialogStrings[5]).append(font.getFamily()).append(helpDialogStrings[4]);
            b.append(helpDialogStrings[6]).append(font.getSize()).append(helpDialogStrings[8]);
            if (font.isBold()) b.append(helpDialogStrings[7]);
            if (font.isItalic()) b.append(helpDialogStrings[9]);
        }
        return b.toString();
    }

 //Public interface
    public static interface Listener {
        /**
         * Receives the dialog itself, so the listener can call hide on it.
         */
        void onClose(HelpDialog dialog);
    }

 //Action objects
    private class CloseAction extends AbstractAction {
        private static final String[] closeActionStrings = {
                decodeString(xorChars("")), decodeString(xorChars(""))
        };

        public void actionPerformed(ActionEvent e) {
            closeActionPerformed();
        }

        public void setText(String text) {
            putValue(closeActionStrings[1], text);
        }

        public void setMnemonic(char mnemonic) {
            // The char is widened to its int code and boxed as an Integer before being stored.
            putValue(closeActionStrings[0], (int) mnemonic);
        }

      //-- Encryption block start
        private static char[] xorChars(String str) {
            char[] rc = str.toCharArray();
            if (rc.length < 2)
                rc[0] ^= '\\';
            return rc;
        }

        private static String decodeString(char[] ca) {
            for(int i = 0, n = ca.length; i < n; ++i)
            {
                switch (i%5)
                {
                    case 0: ca[i] = (char)(ca[i] ^ 76); break;
                    case 1: ca[i] = (char)(ca[i] ^ 75); break;
                    case 2: ca[i] = (char)(ca[i] ^ 22); break;
                    case 3: ca[i] = (char)(ca[i] ^ 69); break;
                    default: ca[i] = (char)(ca[i] ^ 92);
                }
            }
            return new String(ca).intern();
        }
      //-- Encryption block end

    }
  //-- Encryption block start
    private static char[] xorChars(String str) {
        char[] rc = str.toCharArray();
        if (rc.length < 2)
            rc[0] ^= '8';
        return rc;
    }

    /**
     * XORs each character with a key chosen by its index modulo 5 and returns the interned result.
     */
    private static String decodeString(char[] ca) {
        for(int i = 0, n = ca.length; i < n; ++i)
        {
            switch (i%5)
            {
                case 0: ca[i] = (char)(ca[i] ^ 105); break;
                case 1: ca[i] = (char)(ca[i] ^ 51); break;
                case 2: ca[i] = (char)(ca[i] ^ 107); break;
                case 3: ca[i] = (char)(ca[i] ^ 19); break;
                default: ca[i] = (char)(ca[i] ^ 56);
            }
        }
        return new String(ca).intern();
    }
  //-- Encryption block end
}
