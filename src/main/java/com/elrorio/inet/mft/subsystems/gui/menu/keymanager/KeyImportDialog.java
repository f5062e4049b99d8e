/*
 * Builds a modal dialog with a path field, a browse button and OK and Cancel buttons, and forwards
 * each action to the KeyOperationHandler given to show. Because the dialog is modal, show does not
 * return until the dialog is hidden or disposed, for example through close. The window's close box
 * takes the same route as Cancel. The three on…Click methods map to handler.onImport,
 * handler.onExport and handler.onDelete.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * Asks for the file that a key request is written to.
 */
public class KeyImportDialog {

    private final JDialog dialog;
    private final JTextField inputField = new JTextField(30);
    private final JButton browseButton = new JButton("...");
    private final JButton okButton = new JButton(UIManager.getString("OptionPane.okButtonText"));
    private final JButton cancelButton = new JButton(UIManager.getString("OptionPane.cancelButtonText"));

    /**
     * Set only by show, so it is null until the dialog has first been shown.
     */
    private KeyOperationHandler handler;

    public KeyImportDialog(Component parent) {
        dialog = UITools.createDialog(parent);
        dialog.setModal(true);
        // Closing is left to the window listener added below, so the close box never disposes the
        // dialog by itself.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        JPanel inputPanel = new JPanel(new BorderLayout(5, 0));
        inputPanel.add(inputField, BorderLayout.CENTER);
        inputPanel.add(browseButton, BorderLayout.EAST);
        inputPanel.setBorder(UITools.createRecommendedBorder());
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        dialog.getContentPane().add(inputPanel, BorderLayout.CENTER);
        dialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // Packing comes before setLocationRelativeTo so the placement uses the dialog's final
        // size.
        dialog.pack();
        dialog.setLocationRelativeTo(parent);

        browseButton.addActionListener(new ButtonActionAdapterImportRefresh(this));
        okButton.addActionListener(new OkActionDelegate(this));
        cancelButton.addActionListener(new ButtonActionAdapterImport(this));
        // The close box calls onCancelClick, which reaches the handler as onDelete.
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                onCancelClick();
            }
        });
    }

    /**
     * The handler is stored before setVisible, because the modal call blocks and button events
     * during it need the handler.
     */
    public void show(KeyOperationHandler handler) {
        Assert.notNull(handler);
        this.handler = handler;
        dialog.setVisible(true);
    }

    public void close() {
        dialog.dispose();
    }

    public JDialog getDialog() {
        return dialog;
    }

    public String getInput() {
        // Surrounding whitespace is dropped, for example "  keys.req " becomes "keys.req".
        return inputField.getText().trim();
    }

    public void setInput(String input) {
        inputField.setText(input);
    }

    public void clearInput() {
        inputField.setText("");
    }

    /**
     * Reaches the handler as onImport.
     */
    protected void onCloseClick() {
        handler.onImport(this);
    }

    /**
     * The OK button's action reaches the handler as onExport.
     */
    protected void onOkClick() {
        handler.onExport(this);
    }

    /**
     * Cancel and the close box both reach the handler as onDelete.
     */
    protected void onCancelClick() {
        handler.onDelete(this);
    }
}
