/*
 * A modal 800x600 dialog that holds a tabbed pane above an OK/Cancel row and reports the user's
 * choice to a KeyRingListener presenter. Callers add KeyEntryView tabs and then call show, which
 * stores the presenter, places the dialog relative to its parent and blocks until the dialog is
 * disposed. OK calls presenter.onAdd and Cancel calls presenter.onRemove, each with this dialog,
 * and the presenter then calls close.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import net.miginfocom.swing.MigLayout;

public class TabbedButtonDialog {

    /**
     * Fixed size, applied once in configureDialog.
     */
    private static final Dimension size = new Dimension(800, 600);

    private final Resources resources;
    private final JDialog dialog;
    private final JTabbedPane tabs;
    private final JButton okButton;
    private final JButton cancelButton;

    /**
     * Null until show; onOk and onCancel dereference it, so they rely on show having been called.
     */
    private KeyRingListener presenter;
    /**
     * Keys for the bundle (index 1), texts, mnemonics, layout positions and constraints, filled at
     * class load.
     */
    private static final String[] messages;

    public TabbedButtonDialog(Component parent) {
        this.resources = new Resources(messages[1]);
        this.dialog = UITools.createDialog(parent);
        this.tabs = new JTabbedPane();
        this.okButton = new JButton();
        this.cancelButton = new JButton();
        // Called last, so that every final widget exists before the layout and listeners use it.
        initialize();
    }

    public void show(KeyRingListener presenter1) {
        Assert.notNull(presenter1);
        presenter = presenter1;
        // Positioning happens on each show, after the size is set, so every showing is placed
        // relative to the parent.
        dialog.setLocationRelativeTo(dialog.getParent());
        // The dialog is modal, so the caller blocks here until close disposes it.
        dialog.setVisible(true);
    }

    public void close() {
        dialog.dispose();
    }

    public void addTab(KeyEntryView view) {
        // Tabs appear in the order they are added. Add them before show, because show does not
        // return while the dialog is open.
        tabs.addTab(view.getTitle(), view.getContent());
    }

    public JDialog getDialog() {
        return dialog;
    }

    protected void onOk() {
        // OK maps to the presenter's onAdd and Cancel to onRemove, each receiving this dialog.
        presenter.onAdd(this);
    }

    protected void onCancel() {
        presenter.onRemove(this);
    }

    private void initialize() {
        configureDialog();
        applyLabels();
        bindListeners();
    }

    private void configureDialog() {
        dialog.setContentPane(createContentPane());
        // Closing the window does nothing on its own; DialogCloseListener handles it.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(size);
    }

    private void applyLabels() {
        dialog.setTitle(resources.getString(messages[10]));
        okButton.setText(resources.getString(messages[12]));
        okButton.setMnemonic(resources.getChar(messages[8]));
        cancelButton.setText(resources.getString(messages[9]));
        cancelButton.setMnemonic(resources.getChar(messages[11]));
        // Called after both texts are set, so the shared width fits the longer one.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    private void bindListeners() {
        // Window close, OK and Cancel each get a listener holding this dialog.
        dialog.addWindowListener(new DialogCloseListener(this));
        okButton.addActionListener(new OgActionListener(this));
        cancelButton.addActionListener(new DelegatingActionListener2(this));
        setupShortcuts();
    }

    private Container createContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        // messages[0] is also the position used inside the tab panel, so the tabbed pane fills the
        // area it is given.
        panel.add(createTabPanel(), messages[0]);
        panel.add(createButtonPanel(), messages[7]);
        return panel;
    }

    private JComponent createTabPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(tabs, messages[0]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel createButtonPanel() {
        // MigLayout takes layout and column constraints from messages 3 and 4, and no row
        // constraints.
        JPanel panel = new JPanel(new MigLayout(messages[3], messages[4], ""));
        panel.add(okButton, messages[2]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createButtonsBorder());
        return panel;
    }

    private void setupShortcuts() {
        // Enter and Escape are registered on the tabbed pane, not the content pane, under the
        // names messages[5] and messages[6].
        UITools.setupStroke(tabs, KeyEvent.VK_ENTER, messages[5], okButton.getAction());
        UITools.setupStroke(tabs, KeyEvent.VK_ESCAPE, messages[6], cancelButton.getAction());
    }

    // Helpers that decode the obfuscated string constants.
    private static char[] prepareChars(String s) {
        // A one-character input gets one extra XOR on its only char before the cyclic keys are
        // applied.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x29;
        }
        return chars;
    }

    private static String decodeChars(char[] chars) {
        // Each char is XORed with one of five keys picked by its index modulo 5, so index 3 uses
        // the case 3 key; the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 41;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // All thirteen keys are built once at class load, before the constructor reads
        // messages[1].
        messages = new String[]{decodeChars(prepareChars("")),
                decodeChars(prepareChars("")),
                decodeChars(prepareChars("")),
                decodeChars(prepareChars("")),
                decodeChars(prepareChars("")),
                decodeChars(prepareChars("")),
                decodeChars(prepareChars("")),
                decodeChars(prepareChars("")),
                decodeChars(prepareChars("")),
                decodeChars(prepareChars("")),
                decodeChars(prepareChars("")),
                decodeChars(prepareChars("")),
                decodeChars(prepareChars("")),
        };
    }
}
