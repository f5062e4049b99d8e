/*
 * Shows one domain's resources as a single-selection, sortable table with refresh, add, edit and
 * remove actions that are shared by the buttons and the popup menu. Every action works on the same
 * table and ResourceTableModel, so changes made through any of them appear in the table at once.
 * The panel registers itself on the context as the handler of ResourceListRequest and answers only
 * requests that name its own domain, returning the model's current descriptors; destroy removes
 * that registration. The table is first loaded from the domain's ResourceServiceDescriptor, or
 * left empty when the domain has none.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources;

import com.elrorio.inet.mft.management.client.gui.common.NamedItem;
import com.elrorio.inet.mft.management.client.gui.requests.ResourceListRequest;
import com.elrorio.inet.mft.management.client.gui.requests.ResourceListRequestHandler;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.SortableTableModel;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public final class ResourcesPanel extends NamedItem implements ResourceListRequestHandler {

    /**
     * One icon shared by all instances, loaded from a class-path resource with an empty
     * description.
     */
    private static final Icon           icon = new ImageIcon(ResourcesPanel.class.getResource(
        unscramble(scramble(""))), ""
    );
    /**
     * Indices 0 and 1 are BorderLayout positions in createPanel, 2 to 4 are MigLayout constraints
     * for the button row, and 5 is the tab title and toString text.
     */
    private static final String[] labels = new String[] {
        unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble(""))
    };

    /**
     * Field initializers run after the superclass constructor, so the inherited context is already
     * set when the model and refreshAction are created here.
     */
    private final ResourceTableModel tableModel   = new ResourceTableModel(context);
    final JTable               table      = new JTable();
    final Action               refreshAction     = new ConnectResourceAction(context, table, tableModel);
    private final Action       addAction;
    final Action               editAction;
    final Action               removeAction;


    /**
     * The actions must exist before initActions disables them and builds buttons from them, and
     * the handler is bound before the initial load fills the model.
     */
    public ResourcesPanel(EventContext context, DomainDescriptor domainDescriptor) {
        super(context, domainDescriptor.getName());
        addAction = new AddResourceAction(this.context, domainDescriptor.getName(), tableModel);
        editAction = new EditResourceAction(this.context, domainDescriptor.getName(), table, tableModel);
        removeAction = new DeleteResourceAction(this.context, domainDescriptor.getName(), table, tableModel);
        configureTable();
        initActions();
        this.context.bind(ResourceListRequest.class, this);
        tableModel.setDescriptors(getResourceDescriptors(domainDescriptor));
    }

    public void handleRequest(ResourceListRequest request) {
        // Requests for other domains are returned untouched, so another panel can answer them.
        if (!request.getDomainName().equals(getName())) return;

        request.setDescriptors(tableModel.getDescriptors());
    }

    public void showMenu(Component comp, int x, int y) {
        // A new menu is built on each call; its items wrap the shared Action objects, so they show
        // the same enabled state as the buttons.
        JPopupMenu menu = new JPopupMenu();
        JMenuItem addItem = new JMenuItem(addAction);
        // Style 0 is Font.PLAIN, so each menu entry is shown in a non-bold font.
        addItem.setFont(addItem.getFont().deriveFont(0));
        menu.add(addItem);
        JMenuItem editItem = new JMenuItem(editAction);
        editItem.setFont(editItem.getFont().deriveFont(0));
        menu.add(editItem);
        JMenuItem removeItem = new JMenuItem(removeAction);
        removeItem.setFont(removeItem.getFont().deriveFont(0));
        menu.add(removeItem);
        menu.addSeparator();
        JMenuItem refreshItem = new JMenuItem(refreshAction);
        refreshItem.setFont(refreshItem.getFont().deriveFont(0));
        menu.add(refreshItem);
        menu.show(comp, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    @Override
    public void destroy() {
        // Undoes the bind made in the constructor so the context stops routing list requests to
        // this panel.
        context.unbind(ResourceListRequest.class, this);
    }

    @Override
    public String toString() {
        return labels[5];
    }

    private void configureTable() {
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        // JTable creates its columns from the model it is given, so the column widths below can
        // only be set after this call.
        table.setModel(new SortableTableModel(tableModel, table.getTableHeader()));
        table.getColumnModel().getColumn(0).setMinWidth(10);
        table.getColumnModel().getColumn(0).setPreferredWidth(10);
        table.getColumnModel().getColumn(2).setMinWidth(10);
        table.getColumnModel().getColumn(2).setPreferredWidth(10);
        table.getSelectionModel().addListSelectionListener(new RowSelectionListener(this));
    }

    private void initActions() {
        // Refresh, edit and remove start disabled, while add stays enabled.
        refreshAction.setEnabled(false);
        editAction.setEnabled(false);
        removeAction.setEnabled(false);
        // The finished panel becomes a tab in the inherited tabs container, titled with this
        // panel's label.
        tabs.addTab(toString(), createPanel());
    }

    private JComponent createPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 12));
        panel.add(new JScrollPane(table), labels[1]);
        panel.add(createButtonPanel(), labels[0]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(labels[4], labels[3], ""));
        panel.add(new JButton(refreshAction));
        JButton addButton = new JButton(addAction);
        JButton editButton = new JButton(editAction);
        JButton removeButton = new JButton(removeAction);
        // Only add, edit and remove get matching widths; the refresh button keeps its own size.
        UITools.makeSameWidth(addButton, editButton, removeButton);
        panel.add(addButton, labels[2]);
        panel.add(editButton);
        panel.add(removeButton);
        return panel;
    }

    private ResourceDescriptor[] getResourceDescriptors(DomainDescriptor domainDescriptor) {
        ResourceServiceDescriptor serviceDescriptor =
                (ResourceServiceDescriptor)domainDescriptor.findServiceDescriptor(ResourceServiceDescriptor.class);

        // A domain without a resource service gives an empty array, so the table starts empty.
        return serviceDescriptor != null ? serviceDescriptor.getDescriptors() : new ResourceDescriptor[0];
    }

    // First step of decoding the encoded string constants
    private static char[] scramble(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) chars[0] ^= '3';
        return chars;
    }

    // Second step of decoding: XOR with a repeating five-value key
    private static String unscramble(char[] chars) {

        char key;

        // The XOR key follows i % 5 as in the other panels, with this class's own five values.
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0: key = 116; break;
                case 1: key =   5; break;
                case 2: key =  28; break;
                case 3: key =  72; break;
                default: key = 51; break;
            }
            chars[i] ^= key;
        }

        return new String(chars).intern();
    }

}
