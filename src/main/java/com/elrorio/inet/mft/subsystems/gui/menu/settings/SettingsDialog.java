/*
 * Builds a modal settings window holding a tree panel of named components and an OK and Cancel
 * button pair. Selecting a tree node shows the component registered under that node's name. accept
 * and cancel only forward to the SettingsObserver given to show: accept calls onDialogShown and
 * cancel calls onDialogHidden. Items are added before show, which selects the first one and then
 * blocks while the modal dialog is visible.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.containers.ComponentTree;
import com.elrorio.util.gui.containers.ComponentTreePanel;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.event.TreeSelectionEvent;

import net.miginfocom.swing.MigLayout;

public class SettingsDialog {

    /**
     * Initial size in pixels, set before the dialog is centred over its parent.
     */
    private static final Dimension DEFAULT_SIZE = new Dimension(800, 600);

    private final Resources resources;
    private final JDialog dialog;
    private final ComponentTreePanel treePanel;
    private final JButton okButton;
    private final JButton cancelButton;
    /**
     * Kept alongside the tree so selectFirstItem can get the first added item's name.
     */
    private final List<ComponentTree.Item> items;
    /**
     * Set in show; accept and cancel dereference it, so they need show to have run first.
     */
    private SettingsObserver listener;

    public SettingsDialog(Component parent) {
        resources = new Resources(labels[0]);
        dialog = UITools.createDialog(parent);
        treePanel = new ComponentTreePanel();
        okButton = new JButton();
        cancelButton = new JButton();
        items = new LinkedList<ComponentTree.Item>();

        // build runs last because it wires listeners and texts to the panel and buttons created
        // above.
        build();
    }

    public void show(SettingsObserver listener) {
        Assert.notNull(listener);
        // Replaces any earlier observer, so each show call reports to the listener passed to it.
        this.listener = listener;
        selectFirstItem();
        // The dialog is modal, so this call blocks until the dialog is hidden or disposed.
        dialog.setVisible(true);
    }

    public void close() {
        // SettingsFlow calls this once its revert or cancel chain reaches the last step.
        dialog.dispose();
    }

    public JDialog getDialog() {
        return dialog;
    }

    public void addItem(ComponentTree.Item item) {
        // Added to the tree and to the list in the same order, so the list's first element matches
        // tree index 0.
        treePanel.addNode(item);
        items.add(item);
    }

    protected void onSelectionChanged(TreeSelectionEvent event) {
        // Shows the component registered under the selected node's name.
        treePanel.showComponent(treePanel.getSelectedNodeName());
    }

    protected void accept() {
        // OK maps to onDialogShown; SettingsFlow answers by applying its steps.
        listener.onDialogShown(this);
    }

    protected void cancel() {
        // Cancel maps to onDialogHidden; SettingsFlow answers by cancelling its steps.
        listener.onDialogHidden(this);
    }

    private void build() {
        // Layout first, then listeners, then texts.
        configureDialog();
        bindListeners();
        applyTexts();
    }

    private void configureDialog() {
        dialog.setContentPane(createContentPanel());
        // Closing the window does not hide or dispose it by default; any reaction comes from the
        // window listener added in bindListeners.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(DEFAULT_SIZE);
        // Centring happens after sizing, because it uses the dialog's current size.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void bindListeners() {
        dialog.addWindowListener(new SettingsWindowListener(this));
        treePanel.addTreeSelectionListener(new TreeSelectionHandler(this));
        okButton.addActionListener(new OkButtonListener(this));
        cancelButton.addActionListener(new CancelButtonListener(this));
        bindKeyStrokes();
    }

    private void applyTexts() {
        // Title, button texts and mnemonics come from the Resources opened with labels[0], keyed
        // by labels 6 to 10.
        dialog.setTitle(resources.getString(labels[6]));

        okButton.setText(resources.getString(labels[7]));
        okButton.setMnemonic(resources.getChar(labels[9]));

        cancelButton.setText(resources.getString(labels[8]));
        cancelButton.setMnemonic(resources.getChar(labels[10]));

        // Runs after both texts are set, since the widths depend on them.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    private JPanel createContentPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(createTreePanel(), labels[1]);
        panel.add(createButtonPanel(), labels[2]);
        return panel;
    }

    private JPanel createTreePanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(treePanel, labels[1]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel createButtonPanel() {
        // MigLayout takes layout, column and row constraints in that order; only the first two
        // come from labels.
        JPanel panel = new JPanel(new MigLayout(labels[5], labels[4], ""));
        panel.add(okButton, labels[3]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createButtonsBorder());
        return panel;
    }

    private void bindKeyStrokes() {
        // Binds Enter and Escape on the tree panel, under the names in labels 11 and 12, to the
        // actions the OK and Cancel buttons hold at this point.
        UITools.setupStroke(treePanel, KeyEvent.VK_ENTER, labels[11], okButton.getAction());
        UITools.setupStroke(treePanel, KeyEvent.VK_ESCAPE, labels[12], cancelButton.getAction());
    }

    private void selectFirstItem() {
        // With no items added, the dialog opens with nothing selected.
        if (!items.isEmpty()) {
            // Shows the first item explicitly as well as selecting tree index 0, so the page does
            // not depend on the selection event.
            treePanel.selectComponent(0);
            treePanel.showComponent(items.get(0).getName());
        }
    }

    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 37;
        }
        return chars;
    }

    private static String fromXorChars(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            // Masks cycle 85, 42, 94, 97, 37 by index modulo 5; the result is interned.
            chars[i] ^= i % 5 == 0 ? 85 : i % 5 == 1 ? 42 : i % 5 == 2 ? 94 : i % 5 == 3 ? 97 : 37;
        }
        return new String(chars).intern();
    }

    /**
     * Thirteen keys: 0 opens Resources, 1 and 2 are BorderLayout constraints, 3 to 5 MigLayout
     * constraints, 6 to 10 text and mnemonic keys, and 11 and 12 key-stroke names; only instance
     * code reads them, after class initialisation.
     */
    private static final String[] labels = new String[]{
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))
    };
}
