/*
 * Builds a modal Swing dialog where the user ticks entries in a string list, with a combo box of
 * SelectionFilter presets that replace the current selection. The constructor creates every
 * component, then initialize sets the combo renderer, lays out header, list and button panels,
 * wires listeners and applies texts from Resources. Callers fill the list with setElements, then
 * call show with a SelectionDialogListener; being modal, show blocks until the dialog is hidden or
 * disposed. Listener objects registered in addListeners call back into the protected methods, such
 * as FilterItemListener into applyFilter, and OK or Cancel only notify the listener, which decides
 * whether to call close.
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
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class ElementSelectionDialog {

    /**
     * 400 by 350 pixels, set before the dialog is centred on its parent so placement uses this
     * size.
     */
    private static final Dimension DIALOG_SIZE = new Dimension(400, 350);

    /**
     * Instance initialisers run before the constructor body, and the static array s is already
     * built at class initialisation, so the lookup key is available here.
     */
    final Resources resources = new Resources(s[12]);
    private final JDialog dialog;
    private final JLabel headerLabel;
    private final JLabel listLabel;
    private final JComboBox filterCombo;
    /**
     * Holds both the entries and their selection state; the public element getters and setters all
     * delegate to it.
     */
    final SelectableList<String> list;
    private final JButton okButton;
    private final JButton cancelButton;

    /**
     * Assigned only in show; onOk and onCancel dereference it, so show must be called before those
     * callbacks can run.
     */
    private SelectionDialogListener listener;

    /**
     * Every component is created before initialize, because layout, listener wiring and text setup
     * in initialize reference all of them; initialize must stay last.
     */
    public ElementSelectionDialog(Component parent) {
        dialog = UITools.createDialog(parent);
        headerLabel = new JLabel();
        listLabel = new JLabel();
        filterCombo = new JComboBox(SelectionFilter.values());
        list = new SelectableList<String>();
        okButton = new JButton();
        cancelButton = new JButton();
        initialize();
    }

    public void show(SelectionDialogListener listener) {
        // The listener is checked and stored before setVisible, because on a modal dialog that
        // call does not return until the dialog is hidden, and button presses during that time
        // already go to the listener.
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

    public void setElements(String ... elements) {
        // After the contents are replaced, the combo is reset to ALL; if that changes its
        // selection, FilterItemListener fires and applyFilter recomputes the selection for the new
        // contents.
        list.setElements(true, elements);
        filterCombo.setSelectedItem(SelectionFilter.ALL);
    }

    public String[] getSelectedElements() {
        return list.getSelectedElements();
    }

    public void setSelectedElements(String ... elements) {
        // A null argument is passed on as an empty array, so the list never receives null.
        list.setSelectedElements(elements != null? elements : new String[] {});
    }

    public String[] getUnselectedElements() {
        return list.getUnselectedElements();
    }

    public void setUnselectedElements(String ... elements) {
        // Same null handling as setSelectedElements: null becomes an empty array.
        list.setUnselectedElements(elements != null? elements : new String[] {});
    }

    // callbacks for listeners

    protected void applyFilter() {
        // Reads the combo's current choice rather than the event's item, so repeated calls for one
        // change (Swing fires a deselect and a select event) give the same result.
        SelectionFilter filter = (SelectionFilter) filterCombo.getSelectedItem();
        String[] selected = filter.apply(list.getElements());
        // The filter's result replaces the list's selection, so ticks made by hand before choosing
        // a filter are overwritten.
        list.setSelectedElements(selected);
    }

    protected void onItemClicked(int index) {
        // An index of -1 means no row and is ignored; any other index flips that row between
        // selected and unselected.
        if (index != -1) {
            list.toggleSelection(index);
        }
    }

    protected void onOk() {
        // Only notifies the listener; the dialog stays open until someone calls close.
        listener.onConfirm(this);
    }

    protected void onCancel() {
        listener.onCancel(this);
    }

    // implementation

    private void initialize() {
        // Order matters: configureDialog installs the content pane that addListeners casts and
        // binds keys on, and applyLocalizedText sets button texts before their widths are matched.
        initRenderer();
        configureDialog();
        addListeners();
        applyLocalizedText();
    }

    private void initRenderer() {
        filterCombo.setRenderer(new SelectionFilterRenderer(this));
    }

    private void configureDialog() {
        dialog.setContentPane(createContentPane());
        // The window is not hidden automatically on close; the closing event goes to the window
        // listener added in addListeners instead.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        // Modal, so setVisible(true) in show blocks the calling thread until the dialog is hidden
        // or disposed.
        dialog.setModal(true);
        dialog.setSize(DIALOG_SIZE);
        // Centred after setSize so the final size is used for placement.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void addListeners() {
        dialog.addWindowListener(new ElementDialogWindowListener(this));
        filterCombo.addItemListener(new FilterItemListener(this));
        // Mouse and key listeners go on the underlying JList, since that Swing component is the
        // one that receives input events.
        list.asJList().addMouseListener(new ElementDialogMouseListener(this));
        list.asJList().addKeyListener(new ActivationKeyListener(this));

        okButton.addActionListener(new ElementDialogOkListener(this));
        cancelButton.addActionListener(new ElementDialogCancelListener(this));

        // Enter and Escape on the content pane are bound to the OK and Cancel buttons' Action
        // objects, each under a name taken from s.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, s[10], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, s[11], cancelButton.getAction());
    }

    private void applyLocalizedText() {
        dialog.setTitle(resources.getString(s[5]));
        headerLabel.setText(resources.getString(s[9]));
        listLabel.setText(resources.getString(s[8]));
        okButton.setText(resources.getString(s[4]));
        okButton.setMnemonic(resources.getChar(s[7]));
        cancelButton.setText(resources.getString(s[6]));
        cancelButton.setMnemonic(resources.getChar(s[3]));
        // Done after the texts are set, because the buttons' preferred widths depend on their
        // labels.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    private JComponent createContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        // Header, list and button panels each go into a BorderLayout region given by an entry of
        // s.
        panel.add(createHeaderPanel(), s[2]);
        panel.add(createListPanel(), s[0]);
        panel.add(createButtonPanel(), s[1]);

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
        // MigLayout layout, column and row constraints come from s; the filter combo and the
        // scrolled list also get component constraints from s.
        JPanel panel = new JPanel(new MigLayout(s[15], s[16], s[19]));
        panel.add(listLabel);
        panel.add(filterCombo, s[18]);
        panel.add(new JScrollPane(list.asJList()), s[17]);
        panel.setBorder(UITools.createDataBorder());

        return panel;
    }

    private JPanel createButtonPanel() {
        // Shares the list panel's layout constraint, but has its own column constraint and none
        // for rows; only the OK button carries a component constraint.
        JPanel panel = new JPanel(new MigLayout(s[15], s[14], ""));
        panel.add(okButton, s[13]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }
    /**
     * Returns the characters of s; for a one-character string it also XORs that character with
     * 126.
     */
    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length < 2) {
            cs[0] ^= 126;
        }
        return cs;
    }
    /**
     * XORs each character in place with a key chosen by its position modulo 5 (56, 71, 36, 126,
     * 126), so the input array is overwritten, then returns the interned string.
     */
    private static String decrypt(char ... cs) {
        for (int i = 0; i < cs.length; ++i) {
            switch (i % 5) {
                case 0: {
                    cs[i] = (char)(cs[i] ^ 56);
                    break;
                }
                case 1: {
                    cs[i] = (char)(cs[i] ^ 71);
                    break;
                }
                case 2: {
                    cs[i] = (char)(cs[i] ^ 36);
                    break;
                }
                case 3: {
                    cs[i] = (char)(cs[i] ^ 126);
                    break;
                }
                default: {
                    cs[i] = (char)(cs[i] ^ 126);
                    break;
                }
            }
        }
        return new String(cs).intern();
    }

    /**
     * Built once at class initialisation, each entry passing through toXorChars then decrypt; the
     * s[...] lookups throughout this class index this array.
     */
    private static final String[] s = {ElementSelectionDialog.decrypt(ElementSelectionDialog.toXorChars("")), ElementSelectionDialog.decrypt(ElementSelectionDialog.toXorChars("")), ElementSelectionDialog.decrypt(ElementSelectionDialog.toXorChars("")),
            ElementSelectionDialog.decrypt(ElementSelectionDialog.toXorChars("")),
            ElementSelectionDialog.decrypt(ElementSelectionDialog.toXorChars("")),
            ElementSelectionDialog.decrypt(ElementSelectionDialog.toXorChars("")),
            ElementSelectionDialog.decrypt(ElementSelectionDialog.toXorChars("")),
            ElementSelectionDialog.decrypt(ElementSelectionDialog.toXorChars("")),
            ElementSelectionDialog.decrypt(ElementSelectionDialog.toXorChars("")),
            ElementSelectionDialog.decrypt(ElementSelectionDialog.toXorChars("")),
            ElementSelectionDialog.decrypt(ElementSelectionDialog.toXorChars("")), ElementSelectionDialog.decrypt(ElementSelectionDialog.toXorChars("")),
            ElementSelectionDialog.decrypt(ElementSelectionDialog.toXorChars("")),
            ElementSelectionDialog.decrypt(ElementSelectionDialog.toXorChars("")),
            ElementSelectionDialog.decrypt(ElementSelectionDialog.toXorChars("")),
            ElementSelectionDialog.decrypt(ElementSelectionDialog.toXorChars("")),
            ElementSelectionDialog.decrypt(ElementSelectionDialog.toXorChars("")),
            ElementSelectionDialog.decrypt(ElementSelectionDialog.toXorChars("")), ElementSelectionDialog.decrypt(ElementSelectionDialog.toXorChars("")),
            ElementSelectionDialog.decrypt(ElementSelectionDialog.toXorChars(""))};
}
