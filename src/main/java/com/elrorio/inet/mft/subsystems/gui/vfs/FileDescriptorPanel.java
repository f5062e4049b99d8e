/*
 * Shows a single-selection table of VirtualFileDescriptor objects with up, down, add, remove and
 * edit buttons. Button and selection events travel through small listener classes back into this
 * panel's protected methods, which read the selected row and pass the matching descriptor or index
 * to a VirtualFileActions controller. setController and setDescriptors must be called before the
 * buttons are used, because those methods read the controller and the list without null checks.
 * All buttons except add stay disabled until a row is selected, and a new list disables them
 * again. The class also holds a public static skipFlag that other classes in the package read, and
 * a shared AccessPermissionsCodec.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class FileDescriptorPanel {
    /**
     * Safe to read strings[0] here, because the static table is filled at class load, before any
     * instance field is set.
     */
    final Resources resources = new Resources(strings[0]);

	private final JPanel panel = new JPanel();
	private final JTable table = new JTable(new DescriptorTableModel(this));
	private final JButton upButton = new JButton();
	private final JButton downButton = new JButton();
	private final JButton addButton = new JButton();
	private final JButton removeButton = new JButton();
	private final JButton editButton = new JButton();

	/**
	 * Null until setController is called, and every action that finds a valid selection
	 * dereferences it.
	 */
	private VirtualFileActions controller;

	/**
	 * The caller's list is kept as given, not copied. Changes to it reach the table only through a
	 * refresh.
	 */
	List<VirtualFileDescriptor> descriptors;

	public FileDescriptorPanel() {
		initComponents();
	}

	public JComponent getComponent() {
		return panel;
	}

	public void setController(VirtualFileActions controller) {
		Assert.notNull(controller);

		this.controller = controller;
	}

	/**
	 * Refreshes the table and disables the four buttons that depend on a selection, since the old
	 * selection no longer applies; the add button stays enabled.
	 */
	public void setDescriptors(List<VirtualFileDescriptor> descriptors) {
		Assert.notNull(descriptors);

		this.descriptors = descriptors;
		refreshTable();

		upButton.setEnabled(false);
		downButton.setEnabled(false);
		removeButton.setEnabled(false);
		editButton.setEnabled(false);
	}

	/**
	 * A deselection (row -1) leaves the buttons as they were. For example, with 3 rows, selecting
	 * row 0 enables down but not up, and row 2 enables up but not down.
	 */
	protected void onSelectionChanged() {
		int selectedRow = table.getSelectedRow();

		if (selectedRow != -1) {
			upButton.setEnabled(selectedRow > 0);
			downButton.setEnabled(selectedRow < descriptors.size() - 1);
			removeButton.setEnabled(true);
			editButton.setEnabled(true);
		}
	}

	protected void moveUp() {
		int selectedRow = table.getSelectedRow();

		// Row 0 and -1 are both rejected. The selection is then set to selectedRow - 1.
		if (selectedRow > 0) {
			controller.moveUp(selectedRow);
			table.getSelectionModel().setSelectionInterval(selectedRow - 1, selectedRow - 1);
		}
	}

	protected void moveDown() {
		int selectedRow = table.getSelectedRow();

		// -1 is checked explicitly because it would also pass the upper-bound test.
		if (selectedRow != -1 && selectedRow < descriptors.size() - 1) {
			controller.moveDown(selectedRow);
			table.getSelectionModel().setSelectionInterval(selectedRow + 1, selectedRow + 1);
		}
	}

	/**
	 * Reached from the add button through ResetListener; it only calls controller.refresh().
	 */
	protected void addNew() {
		controller.refresh();
	}

	/**
	 * Hands the selected descriptor to controller.delete; neither descriptors nor the table is
	 * changed here.
	 */
	protected void removeSelected() {
		int selectedRow = table.getSelectedRow();

		if (selectedRow != -1) {
			VirtualFileDescriptor descriptor = descriptors.get(selectedRow);
			controller.delete(descriptor);
		}
	}

	protected void editSelected() {
		int selectedRow = table.getSelectedRow();

		// With no selection, nothing happens. Otherwise the selected descriptor goes to
		// controller.open.
		if (selectedRow != -1) {
			VirtualFileDescriptor descriptor = descriptors.get(selectedRow);
			controller.open(descriptor);
		}
	}

	/**
	 * Steps run in order: the table is set up before buildPanel wraps it in a scroll pane, and
	 * labels are set before the buttons are matched in width.
	 */
	private void initComponents() {
		configureTable();
		buildPanel();
		configureButtons();
		attachListeners();
		disableButtons();
	}

	private void configureTable() {
		configureTableColumns();
	}

	private void buildPanel() {
		panel.setLayout(new BorderLayout(0, 12));
		panel.add(new JScrollPane(table), strings[2]);
		panel.add(buildButtonPanel(), strings[1]);
		panel.setBorder(UITools.createRecommendedBorder());
	}

	private void configureButtons() {
		upButton.setText(resources.getString(strings[4]));
		upButton.setMnemonic(resources.getChar(strings[6]));
		downButton.setText(resources.getString(strings[8]));
		downButton.setMnemonic(resources.getChar(strings[5]));
		UITools.makeSameWidth(upButton, downButton);
		addButton.setText(resources.getString(strings[9]));
		addButton.setMnemonic(resources.getChar(strings[11]));
		removeButton.setText(resources.getString(strings[12]));
		removeButton.setMnemonic(resources.getChar(strings[3]));
		editButton.setText(resources.getString(strings[7]));
		editButton.setMnemonic(resources.getChar(strings[10]));
		UITools.makeSameWidth(addButton, removeButton, editButton);
	}

	private void attachListeners() {
		// Each listener holds this panel and calls one method: the remove button calls
		// removeSelected, edit calls editSelected, and add calls addNew.
		table.getSelectionModel().addListSelectionListener(new DescriptorSelectionListener(this));
		upButton.addActionListener(new MoveUpListener(this));
		downButton.addActionListener(new MoveDownListener(this));
		addButton.addActionListener(new ResetListener(this));
		removeButton.addActionListener(new AddDescriptorListener(this));
		editButton.addActionListener(new RemoveDescriptorListener(this));
	}

	/**
	 * Same four buttons that setDescriptors disables; the add button is left enabled.
	 */
	private void disableButtons() {
		upButton.setEnabled(false);
		downButton.setEnabled(false);
		removeButton.setEnabled(false);
		editButton.setEnabled(false);
	}

	private void configureTableColumns() {
		// Single selection means getSelectedRow names the one row every action works on. Turning
		// off column reordering keeps view columns in model order.
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getTableHeader().setReorderingAllowed(false);
		// The model must have at least three columns, or getColumn(2) throws.
		table.getColumnModel().getColumn(2).setMinWidth(15);
		table.getColumnModel().getColumn(2).setPreferredWidth(15);
	}

	private JPanel buildButtonPanel() {
		// Column, row and cell constraints for MigLayout come from the string table, with an empty
		// third argument.
		JPanel panel = new JPanel(new MigLayout(strings[14], strings[15], ""));
		panel.add(upButton, strings[16]);
		panel.add(downButton);
		panel.add(addButton, strings[13]);
		panel.add(removeButton);
		panel.add(editButton);
		return panel;
	}

	private void refreshTable() {
		((DescriptorTableModel) table.getModel()).fireTableDataChanged();
	}

    /**
     * Public and static, with a default of 0. DialogHelper.chooseDirectory and the loops in
     * DlpRulesController read it, and a nonzero value changes their control flow.
     */
    public static int skipFlag;

    /**
     * Decoded at class load into 17 entries, so every index the panel uses must stay below 17.
     */
    private static final String[] strings = {xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};

    /**
     * Created once, when the class loads, and shared by all instances.
     */
    static final AccessPermissionsCodec SUPPORT;

    static {
        SUPPORT = new AccessPermissionsCodec();
    }

    /**
     * Returns the seed's characters, flipping the first one with 0x32 when the array holds fewer
     * than two characters.
     */
    private static char[] toXorChars(String seed) {
        char[] chars = seed.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x32);
        }
        return chars;
    }

    // Decodes an entry of the string table with a five-character XOR key
    private static String xorDecode(char[] chars) {
        // out aliases the input, so decoding overwrites the array built by toXorChars.
        char[] out = chars;
        for (int i = 0, n = out.length; i < n; i++) {
            char decoded = out[i];
            int key;
            // The key repeats every five characters; for example, index 6 gives 6 % 5 = 1, and
            // that character is XORed with 123.
            switch (i % 5) {
                case 0: key = 96; break;
                case 1: key = 123; break;
                case 2: key = 98; break;
                case 3: key = 120; break;
                default: key = 50; break;
            }
            out[i] = (char) (decoded ^ key);
        }
        return new String(out).intern();
    }
}
