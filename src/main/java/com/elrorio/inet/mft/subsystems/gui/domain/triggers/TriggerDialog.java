/*
 * Presents a modal, single-selection list of strings and reports the user's choice or cancellation
 * to a TriggerListener. The constructor builds the widgets, then wires listener objects that each
 * receive this dialog and call back into its public methods, which forward to the listener stored
 * by show. Items placed by setItems appear once show makes the dialog visible, and show blocks
 * until the dialog is hidden or disposed, because it is modal. Text and layout constraints come
 * from a Resources bundle and a static string table built by xorToString at class load. The
 * constructor also touches shared static state in TriggerBuilder and AbstractEvent.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class TriggerDialog {
    private static final Dimension dialogSize = new Dimension(300, 300);
    private final Resources resources;
    private final JLabel messageLabel;
    private final JList itemList;
    private final JDialog dialog;
    private final JButton selectButton;
    private final JButton okButton;
    private final JButton cancelButton;
    private TriggerListener listener;

    private static final String[] strings = {xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars(""))};

    public TriggerDialog(Component parentComponent) {
        // Captures the shared flag before any widget is built, so the inversion below is based on
        // its earlier value.
        boolean validationAborted = TriggerBuilder.validationAborted;
        resources = new Resources(strings[9]);
        messageLabel = new JLabel();
        itemList = new JList();
        dialog = UITools.createDialog(parentComponent);
        selectButton = new JButton();
        okButton = new JButton();
        cancelButton = new JButton();
        initialize();
        // When AbstractEvent.flipped is set, the shared TriggerBuilder.validationAborted flag ends
        // up as the opposite of the value captured above, whatever initialize did to it meanwhile.
        if (AbstractEvent.flipped) {
            TriggerBuilder.validationAborted = ! validationAborted;
        }
    }

    /**
     * The listener must be non-null and is kept for every later callback; setVisible(true) blocks
     * while the modal dialog is open.
     */
    public void show(TriggerListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    public void close() {
        dialog.dispose();
    }

    public void setItems(List<String> items) {
        // items must be non-null, since isEmpty is called on it next; the model also receives this
        // dialog.
        itemList.setModel(new ItemListModel(this, items));
        // A non-empty list starts with its first entry selected; an empty list leaves nothing
        // selected, so getSelectedItem returns "" and activateSelection does nothing.
        if (! items.isEmpty()) {
            itemList.setSelectedIndex(0);
        }
    }

    public String getSelectedItem() {
        Object selectedValue = itemList.getSelectedValue();
        // The empty string, rather than null, stands for no selection.
        return selectedValue != null? selectedValue.toString() : "";
    }

    public void confirmSelection() {
        String selectedItem = getSelectedItem();
        // Only a string that StringTools.isValidString accepts reaches the listener; otherwise the
        // call has no effect.
        if (StringTools.isValidString(selectedItem)) {
            listener.onItemSelected(this, selectedItem);
        }
    }

    public void activateSelection() {
        if (itemList.getSelectedValue() == null) {
            return;
        }
        // Unlike confirmSelection, this checks only that something is selected, not the item's
        // text.
        listener.execute(this);
    }

    public void cancel() {
        listener.onCancelled(this);
    }

    public void onOkClicked() {
        cancel();
    }

    public void onMouseClicked(MouseEvent event) {
        // Swing raises the click count per click, so a triple click delivers counts 2 and 3 and
        // activates the selection twice.
        if (event.getClickCount() >= 2) {
            activateSelection();
        }
    }

    public Component getDialog() {
        return dialog;
    }

    private void initialize() {
        // 0 is ListSelectionModel.SINGLE_SELECTION, so getSelectedValue always refers to at most
        // one item.
        itemList.setSelectionMode(0);
        addListeners();
        dialog.setContentPane(createContentPanel());
        // 0 is DO_NOTHING_ON_CLOSE, so closing the window does not hide the dialog by itself.
        dialog.setDefaultCloseOperation(0);
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        dialog.setLocationRelativeTo(dialog.getParent());
        // Key strokes are registered on the content pane, so this must come after setContentPane,
        // and the cast holds because createContentPanel returns a JPanel.
        setupStrokes();
        applyTexts();
    }

    private JComponent createContentPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(createHeaderPanel(), strings[2]);
        panel.add(createListPanel(), strings[1]);
        panel.add(createButtonPanel(), strings[0]);
        return panel;
    }

    private JPanel createHeaderPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(messageLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel createListPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(new JScrollPane(itemList), strings[1]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[6], strings[7], ""));
        panel.add(selectButton, strings[5]);
        panel.add(okButton, strings[8]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void addListeners() {
        dialog.addWindowListener(new DialogWindowListener(this));
        itemList.addMouseListener(new ListMouseListener(this));
        selectButton.addActionListener(new SelectActionListener(this));
        okButton.addActionListener(new CancelActionListener(this));
        cancelButton.addActionListener(new OkActionListener(this));
    }

    private void setupStrokes() {
        UITools.setupStroke((JComponent) dialog.getContentPane(), 10, strings[4], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), 27, strings[3], cancelButton.getAction());
    }

    private void applyTexts() {
        dialog.setTitle(resources.getString(strings[10]));
        messageLabel.setText(resources.getString(strings[17]));
        selectButton.setText(resources.getString(strings[13]));
        selectButton.setMnemonic(resources.getChar(strings[11]));
        okButton.setText(resources.getString(strings[12]));
        okButton.setMnemonic(resources.getChar(strings[14]));
        cancelButton.setText(resources.getString(strings[16]));
        cancelButton.setMnemonic(resources.getChar(strings[15]));
        // Runs after the texts are set, so both buttons already carry their final labels when
        // their widths are matched.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            // For a one-character input the first character is XORed with 113 here and again by
            // index 0 of the key in xorToString.
            chars[0] ^= 113;
        }
        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String xorToString(char[] chars) {
        int length = chars.length;
        char[] xor = chars;
        for (int i = 0; length > i; i++) {
            // The index modulo 5 picks the key value: index 8 gives 8 % 5 = 3 and XORs with 90,
            // and index 5 wraps back to 100.
            switch (i % 5) {
                case 0:
                    xor[i] ^= 100;
                    break;
                case 1:
                    xor[i] ^= 69;
                    break;
                case 2:
                    xor[i] ^= 73;
                    break;
                case 3:
                    xor[i] ^= 90;
                    break;
                default:
                    xor[i] ^= 113;
                    break;
            }
        }
        // The passed array is modified in place; intern makes equal results share one String
        // instance.
        return new String(xor).intern();
    }
}
