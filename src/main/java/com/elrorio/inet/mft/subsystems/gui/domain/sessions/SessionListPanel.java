/*
 * Builds a tab that shows a single-selection table of connection statistics above a bar with add
 * and remove buttons. User actions on it become calls on a SessionPanelListener. The table model
 * is built with this panel. setConnections swaps the connection list and fires a data-changed
 * event on the table model. Small handler objects route button clicks and selection changes back
 * into onAdd, onRemove and updateButtons, and remove is enabled only while a row is selected.
 * setListener must be called before either button is used, since onAdd and onRemove call the
 * listener directly.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.sessions;

import com.elrorio.inet.mft.ConnectionStatistics;
import com.elrorio.inet.mft.subsystems.gui.TabContent;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;

import net.miginfocom.swing.MigLayout;

public class SessionListPanel implements TabContent {
    /**
     * Package-visible and built from the bundle name at strings[6].
     */
    final Resources resources;
    private final JPanel panel;
    private final ConnectionTableModel tableModel;
    private final JTable table;
    private final JButton addButton;
    private final JButton removeButton;
    /**
     * Null until setConnections is called; getSelectedConnection indexes it by table row, so row
     * order must match list order.
     */
    List<ConnectionStatistics> connections;
    private SessionPanelListener listener;
	/**
	 * Static count read by SessionDialogs; the constructor raises it only while
	 * AbstractEvent.flipped is set.
	 */
	public static int instances = 0;

	/**
	 * Keys and constraints by index: 0 and 3 are the remove and add mnemonics, 1 and 2 the button
	 * texts, 4 and 5 BorderLayout positions, 6 the bundle name, 7 to 9 MigLayout arguments, and 10
	 * the title key.
	 */
	private static final String[] strings = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
			decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    /**
     * Every component is created before initialize(), because initialize lays them out and wires
     * them.
     */
    public SessionListPanel() {
		// The count is read before building and written back afterwards, only when flipped is set.
		int i = instances;
        resources = new Resources(strings[6]);
        panel = new JPanel();
        tableModel = new ConnectionTableModel(this);
        table = new JTable(tableModel);
        addButton = new JButton();
        removeButton = new JButton();
        initialize();
		if (AbstractEvent.flipped) instances = i + 1;
    }

    @Override
    public String getTitle() {
        return resources.getString(strings[10]);
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }

    public void setListener(SessionPanelListener sessionPanelListener) {
        Assert.notNull(sessionPanelListener);
        listener = sessionPanelListener;
    }

    /**
     * Null is rejected; the list is kept by reference, so a caller's later changes appear after
     * the next refresh.
     */
    public void setConnections(List<ConnectionStatistics> connections) {
        Assert.notNull(connections);
        this.connections = connections;
        tableModel.fireTableDataChanged();
    }

    /**
     * Returns -1 when nothing is selected, as JTable does.
     */
    public int getSelectedRow() {
        return table.getSelectedRow();
    }

    /**
     * Needs a selected row, because -1 would make List.get throw.
     */
    private ConnectionStatistics getSelectedConnection() {
        return connections.get(getSelectedRow());
    }

    protected void onAdd() {
        listener.onAdd(this);
    }

    protected void onRemove() {
        // With no selection, a click does nothing.
        if (hasSelection()) {
            listener.onRemove(this, getSelectedConnection());
        }
    }

    protected void updateButtons() {
        boolean enable = getSelectedRow() != -1;
        removeButton.setEnabled(enable);
    }

    /**
     * The table is configured before it goes into a scroll pane, and listeners are added after
     * layout; remove starts disabled because no row is selected yet.
     */
    private void initialize() {
        initTable();
        layoutComponents();
        addListeners();
        updateTexts();
        disableRemoveButton();
    }

    private void initTable() {
        configureTable();
    }

    private void layoutComponents() {
        panel.setLayout(new BorderLayout(0, 0));

        JComponent tablePanel = createTablePanel();
        panel.add(tablePanel, strings[5]);

        JPanel buttonPanel = createButtonPanel();
        panel.add(buttonPanel, strings[4]);
    }

    private void addListeners() {
        table.getSelectionModel().addListSelectionListener(new SelectionHandler(this));
        addButton.addActionListener(new AddHandler(this));
        removeButton.addActionListener(new RemoveHandler(this));
    }

    private void updateTexts() {
        addButton.setText(resources.getString(strings[1]));
        addButton.setMnemonic(resources.getChar(strings[3]));
        removeButton.setText(resources.getString(strings[2]));
        removeButton.setMnemonic(resources.getChar(strings[0]));
    }

    private void disableRemoveButton() {
        removeButton.setEnabled(false);
    }

    private void configureTable() {
        ListSelectionModel selectionModel = table.getSelectionModel();
        // Single selection makes getSelectedRow the one row that remove acts on.
        selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Zero intercell spacing removes the gaps between cells, and column dragging is turned
        // off.
        table.setIntercellSpacing(new Dimension(0, 0));
        JTableHeader tableHeader = table.getTableHeader();
        tableHeader.setReorderingAllowed(false);
    }

    private JComponent createTablePanel() {
        JPanel tablePanel = new JPanel(new BorderLayout(0, 0));

        JComponent tableComponent = new JScrollPane(table);
        tablePanel.add(tableComponent, strings[5]);
        tablePanel.setBorder(UITools.createRecommendedBorder());
        return tablePanel;
    }

    private JPanel createButtonPanel() {
        // Layout and column constraints come from strings[7] and strings[9], with no row
        // constraints; strings[8] places the remove button.
        JPanel buttonPanel = new JPanel(new MigLayout(strings[7], strings[9], ""));

        buttonPanel.add(addButton);
        buttonPanel.add(removeButton, strings[8]);
        buttonPanel.setBorder(UITools.createButtonsBorder());
        return buttonPanel;
    }

    private boolean hasSelection() {
        return getSelectedRow() > -1;
    }

    // First step of decoding an obfuscated string constant
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character input is XORed once more before the indexed pass.
        if (chars.length < 2) chars[0] ^= '@';
        return chars;
    }

    // Second step: XOR with a repeating five-value key
    private static String decodeString(char[] chars) {
        // Each char is XORed by the value chosen from its index mod 5, in place, and the result is
        // interned.
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            char ch = chars[i];
            int q;
            switch (i % 5) {
                case 0:
                    q = 125;
                    break;
                case 1:
                    q = 53;
                    break;
                case 2:
                    q = 117;
                    break;
                case 3:
                    q = 88;
                    break;
                default:
                    q = 64;
                    break;
            }
            chars[i] = (char) (ch ^ q);
        }
        return new String(chars).intern();
    }
}
