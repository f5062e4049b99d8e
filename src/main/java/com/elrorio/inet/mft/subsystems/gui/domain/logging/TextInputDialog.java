/*
 * Modal dialog that asks for one line of text. It shows a message, a prompt with an input field
 * and an accept button, and cancel and close buttons below. Each button reaches a small listener
 * class that calls onAccept, onReject or onClose here. Those pass the dialog on to the
 * LogEventListener from show as onAdded, onRemoved and onChanged, so show must have run before any
 * button works. Because the dialog is modal, show does not return until close disposes it. The
 * window's close box does nothing by itself; window events go to LogWindowCloseListener instead.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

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

public class TextInputDialog {

    /**
     * Fixed 400 by 200 size, applied in configureDialog before the dialog is centred.
     */
    private static final Dimension size = new Dimension(400, 200);

    /**
     * Although strings is declared lower down, it is static and so is already filled when this
     * instance field is initialized.
     */
    private final Resources resources = new Resources(strings[19]);

    private final JDialog dialog;
    private final JLabel messageLabel;
    private final JLabel promptLabel;
    private final JTextField inputField;
    private final JButton acceptButton;
    private final JButton cancelButton;
    private final JButton closeButton;
    /**
     * Set on every show call, replacing the previous listener; null before the first show.
     */
    private LogEventListener listener;

    private static final String[] strings = new String[]{
            /* 0 */ decryptString(xorChars("")),
            /* 1 */ decryptString(xorChars("")),
            /* 2 */ decryptString(xorChars("")),
            /* 3 */ decryptString(xorChars("")),
            /* 4 */ decryptString(xorChars("")),
            /* 5 */ decryptString(xorChars("")),
            /* 6 */ decryptString(xorChars("")),
            /* 7 */ decryptString(xorChars("")),
            /* 8 */ decryptString(xorChars("")),
            /* 9 */ decryptString(xorChars("")),
            /* 10 */ decryptString(xorChars("")),
            /* 11 */ decryptString(xorChars("")),
            /* 12 */ decryptString(xorChars("")),
            /* 13 */ decryptString(xorChars("")),
            /* 14 */ decryptString(xorChars("")),
            /* 15 */ decryptString(xorChars("")),
            /* 16 */ decryptString(xorChars("")),
            /* 17 */ decryptString(xorChars("")),
            /* 18 */ decryptString(xorChars("")),
            /* 19 */ decryptString(xorChars("")),
            /* 20 */ decryptString(xorChars("")),
            /* 21 */ decryptString(xorChars(""))
    };

    public TextInputDialog(Component parent) {
        // The dialog is created for the parent component before any content exists; setupDialog
        // fills it afterwards.
        this.dialog = UITools.createDialog(parent);
        this.messageLabel = new JLabel();
        this.promptLabel = new JLabel();
        this.inputField = new JTextField();
        this.acceptButton = new JButton();
        this.cancelButton = new JButton();
        this.closeButton = new JButton();

        this.setupDialog();
    }

    /**
     * The listener is stored before setVisible because, with a modal dialog, setVisible(true)
     * blocks, and button presses during that time already need it.
     */
    public void show(LogEventListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    /**
     * dispose hides the window and releases its resources; a later show makes it visible again
     * with the same widgets.
     */
    public void close() {
        dialog.dispose();
    }

    public JDialog getDialog() {
        return dialog;
    }

    public String getInput() {
        return inputField.getText();
    }

    /**
     * Used by LogFileSaver to put a chosen file path into the field.
     */
    public void setInput(String input) {
        inputField.setText(input);
    }

    public void clearInput() {
        inputField.setText("");
    }

    protected void onAccept() {
        listener.onAdded(this);
    }

    protected void onReject() {
        listener.onRemoved(this);
    }

    protected void onClose() {
        listener.onChanged(this);
    }

    /**
     * configureDialog must come first: attachListeners binds keys on the content pane it sets, and
     * applyTexts sizes buttons that are already laid out.
     */
    private void setupDialog() {
        configureDialog();
        attachListeners();
        applyTexts();
    }

    private void configureDialog() {
        dialog.setContentPane(buildContent());
        // DO_NOTHING_ON_CLOSE leaves the close box to LogWindowCloseListener, so closing always
        // goes through code rather than Swing's default hide.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(size);
        // Centring runs after setSize so the final size is used.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void attachListeners() {
        dialog.addWindowListener(new LogWindowCloseListener(this));
        acceptButton.addActionListener(new DialogAcceptListener(this));
        cancelButton.addActionListener(new DialogRejectListener(this));
        closeButton.addActionListener(new DialogCloseListener(this));
        // Enter and Escape are bound on the content pane with the action names from strings[12]
        // and strings[13].
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, strings[12], cancelButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[13], closeButton.getAction());
        // Gives the input field the shared clipboard menu from Registry.
        Registry.getClipboardMenuController().bind(inputField);
    }

    private void applyTexts() {
        dialog.setTitle(resources.getString(strings[4]));
        messageLabel.setText(resources.getString(strings[8]));
        promptLabel.setText(resources.getString(strings[7]));
        acceptButton.setText(resources.getString(strings[6]));
        acceptButton.setMnemonic(resources.getChar(strings[1]));
        cancelButton.setText(resources.getString(strings[3]));
        cancelButton.setMnemonic(resources.getChar(strings[2]));
        closeButton.setText(resources.getString(strings[0]));
        closeButton.setMnemonic(resources.getChar(strings[5]));
        // Only the cancel and close buttons are matched in width; the accept button next to the
        // field keeps its own width.
        UITools.makeSameWidth(cancelButton, closeButton);
    }

    private JComponent buildContent() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        // Message, input and buttons take the three BorderLayout positions named by strings[10],
        // strings[9] and strings[11].
        panel.add(buildMessagePanel(), strings[10]);
        panel.add(buildInputPanel(), strings[9]);
        panel.add(buildButtonPanel(), strings[11]);
        return panel;
    }

    private JPanel buildMessagePanel() {
        // Left-aligned flow with 12-pixel gaps on a white background, separated from the rest by a
        // ButtomEtchedBorder.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(messageLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel buildInputPanel() {
        // The prompt, the field and the accept button share one MigLayout row; the field and the
        // button take the constraints in strings[15] and strings[16].
        JPanel panel = new JPanel(new MigLayout(strings[14], strings[17], strings[18]));
        panel.add(promptLabel);
        panel.add(inputField, strings[15]);
        panel.add(acceptButton, strings[16]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel buildButtonPanel() {
        // Uses the same layout constraints as the input panel, with column constraints from
        // strings[21].
        JPanel panel = new JPanel(new MigLayout(strings[14], strings[21], ""));
        panel.add(cancelButton, strings[20]);
        panel.add(closeButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * Flips the first char with a fixed value only when the input is shorter than two chars;
     * longer input comes back unchanged.
     */
    private static char[] xorChars(String data) {
        char[] chars = data.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 110;
        return chars;
    }

    /**
     * XORs each char in place with one of five fixed values picked by index mod 5, so index 8 uses
     * the same value as index 3 (94). It returns the interned result.
     */
    private static String decryptString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0: {
                    chars[i] ^= 49;
                    break;
                }

                case 1: {
                    chars[i] ^= 109;
                    break;
                }

                case 2: {
                    chars[i] ^= 17;
                    break;
                }

                case 3: {
                    chars[i] ^= 94;
                    break;
                }

                case 4: {
                    chars[i] ^= 110;
                    break;
                }
            }
        }

        String value = new String(chars);
        return value.intern();
    }
}
