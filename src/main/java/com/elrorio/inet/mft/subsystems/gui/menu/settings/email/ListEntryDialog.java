/*
 * Builds a modal Swing dialog with a prompt, a hint, one text field and OK and Cancel buttons for
 * entering or editing a single list entry. The dialog is built once in the constructor and can be
 * shown again and again; show records the listener and, as the dialog is modal, blocks until it is
 * hidden or disposed. The buttons reach onOk or onCancel through small listener classes, and these
 * hand the decision to the listener; neither one disposes the dialog, so the listener must.
 * Labels, mnemonics, layout constraints and key names come from a resource bundle and a key table.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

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

public class ListEntryDialog {

    /**
     * Fixed size applied in configureDialog before the dialog is centred.
     */
    private static final Dimension dialogSize = new Dimension(400, 200);

    private final Resources           resources = new Resources(strings[13]);
    private final JDialog             dialog;
    private final JLabel              promptLabel;
    private final JLabel              hintLabel;
    private final JTextField          input;
    private final JButton             okButton;
    private final JButton             cancelButton;
    /**
     * Replaced on each show; onOk and onCancel call whichever listener was passed last, so neither
     * may run before the first show.
     */
    private       ListEntryDialogListener listener;

    public ListEntryDialog(Component parent) {
        dialog = UITools.createDialog(parent);
        promptLabel = new JLabel();
        hintLabel = new JLabel();
        input = new JTextField();
        okButton = new JButton();
        cancelButton = new JButton();
        initialize();
    }

    /**
     * Because the dialog is modal, setVisible(true) returns only once the dialog is hidden or
     * disposed.
     */
    public void show(ListEntryDialogListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    public void dispose() {
        dialog.dispose();
    }

    public JDialog getDialog() {
        return dialog;
    }

    public String getText() {
        return input.getText();
    }

    public void setText(final String text) {
        input.setText(text);
    }

    public void clearText() {
        input.setText("");
    }

    /**
     * OK neither validates nor closes; the listener decides both, so a rejected value leaves the
     * dialog open for correction.
     */
    protected void onOk() {
        listener.editEntry(this);
    }

    protected void onCancel() {
        listener.onEditCancelled(this);
    }

    /**
     * The content pane must exist before bindActions, which attaches key strokes to it.
     */
    private void initialize() {
        configureDialog();
        bindActions();
        applyLabels();
    }

    private void configureDialog() {
        dialog.setContentPane(buildContentPane());
        // The title-bar close button does nothing by itself; closing is left to code such as
        // dispose.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        // Centring comes after setSize, so it uses the final size.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void bindActions() {
        dialog.addWindowListener(new PanelCloseAdapter(this));
        okButton.addActionListener(new OkActionListener(this));
        cancelButton.addActionListener(new CancelActionListener(this));
        // Enter and Escape are registered on the content pane against the buttons' actions, under
        // key names from the table.
        UITools.setupStroke((JComponent)dialog.getContentPane(),
                          KeyEvent.VK_ENTER, strings[18], okButton.getAction());
        UITools.setupStroke((JComponent)dialog.getContentPane(),
            KeyEvent.VK_ESCAPE, strings[17], cancelButton.getAction());
        // Binds the input field to the clipboard menu controller held by the Registry.
        Registry.getClipboardMenuController().bind(input);
    }

    private void applyLabels() {
        dialog.setTitle(resources.getString(strings[12]));
        promptLabel.setText(resources.getString(strings[11]));
        hintLabel.setText(resources.getString(strings[9]));
        okButton.setText(resources.getString(strings[7]));
        okButton.setMnemonic(resources.getChar(strings[8]));
        cancelButton.setText(resources.getString(strings[6]));
        cancelButton.setMnemonic(resources.getChar(strings[10]));
        UITools.makeSameWidth(okButton, cancelButton);
    }

    /**
     * The header, input and button panels go into three BorderLayout regions named by entries of
     * the key table.
     */
    private JComponent buildContentPane() {
        final JPanel contentPane = new JPanel(new BorderLayout(0, 0));
        contentPane.add(buildHeaderPanel(), strings[2]);
        contentPane.add(buildInputPanel(), strings[0]);
        contentPane.add(buildButtonPanel(), strings[1]);
        return contentPane;
    }

    private JPanel buildHeaderPanel() {
        // 0x000C gives 12-pixel horizontal and vertical gaps around the prompt label.
        final JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0x000C, 0x000C));
        headerPanel.setBackground(Color.WHITE);
        headerPanel.add(promptLabel);
        headerPanel.setBorder(new ButtomEtchedBorder());
        return headerPanel;
    }

    private JPanel buildInputPanel() {
        final JPanel inputPanel = new JPanel(new MigLayout(strings[4], strings[16], strings[15]));
        inputPanel.add(hintLabel);
        inputPanel.add(input, strings[14]);
        inputPanel.setBorder(UITools.createDataBorder());
        return inputPanel;
    }

    private JPanel buildButtonPanel() {
        // The row constraint is empty; OK gets a cell constraint from the table, Cancel gets none.
        final JPanel buttonBar = new JPanel(new MigLayout(strings[4], strings[5], ""));
        buttonBar.add(okButton, strings[3]);
        buttonBar.add(cancelButton);
        buttonBar.setBorder(UITools.createRecommendedBorder());
        return buttonBar;
    }
    private static char[] scramble(String s) {
        char[] buffer = s.toCharArray();
        if (buffer.length < 0x2) {
            buffer[0] ^= 0x4f;
        }
        return buffer;
    }

    private static String descramble(char[] buffer) {
        for (int i = 0, len = buffer.length; i < len; ++i) {
            int key;
            switch (i % 0x5) {
                case 0x0: key = 0x5; break;
                case 0x1: key = 0x28; break;
                case 0x2: key = 0x60; break;
                case 0x3: key = 0x5; break;
                default: key = 0x4f;
            }
            buffer[i] ^= key;
        }
        return new String(buffer).intern();
    }

    private static final String[] strings = { descramble(scramble("")), descramble(scramble("")), descramble(scramble("")), descramble(scramble("")), descramble(scramble("")), descramble(scramble("")), descramble(scramble("")), descramble(scramble("")), descramble(scramble("")), descramble(scramble("")), descramble(scramble("")), descramble(scramble("")), descramble(scramble("")), descramble(scramble("")), descramble(scramble("")), descramble(scramble("")), descramble(scramble("")), descramble(scramble("")), descramble(scramble("")) };
}
