/*
 * Shows a modal dialog with no owner that puts a caller-supplied component above an OK/Cancel
 * button row and reports whether the user confirmed. The constructor builds both actions, which
 * also bind Enter and Escape on the content for its whole window. It then composes and sizes the
 * window and routes the window's close button to the cancel action. confirm shows the dialog,
 * blocks until it hides, disposes it, and throws CancellationException if the cancel action ran.
 * OK hides the dialog only if the content is not a Verifiable or reports itself correct.
 */
package com.elrorio.util.gui.windows;

import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.Verifiable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class InputDialog extends JDialog {

    /**
     * Must be non-null; it holds the Enter and Escape key bindings as well as the visible input.
     */
    private final JComponent content;

    private final JButton okButton;

    private final JButton cancelButton;

    /**
     * A null value means the window is packed to its preferred size instead.
     */
    private final Dimension size;

    /**
     * Starts false and is only set true by cancelDialog, so hiding the dialog in any other way
     * reads as confirmed. The last action to run wins.
     */
    private boolean canceled;

    public InputDialog(
            String title, JComponent content,
            String ok, char okMnemonic,
            String cancel, char cancelMnemonic) {

        this(title, content, ok, okMnemonic, cancel, cancelMnemonic, null);
    }

    public InputDialog(
            String title, JComponent content,
            String ok, char okMnemonic,
            String cancel, char cancelMnemonic, Dimension size) {

        super((Frame)null, title);

        // The check runs before the actions are built, because their constructors register key
        // bindings on content.
        Assert.notNull(content);

        this.content = content;

        // The content field must be assigned first, since OkAction and CancelAction use it for
        // their key bindings.
        this.okButton = new JButton(new OkAction(ok, okMnemonic));
        this.cancelButton = new JButton(new CancelAction(cancel, cancelMnemonic));

        this.size = size;

        // compose needs both buttons to exist, and it sizes the window before the close listener
        // is attached.
        compose();
        initWindowListener();
    }

    public boolean isCanceled() {

        return canceled;
    }

    public void confirm() throws CancellationException {

        // The dialog is modal, so this call blocks until OK, Cancel, Escape or the close button
        // hides it.
        setVisible(true);
        dispose();

        if (canceled)
            throw new CancellationException();
    }

    private void compose() {

        setModal(true);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setContentPane(composeContentPane());

        if (size != null) {

            setSize(size);
            // When StandardDialog's shared static flag is set, pack() replaces the fixed size with
            // the preferred size.
            if (StandardDialog.alternateFlag)
                pack();

        } else {

            pack();
        }

        setLocationRelativeTo(getParent());
    }

    private void initWindowListener() {

        addWindowListener(
                new WindowAdapter() {


                    @Override
                    public void windowClosing(WindowEvent event) {

                        // A null event is passed; CancelAction ignores its argument.
                        cancelButton.getAction().actionPerformed(null);
                    }
                });
    }

    private JPanel composeContentPane() {

        // The BorderLayout gaps are 12 pixels horizontally and 17 vertically. The region
        // constraints come from the strings table.
        final JPanel contentPane = new JPanel(new BorderLayout(0x0C, 0x11));
        contentPane.add(content, strings[1]);
        contentPane.add(composeButtonsPanel(), strings[0]);
        contentPane.setBorder(UITools.createRecommendedBorder());
        return contentPane;
    }

    private JPanel composeButtonsPanel() {

        final JPanel buttonsPanel =
                UITools.createButtonsPanel(new JButton[] {okButton, cancelButton}, 2);

        // The outer content pane already carries the recommended border, so the button row's own
        // border is set to zero insets.
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        return buttonsPanel;
    }

    /**
     * If verification fails, the dialog stays open and canceled keeps its previous value.
     */
    private void confirmDialog() {

        // verify component correctness ...

        if (!(content instanceof Verifiable) || ((Verifiable)content).isCorrect()) {

            // ... flags ...
            canceled = false;

            // ... hide dialog.
            setVisible(false);
        }
    }

    private void cancelDialog() {

        // set cancel flag ...
        canceled = true;

        // ... hide dialog.
        setVisible(false);
    }

    /**
     * An inner, non-static class, so it can reach the enclosing dialog's content and
     * confirmDialog.
     */
    private class OkAction extends AbstractAction {

        private OkAction(String text, char mnemonic) {

            super();
            initLabels(text, mnemonic);
            initKeyStroke();
        }

        public void actionPerformed(ActionEvent event) {

            confirmDialog();
        }

        private void initLabels(String text, char mnemonic) {

            putValue(strings[2], text);
            // The mnemonic character is stored as its Integer code.
            putValue(strings[1], new Integer(mnemonic));
        }

        private void initKeyStroke() {

            // Enter with no modifiers. Binding it WHEN_IN_FOCUSED_WINDOW makes it fire wherever
            // focus sits inside the dialog.
            final KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);

            final InputMap inputMap = content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
            // The same key string links the input-map entry to this action in the action map.
            inputMap.put(key, strings[0]);

            final ActionMap actionMap = content.getActionMap();
            actionMap.put(strings[0], this);
        }

        // Reverses the XOR obfuscation of this class's string literals.
        private static String decodeString(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0: key = 78; break;
                    case 1: key = 31; break;
                    case 2: key = 78; break;
                    case 3: key = 24; break;
                    default: key = 115; break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }

        private static char[] encodeChars(String string) {
            char[] chars = string.toCharArray();
            if (chars.length < 2)
                chars[0] ^= 0x73;
            return chars;
        }

        private static final String strings[]=new String[]{decodeString(encodeChars("")),decodeString(encodeChars("")),decodeString(encodeChars(""))};
    }

    /**
     * Mirrors OkAction, but for Escape and cancelDialog, with its own key strings.
     */
    private class CancelAction extends AbstractAction {

        private CancelAction(String text, char mnemonic) {

            super();
            initLabels(text, mnemonic);
            initKeyStroke();
        }

        public void actionPerformed(ActionEvent event) {

            cancelDialog();
        }

        private void initLabels(String text, char mnemonic) {

            putValue(strings[1], text);
            putValue(strings[2], new Integer(mnemonic));
        }

        private void initKeyStroke() {

            // Escape with no modifiers, active anywhere in the focused dialog.
            final KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

            final InputMap inputMap = content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
            inputMap.put(key, strings[0]);

            final ActionMap actionMap = content.getActionMap();
            actionMap.put(strings[0], this);
        }

        // Reverses the XOR obfuscation of this class's string literals.
        private static String decodeString(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0: key = 50; break;
                    case 1: key = 23; break;
                    case 2: key = 112; break;
                    case 3: key = 11; break;
                    default: key = 124; break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }

        private static char[] encodeChars(String string) {
            char[] chars = string.toCharArray();
            if (chars.length < 2)
                chars[0] ^= 0x7c;
            return chars;
        }

        private static final String strings[]=new String[]{decodeString(encodeChars("")),decodeString(encodeChars("")),decodeString(encodeChars(""))};
    }

    // Reverses the XOR obfuscation of this class's string literals.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 31; break;
                case 1: key = 11; break;
                case 2: key = 11; break;
                case 3: key = 44; break;
                default: key = 119; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static char[] encodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 0x77;
        return chars;
    }

    private static final String strings[]=new String[]{decodeString(encodeChars("")),decodeString(encodeChars("")),};
}
