/*
 * Shows a modal Swing dialog that asks for an account name and hands every decision to an
 * AccountDialogListener. The constructor builds the panels, labels, clipboard binding and key
 * bindings, but shows nothing. open stores the listener and makes the dialog visible, which blocks
 * the caller until close hides it. The OK and Cancel buttons, the Enter and Escape keys and the
 * window's close box lead to confirm or cancel, which pass this dialog to the listener. The
 * listener reads the input, stores the outcome through setConfirmed and setAccounts, and calls
 * close.
 */
package com.elrorio.inet.mft.subsystems.accounts.gui;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.MessageDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class AccountDialog implements AccountDialogView {

    /**
     * Applied with setSize and never packed, so the header, fields and buttons must fit in 480 by
     * 200 pixels.
     */
    private static final Dimension size = new Dimension(480, 200);

    /**
     * Holds resource keys and layout constraint strings, each built once at class load by toChars
     * and then decode. Code elsewhere refers to entries by index, so reordering entries changes
     * which key a label, layout or key binding uses.
     */
    private static final String[] strings = {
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
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
    };

    /**
     * Bundle named by the first table entry; every visible text and mnemonic is looked up in it.
     */
    private final Resources resources = new Resources(strings[0]);
    private final JLabel messageLabel = new JLabel();
    private final JLabel nameLabel = new JLabel();
    private final JTextField inputField = new JTextField(20);
    private final JButton okButton = new JButton();
    private final JButton cancelButton = new JButton();
    private final JDialog dialog;
    /**
     * Set by open and cleared by close; confirm and cancel call through it, so they only work
     * while the dialog is open.
     */
    private AccountDialogListener listener;
    /**
     * No button in this class sets it; the listener sets it so the caller can read the result once
     * the modal open returns.
     */
    private boolean confirmed;
    /**
     * Stored for the listener and caller; the dialog itself never reads it.
     */
    private Account[] accounts;

    public AccountDialog(Component parent) {
        int counter = GuiState.counter;
        this.dialog = UITools.createDialog(parent);
        initialize();
        if (AbstractEvent.active) {
            counter++;
            GuiState.counter = counter;
        }
    }

    /**
     * Assert.notNull rejects a null listener before it is stored; because the dialog is modal,
     * setVisible(true) does not return until close hides it.
     */
    public void open(AccountDialogListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    /**
     * Disposing after hiding frees the native window; the dialog is not meant to be shown again
     * after this.
     */
    public void close() {
        dialog.setVisible(false);
        dialog.dispose();
        listener = null;
    }

    public String getInput() {
        return inputField.getText();
    }

    public void setInput(String input) {
        inputField.setText(input);
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public Account[] getAccounts() {
        return accounts;
    }

    public void setAccounts(Account[] accounts) {
        this.accounts = accounts;
    }

    /**
     * Both title and message come from resource keys; focus goes back to the field so the user can
     * type a name at once.
     */
    public void showEmptyError() {
        MessageDialog.showError(dialog, resources.getString(strings[1]), resources.getString(strings[2]));
        inputField.requestFocus();
    }

    public void showNotFoundError(String account) {
        // The account name is passed with the message key so the bundle text can include it.
        MessageDialog.showError(dialog, resources.getString(strings[6]), resources.getString(strings[7], account));
        inputField.requestFocus();
    }

    /**
     * setupDialog must come first: it installs the content pane that setupKeyStrokes casts and
     * binds to, and applyLabels sets button texts before makeSameWidth compares them.
     */
    private void initialize() {
        setupDialog();
        applyLabels();
        setupBindings();
    }

    private void setupBindings() {
        Registry.getClipboardMenuController().bind(inputField);
        setupKeyStrokes();
    }

    private void setupDialog() {
        dialog.setContentPane(buildContentPane());
        // The close box does nothing on its own; DialogWindowListener calls onWindowClosing, so
        // closing the window goes to the listener exactly like Cancel.
        dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new DialogWindowListener(this));
        dialog.setModal(true);
        dialog.setSize(size);
        // Centring comes after setSize so the final size is used for the position.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    final void onWindowClosing() {
        cancel();
    }

    private JComponent buildContentPane() {
        JPanel result = new JPanel(new BorderLayout(0, 0));
        // Region constraints come from table entries 17, 18 and 19 for header, fields and buttons.
        result.add(buildHeaderPanel(), strings[17]);
        result.add(buildFieldsPanel(), strings[18]);
        result.add(buildButtonPanel(), strings[19]);
        return result;
    }

    private JPanel buildHeaderPanel() {
        // Left-aligned with 12-pixel gaps on a white background, set apart from the fields by an
        // etched bottom border.
        JPanel result = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        result.setBackground(Color.WHITE);        
        result.add(messageLabel);
        result.setBorder(new ButtomEtchedBorder());
        return result;
    }

    private JPanel buildFieldsPanel() {
        // MigLayout's layout, column and row constraints come from table entries 5, 3 and 4.
        JPanel result = new JPanel(new MigLayout(strings[5], strings[3], strings[4]));
        result.add(nameLabel);
        result.add(inputField);
        result.setBorder(UITools.createDataBorder());
        return result;
    }

    private JPanel buildButtonPanel() {
        // Uses the same layout constraints as the fields panel, with entry 21 for columns and no
        // row constraints; OK takes entry 20 as its cell constraint.
        JPanel result = new JPanel(new MigLayout(strings[5], strings[21], ""));
        okButton.addActionListener(new OkAction(this));
        result.add(okButton, strings[20]);
        cancelButton.addActionListener(new CancelAction(this));
        result.add(cancelButton);
        result.setBorder(UITools.createRecommendedBorder());
        return result;
    }

    /**
     * Called by OkAction and by the Enter binding; the listener gets this dialog so it can read
     * getInput and decide.
     */
    final void confirm() {
        listener.onConfirm(this);
    }

    final void cancel() {
        listener.onCancel(this);
    }

    private void setupKeyStrokes() {
        // Binds Enter and Escape on the content pane under the names in entries 15 and 16 to the
        // Action held by each button.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, strings[15], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[16], cancelButton.getAction());
    }

    private void applyLabels() {
        dialog.setTitle(resources.getString(strings[11]));
        messageLabel.setText(resources.getString(strings[14]));
        nameLabel.setText(resources.getString(strings[13]));
        okButton.setText(resources.getString(strings[10]));
        okButton.setMnemonic(resources.getChar(strings[12]));
        cancelButton.setText(resources.getString(strings[9]));
        cancelButton.setMnemonic(resources.getChar(strings[8]));
        // Runs after both texts are set, so both buttons take the width of the wider one.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    /**
     * A string of one character also has that character XORed with 127 before decode runs.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length < 2) {
            chars[0] = (char)(chars[0]^127);
        }
        return chars;
    }

    // XORs each character with a key cycling over five values
    private static String decode(char[] chars) {
        // The key depends on i modulo 5: position 7 gives 7 % 5 = 2, so its char is XORed with
        // 103. The array is changed in place.
        for(int i = 0, length = chars.length; length > i; ++i) {
            switch (i%5) {
                case 0: {
                    chars[i] = (char)(chars[i]^51);
                    break;
                }
                case 1: {
                    chars[i] = (char)(chars[i]^64);
                    break;
                }
                case 2: {
                    chars[i] = (char)(chars[i]^103);
                    break;
                }
                case 3: {
                    chars[i] = (char)(chars[i]^50);
                    break;
                }
                default: {
                    chars[i] = (char)(chars[i]^127);
                    break;
                }
            }
        }
        // Interning makes equal table entries share one String instance.
        return new String(chars).intern();
    }

}
