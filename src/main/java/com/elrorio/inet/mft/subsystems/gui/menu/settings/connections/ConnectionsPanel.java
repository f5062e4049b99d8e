package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

import com.elrorio.inet.mft.subsystems.gui.TabContent;
import com.elrorio.inet.mft.subsystems.management.ManagerConnection;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class ConnectionsPanel implements TabContent {

	final Resources resources = new Resources(encodedStrings[19]);
	
    private final JPanel panel = new JPanel();
    private final JTable table = new JTable(new ConnectionTableModel(this));
    private final JCheckBox firstOptionBox = new JCheckBox();
    private final JCheckBox secondOptionBox = new JCheckBox();
    private final JButton editButton = new JButton();
    private final JButton addButton = new JButton();
    private final JButton selectButton = new JButton();
    private final JButton deleteButton = new JButton();

    private ConnectionsViewListener presenter;

    List<ManagerConnection> connections = Collections.emptyList();
    ManagerConnection selectedConnection;

    // region Construction

    public ConnectionsPanel() {
        init();
    }

    // endregion

    // region Presentation methods

    public void setPresenter(ConnectionsViewListener presenter) {
        Assert.notNull(presenter);
        this.presenter = presenter;
    }

    // endregion

    // region TabContent implementation

    public String getTitle() {
        return resources.getString(encodedStrings[4]);
    }

    public JComponent getComponent() {
        return panel;
    }

    // endregion

    // region Data access methods

    public void setConnections(Set<ManagerConnection> connections) {
        this.connections = new LinkedList<ManagerConnection>(connections);
        Collections.sort(this.connections, new ManagerConnection.NameComparator());

        refreshTable();
        editButton.setEnabled(false);
        selectButton.setEnabled(false);
        deleteButton.setEnabled(false);
    }

    public void setSelectedConnection(ManagerConnection connection) {
        selectedConnection = connection;
        refreshTable();
    }

    public boolean isFirstOptionSelected() {
        return firstOptionBox.isSelected();
    }

    public void setFirstOptionSelected(boolean selected) {
        firstOptionBox.setSelected(selected);
    }

    public boolean isSecondOptionSelected() {
        return secondOptionBox.isSelected();
    }

    public void setSecondOptionSelected(boolean selected) {
        secondOptionBox.setSelected(selected);
    }

    // endregion

    // region Actions handling methods

    protected void onSelectionChanged() {
        int row = table.getSelectedRow();
        if (row != UNSELECTED) {
            editButton.setEnabled(true);
            selectButton.setEnabled(true);
            deleteButton.setEnabled(connections.size() > 1);
        }
    }

    protected void onSelect() {
        int row = table.getSelectedRow();
        if (row != UNSELECTED) {
            ManagerConnection connection = connections.get(row);
            presenter.selectConnection(connection);
            table.getSelectionModel().setSelectionInterval(row, row);
        }
    }

    protected void onAdd() {
        presenter.addConnection();
    }

    protected void onEdit() {
        int row = table.getSelectedRow();
        if (row != UNSELECTED) {
            ManagerConnection connection = connections.get(row);
            presenter.editConnection(connection);
        }
    }

    protected void onDelete() {
        int row = table.getSelectedRow();
        if (row != UNSELECTED) {
            ManagerConnection connection = connections.get(row);
            presenter.deleteConnection(connection);
        }
    }

    // endregion

    // region Initialization

    private void init() {
        initTable();
        initLayout();
        initTexts();
        initListeners();
        initButtons();
    }

    private void initTable() {
        configureTable();
    }

    private void initLayout() {
        panel.setLayout(new MigLayout(encodedStrings[1], encodedStrings[3], encodedStrings[0]));
        panel.add(createTablePanel(), encodedStrings[2]);
        panel.add(firstOptionBox, encodedStrings[2]);
        panel.add(secondOptionBox, encodedStrings[2]);
        panel.setBorder(UITools.createRecommendedBorder());
    }

    private void initTexts() {
        editButton.setText(resources.getString(encodedStrings[10]));
        editButton.setMnemonic(resources.getChar(encodedStrings[13]));

        addButton.setText(resources.getString(encodedStrings[8]));
        addButton.setMnemonic(resources.getChar(encodedStrings[7]));

        selectButton.setText(resources.getString(encodedStrings[11]));
        selectButton.setMnemonic(resources.getChar(encodedStrings[15]));

        deleteButton.setText(resources.getString(encodedStrings[14]));
        deleteButton.setMnemonic(resources.getChar(encodedStrings[16]));

        UITools.makeSameWidth(addButton, selectButton, deleteButton);
        
        firstOptionBox.setText(resources.getString(encodedStrings[12]));
        secondOptionBox.setText(resources.getString(encodedStrings[9]));
    }

    private void initListeners() {
        table.getSelectionModel().addListSelectionListener(new TableSelectionListener(this));
        editButton.addActionListener(new EditButtonListener(this));
        addButton.addActionListener(new AddButtonListener(this));
        selectButton.addActionListener(new SelectButtonListener(this));
        deleteButton.addActionListener(new DeleteButtonListener(this));
    }

    private void initButtons() {
        editButton.setEnabled(false);
        selectButton.setEnabled(false);
        deleteButton.setEnabled(false);
    }

    // endregion

    // region Helper methods

    private void configureTable() {
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
    }

    private JPanel createTablePanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 12));
        panel.add(new JScrollPane(table), encodedStrings[5]);
        panel.add(createButtonPanel(), encodedStrings[6]);
        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(encodedStrings[1], encodedStrings[17], ""));
        panel.add(editButton);
        panel.add(addButton, encodedStrings[18]);
        panel.add(selectButton);
        panel.add(deleteButton);
        return panel;
    }

    private void refreshTable() {
        ((ConnectionTableModel) table.getModel()).fireTableDataChanged();
    }

    // endregion

    // String constants are stored XOR-encoded and decoded once at class initialisation
    private static final String[] encodedStrings = new String[] {
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars(""))
    };

    private static final int UNSELECTED = -1;
    
    private static char[] prepareChars(String encodedString) {
        char[] chars = encodedString.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= '8';
        }

        return chars;
    }
    
    private static String decodeString(char[] chars) {
        int count = chars.length;

        for (int i = 0; i < count; i++) {
        	char mask = '8';

            switch (i % 5) {
                case 0:
                    mask = '\r';
                    break;
                case 1:
                    mask = '\u000e';
                    break;
                case 2:
                    mask = '>';
                    break;
                case 3:
                    mask = '\u0014';
                    break;
            }

            chars[i] ^= mask;
        }

        return new String(chars).intern();
    }
}
