/*
 * A Swing table model that keeps one ServiceInfo row per service descriptor. Each row is built by
 * dispatching a ServiceEvent for the descriptor through the EventContext and taking the settings
 * it returns. Column titles are resolved once, in the constructor, from resource keys. Every
 * change to the row list ends with fireTableDataChanged so attached views redraw. If a descriptor
 * cannot be resolved (HandleException), a warning is logged and the descriptor is skipped, so
 * there can be fewer rows than descriptors given.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

final class ServiceTableModel
        extends AbstractTableModel {

    /**
     * Resource keys, one per column; their count fixes the column count through columnNames, so
     * the four entries must stay in step with the four cases in getValueAt.
     */
    private static final String[] columnKeys;
    /**
     * Entries 0 and 1 go before and after the descriptor in the warning text; entry 2 is the
     * logger name.
     */
    private static final String[] messages = new String[]{
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))};

    static {
        columnKeys = new String[]{
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};
    }

    /**
     * Holds only ServiceInfo objects, since every method that adds to it adds a dispatched
     * ServiceInfo; the casts in the readers depend on that.
     */
    private final List rows;
    private final Logger logger;
    private final String[] columnNames;
    private final EventContext eventContext;

    /**
     * eventContext must be non-null; descriptors is not checked, and a null array fails in
     * replaceAll when its length is read.
     */
    public ServiceTableModel(EventContext eventContext, ServiceDescriptor[] descriptors) {
        super();
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        columnNames = new String[columnKeys.length];

        for (int i = 0; i < columnNames.length; i++) {
            columnNames[i] = new StringResource(this.eventContext,
                    columnKeys[i]).toString();
        }

        rows = new ArrayList();
        logger = Logger.getLogger(messages[2]);
        // Runs last because replaceAll needs rows, logger and eventContext, which are all set
        // above it.
        this.replaceAll(descriptors);
    }

    /**
     * Returns a new array in row order, holding the same ServiceInfo objects as the table.
     */
    public ServiceInfo[] getItems() {
        return (ServiceInfo[]) rows.toArray(new
                ServiceInfo[rows.size()]);
    }

    public ServiceDescriptor[] getDescriptors() {
        ServiceDescriptor[] descriptors1 = new ServiceDescriptor[rows.size()];

        for (int i = 0; i < rows.size(); i++) {
            descriptors1[i] = ((ServiceInfo) rows.get(i)).getDescriptor();
        }

        return descriptors1;
    }

    /**
     * Clears first, so if every descriptor fails the table ends up empty; one change event is
     * fired after the loop rather than one per row.
     */
    public void replaceAll(ServiceDescriptor[] descriptors) {
        rows.clear();

        for (int i = 0; i < descriptors.length; i++) {
            ServiceDescriptor descriptor = descriptors[i];

            try {
                ServiceEvent event = new ServiceEvent(eventContext,
                        descriptor);
                ServiceInfo settings = event.dispatch().getSettings();
                rows.add(settings);
            } catch (HandleException he) {
                // The failed descriptor is skipped and the loop goes on, so later descriptors move
                // up one row index.
                logger.log(Level.WARNING,
                        messages[0] + descriptor +
                                messages[1]);
            }
        }

        fireTableDataChanged();
    }

    /**
     * An index outside 0..getRowCount()-1 makes the list throw IndexOutOfBoundsException.
     */
    public ServiceDescriptor getDescriptor(int selectedIndex) {
        ServiceInfo row = (ServiceInfo) rows.get(selectedIndex);
        return row.getDescriptor();
    }

    /**
     * Appends at the end; if dispatch fails, the rows stay as they were and no change event is
     * fired.
     */
    public void addService(ServiceDescriptor serviceDescriptor) {
        Assert.notNull(serviceDescriptor);

        try {
            ServiceEvent event = new ServiceEvent(eventContext,
                    serviceDescriptor);
            ServiceInfo info = event.dispatch().getSettings();
            rows.add(info);
            this.fireTableDataChanged();
        } catch (HandleException he) {
            logger.log(Level.WARNING,
                    messages[0] + serviceDescriptor +
                            messages[1]);
        }
    }

    /**
     * Replaces the row at an existing index only; if dispatch fails, the old row is kept and
     * nothing is fired.
     */
    public void setService(int selectedIndex, ServiceDescriptor serviceDescriptor) {
        Assert.notNull(serviceDescriptor);

        try {
            ServiceEvent event = new ServiceEvent(eventContext,
                    serviceDescriptor);
            ServiceInfo info = event.dispatch().getSettings();
            rows.set(selectedIndex, info);
            this.fireTableDataChanged();
        } catch (HandleException he) {
            logger.log(Level.WARNING,
                    messages[0] + serviceDescriptor +
                            messages[1]);
        }
    }

    public void removeService(int selectedIndex) {
        rows.remove(selectedIndex);
        fireTableDataChanged();
    }

    /**
     * Compares with the stored descriptors' equals, so the result depends on how ServiceDescriptor
     * defines equality.
     */
    public boolean containsService(ServiceDescriptor serviceDescriptor) {
        for (int i = 0; i < rows.size(); i++) {
            ServiceDescriptor descriptor = ((ServiceInfo) rows.get(i)).getDescriptor();
            if (descriptor.equals(serviceDescriptor)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Each row decides a match in its own validatePort; the loop returns true at the first row
     * that reports the same host and port.
     */
    public boolean hasBinding(String host, int port) {
        for (int i = 0; i < rows.size(); i++) {
            ServiceInfo row = (ServiceInfo) rows.get(i);
            if (row.validatePort(host,
                    port)) {
                return true;
            }
        }

        return false;
    }

    /**
     * With selected 2, the row is removed from index 2, selected drops to 1 and the row is put
     * back at 1, so 1 is returned; for 0 or below nothing moves and the value comes back as given.
     */
    public int moveUp(int selected) {
        if (selected > 0) {
            Object object = rows.remove(selected--);
            rows.add(selected,
                    object);
            fireTableDataChanged();
        }

        return selected;
    }

    /**
     * With three rows and selected 1, the row is removed from 1, selected becomes 2 and the row is
     * put back at 2; for the last row nothing moves and the value comes back as given.
     */
    public int moveDown(int selected) {
        if (selected < getRowCount() - 1) {
            Object object = rows.remove(selected++);
            rows.add(selected,
                    object);
            fireTableDataChanged();
        }

        return selected;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return rows.size();
    }

    /**
     * Columns map to name, host, path and description; the row classes here put the port, or a
     * port summary, in the path column.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        ServiceInfo info = (ServiceInfo) rows.get(rowIndex);

        switch (columnIndex) {
            case 0:
                return info.getName();
            case 1:
                return info.getHost2();
            case 2:
                return info.getPath();
            case 3:
                return info.getDescription();
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * A column outside the key array throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    // Strings are stored masked and unmasked at class load.
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= 0x16;
        }

        return chars;
    }

    /**
     * Each char is XORed with a key picked by its index modulo five, and the result is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 22;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
