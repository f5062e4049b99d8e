/*
 * Swing table model that shows a list of DirectoryMonitor objects, one per row, in nine columns.
 * The monitors sit in an ordered list whose order is the row order. Every add, replace, remove,
 * reorder or bulk set changes that list and then fires a full data-changed event, so an attached
 * JTable redraws all rows. Column headers and the quota text are resolved through StringResource
 * with the EventContext, using keys that decode builds once when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui.domain.monitor;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryQuota;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class DirectoryMonitorTableModel extends AbstractTableModel implements RowList {

    /**
     * Used only to resolve the localized column headers and the quota text.
     */
    private final EventContext context;
    /**
     * Raw list holding only DirectoryMonitor instances, which getMonitor casts back; its index is
     * the table row index.
     */
    private final List monitors;

    public DirectoryMonitorTableModel(EventContext context, DirectoryMonitor[] monitors) {
        Assert.notNull(context);
        this.context = context;
        this.monitors = new ArrayList();
        // No listener can be registered yet, so the event fired by setMonitors reaches nobody
        // here.
        setMonitors(monitors);
    }

    public DirectoryMonitor[] getMonitors() {
        // The array is presized, so toArray fills it; callers get a snapshot, and changing that
        // array does not change the rows.
        return (DirectoryMonitor[]) monitors.toArray(new DirectoryMonitor[monitors.size()]);
    }

    public void setMonitors(DirectoryMonitor[] monitors) {
        this.monitors.clear();
        // Copies the elements, not the caller's array, so later writes to that array do not affect
        // the model.
        this.monitors.addAll(Arrays.asList(monitors));
        fireTableDataChanged();
    }

    public DirectoryMonitor getMonitor(int index) {
        return (DirectoryMonitor) monitors.get(index);
    }

    public void addMonitor(DirectoryMonitor monitor) {
        Assert.notNull(monitor);
        monitors.add(monitor);
        fireTableDataChanged();
    }

    public void replaceMonitor(int index, DirectoryMonitor monitor) {
        Assert.notNull(monitor);
        // The index must be an existing row, or List.set throws IndexOutOfBoundsException.
        monitors.set(index, monitor);
        fireTableDataChanged();
    }

    public void removeMonitor(int index) {
        monitors.remove(index);
        fireTableDataChanged();
    }

    public boolean containsMonitor(DirectoryMonitor monitor) {
        // Membership is decided by DirectoryMonitor.equals.
        return monitors.contains(monitor);
    }

    /**
     * Removes the row and reinserts it one slot higher. For [a,b,c] and index 2, removing c gives
     * [a,b] and inserting at 1 gives [a,c,b], and 1 is returned so the caller can reselect the
     * moved row. Index 0, or below, returns unchanged.
     */
    public int moveUp(int index) {
        if (index > 0) {
            int target = index - 1;
            monitors.add(target, monitors.remove(index));
            fireTableDataChanged();
            return target;
        } else
            return index;
    }

    /**
     * After the remove the list is one shorter, and index+1 is still a valid insert position. For
     * [a,b,c] and index 0 the result is [b,a,c] and it returns 1; the last row returns unchanged.
     */
    public int moveDown(int index) {
        if (index < getRowCount() - 1) {
            int target = index + 1;
            monitors.add(target, monitors.remove(index));
            fireTableDataChanged();
            return target;
        } else
            return index;
    }

    public int getColumnCount() {
        // Must stay equal to the number of cases handled in getValueAt, which here is 0 through 8.
        return columnNames.length;
    }

    public int getRowCount() {
        return monitors.size();
    }

    public Object getValueAt(int row, int column) {
        DirectoryMonitor monitor = getMonitor(row);

        switch (column) {
            case 0: {
                return monitor.getName();
            }
            case 1: {
                return monitor.getPathname();
            }
            case 2: {
                // Integer division truncates, so a timeout of 2500 shows as 2.
                return new Long(monitor.getTimeout() / 1000L);
            }
            case 3: {
                // May be null when the monitor has no quota.
                return describeQuota(monitor);
            }
            case 4: {
                return monitor.getOwner();
            }
            case 5: {
                return monitor.getMonitorAdding();
            }
            case 6: {
                return monitor.getMonitorChanging();
            }
            case 7: {
                return monitor.getMonitorDeleting();
            }
            case 8: {
                return monitor.getMonitorRecursively();
            }
            default: {
                // Any column outside 0..8.
                throw new IndexOutOfBoundsException();
            }
        }
    }

    public String getColumnName(int column) {
        // Resolved anew on every call, so the header follows the context's current strings.
        return new StringResource(context, columnNames[column]).toString();
    }

    /**
     * Both quota values are divided by 1048576 with truncation, so 5242880 of 10485760 becomes the
     * arguments 5 and 10 for quotaFormat; a missing quota yields a null cell.
     */
    private Object describeQuota(DirectoryMonitor monitor) {
        DirectoryQuota quota = monitor.getQuota();
        if (quota == null)
            return null;

        Long current = new Long(quota.getCurrentValue() / bytesPerMegabyte);
        Long total = new Long(quota.getValue() / bytesPerMegabyte);

        return new StringResource(context, quotaFormat, new Object[]{current, total}).toString();
    }

    private static final String quotaFormat = decode(toChars(""));
    private static final long bytesPerMegabyte = 1048576L;

    private static final String[] columnNames = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    /**
     * Returns the characters of text; an array shorter than two has its first element XORed with
     * 'e' before decode runs.
     */
    private static char[] toChars(String text) {
        char[] key = text.toCharArray();
        if (key.length < 2) key[0] ^= 'e';
        return key;
    }

    /**
     * XORs each character in place with a key picked by its position modulo 5, so the argument
     * array is overwritten; the interned result lets equal keys share one String.
     */
    private static String decode(char[] encoded) {
        for (int i = 0, n = encoded.length; i < n; i++) {
            char k;
            switch (i % 5) {
                case 0: {
                    k = 43;
                    break;
                }
                case 1: {
                    k = 49;
                    break;
                }
                case 2: {
                    k = 21;
                    break;
                }
                case 3: {
                    k = 89;
                    break;
                }
                default: {
                    k = 'e';
                }
            }
            encoded[i] ^= k;
        }
        return new String(encoded).intern();
    }
}
