package com.elrorio.inet.mft.subsystems.gui.menu.settings.autostart;

import com.elrorio.inet.mft.DomainsAutoStart;
import com.elrorio.inet.mft.subsystems.gui.TabContent;
import com.elrorio.util.Pair;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class AutoStartPanel implements TabContent {

    final Resources resources;

    private final JPanel panel;
    private final JTable table;
    private final JButton enableButton;
    private final JButton disableButton;

    private DomainsAutoStart domains;
    List<Pair<String, Boolean>> entries;
    
    public AutoStartPanel() {
        int guardValue = guard;
        resources = new Resources(labels[0]);
        panel = new JPanel();
        table = new JTable(new AutoStartTableModel(this, null));
        enableButton = new JButton();
        disableButton = new JButton();
        entries = Collections.emptyList();
        
        buildUi();

        // flips the shared guard flag when the counter is set
        if (guardValue != 0) {
            AbstractEvent.guardFlag = !AbstractEvent.guardFlag;
        }
    }

    public String getTitle() {
        return resources.getString(labels[4]);
    }

    public JComponent getComponent() {
        return panel;
    }

    public void setDomains(DomainsAutoStart domains) {
        int guardValue = guard;
        this.domains = domains;
        entries = this.domains.asList();
        Collections.sort(entries, new EntryComparator(this));

        refreshTable();

        enableButton.setEnabled(false);
        disableButton.setEnabled(false);

        if (AbstractEvent.guardFlag) {
            guardValue++;
            guard = guardValue;
        }
    }

    public DomainsAutoStart getDomains() {
        return domains;
    }

    protected void onSelectionChanged() {
        if (table.getSelectedRow() != -1) {
            enableButton.setEnabled(true);
            disableButton.setEnabled(true);
        }
    }

    protected void toggleSelected() {
        int row = table.getSelectedRow();
        if (row == -1) {
            return;
        }

        Pair<String, Boolean> selection = entries.get(row);
        boolean newState = !selection.second;
        domains.set(selection.first, newState);
        selection.second = newState;

        refreshTable();
        table.getSelectionModel().setSelectionInterval(row, row);
    }

    protected void enableSelected() {
        int row = table.getSelectedRow();
        if (row == -1) {
            return;
        }

        Pair<String, Boolean> selection = entries.get(row);
        domains.set(selection.first, true);
        selection.second = true;

        refreshTable();
        table.getSelectionModel().setSelectionInterval(row, row);
    }

    protected void disableSelected() {
        int row = table.getSelectedRow();
        if (row == -1) {
            return;
        }

        Pair<String, Boolean> selection = entries.get(row);
        domains.set(selection.first, false);
        selection.second = false;

        refreshTable();
        table.getSelectionModel().setSelectionInterval(row, row);
    }

    private void buildUi() {
        configureTable();
        layoutPanel();
        configureButtons();
        addListeners();
        disableButtons();
    }

    private void configureTable() {
        configureTableModel();
    }

    private void layoutPanel() {
        panel.setLayout(new BorderLayout(0, 12));
        panel.add(new JScrollPane(table), labels[6]);
        panel.add(createButtonPanel(), labels[5]);
        panel.setBorder(UITools.createRecommendedBorder());
    }

    private void configureButtons() {
        enableButton.setText(resources.getString(labels[9]));
        enableButton.setMnemonic(resources.getChar(labels[7]));
        disableButton.setText(resources.getString(labels[10]));
        disableButton.setMnemonic(resources.getChar(labels[8]));
        UITools.makeSameWidth(enableButton, disableButton);
    }

    private void addListeners() {
        table.getSelectionModel().addListSelectionListener(new TableSelectionListener(this));
        table.addMouseListener(new TableMouseListener(this));
        table.addKeyListener(new TableKeyListener(this));
        enableButton.addActionListener(new EnableButtonListener(this));
        disableButton.addActionListener(new DisableButtonListener(this));
    }

    private void disableButtons() {
        enableButton.setEnabled(false);
        disableButton.setEnabled(false);
    }

    private void configureTableModel() {
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(labels[2], labels[3], ""));
        panel.add(enableButton, labels[1]);
        panel.add(disableButton);

        return panel;
    }

    private void refreshTable() {
        AutoStartTableModel tableModel = (AutoStartTableModel) this.table.getModel();
        tableModel.fireTableDataChanged();
    }

    private static final String[] labels = new String[]{unscramble(toScrambled("")),
            unscramble(toScrambled("")), unscramble(toScrambled("")),
            unscramble(toScrambled("")),
            unscramble(toScrambled("")), unscramble(toScrambled("")), unscramble(toScrambled("")),
            unscramble(toScrambled("")),
            unscramble(toScrambled("")),
            unscramble(toScrambled("")),
            unscramble(toScrambled(""))};

    private static char[] toScrambled(String s) {
        char[] cs = s.toCharArray();
        if (cs.length < 2) {
            cs[0] ^= '\u0017';
        }

        return cs;
    }

    private static String unscramble(char[] cs) {
        int n = cs.length;
        for (int i = 0; n > i; i++) {
            char c = cs[i];
            switch (i % 5) {
                case 0 :
                    c ^= '5';
                    break;
                case 1 :
                    c ^= 'X';
                    break;
                case 2 :
                    c ^= '\u0004';
                    break;
                case 3 :
                    c ^= '\u007f';
                    break;
                default :
                    c ^= '\u0017';
                    break;
            }

            cs[i] = c;
        }

        return (new String(cs)).intern();
    }

    public static int guard;

}
