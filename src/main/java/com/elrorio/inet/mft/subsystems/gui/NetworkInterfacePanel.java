/*
 * Shows network interfaces in a scrolled, bordered tab, as a single-selection table whose columns
 * cannot be reordered. The current data lives in the package-visible interfaces array. The table
 * model, which is built with a reference to this panel, can reach that array. setInterfaces
 * replaces the array and then tells the model to refresh; clear does the same with an empty array.
 * Layout constraints and bundle keys come from STRINGS by index.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.net.NetworkInterfaceInfo;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class NetworkInterfacePanel implements TabContent {

    /**
     * Package-visible, so other classes in the package, such as the table model that holds this
     * panel, can use the bundle.
     */
    final Resources resources = new Resources(STRINGS[5]);

    private final JPanel panel = new JPanel();
    /**
     * The model receives this panel during field initialisation. interfaces is declared below this
     * line, so it is still null while the model's constructor runs.
     */
    private JTable table = new JTable(new NetworkInterfaceTableModel(this));

    /**
     * Starts as an empty array and cannot become null through setInterfaces, which rejects null.
     */
    NetworkInterfaceInfo[] interfaces = new NetworkInterfaceInfo[0];

    private static final String[] STRINGS = {decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))};

    public NetworkInterfacePanel() {
        buildUi();
    }

    public String getTitle() {
        return resources.getString(STRINGS[4]);
    }

    public JComponent getComponent() {
        return panel;
    }

    public void setInterfaces(NetworkInterfaceInfo[] infos) {
        // Null is rejected before the field changes, so the array the model sees stays non-null.
        Assert.notNull(infos);
        interfaces = infos;
        // Without this notification the table would keep showing the old rows, because this is the
        // only place the model is told about new data.
        refreshTable();
    }

    public void clear() {
        setInterfaces(new NetworkInterfaceInfo[0]);
    }

    private void buildUi() {
        setupTable();
        setupLayout();
    }

    private void setupTable() {
        configureTable();
    }

    private void setupLayout() {
        panel.setLayout(new MigLayout(STRINGS[0], STRINGS[3], STRINGS[1]));
        panel.add(new JScrollPane(table), STRINGS[2]);
        panel.setBorder(UITools.createRecommendedBorder());
    }

    private void configureTable() {
        // Only one row can be selected, and columns cannot be dragged, so the view's column order
        // always matches the model's.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
    }

    /**
     * The cast holds because the only model this table receives is the NetworkInterfaceTableModel
     * set in its field initialiser.
     */
    private void refreshTable() {
        ((NetworkInterfaceTableModel) table.getModel()).fireTableDataChanged();
    }

    // Prepares an obfuscated string for decoding.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 1;
        }
        return chars;
    }

    // XORs each character with a repeating five-value key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
