/*
 * A modal Swing dialog that implements FormView and edits one upload form: its name, description,
 * enabled flag, batch-or-file prompt choice, an optional group, and an ordered table of
 * FormElement rows. The dialog changes no data itself. Each button press calls the
 * FormView.Listener given to show(), passing this view. The listener then reads fields through the
 * getters and calls back into add, replace, delete, confirmDeletion or the error methods.
 * Construction builds and wires every component once, in the fixed order in init(). Up and down
 * reorder rows directly in the table model, and closing the window routes to the cancel handler.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.FormElement;
import com.elrorio.util.CancellationException;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.ConfirmationDialog;
import com.elrorio.util.gui.windows.MessageDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

public class FormDialog implements FormView {

    /**
     * Fixed dialog size applied in initDialog, which also centres the dialog on its parent.
     */
    private static final Dimension SIZE = new Dimension(600, 600);

    private final Resources resources;

    private final JDialog dialog;

    private final JLabel panelDescriptionLabel;
    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JCheckBox enabledBox;
    private final JLabel descriptionLabel;
    private final JTextField descriptionField;
    private final JLabel promptLabel;
    private final JRadioButton batchButton;
    private final JRadioButton fileButton;
    private final JCheckBox groupCheckBox;
    private final JComboBox groupsBox;
    private final TitledBorder elementsBorder;
    /**
     * Backs the elements table and holds the FormElement rows. Every add, replace, delete and
     * reorder goes through this model.
     */
    private final ElementsTableModel tableModel;
    private final JTable table;
    private final JButton upButton;
    private final JButton downButton;
    private final JButton addButton;
    private final JButton editButton;
    private final JButton deleteButton;
    private final JButton submitButton;
    private final JButton cancelButton;

    /**
     * Receives user actions. It is null until show() runs, so the button handlers rely on show()
     * being called before the user can press anything.
     */
    private FormView.Listener listener;

    /**
     * Reads guardFlag before building anything. When it is non-zero, the constructor toggles
     * AbstractEvent.guardToggle once after init() finishes. Components must exist before init()
     * runs, because every init step reads these final fields.
     */
    public FormDialog() {
        int guard = FormDialog.guardFlag;
        this.resources = new Resources(RESOURCE_KEYS[18]);

        dialog = UITools.createDialog(Registry.getFrame());

        panelDescriptionLabel = new JLabel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        enabledBox = new JCheckBox();
        descriptionLabel = new JLabel();
        descriptionField = new JTextField();
        promptLabel = new JLabel();
        batchButton = new JRadioButton();
        fileButton = new JRadioButton();
        groupCheckBox = new JCheckBox();
        groupsBox = new JComboBox();
        elementsBorder = new TitledBorder(BorderFactory.createEtchedBorder(), "");
        tableModel = new ElementsTableModel();
        table = new JTable(tableModel);
        upButton = new JButton();
        downButton = new JButton();
        addButton = new JButton();
        editButton = new JButton();
        deleteButton = new JButton();
        submitButton = new JButton();
        cancelButton = new JButton();

        init();
        if (guard != 0) {
            AbstractEvent.guardToggle = !AbstractEvent.guardToggle;
        }
    }

    /**
     * The listener is stored before setVisible because the dialog is modal. setVisible blocks the
     * caller until hide() disposes the dialog, and button events arrive during that time.
     */
    public void show(FormView.Listener listener) {
        this.listener = listener;

        dialog.setVisible(true);
    }

    /**
     * Disposing also ends the modal wait inside show(), so show() returns to its caller.
     */
    public void hide() {
        dialog.dispose();
    }

    /**
     * The title comes from one of two resource keys: one when true (a new form) and another when
     * false.
     */
    public void setNew(boolean value) {
        dialog.setTitle(value
                ? resources.getString(RESOURCE_KEYS[22])
                : resources.getString(RESOURCE_KEYS[21])
        );
    }

    public String getName() {
        return nameField.getText();
    }

    public void setName(String name) {
        this.nameField.setText(name);
    }

    public void setNameEditable(boolean nameEditable) {
        this.nameField.setEditable(nameEditable);
    }

    public boolean getEnabled() {
        return enabledBox.isSelected();
    }

    public void setEnabled(boolean enabled) {
        this.enabledBox.setSelected(enabled);
    }

    public String getDescriptiron() {
        return descriptionField.getText();
    }

    public void setDescription(String descriptiron) {
        this.descriptionField.setText(descriptiron);
    }

    public boolean getBatch() {
        return batchButton.isSelected();
    }

    /**
     * Both radio buttons are set explicitly. With true, batch is selected and file is cleared;
     * with false, the reverse. Together with the ButtonGroup from initListeners, this keeps
     * exactly one selected.
     */
    public void setBatch(boolean batch) {
        batchButton.setSelected(batch);
        fileButton.setSelected(!batch);
    }

    /**
     * Returns null when the group checkbox is unticked, even if the combo box still shows an item.
     * Otherwise it returns the selected item's text.
     */
    public String getGroup() {
        return groupCheckBox.isSelected()
                ? groupsBox.getSelectedItem().toString()
                : null;
    }

    /**
     * The checkbox is ticked only when a group is given and the combo box already has items. For
     * example, setGroup with a name and no items leaves it unticked, so setGroups must run first.
     * Ticking fires the item listener, which enables the combo box. For this non-editable combo
     * box, a name not in the list leaves the selection as it was.
     */
    public void setGroup(String group) {
        groupCheckBox.setSelected(group != null && groupsBox.getItemCount() > 0);
        if (group != null) {
            groupsBox.setSelectedItem(group);
        }
    }

    /**
     * Rebuilds the combo box items from the array. When guardFlag is non-zero, the loop stops
     * after the first item. A non-empty list starts with index 0 selected, and an empty list
     * disables the group checkbox so no group can be chosen.
     */
    public void setGroups(String[] groups) {
        int guard = FormDialog.guardFlag;
        groupsBox.removeAllItems();
        for (String group : groups) {
            groupsBox.addItem(group);
            if (guard != 0) {
                break;
            }
        }
        if (groups.length > 0) {
            groupsBox.setSelectedIndex(0);
        }
        groupCheckBox.setEnabled(groups.length > 0);
    }

    public void add(FormElement element) {
        tableModel.add(element);
    }

    /**
     * Writes the element into the row that is currently selected. Single selection keeps this the
     * row whose index was passed to onEdit, provided the selection has not moved since.
     */
    public void replace(FormElement element) {
        tableModel.set(element, table.getSelectedRow());
    }

    public void delete(int index) {
        tableModel.remove(index);
    }

    public FormElement[] getElements() {
        return tableModel.get();
    }

    public void setElements(FormElement[] elements) {
        tableModel.set(elements);
    }

    /**
     * The title and message come from resources, and the message is formatted with the element's
     * name. A CancellationException from the confirmation call propagates to this method's caller.
     */
    public void confirmDeletion(FormElement element) throws CancellationException {
        ConfirmationDialog.confirmYesNoQuestion(
                dialog,
                resources.getString(RESOURCE_KEYS[9]),
                resources.getString(RESOURCE_KEYS[8], element.getName())
        );
    }

    public void showBadNameError() {
        MessageDialog.showError(
                dialog,
                resources.getString(RESOURCE_KEYS[5]),
                resources.getString(RESOURCE_KEYS[4])
        );
    }

    public void showNameExistsError(String name) {
        MessageDialog.showError(
                dialog,
                resources.getString(RESOURCE_KEYS[2]),
                resources.getString(RESOURCE_KEYS[3], name)
        );
    }

    /**
     * Runs on every selection change and sets which row buttons are usable. Example with 3 rows:
     * selection 0 disables only up; selection 2 disables only down (2 < 2 is false); no selection
     * (-1) disables up, down, edit and delete.
     */
    protected void rowSelected() {
        int selected = table.getSelectedRow();
        int rowCount = table.getRowCount();

        upButton.setEnabled(selected > 0);
        downButton.setEnabled(selected > -1 && selected < rowCount - 1);
        editButton.setEnabled(selected > -1);
        deleteButton.setEnabled(selected > -1);
    }

    /**
     * moveUp returns the row's new index. Reselecting that index keeps the moved element
     * highlighted, and the selection listener then re-runs rowSelected so the buttons match the
     * new position.
     */
    protected void upButtonActionPerformed() {
        int selected = table.getSelectedRow();
        selected = tableModel.moveUp(selected);
        table.getSelectionModel().setSelectionInterval(selected, selected);
    }

    /**
     * Mirrors the up handler: moveDown returns the new index, which is reselected so repeated
     * presses keep moving the same element.
     */
    protected void downButtonActionPerformed() {
        int selected = table.getSelectedRow();
        selected = tableModel.moveDown(selected);
        table.getSelectionModel().setSelectionInterval(selected, selected);
    }

    protected void addButtonActionPerformed() {
        listener.onAdd(this);
    }

    /**
     * Does nothing without a selection. Otherwise it passes the element and its row index, so the
     * listener can later call replace for that row.
     */
    protected void editButtonActionPerformed() {
        int selected = table.getSelectedRow();
        if (selected > -1) {
            listener.onEdit(this, tableModel.get(selected), selected);
        }
    }

    /**
     * Does nothing without a selection. The row index is passed so the listener can call
     * delete(index) after confirming.
     */
    protected void deleteButtonActionPerformed() {
        int selected = table.getSelectedRow();
        if (selected > -1) {
            listener.onDelete(this, tableModel.get(selected), selected);
        }
    }

    protected void submitButtonActionPerformed() {
        listener.onSubmit(this);
    }

    protected void cancelButtonActionPerformed() {
        listener.onCancel(this);
    }

    /**
     * The order matters. Table setup precedes layout. Texts are set before makeSameWidth, which
     * sizes buttons from their text. Listeners and key strokes come after setContentPane, because
     * initStrokes casts the content pane set here. Initial state comes last, so the group combo
     * box starts disabled to match the unticked checkbox.
     */
    private void init() {
        initComponents();
        initDialog();
        initI18n();
        initListeners();
        initState();
    }

    private void initComponents() {
        groupsBox.setEditable(false);
        initTable();
    }

    /**
     * DO_NOTHING_ON_CLOSE stops the window closing by itself. The window listener sends closing to
     * the cancel handler, and the Listener decides whether to call hide(). The size is set before
     * setLocationRelativeTo so centring uses the final size.
     */
    private void initDialog() {
        dialog.setContentPane(createContentPane());
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(SIZE);
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void initI18n() {
        panelDescriptionLabel.setText(resources.getString(RESOURCE_KEYS[23]));
        nameLabel.setText(resources.getString(RESOURCE_KEYS[43]));
        enabledBox.setText(resources.getString(RESOURCE_KEYS[28]));
        descriptionLabel.setText(resources.getString(RESOURCE_KEYS[41]));
        promptLabel.setText(resources.getString(RESOURCE_KEYS[32]));
        batchButton.setText(resources.getString(RESOURCE_KEYS[26]));
        fileButton.setText(resources.getString(RESOURCE_KEYS[45]));
        groupCheckBox.setText(resources.getString(RESOURCE_KEYS[29]));
        elementsBorder.setTitle(resources.getString(RESOURCE_KEYS[35]));
        upButton.setText(resources.getString(RESOURCE_KEYS[34]));
        upButton.setMnemonic(resources.getChar(RESOURCE_KEYS[37]));
        downButton.setText(resources.getString(RESOURCE_KEYS[25]));
        downButton.setMnemonic(resources.getChar(RESOURCE_KEYS[40]));
        UITools.makeSameWidth(upButton, downButton);
        addButton.setText(resources.getString(RESOURCE_KEYS[31]));
        addButton.setMnemonic(resources.getChar(RESOURCE_KEYS[42]));
        editButton.setText(resources.getString(RESOURCE_KEYS[27]));
        editButton.setMnemonic(resources.getChar(RESOURCE_KEYS[30]));
        deleteButton.setText(resources.getString(RESOURCE_KEYS[39]));
        deleteButton.setMnemonic(resources.getChar(RESOURCE_KEYS[33]));
        UITools.makeSameWidth(addButton, editButton, deleteButton);
        submitButton.setText(resources.getString(RESOURCE_KEYS[38]));
        submitButton.setMnemonic(resources.getChar(RESOURCE_KEYS[44]));
        cancelButton.setText(resources.getString(RESOURCE_KEYS[36]));
        cancelButton.setMnemonic(resources.getChar(RESOURCE_KEYS[24]));
        UITools.makeSameWidth(submitButton, cancelButton);
    }

    /**
     * The ButtonGroup makes the batch and file radio buttons mutually exclusive.
     */
    private void initListeners() {
        ButtonGroup bg = new ButtonGroup();
        bg.add(batchButton);
        bg.add(fileButton);

        dialog.addWindowListener(
                new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        cancelButtonActionPerformed();
                    }
                }
        );
        // Ties the group combo box's enabled state to the checkbox. This covers user clicks and
        // also programmatic setSelected calls from setGroup.
        groupCheckBox.addItemListener(
                new ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        groupBoxItemStateChanged(e.getStateChange() == ItemEvent.SELECTED);
                    }
                }
        );
        table.getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent e) {
                        rowSelected();
                    }
                }
        );
        upButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        upButtonActionPerformed();
                    }
                }
        );
        downButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        downButtonActionPerformed();
                    }
                }
        );
        addButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        addButtonActionPerformed();
                    }
                }
        );
        editButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        editButtonActionPerformed();
                    }
                }
        );
        deleteButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        deleteButtonActionPerformed();
                    }
                }
        );
        submitButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        submitButtonActionPerformed();
                    }
                }
        );
        cancelButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        cancelButtonActionPerformed();
                    }
                }
        );
        // Key strokes are bound here, after initDialog has installed the JPanel content pane that
        // initStrokes casts to JComponent.
        initStrokes();

        // Attaches the shared clipboard context menu to both editable text fields.
        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(descriptionField);
    }

    /**
     * Batch starts as the default prompt choice. All row buttons start disabled because the table
     * has no selection until rowSelected runs.
     */
    private void initState() {
        batchButton.setSelected(true);
        groupsBox.setEnabled(false);
        upButton.setEnabled(false);
        downButton.setEnabled(false);
        editButton.setEnabled(false);
        deleteButton.setEnabled(false);
    }

    /**
     * Stacks three panels in a BorderLayout. Their positions are the constraint strings taken from
     * RESOURCE_KEYS.
     */
    private JComponent createContentPane() {
        JPanel result = new JPanel(new BorderLayout(0, 0));
        result.add(createDescriptionPanel(), RESOURCE_KEYS[46]);
        result.add(createDataPanel(), RESOURCE_KEYS[0]);
        result.add(createButtonBar(), RESOURCE_KEYS[1]);
        return result;
    }

    private JPanel createDescriptionPanel() {
        // to have 12 px margin between components.
        JPanel result = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        result.setBackground(Color.WHITE);
        result.add(panelDescriptionLabel);
        result.setBorder(new ButtomEtchedBorder());
        return result;
    }

    /**
     * The 12 px vertical gap separates the form fields above from the elements table below.
     */
    private JPanel createDataPanel() {
        JPanel result = new JPanel(new BorderLayout(0, 12));
        result.add(createNorthPanel(), RESOURCE_KEYS[46]);
        result.add(createTablePanel(), RESOURCE_KEYS[0]);
        result.setBorder(UITools.createDataBorder());
        return result;
    }

    /**
     * A MigLayout whose layout, column and row constraints come from RESOURCE_KEYS. Components are
     * added in visual order as label-and-field pairs, with the per-component constraint strings
     * controlling where each row wraps.
     */
    private JPanel createNorthPanel() {
        JPanel result = new JPanel(
                new MigLayout(
                        RESOURCE_KEYS[14],
                        RESOURCE_KEYS[15],
                        RESOURCE_KEYS[11]
                )
        );
        result.add(nameLabel);
        result.add(nameField, RESOURCE_KEYS[13]);
        result.add(descriptionLabel);
        result.add(descriptionField, RESOURCE_KEYS[13]);
        result.add(promptLabel);
        result.add(batchButton, RESOURCE_KEYS[12]);
        result.add(fileButton, RESOURCE_KEYS[10]);
        result.add(groupCheckBox);
        result.add(groupsBox, RESOURCE_KEYS[10]);
        result.add(enabledBox, RESOURCE_KEYS[10]);
        return result;
    }

    private void groupBoxItemStateChanged(boolean selected) {
        groupsBox.setEnabled(selected);
    }

    /**
     * The table sits in a scroll pane, with its button bar below. The titled elements border is
     * compounded with the standard inner border.
     */
    private JComponent createTablePanel() {
        JPanel result = new JPanel(new BorderLayout(0, 12));
        result.add(new JScrollPane(table), RESOURCE_KEYS[0]);
        result.add(createTableButtonBar(), RESOURCE_KEYS[1]);
        result.setBorder(
                BorderFactory.createCompoundBorder(
                        elementsBorder,
                        UITools.createRecommendedBorder()
                )
        );
        return result;
    }

    /**
     * Submit carries its own constraint string and cancel uses the layout defaults, both within
     * one MigLayout row.
     */
    private JPanel createButtonBar() {
        JPanel result = new JPanel(
                new MigLayout(
                        RESOURCE_KEYS[14],
                        RESOURCE_KEYS[16],
                        ""
                )
        );
        result.add(submitButton, RESOURCE_KEYS[17]);
        result.add(cancelButton);
        result.setBorder(UITools.createRecommendedBorder());
        return result;
    }


    /**
     * Column reordering is turned off so on-screen column positions stay equal to model columns,
     * which the width setting on column 3 relies on. Column 3 is kept narrow at 15 px. Single
     * selection makes getSelectedRow name exactly one row for edit, delete, replace and the move
     * buttons.
     */
    private void initTable() {
        table.getTableHeader().setReorderingAllowed(false);
        table.getColumnModel().getColumn(3).setMinWidth(15);
        table.getColumnModel().getColumn(3).setPreferredWidth(15);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    /**
     * Up and down come first, followed by add, edit and delete. The constraint strings on up and
     * add control the spacing between the two groups.
     */
    private JPanel createTableButtonBar() {
        JPanel result = new JPanel(
                new MigLayout(
                        RESOURCE_KEYS[14],
                        RESOURCE_KEYS[16],
                        ""
                )
        );
        result.add(upButton, RESOURCE_KEYS[20]);
        result.add(downButton);
        result.add(addButton, RESOURCE_KEYS[19]);
        result.add(editButton);
        result.add(deleteButton);
        return result;
    }

    /**
     * Binds Enter and Escape on the whole content pane, under names from RESOURCE_KEYS, to the
     * submit and cancel buttons' actions. The keys therefore work whichever field has focus.
     */
    private void initStrokes() {
        UITools.setupStroke(
                (JComponent) dialog.getContentPane(),
                KeyEvent.VK_ENTER,
                RESOURCE_KEYS[7],
                submitButton.getAction()
        );
        UITools.setupStroke(
                (JComponent) dialog.getContentPane(),
                KeyEvent.VK_ESCAPE,
                RESOURCE_KEYS[6],
                cancelButton.getAction()
        );
    }

	/**
	 * When non-zero, the constructor toggles AbstractEvent.guardToggle and setGroups keeps only
	 * the first group.
	 */
	public static int guardFlag;
	/**
	 * Strings used throughout the class as resource keys, MigLayout and BorderLayout constraints,
	 * and key-stroke names. Each entry is produced once, at class initialization, by passing its
	 * literal through xorToChars and then xorToString.
	 */
	private static final String[] RESOURCE_KEYS = new String[] {
		xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")),
		xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")),
		xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")),
		xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")),
		xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars(""))
	};


    /**
     * Converts the literal to a char array. Only for arrays shorter than 2 does it also XOR the
     * first character with 0xc. Longer strings come back unchanged, ready for the cycling XOR.
     */
    private static char[] xorToChars(String s) {
        char[] c = s.toCharArray();
        if (c.length < 2) {
            c[0] ^= 0xc;
        }
        return c;
    }

    // XOR each character with a key cycling over five values.
    private static String xorToString(char[] c) {
        for (int i = 0, len = c.length; i < len; ++i) {
            int key;
            // Worked example: index 0 uses 116, index 3 uses 108, index 7 gives 7 % 5 = 2 and uses
            // 53, and index 5 wraps back to 116.
            switch (i % 5) {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 12;
                    break;
            }
            // Mutates the caller's array in place. For a one-character input, index 0 therefore
            // receives both 0xc from xorToChars and 116 from this loop.
            c[i] ^= key;
        }
        // intern returns the JVM's canonical String, so equal results share one instance.
        return new String(c).intern();
    }
}
