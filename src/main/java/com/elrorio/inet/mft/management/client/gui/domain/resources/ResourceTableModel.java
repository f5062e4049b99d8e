/*
 * A six-column Swing table model over a list of ResourceInfo rows, each built by resolving a
 * ResourceDescriptor through a ResourceViewPanelRequest. Every change to the list (bulk load, add,
 * replace, remove, reorder) fires fireTableDataChanged so attached tables redraw. A descriptor
 * that fails to resolve is logged as a warning and is left out, so the model can hold fewer rows
 * than the descriptors it was given. Column headers are localized once, in the constructor.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.resources.ResourceDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

final class ResourceTableModel extends AbstractTableModel {

    /**
     * Index 0 and 1 surround the descriptor in the warning text, and index 2 is the logger name
     * used in the constructor.
     */
    private static final String[] strings = new String[] {
        unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble(""))
    };
    /**
     * Six header keys whose order must match the cases 0 to 5 in getValueAt.
     */
    private static final String[] columnKeys = new String[] {
        unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble(""))
    };

    private final EventContext context;
    private final String[]     columnNames;

    /**
     * Raw list that holds only ResourceInfo objects; every reader casts its elements.
     */
    private final List         items;

    private final Logger       logger;

    public ResourceTableModel(EventContext context) {
        super();
        Assert.notNull(context);
        this.context = context;
        columnNames = new String[columnKeys.length];
        for (int i = 0; i < columnNames.length; i++) {
            columnNames[i] = new StringResource(this.context, columnKeys[i]).toString();
        }
        items = new ArrayList();
        logger = Logger.getLogger(strings[2]);
    }

    /**
     * Descriptors come back in current row order; an empty model gives an empty array.
     */
    public ResourceDescriptor[] getDescriptors() {
        ResourceDescriptor[] descriptors = new ResourceDescriptor[items.size()];
        for (int i = 0, limit = items.size(); i < limit; i++) {
            descriptors[i] = ((ResourceInfo)items.get(i)).getDescriptor();
        }
        return descriptors;
    }

    /**
     * The old rows are cleared first and one change event fires at the end, so a descriptor that
     * fails to resolve simply drops out instead of leaving a stale row.
     */
    public void setDescriptors(ResourceDescriptor[] descriptor) {
        items.clear();
        for (int i = 0; i < descriptor.length; i++) {
            ResourceDescriptor descriptor1 = descriptor[i];
            try {
                final ResourceInfo info = new ResourceViewPanelRequest(context, descriptor1).resolve().getInfo();
                items.add(info);
            } catch (HandleException e) {
                logger.log(Level.WARNING, strings[0] + descriptor1 + strings[1]);
            }
        }
        fireTableDataChanged();
    }

    public ResourceDescriptor getDescriptor(int row) {
        return ((ResourceInfo)items.get(row)).getDescriptor();
    }

    /**
     * No duplicate check is made here; callers can use containsDescriptor. On a resolve failure
     * nothing is added and no event fires.
     */
    public void addDescriptor(ResourceDescriptor descriptor) {
        Assert.notNull(descriptor);
        try {
            final ResourceInfo info = new ResourceViewPanelRequest(context, descriptor).resolve().getInfo();
            items.add(info);
            fireTableDataChanged();
        } catch (HandleException e) {
            logger.log(Level.WARNING, strings[0] + descriptor + strings[1]);
        }
    }

    /**
     * The row must already exist for List.set to succeed; if resolving fails, the old row stays as
     * it was.
     */
    public void replaceDescriptor(int row, ResourceDescriptor descriptor) {
        Assert.notNull(descriptor);
        try {
            final ResourceInfo info = new ResourceViewPanelRequest(context, descriptor).resolve().getInfo();
            items.set(row, info);
            fireTableDataChanged();
        } catch (HandleException e) {
            logger.log(Level.WARNING, strings[0] + descriptor + strings[1]);
        }
    }

    public void removeAt(int row) {
        items.remove(row);
        fireTableDataChanged();
    }

    /**
     * Matching is by name only, so two distinct descriptor objects with equal names count as the
     * same resource.
     */
    public boolean containsDescriptor(ResourceDescriptor descriptor) {
        for (int i = 0, limit = items.size(); i < limit; i++) {
            ResourceInfo resourceInfo = (ResourceInfo)items.get(i);
            if (resourceInfo.getDescriptor().getName().equals(descriptor.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Java evaluates row - 1 before remove(row--), so for row 3 the item is removed from index 3
     * and reinserted at 2, and 2 is returned; row 0 is left alone and 0 is returned.
     */
    public int moveUp(int row) {
        if (row > 0) {
            items.add(row - 1, items.remove(row--));
            fireTableDataChanged();
        }
        return row;
    }

    /**
     * For [a,b,c,d] and row 1, b is removed to give [a,c,d] and then inserted at 2 to give
     * [a,c,b,d], and 2 is returned; the last row is left unchanged.
     */
    public int moveDown(int row) {
        if (row < getRowCount() - 1) {
            items.add(row + 1, items.remove(row++));
            fireTableDataChanged();
        }
        return row;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return items.size();
    }

    /**
     * Column 5 is the last one; any higher index throws IndexOutOfBoundsException.
     */
    public Object getValueAt(int row, int column) {
        ResourceInfo info = (ResourceInfo)items.get(row);
        switch (column) {
            case 0: return info.getName();
            case 1: return info.getHost();
            case 2: return info.getPort();
            case 3: return info.getConnectionType();
            case 4: return info.getUsername();
            case 5: return info.getDetails();
            default: throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    // First step of decoding the encoded string constants
    private static char[] scramble(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) chars[0] ^= 'd';
        return chars;
    }

    // Second step of decoding: XOR with a repeating five-value key
    private static String unscramble(char[] chars) {

        char key;

        // The same in-place XOR scheme as in the other panels, but with this class's own five
        // keys.
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0: key =   3; break;
                case 1: key =  97; break;
                case 2: key =  17; break;
                case 3: key =  14; break;
                default: key = 100; break;
            }
            chars[i] ^= key;
        }

        return new String(chars).intern();
    }

}
