/*
 * Builds four multi-selection lists (key exchanges, ciphers, MACs, compressions) from the
 * SftpAlgorithms that the server parameters hold, and lets a caller read or set the chosen names
 * of each list. Setters only select entries a list already offers; getters return the selected
 * entries in list order.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.SftpAlgorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;

import java.awt.GridLayout;
import java.util.Arrays;
import java.util.List;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Chooses which of the key exchanges, ciphers, MACs and compressions that the server offers
 * (its SftpAlgorithms) an SFTP service allows: one multi-selection list each.
 */
class SftpAlgorithmsPanel extends ContextPanel {

    private final JList kexList;
    private final JList cipherList;
    private final JList macList;
    private final JList compressionList;

    SftpAlgorithmsPanel(EventContext context) {
        super(context);
        SftpAlgorithms available = (SftpAlgorithms) Registry.getServerParameters().findConfiguration(SftpAlgorithms.class);
        // Without a server configuration a default SftpAlgorithms supplies the four lists.
        if (available == null) {
            available = new SftpAlgorithms();
        }
        kexList = createList(available.getSupportedKexes());
        cipherList = createList(available.getSupportedCiphers());
        macList = createList(available.getSupportedMacs());
        compressionList = createList(available.getSupportedCompressions());
        // One row, four columns, 6 pixels between columns, so the lists sit side by side in the
        // order they are added.
        setLayout(new GridLayout(1, 4, 6, 0));
        add(new JScrollPane(kexList));
        add(new JScrollPane(cipherList));
        add(new JScrollPane(macList));
        add(new JScrollPane(compressionList));
    }

    /**
     * Each getter and setter pair maps to one list through the shared static helpers below.
     */
    public String[] getSelectedKexes() {
        return getSelected(kexList);
    }

    public void setSelectedKexes(String[] names) {
        setSelected(kexList, names);
    }

    public String[] getSelectedCiphers() {
        return getSelected(cipherList);
    }

    public void setSelectedCiphers(String[] names) {
        setSelected(cipherList, names);
    }

    public String[] getSelectedMacs() {
        return getSelected(macList);
    }

    public void setSelectedMacs(String[] names) {
        setSelected(macList, names);
    }

    public String[] getSelectedCompressions() {
        return getSelected(compressionList);
    }

    public void setSelectedCompressions(String[] names) {
        setSelected(compressionList, names);
    }

    private static JList createList(String[] names) {
        JList list = new JList(names);
        // Users may select several entries, adjacent or not.
        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        return list;
    }

    private static String[] getSelected(JList list) {
        // getSelectedValuesList returns the selection in index order; no selection gives an empty
        // array.
        List values = list.getSelectedValuesList();
        return (String[]) values.toArray(new String[values.size()]);
    }

    private static void setSelected(JList list, String[] names) {
        // A null names array is treated like an empty one, so the list ends with nothing selected.
        List wanted = Arrays.asList(names == null ? new String[0] : names);
        list.clearSelection();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            // Example: list a, b, c with names {c, a, x} selects rows 0 and 2; x is not offered
            // and is ignored, and getSelected then returns {a, c}. A duplicate name selects its
            // row only once.
            if (wanted.contains(list.getModel().getElementAt(i))) {
                list.addSelectionInterval(i, i);
            }
        }
    }
}
