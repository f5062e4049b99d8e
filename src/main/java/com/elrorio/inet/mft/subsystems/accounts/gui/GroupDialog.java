/*
 * Shows a modal Swing dialog that asks for a group name and lets a GroupDialogListener decide what
 * happens. The constructor builds the layout, texts, clipboard binding and key bindings without
 * showing the window. open saves the listener and blocks on the modal setVisible until close hides
 * and disposes the dialog. The OK and Cancel buttons, Enter, Escape and the close box end in
 * confirm or cancel, which give this dialog to the listener. The listener reads the input and
 * records the outcome with setConfirmed and setGroups for the caller to read after open returns.
 */
package com.elrorio.inet.mft.subsystems.accounts.gui;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.vfs.Group;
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

public class GroupDialog implements GroupDialogView {

    /**
     * Fixed 480 by 200 pixel window; the content is never packed, so it must fit in this size.
     */
    private static final Dimension size = new Dimension(480, 200);

    /**
     * Resource keys and layout constraints, decoded once at class load; code below picks entries
     * by index, so the order of entries matters.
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
     * Resource bundle named by table entry 8; the labels, titles, messages and mnemonics are read
     * from it.
     */
    private final Resources resources = new Resources(strings[8]);
    private final JLabel messageLabel = new JLabel();
    private final JLabel nameLabel = new JLabel();
    private final JTextField inputField = new JTextField(20);
    private final JButton okButton = new JButton();
    private final JButton cancelButton = new JButton();
    private final JDialog dialog;
    /**
     * Valid only between open and close; confirm and cancel call through it.
     */
    private GroupDialogListener listener;
    /**
     * The listener sets this, not the dialog, so the caller can read the outcome after the modal
     * open returns.
     */
    private boolean confirmed;
    /**
     * Kept for the listener and caller; nothing in this dialog reads it.
     */
    private Group[] groups;

    public GroupDialog(Component parent) {
        int counter = GuiState.counter;
        this.dialog = UITools.createDialog(parent);
        initialize();
        if (counter != 0) {
            AbstractEvent.active = !AbstractEvent.active;
        }
    }

    /**
     * A null listener is rejected before anything is shown; setVisible(true) on the modal dialog
     * blocks until close runs.
     */
    public void open(GroupDialogListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    /**
     * Hiding, disposing and dropping the listener end this dialog's life; a new GroupDialog is
     * needed to ask again.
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

    public Group[] getGroups() {
        return groups;
    }

    public void setGroups(Group[] groups) {
        this.groups = groups;
    }

    /**
     * Title and text use table entries 7 and 6 as resource keys, then focus goes back to the field
     * for another try.
     */
    public void showEmptyError() {
        MessageDialog.showError(dialog, resources.getString(strings[7]), resources.getString(strings[6]));
        inputField.requestFocus();
    }

    public void showNotFoundError(String account) {
        // The name given is passed to the message lookup so the bundle text can show it.
        MessageDialog.showError(dialog, resources.getString(strings[18]), resources.getString(strings[19], account));
        inputField.requestFocus();
    }

    /**
     * setupDialog comes first because setupKeyStrokes binds keys on the content pane it installs,
     * and applyLabels sets texts before makeSameWidth compares the buttons.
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
        // The close box does nothing by itself; GroupWindowListener calls onWindowClosing, so
        // closing the window counts as Cancel.
        dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new GroupWindowListener(this));
        dialog.setModal(true);
        dialog.setSize(size);
        // Placed after setSize so centring on the parent uses the final size.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    final void onWindowClosing() {
        cancel();
    }

    private JComponent buildContentPane() {
        JPanel result = new JPanel(new BorderLayout(0, 0));
        // Header, fields and button regions use table entries 4, 3 and 5 as their BorderLayout
        // constraints.
        result.add(buildHeaderPanel(), strings[4]);
        result.add(buildFieldsPanel(), strings[3]);
        result.add(buildButtonPanel(), strings[5]);
        return result;
    }

    private JPanel buildHeaderPanel() {
        // Left-aligned with 12-pixel gaps on a white background, with an etched bottom border
        // under the message.
        JPanel result = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        result.setBackground(Color.WHITE);        
        result.add(messageLabel);
        result.setBorder(new ButtomEtchedBorder());
        return result;
    }

    private JPanel buildFieldsPanel() {
        // Layout, column and row constraints come from table entries 2, 20 and 21.
        JPanel result = new JPanel(new MigLayout(strings[2], strings[20], strings[21]));
        result.add(nameLabel);
        result.add(inputField);
        result.setBorder(UITools.createDataBorder());
        return result;
    }

    private JPanel buildButtonPanel() {
        // Shares the layout constraint of the fields panel; entry 0 gives the columns, rows have
        // none, and OK takes entry 1 as its cell constraint.
        JPanel result = new JPanel(new MigLayout(strings[2], strings[0], ""));
        okButton.addActionListener(new OkAction2(this));
        result.add(okButton, strings[1]);
        cancelButton.addActionListener(new CancelAction2(this));
        result.add(cancelButton);
        result.setBorder(UITools.createRecommendedBorder());
        return result;
    }

    /**
     * OkAction2 and the Enter binding end here; the listener receives the dialog so it can read
     * the input and decide.
     */
    final void confirm() {
        listener.onConfirm(this);
    }

    final void cancel() {
        listener.onCancel(this);
    }

    private void setupKeyStrokes() {
        // Enter and Escape are bound on the content pane under the names in entries 10 and 9 to
        // the Action held by each button.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, strings[10], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[9], cancelButton.getAction());
    }

    private void applyLabels() {
        dialog.setTitle(resources.getString(strings[16]));
        messageLabel.setText(resources.getString(strings[14]));
        nameLabel.setText(resources.getString(strings[11]));
        okButton.setText(resources.getString(strings[17]));
        okButton.setMnemonic(resources.getChar(strings[13]));
        cancelButton.setText(resources.getString(strings[15]));
        cancelButton.setMnemonic(resources.getChar(strings[12]));
        // Must follow the text setters so both buttons get the width of the wider one.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    /**
     * A one-character string also has that character XORed with 88 before decode runs.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length < 2) {
            chars[0] = (char)(chars[0]^88);
        }
        return chars;
    }

    // XORs each character with a key cycling over five values
    private static String decode(char[] chars) {
        // The key cycles on i % 5, and cases 1 and 4 both use 88: position 9 gives 9 % 5 = 4, the
        // default case, so it is XORed with 88. The array is changed in place.
        for(int i = 0, length = chars.length; length > i; ++i) {
            switch (i%5) {
                case 0: {
                    chars[i] = (char)(chars[i]^11);
                    break;
                }
                case 1: {
                    chars[i] = (char)(chars[i]^88);
                    break;
                }
                case 2: {
                    chars[i] = (char)(chars[i]^38);
                    break;
                }
                case 3: {
                    chars[i] = (char)(chars[i]^53);
                    break;
                }
                default: {
                    chars[i] = (char)(chars[i]^88);
                    break;
                }
            }
        }
        // Interning makes equal decoded entries share one String instance.
        return new String(chars).intern();
    }

}
