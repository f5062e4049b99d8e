/*
 * Shows the drop zones of one configuration in a single-tab Swing table with add, edit, delete and
 * refresh buttons. Each button action goes to a DropZoneConfigController together with the
 * descriptor of the selected row. The descriptor list is shared with DropZoneTableModel, which
 * reads it directly, so every change here sorts the list by zone name and then fires a table data
 * change. setController must be called before any button is used or the table shows column 3,
 * because both use the controller.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import com.elrorio.inet.mft.DropZoneDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class DropZoneConfigPanel extends JPanel implements TreeItem, Identifiable {

    private final String id;
    /**
     * Package-visible because DropZoneTableModel reads its column header texts from it.
     */
    final Resources resources;

    private final JTabbedPane tabbedPane;
    private final JTable table;

    private final JButton addButton;
    private final JButton editButton;
    private final JButton deleteButton;
    private final JButton refreshButton;

    /**
     * Null until setController is called; the action handlers and the table model's fourth column
     * both use it.
     */
    DropZoneConfigController controller;
    /**
     * Kept sorted by zone name. Row i of the table is element i of this list, because no row
     * sorter is installed.
     */
    List<DropZoneDescriptor> descriptors;

    public DropZoneConfigPanel(String id) {
        this.id = id;
        this.resources = new Resources(messages[10]);

        tabbedPane = new JTabbedPane();

        // Creating the table asks the model for column names, which come from resources, so
        // resources must already be assigned at this point.
        table = new JTable(new DropZoneTableModel(this));

        addButton = new JButton();
        editButton = new JButton();
        deleteButton = new JButton();
        refreshButton = new JButton();

        // Assigned before initialize so that any row count query during layout sees an empty list
        // instead of null.
        descriptors = CollectionTools.newList();

        initialize();
    }
    
    private void initialize() {
        layoutPanel();
        addListeners();
        // Runs last because it renames tab 0, which exists only after layoutPanel has added it
        // with an empty title.
        applyTexts();
    }

    private void layoutPanel() {
        setLayout(new BorderLayout());
        tabbedPane.addTab("", buildTablePanel());
        add(tabbedPane, messages[9]);
    }

    private JPanel buildTablePanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 12));
        configureTable();
        panel.add(new JScrollPane(table), messages[9]);
        panel.add(buildButtonPanel(), messages[11]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void configureTable() {
        // Single selection keeps getSelectedDescriptor pointing at exactly one zone.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
    }

    private JComponent buildButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(messages[12], messages[14], ""));
        panel.add(refreshButton);
        panel.add(addButton, messages[13]);
        panel.add(editButton);
        panel.add(deleteButton);
        return panel;
    }

    private void addListeners() {
        table.getSelectionModel().addListSelectionListener(new SelectionListener(this));
        addButton.addActionListener(new AddActionListener(this));
        // Edit, delete and refresh start disabled because no row is selected yet;
        // updateButtonState turns them on once a row is selected.
        editButton.setEnabled(false);
        editButton.addActionListener(new EditActionListener(this));
        deleteButton.setEnabled(false);
        deleteButton.addActionListener(new DeleteActionListener(this));
        refreshButton.setEnabled(false);
        refreshButton.addActionListener(new RefreshActionListener(this));
    }

    protected void updateButtonState() {
        // getSelectedRow returns -1 when nothing is selected, which disables all three row actions
        // together.
        boolean enabled = (table.getSelectedRow() != -1);
        editButton.setEnabled(enabled);
        deleteButton.setEnabled(enabled);
        refreshButton.setEnabled(enabled);
    }

    protected void onAdd() {
        controller.addZone(this);
    }

    protected void onEdit() {
        controller.editZone(this, getSelectedDescriptor());
    }

    /**
     * Uses the view row as a list index directly. With no selection the index is -1 and the list
     * lookup throws, which is why the row buttons stay disabled until a row is selected.
     */
    public DropZoneDescriptor getSelectedDescriptor() {
        int selectedRow = table.getSelectedRow();
        return descriptors.get(selectedRow);
    }

    protected void onDelete() {
        controller.deleteZone(this, getSelectedDescriptor().getZoneName());
    }

    /**
     * Asks the controller to purge the selected zone, passing only its name as onDelete does.
     */
    protected void onPurge() {
        controller.purgeZone(this, getSelectedDescriptor().getZoneName());
    }
    
    private void applyTexts() {
        tabbedPane.setTitleAt(0, resources.getString(messages[6]));
        addButton.setText(resources.getString(messages[2]));
        addButton.setMnemonic(resources.getChar(messages[0]));
        editButton.setText(resources.getString(messages[5]));
        editButton.setMnemonic(resources.getChar(messages[7]));
        deleteButton.setText(resources.getString(messages[3]));
        deleteButton.setMnemonic(resources.getChar(messages[1]));
        // Only add, edit and delete share one width; refresh keeps its own size.
        UITools.makeSameWidth(addButton, editButton, deleteButton);
        refreshButton.setText(resources.getString(messages[8]));
        refreshButton.setMnemonic(resources.getChar(messages[4]));
    }

    public String getText() {
        return resources.getString(messages[6]);
    }

    public Icon getIcon() {
        return icon;
    }

    /**
     * Appends the localized tab text to the id, so an id of "dz" with the text "Zones" gives
     * "dzZones".
     */
    public String getId() {
        return id + toString();
    }

    public void setController(DropZoneConfigController controller) {
        Assert.notNull(controller);
        this.controller = controller;
    }

    /**
     * Copies the array into a new list instead of keeping it, sorts that list by name and notifies
     * the table. Row indices held from before may now point at different zones.
     */
    public void setDescriptors(DropZoneDescriptor[] descriptors) {
        this.descriptors = CollectionTools.list(descriptors);
        Collections.sort(this.descriptors, new DescriptorNameComparator());
        refreshTable();
    }

    private void refreshTable() {
        getTableModel().fireTableDataChanged();
    }

    private DropZoneTableModel getTableModel() {
        return (DropZoneTableModel)table.getModel();
    }

    /**
     * Linear search by zone name.
     */
    public boolean containsZone(String zoneName) {
        return Algorithms.find(descriptors, new DescriptorNameMatcher(zoneName)) != null;
    }

    /**
     * Removing any descriptor with the same name first makes this a replace rather than a
     * duplicate. The re-sort keeps rows in name order, and the table is notified twice: once by
     * removeDescriptor and once here.
     */
    public void addDescriptor(DropZoneDescriptor descriptor) {
        removeDescriptor(descriptor.getZoneName());
        descriptors.add(descriptor);
        Collections.sort(descriptors, new DescriptorNameComparator());
        refreshTable();
    }

    /**
     * Removes only the first match by name, and refreshes the table even when nothing was found.
     */
    public void removeDescriptor(String zoneName) {
        DropZoneDescriptor descriptor = Algorithms.find(descriptors, new DescriptorNameMatcher(zoneName));
        if (descriptor != null) {
            descriptors.remove(descriptor);
        }
        refreshTable();
    }

    @Override
    public String toString() {
        return getText();
    }    
    
    /**
     * Shared by every panel and loaded once from a class-path resource.
     */
    private static final Icon icon;

    static 
    {
        icon = new ImageIcon(DropZoneConfigPanel.class.getResource(decodeString(decodeChars(""))), "");
    }

    public static int counter;
    /**
     * Resource keys and layout constraints, referenced by fixed position in the code above.
     */
    private static final String[] messages;

    static 
    {
        counter = 0;
        messages = (new String[] {
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
        });
    }

    // Decodes the obfuscated string constants.
    private static char[] decodeChars(String s)
    {
 char[] c = s.toCharArray();
 if(c.length < 2) c[0] ^= 13;
 return c;
    }

    /**
     * XORs each character in place with one of five keys chosen by its index modulo 5, so indexes
     * 0 and 5 use the same key, then returns the interned string.
     */
    private static String decodeString(char c[])
    {
 for(int i = 0, e = c.length; i < e; i++)
 {
     int k;
     switch(i % 5)
     {

     case 0:
  k = 26;
  break;

     case 1:
  k = 26;
  break;

     case 2:
  k = 25;
  break;

     case 3:
  k = 20;
  break;

     default:
  k = 13;
  break;
     }
     c[i] = (char)(c[i] ^ k);
 }

 return (new String(c)).intern();
    }

}
