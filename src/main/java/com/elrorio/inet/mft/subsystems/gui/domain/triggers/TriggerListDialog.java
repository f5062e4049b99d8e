/*
 * Modal dialog that lists names for the user to pick from, with a white header message, a
 * single-selection list and three buttons. The owner fills the list with setItems and then calls
 * show; show blocks while the modal dialog is visible. Button presses, double clicks and window
 * events reach this class through small listener objects built around it, and are passed on to the
 * SelectionListener given to show. Texts and mnemonics come from a resource bundle that the dialog
 * loads itself.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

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
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class TriggerListDialog {

    private static final Dimension DEFAULT_SIZE;
    private final Resources resources;
    private final JDialog dialog;
    private final JLabel messageLabel;
    private final JList itemList;
    private final JButton selectButton;
    private final JButton cancelButton;
    private final JButton editButton;
    /**
     * Set by show. selectItem, editItem and cancel call it, so none of them may run before show.
     */
    private SelectionListener listener;
    private static final String[] strings;

    static {
        String[] s = new String[18];
        s[0] = decodeString(decodeChars(""));
        s[1] = decodeString(decodeChars(""));
        s[2] = decodeString(decodeChars(""));
        s[3] = decodeString(decodeChars(""));
        s[4] = decodeString(decodeChars(""));
        s[5] = decodeString(decodeChars(""));
        s[6] = decodeString(decodeChars(""));
        s[7] = decodeString(decodeChars(""));
        s[8] = decodeString(decodeChars(""));
        s[9] = decodeString(decodeChars(""));
        s[10] = decodeString(decodeChars(""));
        s[11] = decodeString(decodeChars(""));
        s[12] = decodeString(decodeChars(""));
        s[13] = decodeString(decodeChars(""));
        s[14] = decodeString(decodeChars(""));
        s[15] = decodeString(decodeChars(""));
        s[16] = decodeString(decodeChars(""));
        s[17] = decodeString(decodeChars(""));
        strings = s;
        DEFAULT_SIZE = new Dimension(300, 300);
    }

    public TriggerListDialog(Component parent) {
        // The whole component tree is built and wired in the constructor, so setItems can be
        // called before show.
        resources = new Resources(strings[3]);
        dialog = UITools.createDialog(parent);
        messageLabel = new JLabel();
        itemList = new JList();
        selectButton = new JButton();
        cancelButton = new JButton();
        editButton = new JButton();
        initialize();
    }

    public void show(SelectionListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        // On a modal dialog, setVisible(true) blocks the caller until the dialog is hidden or
        // disposed. The listener is stored first, so callbacks during that time reach it.
        dialog.setVisible(true);
    }

    public void close() {
        // Disposing hides the window and so also ends the blocking call in show.
        dialog.dispose();
    }

    public void setItems(List<String> items) {
        // Replaces the list model as a whole. A non-empty list gets its first entry preselected,
        // so the buttons act at once without a click first.
        itemList.setModel(new TriggerListModel(this, items));
        if (!items.isEmpty()) {
            itemList.setSelectedIndex(0);
        }
    }

    public String getSelectedItem() {
        Object value = itemList.getSelectedValue();
        // No selection maps to the empty string, which the callers below treat as nothing chosen.
        return value != null ? value.toString() : "";
    }

    public void selectItem() {
        String item = getSelectedItem();
        // Reports through onItemSelected only when something is selected; the dialog itself stays
        // open.
        if (item.length() > 0) {
            listener.onItemSelected(this, item);
        }
    }

    public void editItem() {
        String item = getSelectedItem();
        // Reports through onSelectionCompleted only when something is selected; closing the dialog
        // is left to the listener.
        if (item.length() > 0) {
            listener.onSelectionCompleted(this, item);
        }
    }

    public void cancel() {
        listener.onSelectionCancelled(this);
    }

    public void onCancelClicked() {
        cancel();
    }

    public void onMouseClicked(MouseEvent e) {
        // A click count of 2 or more, so a triple click too, takes the same path as the edit
        // button.
        if (e.getClickCount() >= 2) {
            editItem();
        }
    }

    public Component getDialog() {
        return dialog;
    }

    private void initialize() {
        // Single selection keeps getSelectedValue unambiguous.
        itemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        addListeners();
        dialog.setContentPane(createContentPane());
        // Closing from the window frame does nothing by itself; what happens is left to the window
        // listener added in addListeners.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        // The size is set before centring, so setLocationRelativeTo centres the final 300 by 300
        // window over the parent.
        dialog.setSize(DEFAULT_SIZE);
        dialog.setLocationRelativeTo(dialog.getParent());
        setupStrokes();
        // Runs last, after every labelled component exists.
        applyTexts();
    }

    private JComponent createContentPane() {
        JPanel contentPane = new JPanel(new BorderLayout(0, 0));
        contentPane.add(createHeaderPanel(), strings[0]);
        contentPane.add(createListPanel(), strings[2]);
        contentPane.add(createButtonPanel(), strings[1]);
        return contentPane;
    }

    private JPanel createHeaderPanel() {
        // Left-aligned flow with 12-pixel gaps on a white background, set apart from the list by a
        // bottom border.
        JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        headerPanel.setBackground(Color.WHITE);
        headerPanel.add(messageLabel);
        headerPanel.setBorder(new ButtomEtchedBorder());
        return headerPanel;
    }

    private JPanel createListPanel() {
        JPanel listPanel = new JPanel(new BorderLayout(0, 0));
        listPanel.add(new JScrollPane(itemList), strings[2]);
        listPanel.setBorder(UITools.createDataBorder());
        return listPanel;
    }

    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel(new MigLayout(strings[6], strings[9], ""));
        buttonPanel.add(selectButton, strings[8]);
        buttonPanel.add(cancelButton, strings[7]);
        buttonPanel.add(editButton);
        buttonPanel.setBorder(UITools.createRecommendedBorder());
        return buttonPanel;
    }

    private void addListeners() {
        dialog.addWindowListener(new DialogCloseListener(this));
        itemList.addMouseListener(new ListClickListener(this));
        selectButton.addActionListener(new SelectAction(this));
        cancelButton.addActionListener(new CancelAction(this));
        editButton.addActionListener(new EditAction(this));
    }

    private void setupStrokes() {
        UITools.setupStroke((JComponent) dialog.getContentPane(),
                KeyEvent.VK_ENTER, strings[4], cancelButton.getAction());

        UITools.setupStroke((JComponent) dialog.getContentPane(),
                KeyEvent.VK_ESCAPE, strings[5], editButton.getAction());
    }

    private void applyTexts() {
        dialog.setTitle(resources.getString(strings[13]));
        messageLabel.setText(resources.getString(strings[16]));
        selectButton.setText(resources.getString(strings[15]));
        selectButton.setMnemonic(resources.getChar(strings[17]));
        cancelButton.setText(resources.getString(strings[10]));
        cancelButton.setMnemonic(resources.getChar(strings[14]));
        editButton.setText(resources.getString(strings[12]));
        editButton.setMnemonic(resources.getChar(strings[11]));
        UITools.makeSameWidth(cancelButton, editButton);
    }

    // Decoding helpers for the obfuscated string constants.
    private static char[] decodeChars(final String s) {
        final char[] charArray = s.toCharArray();

        if (charArray.length < 2) {
            charArray[0] ^= 'I';
        }

        return charArray;
    }

    /**
     * XORs each character with a key character picked by its position modulo 5, then interns the
     * resulting string.
     */
    private static String decodeString(final char[] array) {
        final int length = array.length;
        final char[] array2 = array;
        for (int i = 0, length2 = length; i < length2; ++i) {
            final char[] array3 = array2;
            final int n = i;
            char c;
            switch (i % 5) {
                case 0: {
                    c = '\"';
                    break;
                }
                case 1: {
                    c = 'N';
                    break;
                }
                case 2: {
                    c = 'l';
                    break;
                }
                case 3: {
                    c = 'l';
                    break;
                }
                default: {
                    c = 'I';
                    break;
                }
            }
            array3[n] ^= c;
        }

        return new String(array2).intern();
    }
}
