/*
 * Builds and drives a modal Swing dialog that lists data-loss-prevention entries in a
 * single-selection table, with buttons to reorder, edit, view and remove entries and to confirm or
 * cancel. The table reads the shared entries list through EntryTableModel, and setEntries swaps
 * that list and refreshes the table. User actions arrive through small listener classes that call
 * the protected methods here, and most of these pass the selected index or entry on to the
 * EntryListener given to show. show must run before any button or key action, because presenter
 * stays null until it is set.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.DataLossPrevention;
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
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class DialogContext {

    /**
     * Initial dialog size in pixels, applied in configureDialog.
     */
    private static final Dimension dialogSize = new Dimension(500, 400);

    /**
     * String constants built once at class load and picked out by index. They serve as resource
     * keys for texts and mnemonics, BorderLayout region names, MigLayout constraints and input-map
     * keys.
     */
    private static final String[] stringTable = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    /**
     * Resource lookup for this dialog; it is package-visible because EntryTableModel also reads it
     * for column headings and access labels.
     */
    final Resources resources = new Resources(stringTable[25]);
    private final JDialog dialog;
    private final JLabel descriptionLabel;
    private final JTable table;
    private final JButton moveUpButton;
    private final JButton moveDownButton;
    private final JButton editButton;
    private final JButton detailsButton;
    private final JButton removeButton;
    private final JButton okButton;
    private final JButton cancelButton;
    /**
     * Entries shown by the table and read directly by EntryTableModel. It starts as an immutable
     * empty list, so the table has zero rows until setEntries is called.
     */
    List<DataLossPrevention.Entry> entries;
    /**
     * Receives user actions; set by show and null until then.
     */
    private EntryListener presenter;

    /**
     * Every component is created before initialize runs, because the layout, texts and listeners
     * set up there refer to all of them. The table model gets this context so it can read entries
     * and resources.
     */
    public DialogContext(Component parent) {
        this.dialog = UITools.createDialog(parent);
        this.descriptionLabel = new JLabel();
        this.table = new JTable(new EntryTableModel(this));
        this.moveUpButton = new JButton();
        this.moveDownButton = new JButton();
        this.editButton = new JButton();
        this.detailsButton = new JButton();
        this.removeButton = new JButton();
        this.okButton = new JButton();
        this.cancelButton = new JButton();
        entries = Collections.emptyList();
        initialize();
    }

    public JDialog getDialog() {
        return dialog;
    }

    /**
     * The listener is stored before the dialog is made visible. Because the dialog is modal,
     * setVisible blocks until the dialog is hidden or disposed, and the event handlers that run in
     * the meantime already need presenter.
     */
    public void show(EntryListener listener) {
        Assert.notNull(listener);
        this.presenter = listener;
        dialog.setVisible(true);
    }

    /**
     * Disposing the dialog also returns control from the blocking setVisible call in show.
     */
    public void close() {
        dialog.dispose();
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes to it appear at the next
     * refresh. fireTableDataChanged makes JTable clear its selection, so the buttons that need a
     * selected row are disabled until onSelectionChanged enables them again.
     */
    public void setEntries(List<DataLossPrevention.Entry> entries) {
        Assert.notNull(entries);
        this.entries = entries;
        refreshTable();
        moveUpButton.setEnabled(false);
        moveDownButton.setEnabled(false);
        detailsButton.setEnabled(false);
        removeButton.setEnabled(false);
    }

    /**
     * Sets button states from the selected row. For example, with three entries and row 2
     * selected, move up is enabled and move down is disabled. When the selection becomes empty
     * (index -1), nothing changes and the buttons keep their previous state.
     */
    protected void onSelectionChanged() {
        int index = table.getSelectedRow();
        if (index != -1) {
            moveUpButton.setEnabled(index > 0);
            moveDownButton.setEnabled(index < entries.size() - 1);
            detailsButton.setEnabled(true);
            removeButton.setEnabled(true);
        }
    }

    /**
     * Flips the enabled flag on the selected entry in place and refreshes the table. The refresh
     * clears the selection, so the same row is then selected again.
     */
    protected void toggleSelectedEntry() {
        int index = table.getSelectedRow();
        if (index == -1) return;
        DataLossPrevention.Entry entry = entries.get(index);
        entry.setEnabled(!entry.isEnabled());
        refreshTable();
        table.getSelectionModel().setSelectionInterval(index, index);
    }

    protected void moveSelectedUp() {
        int index = table.getSelectedRow();
        // index > 0 excludes both the first row and the no-selection value -1. After the presenter
        // call, the selection moves to the row above.
        if (index > 0) {
            presenter.onEntryRemoved(index);
            table.getSelectionModel().setSelectionInterval(index - 1, index - 1);
        }
    }

    protected void moveSelectedDown() {
        int index = table.getSelectedRow();
        // Needs a selected row that is not the last one. The presenter gets the current index,
        // then the selection follows to index + 1.
        if (index != -1 && index < entries.size() - 1) {
            presenter.onEntryMoved(index);
            table.getSelectionModel().setSelectionInterval(index + 1, index + 1);
        }
    }

    /**
     * Delegates straight to the presenter; the selection plays no part.
     */
    protected void cancelEdits() {
        presenter.onCancel2();
    }

    /**
     * Passes the selected entry together with its row index; with no selected row it makes no
     * call.
     */
    protected void editSelected() {
        int index = table.getSelectedRow();
        if (index != -1) {
            DataLossPrevention.Entry entry = entries.get(index);
            presenter.onEntryChanged(entry, index);
        }
    }

    /**
     * Passes the selected entry without its index; with no selected row it makes no call.
     */
    protected void viewSelected() {
        int index = table.getSelectedRow();
        if (index != -1) {
            DataLossPrevention.Entry entry = entries.get(index);
            presenter.onEntryAdded(entry);
        }
    }

    protected void addEntry() {
        presenter.onEditorOpened(this);
    }

    protected void confirm() {
        presenter.onEditorClosed(this);
    }

    /**
     * configureDialog must run before addListeners, because setupKeyStrokes casts and binds keys
     * on the content pane that configureDialog installs. disableButtons runs last and sets the
     * starting state with no row selected.
     */
    private void initialize() {
        configureTable();
        configureDialog();
        setTexts();
        addListeners();
        disableButtons();
    }

    private void configureTable() {
        configureSelection();
    }

    private void configureDialog() {
        dialog.setContentPane(buildContentPane());
        // The window's close button does nothing by itself; the FileListCloseAdapter added in
        // addListeners receives that event instead.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        // Centres the dialog on its parent, or on the screen when it has none.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    /**
     * Each button's text and mnemonic come from resources under keys from stringTable. The
     * equal-width calls come after the texts are set, because each button's width depends on its
     * text.
     */
    private void setTexts() {
        dialog.setTitle(resources.getString(stringTable[15]));
        descriptionLabel.setText(resources.getString(stringTable[23]));
        moveUpButton.setText(resources.getString(stringTable[11]));
        moveUpButton.setMnemonic(resources.getChar(stringTable[9]));
        moveDownButton.setText(resources.getString(stringTable[21]));
        moveDownButton.setMnemonic(resources.getChar(stringTable[24]));
        UITools.makeSameWidth(moveUpButton, moveDownButton);
        editButton.setText(resources.getString(stringTable[13]));
        editButton.setMnemonic(resources.getChar(stringTable[10]));
        detailsButton.setText(resources.getString(stringTable[18]));
        detailsButton.setMnemonic(resources.getChar(stringTable[22]));
        removeButton.setText(resources.getString(stringTable[16]));
        removeButton.setMnemonic(resources.getChar(stringTable[19]));
        UITools.makeSameWidth(editButton, detailsButton, removeButton);
        okButton.setText(resources.getString(stringTable[14]));
        okButton.setMnemonic(resources.getChar(stringTable[12]));
        cancelButton.setText(resources.getString(stringTable[20]));
        cancelButton.setMnemonic(resources.getChar(stringTable[17]));
        UITools.makeSameWidth(okButton, cancelButton);
    }

    /**
     * Each listener is given this context and calls one of its protected methods; the OK button
     * goes to AddEntryListener and the cancel button to CancelDialogListener.
     */
    private void addListeners() {
        dialog.addWindowListener(new FileListCloseAdapter(this));
        table.getSelectionModel().addListSelectionListener(new SelectionChangeListener(this));
        table.addMouseListener(new EntryTableMouseListener(this));
        table.addKeyListener(new EntryTableKeyListener(this));
        moveUpButton.addActionListener(new MoveUpActionListener(this));
        moveDownButton.addActionListener(new MoveDownActionListener(this));
        editButton.addActionListener(new EditActionListener(this));
        detailsButton.addActionListener(new DetailsActionListener(this));
        removeButton.addActionListener(new RemoveActionListener(this));
        okButton.addActionListener(new AddEntryListener(this));
        cancelButton.addActionListener(new CancelDialogListener(this));
        setupKeyStrokes();
    }

    /**
     * Edit, OK and cancel stay enabled. Move up, move down, details and remove wait until a row is
     * selected.
     */
    private void disableButtons() {
        moveUpButton.setEnabled(false);
        moveDownButton.setEnabled(false);
        detailsButton.setEnabled(false);
        removeButton.setEnabled(false);
    }

    private void configureSelection() {
        // Allows only one selected row, which every method that reads getSelectedRow relies on.
        // Dragging columns in the header to reorder them is turned off.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
    }

    /**
     * Stacks the header, table and footer panels in one BorderLayout, with region names taken from
     * stringTable.
     */
    private JComponent buildContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(buildHeaderPanel(), stringTable[2]);
        panel.add(buildTablePanel(), stringTable[1]);
        panel.add(buildFooterPanel(), stringTable[0]);
        return panel;
    }

    private JPanel buildHeaderPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(descriptionLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    /**
     * Puts the table in a scroll pane and the action panel next to it, with a 12-pixel vertical
     * gap between them.
     */
    private JComponent buildTablePanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 12));
        panel.add(new JScrollPane(table), stringTable[1]);
        panel.add(buildActionPanel(), stringTable[0]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel buildActionPanel() {
        // Uses the same MigLayout constraints as the footer panel; moveUpButton and editButton get
        // extra cell constraints from stringTable.
        JPanel panel = new JPanel(new MigLayout(stringTable[5], stringTable[4], ""));
        panel.add(moveUpButton, stringTable[6]);
        panel.add(moveDownButton);
        panel.add(editButton, stringTable[3]);
        panel.add(detailsButton);
        panel.add(removeButton);
        return panel;
    }

    private JPanel buildFooterPanel() {
        JPanel panel = new JPanel(new MigLayout(stringTable[5], stringTable[4], ""));
        panel.add(okButton, stringTable[26]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * Binds Enter and Escape on the content pane to the actions of the OK and cancel buttons,
     * under input-map keys taken from stringTable.
     */
    private void setupKeyStrokes() {
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, stringTable[8], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, stringTable[7], cancelButton.getAction());
    }

    /**
     * Tells the table that every row may have changed, so it reads the row count and cell values
     * from entries again.
     */
    private void refreshTable() {
        ((EntryTableModel) table.getModel()).fireTableDataChanged();
    }

    // Decodes an obfuscated string constant.
    private static char[] decodeChars(String str) {
        char c[] = str.toCharArray();
        if (c.length < 2) c[0] = (char) (c[0] ^ 0xc);
        return c;
    }

    /**
     * Changes the array in place, XORing each character with a key chosen by its position modulo
     * 5, and returns the interned string.
     */
    private static String decodeString(char c[]) {
        for (int i = 0; c.length > i; i++) {
            int k = c[i];
            switch (i % 5) {
                case 0:
                    k ^= 7;
                    break;
                case 1:
                    k ^= 0x22;
                    break;
                case 2:
                    k ^= 0x75;
                    break;
                case 3:
                    k ^= 0x4f;
                    break;
                default:
                    k ^= 0xc;
                    break;
            }
            c[i] = (char) k;
        }

        return (new String(c)).intern();
    }
}
