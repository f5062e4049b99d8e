/*
 * Shows report content read-only in a modal dialog with Print and Dismiss buttons, and forwards
 * those choices to a ReportListener. Callers load text with setContent and then call setListener,
 * which stores the listener and opens the dialog; because the dialog is modal, that call blocks
 * until it is closed. Clicks pass through PrintButtonListener and DismissButtonListener to print
 * and dismiss, which call the listener's onItemRemoved and onItemAdded respectively, leaving it to
 * the listener to decide whether to close. clear and getPrintable work on the same text pane that
 * setContent fills.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.reporting;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.containers.PrintableComponent;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.print.Printable;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class ReportPreviewDialog {

    //region Fields
    private static final Dimension dialogSize = new Dimension(720, 590);
    /**
     * An instance field, so the static strings table is fully built before it is read here.
     */
    private final Resources resources = new Resources(strings[7]);
    private final JDialog dialog;
    private final JTextPane textPane;
    private final JButton dismissButton;
    private final JButton printButton;
    /**
     * Null until setListener runs; dismiss and print depend on it.
     */
    private ReportListener listener;
    //endregion

    //region Constructors
    public ReportPreviewDialog(Component owner) {
        dialog = UITools.createDialog(owner);
        textPane = new JTextPane();
        dismissButton = new JButton();
        printButton = new JButton();
        // Called after the pane and buttons exist, since layout, texts and listeners all use them.
        buildLayout();
    }

    //endregion
    //region Methods

    public void setListener(ReportListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        // The dialog is shown only after the listener is stored, so clicks in the shown dialog
        // find it set.
        dialog.setVisible(true);
    }

    public void close() {
        dialog.dispose();
    }

    public JDialog getDialog() {
        return dialog;
    }

    public Printable getPrintable() {
        // Each call creates a new PrintableComponent around the text pane.
        return new PrintableComponent(textPane);
    }

    public void setContent(String content, String contentType) {
        // The content type is set before the text so the text is read as that type; setting it
        // afterwards would replace the document and lose the text.
        textPane.setContentType(contentType);
        textPane.setText(content);
    }

    public void clear() {
        // Empties the text but leaves the content type as it was.
        textPane.setText("");
    }

    protected void dismiss() {
        // Relies on setListener having run; before that the listener is null.
        listener.onItemAdded(this);
    }

    protected void print() {
        listener.onItemRemoved(this);
    }

    private void buildLayout() {
        configureDialog();
        applyTexts();
        // addListeners comes last because its key stroke needs the content pane installed by
        // configureDialog.
        addListeners();
    }

    private void configureDialog() {
        dialog.setContentPane(createMainPanel());
        // The close box does nothing by default; window events go to the CreatorCloseAdapter added
        // in addListeners.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private Container createMainPanel() {
        JPanel mainPanel = new JPanel(new BorderLayout(0, 0));
        mainPanel.add(createTextPanel(), strings[6]);
        mainPanel.add(createButtonPanel(), strings[8]);
        return mainPanel;
    }

    private Component createTextPanel() {
        JPanel emailPanel = new JPanel(new BorderLayout(0, 0));
        // Read-only, so the pane only displays content supplied through setContent.
        textPane.setEditable(false);
        emailPanel.add(new JScrollPane(textPane), strings[6]);
        emailPanel.setBorder(UITools.createDataBorder());
        return emailPanel;
    }

    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel(new MigLayout(strings[12], strings[10], ""));
        buttonPanel.add(printButton, strings[11]);
        buttonPanel.add(dismissButton, strings[9]);
        buttonPanel.setBorder(UITools.createRecommendedBorder());
        return buttonPanel;
    }

    private void addListeners() {
        dialog.addWindowListener(new CreatorCloseAdapter(this));
        printButton.addActionListener(new PrintButtonListener(this));
        dismissButton.addActionListener(new DismissButtonListener(this));
        // Escape is bound on the content pane to the dismiss button's action; the cast relies on
        // the content pane being the JPanel from createMainPanel.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[5], dismissButton.getAction());
    }

    private void applyTexts() {
        dialog.setTitle(resources.getString(strings[2]));
        dismissButton.setText(resources.getString(strings[3]));
        dismissButton.setMnemonic(resources.getChar(strings[1]));
        printButton.setText(resources.getString(strings[0]));
        printButton.setMnemonic(resources.getChar(strings[4]));
        // Matches the two buttons' widths after their texts are set.
        UITools.makeSameWidth(dismissButton, printButton);
    }

    /**
     * A one-character input has that character XORed first; longer inputs are returned unchanged.
     */
    private static char[] toXorChars(String obj) {
        char[] arr = obj.toCharArray();
        if (arr.length < 2) {
            arr[0] = (char) (arr[0] ^ 16);
        }
        return arr;
    }

    /**
     * XORs each character in place with a key picked by i % 5, repeating every five positions, and
     * returns the interned result.
     */
    private static String decrypt(char[] encrypted) {
        char[] decrypted = encrypted;
        final int n = encrypted.length;
        int i = 0;
        while (n > i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 16;
                    break;
            }
            decrypted[i] = (char) (encrypted[i] ^ key);
            ++i;
        }
        return new String(decrypted).intern();
    }

    private static final String[] strings = {
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")), decrypt(toXorChars("")),
            decrypt(toXorChars("")), decrypt(toXorChars("")),
            decrypt(toXorChars("")), decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")), decrypt(toXorChars(""))
    };
    //endregion

}
