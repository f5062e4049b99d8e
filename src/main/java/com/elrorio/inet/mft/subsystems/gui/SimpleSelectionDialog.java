/*
 * Builds a modal Swing dialog that shows a fixed set of string entries, made once at class
 * initialisation, as a tickable list; callers choose which entries are enabled and which are
 * selected. The constructor creates every component, then initialize lays out header, list and
 * button panels, wires listeners and applies texts from Resources. After configuring the list,
 * callers call show with a SubsystemListener; being modal, show blocks until the dialog is hidden
 * or disposed. OK is reported as onOpened and Cancel as onClosed, and neither closes the dialog,
 * which is left to the listener calling close.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.elements.SelectableList;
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
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class SimpleSelectionDialog {

    /**
     * Built at class initialisation before s, each entry passing through toXorChars then decrypt;
     * every instance's list starts with these entries.
     */
    private static final String[] INITIAL_ELEMENTS = new String[] {
            SimpleSelectionDialog.decrypt(SimpleSelectionDialog.toXorChars("")),
            SimpleSelectionDialog.decrypt(SimpleSelectionDialog.toXorChars("")),
            SimpleSelectionDialog.decrypt(SimpleSelectionDialog.toXorChars("")),
            SimpleSelectionDialog.decrypt(SimpleSelectionDialog.toXorChars("")),
            SimpleSelectionDialog.decrypt(SimpleSelectionDialog.toXorChars(""))
    };

    /**
     * 400 by 300 pixels, set before the dialog is centred on its parent.
     */
    private static final Dimension DIALOG_SIZE = new Dimension(400, 300);

    private final Resources resources = new Resources(s[17]);
    private final JDialog dialog;
    private final JLabel headerLabel;
    /**
     * Starts out holding INITIAL_ELEMENTS; the public element methods all delegate to it.
     */
    final SelectableList<String> list;
    private final JButton okButton;
    private final JButton cancelButton;

    /**
     * Assigned only in show; onOk and onCancel dereference it, so show must come before those
     * callbacks can run.
     */
    private SubsystemListener listener;

    /**
     * Every component is created before initialize, which references all of them for layout,
     * wiring and texts.
     */
    public SimpleSelectionDialog(Component parent) {
        dialog = UITools.createDialog(parent);
        headerLabel = new JLabel();
        list = new SelectableList<String>(INITIAL_ELEMENTS, false);
        okButton = new JButton();
        cancelButton = new JButton();
        initialize();
    }

    public void show(SubsystemListener listener) {
        // The listener is stored before setVisible, because for a modal dialog that call returns
        // only when the dialog is hidden, and button presses in between already reach the
        // listener.
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    public void close() {
        // Disposes rather than just hiding, which also ends the blocking setVisible call made in
        // show.
        dialog.dispose();
    }

    public JDialog getDialog() {
        return dialog;
    }

    public void setEnabledElements(String ... elements) {
        // Passes the array on unchanged; unlike setSelectedElements, null is not replaced by an
        // empty array here.
        list.setEnabledElements(elements);
    }

    public String[] getSelectedElements() {
        return list.getSelectedElements();
    }

    public void setSelectedElements(String ... elements) {
        // A null argument is passed on as an empty array, so the list never receives null.
        list.setSelectedElements(elements != null? elements : new String[] {});
    }

    // callbacks for listeners

    protected void onItemClicked(int index) {
        // An index of -1 means no row and is ignored; any other index flips that row between
        // selected and unselected.
        if (index != -1) {
            list.toggleSelection(index);
        }
    }

    protected void onOk() {
        // Only notifies the listener; the dialog stays open until someone calls close.
        listener.onOpened(this);
    }

    protected void onCancel() {
        listener.onClosed(this);
    }

    // implementation

    private void initialize() {
        // configureDialog must run first, since addListeners casts the content pane it installs;
        // unlike the element dialog there is no renderer step.
        configureDialog();
        addListeners();
        applyLocalizedText();
    }

    private void configureDialog() {
        dialog.setContentPane(createContentPane());
        // The window is not hidden automatically on close; the closing event goes to the window
        // listener added in addListeners.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        // Modal, so setVisible(true) in show blocks the calling thread until the dialog is hidden
        // or disposed.
        dialog.setModal(true);
        dialog.setSize(DIALOG_SIZE);
        // Centred after setSize so placement uses the final size.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void addListeners() {
        dialog.addWindowListener(new SimpleDialogWindowListener(this));
        // Mouse and key listeners go on the underlying JList, the component that actually receives
        // input events.
        list.asJList().addMouseListener(new SimpleDialogMouseListener(this));
        list.asJList().addKeyListener(new SelectionKeyListener(this));

        okButton.addActionListener(new SimpleDialogOkListener(this));
        cancelButton.addActionListener(new SimpleDialogCancelListener(this));

        // Enter and Escape on the content pane are bound to the OK and Cancel buttons' Action
        // objects, each under a name taken from s.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, s[16], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, s[15], cancelButton.getAction());
    }

    private void applyLocalizedText() {
        dialog.setTitle(resources.getString(s[13]));
        headerLabel.setText(resources.getString(s[14]));
        okButton.setText(resources.getString(s[11]));
        okButton.setMnemonic(resources.getChar(s[10]));
        cancelButton.setText(resources.getString(s[9]));
        cancelButton.setMnemonic(resources.getChar(s[12]));
        // Done after the texts are set, because the buttons' preferred widths depend on their
        // labels.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    private JComponent createContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        // Header, list and button panels each go into a BorderLayout region given by an entry of
        // s.
        panel.add(createHeaderPanel(), s[4]);
        panel.add(createListPanel(), s[5]);
        panel.add(createButtonPanel(), s[3]);

        return panel;
    }

    private JPanel createHeaderPanel() {
        // Left-aligned with 12-pixel gaps, a white background and an etched bottom border.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(headerLabel);
        panel.setBorder(new ButtomEtchedBorder());

        return panel;
    }

    private JPanel createListPanel() {
        // Holds only the scrolled list; the MigLayout layout, column and row constraints and the
        // list's component constraint all come from s.
        JPanel panel = new JPanel(new MigLayout(s[1], s[8], s[6]));
        panel.add(new JScrollPane(list.asJList()), s[7]);
        panel.setBorder(UITools.createDataBorder());

        return panel;
    }

    private JPanel createButtonPanel() {
        // Shares the list panel's layout constraint, but has its own column constraint and none
        // for rows; only the OK button carries a component constraint.
        JPanel panel = new JPanel(new MigLayout(s[1], s[2], ""));
        panel.add(okButton, s[0]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }
    /**
     * Returns the characters of s; for a one-character string it also XORs that character with 87.
     */
    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length < 2) {
            cs[0] ^= 87;
        }
        return cs;
    }
    /**
     * XORs each character in place with a key chosen by its position modulo 5 (100, 66, 17, 48,
     * 87), overwriting the input array, then returns the interned string.
     */
    private static String decrypt(char ... cs) {
        for (int i = 0; i < cs.length; ++i) {
            switch (i % 5) {
                case 0: {
                    cs[i] = (char)(cs[i] ^ 100);
                    break;
                }
                case 1: {
                    cs[i] = (char)(cs[i] ^ 66);
                    break;
                }
                case 2: {
                    cs[i] = (char)(cs[i] ^ 17);
                    break;
                }
                case 3: {
                    cs[i] = (char)(cs[i] ^ 48);
                    break;
                }
                default: {
                    cs[i] = (char)(cs[i] ^ 87);
                    break;
                }
            }
        }
        return new String(cs).intern();
    }

    /**
     * Built once at class initialisation, after INITIAL_ELEMENTS; the s[...] lookups throughout
     * this class index this array.
     */
    private static final String[] s = {SimpleSelectionDialog.decrypt(SimpleSelectionDialog.toXorChars("")), SimpleSelectionDialog.decrypt(SimpleSelectionDialog.toXorChars("")),
            SimpleSelectionDialog.decrypt(SimpleSelectionDialog.toXorChars("")), SimpleSelectionDialog.decrypt(SimpleSelectionDialog.toXorChars("")), SimpleSelectionDialog.decrypt(SimpleSelectionDialog.toXorChars("")),
            SimpleSelectionDialog.decrypt(SimpleSelectionDialog.toXorChars("")), SimpleSelectionDialog.decrypt(SimpleSelectionDialog.toXorChars("")), SimpleSelectionDialog.decrypt(SimpleSelectionDialog.toXorChars("")),
            SimpleSelectionDialog.decrypt(SimpleSelectionDialog.toXorChars("")), SimpleSelectionDialog.decrypt(SimpleSelectionDialog.toXorChars("")),
            SimpleSelectionDialog.decrypt(SimpleSelectionDialog.toXorChars("")), SimpleSelectionDialog.decrypt(SimpleSelectionDialog.toXorChars("")),
            SimpleSelectionDialog.decrypt(SimpleSelectionDialog.toXorChars("")),
            SimpleSelectionDialog.decrypt(SimpleSelectionDialog.toXorChars("")),
            SimpleSelectionDialog.decrypt(SimpleSelectionDialog.toXorChars("")),
            SimpleSelectionDialog.decrypt(SimpleSelectionDialog.toXorChars("")), SimpleSelectionDialog.decrypt(SimpleSelectionDialog.toXorChars("")),
            SimpleSelectionDialog.decrypt(SimpleSelectionDialog.toXorChars(""))};
}
