/*
 * Shows one domain's directory monitors as a navigation item: a sortable table of monitors with
 * import, add, edit and remove buttons, a popup menu, and a one-line summary. The monitors come
 * from the domain's monitor service descriptor and are held in one table model that the table and
 * every action share, so changes made through an action reach the table. Edit and remove start
 * disabled and a MonitorSelectionListener, given this panel, is attached to the table's selection.
 * The constructor order matters: the table must exist before the edit and remove actions that
 * receive it, and configureTable must run before the tab holding the table is added.
 */
package com.elrorio.inet.mft.management.client.gui.domain.monitor;

import com.elrorio.inet.mft.management.client.gui.common.NamedItem;
import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryQuota;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.Informer;
import com.elrorio.util.gui.tools.SortableTableModel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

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
import javax.swing.table.TableColumnModel;

import net.miginfocom.swing.MigLayout;

public final class MonitorDomainPanel extends NamedItem {
    static boolean traceFlag;


    /**
     * Entries are looked up by position as resource keys and layout constraints, so their order
     * must not change.
     */
    private static final String[] LABELS = {
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars(""))
    };

    /**
     * Loaded from a class-path resource when the class is first initialized.
     */
    private static final Icon ICON = new ImageIcon(MonitorDomainPanel.class.getResource(
            decodeString(xorChars(""))), "");

    private static final long BYTES_PER_MB = 1024 * 1024;

    /**
     * Shared by the table and all four actions.
     */
    private final DirectoryMonitorTableModel monitorModel;

    final JTable monitorTable;
	private final Action addAction;
    final Action editAction;
	final Action removeAction;
    private final Action importAction;
	
    public MonitorDomainPanel(EventContext context, DomainDescriptor domain) {
        super(context, domain.getName());

        // findMonitors returns an empty array when the domain has no monitor service, so the model
        // always gets an array.
        this.monitorModel = new DirectoryMonitorTableModel(this.context, findMonitors(domain));

        this.monitorTable = new JTable();

        this.addAction = new AddMonitorAction(this.context, domain.getName(), monitorModel);
        // Edit and remove receive the table as well as the model; add and import receive only the
        // model.
        this.editAction = new EditMonitorAction(this.context, domain.getName(), monitorTable, monitorModel);
        this.removeAction = new RemoveMonitorAction(this.context, domain.getName(), monitorTable, monitorModel);
        this.removeAction.setEnabled(false);
        this.importAction = new ImportMonitorAction(this.context, name, monitorModel);

        new Informer(this).registerComponent(monitorTable);
		configureTable();
        addDomainTab();

        // Nothing is selected yet, so edit and remove stay off until a row is picked.
        disableEditActions();
	}

    public void addTabPanel(JComponent component, String label) {
        tabs.addTab(label, component);
    }

	/**
	 * Returns null when there are no monitors; otherwise it formats the count, used quota and
	 * total quota in megabytes. Only monitors that have a quota add to the sums, and division
	 * happens after summing: quotas of 100 MB and 50 MB with 30 MB used give 30 and 150.
	 */
	@Override
	public String getInfo() {
        int monitorsCount = monitorModel.getRowCount();
        if (monitorsCount == 0)
            return null;

        long totalSize = 0;
        long totalMaximumSize = 0;
        DirectoryMonitor monitors[] = monitorModel.getMonitors();

        for (int i = 0; i < monitors.length; i++) {
            DirectoryQuota directoryQuota = monitors[i].getQuota();

            if (directoryQuota != null) {
                totalSize += directoryQuota.getCurrentValue();
                totalMaximumSize += directoryQuota.getValue();
            }
        }

        return new StringResource(context, LABELS[0], new Object[]{new Integer(monitorsCount),
                new Long(totalSize / BYTES_PER_MB), new Long(totalMaximumSize / BYTES_PER_MB)}).toString();
	}

    public void showMenu(final Component parent, int x, int y) {
        // The popup holds only add, edit and remove, each in a plain font; import is offered only
        // as a button.
        JPopupMenu menu = new JPopupMenu();

        JMenuItem menuItem = new JMenuItem(addAction);
        menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
        menu.add(menuItem);

        menuItem = new JMenuItem(editAction);
        menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
        menu.add(menuItem);

        menuItem = new JMenuItem(removeAction);
        menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
        menu.add(menuItem);

        menu.show(parent, x, y);
    }

    /**
     * The same text is used as the title of the domain tab.
     */
    public String getText() {
		return toString();
	}

    public Icon getIcon() {
		return ICON;
	}
	
	@Override
	public String toString() {
        return LABELS[4];
	}

    private void configureTable() {
        monitorTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        monitorTable.setIntercellSpacing(new Dimension(0, 0));
		monitorTable.getTableHeader().setReorderingAllowed(false);
		// The sortable wrapper is set before columns are sized, since the table builds its columns
		// from the model it is given. Sizing assumes the model has at least eight columns; fewer
		// would make getColumn throw.
		monitorTable.setModel(new SortableTableModel(monitorModel, monitorTable.getTableHeader()));

        TableColumnModel columnMode = monitorTable.getColumnModel();

        // The first two columns also get tooltip renderers; the rest keep the defaults.
        columnMode.getColumn(0).setMinWidth(15);
        columnMode.getColumn(0).setPreferredWidth(15);
        columnMode.getColumn(0).setCellRenderer(new TooltipTableCellRenderer());
        columnMode.getColumn(1).setMinWidth(35);
        columnMode.getColumn(1).setPreferredWidth(35);
        columnMode.getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        columnMode.getColumn(2).setMinWidth(10);
        columnMode.getColumn(2).setPreferredWidth(10);
        columnMode.getColumn(3).setMinWidth(10);
        columnMode.getColumn(3).setPreferredWidth(10);
        columnMode.getColumn(4).setMinWidth(5);
        columnMode.getColumn(4).setPreferredWidth(5);
        columnMode.getColumn(5).setMinWidth(5);
        columnMode.getColumn(5).setPreferredWidth(5);
        columnMode.getColumn(6).setMinWidth(5);
        columnMode.getColumn(6).setPreferredWidth(5);
        columnMode.getColumn(7).setMinWidth(5);
        columnMode.getColumn(7).setPreferredWidth(5);

        // Added after the model is set, so the listener watches the selection model the finished
        // table uses.
        monitorTable.getSelectionModel().addListSelectionListener(new MonitorSelectionListener(this));
    }

    private JComponent createMainPanel() {
        // Table in a scroll pane above the button row, with a 12 pixel vertical gap between them.
        JPanel panel = new JPanel(new BorderLayout(0, 12));
        JScrollPane scroll = new JScrollPane(monitorTable);

        panel.add(scroll, LABELS[5]);
        panel.add(createButtonPanel(), LABELS[6]);
        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    private JPanel createButtonPanel() {
        // Import is added first; add, edit and remove are then sized to the same width and placed
        // after it.
        JPanel panel = new JPanel(new MigLayout(LABELS[1], LABELS[2], ""));

        panel.add(new JButton(importAction));

        JButton left = new JButton(addAction);
        JButton middle = new JButton(editAction);
        JButton right = new JButton(removeAction);

        UITools.makeSameWidth(left, middle, right);
        panel.add(left, LABELS[3]);
        panel.add(middle);
        panel.add(right);

        return panel;
    }

    private DirectoryMonitor[] findMonitors(DomainDescriptor domainDescriptor) {
        DirectoryMonitorServiceDescriptor descriptor = (DirectoryMonitorServiceDescriptor)
                domainDescriptor.findServiceDescriptor(DirectoryMonitorServiceDescriptor.class);

        // A missing service descriptor yields an empty array rather than null.
        return descriptor != null ? descriptor.getMonitors() : new DirectoryMonitor[0];
    }

    private void addDomainTab() {
        tabs.addTab(toString(), createMainPanel());
    }

    private void disableEditActions() {
        editAction.setEnabled(false);
        removeAction.setEnabled(false);
    }

    private static char[] xorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length < 2)
            c[0] = (char) (c[0] ^ 0x22);
        return c;
    }

    // Decodes an obfuscated string constant with a repeating five-value key.
    private static String decodeString(char[] s) {
        for (int i = 0, l = s.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 34;
                    break;
            }
            s[i] = (char) (s[i] ^ key);
        }
        return new String(s).intern();
    }
}
