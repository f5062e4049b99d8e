package com.elrorio.inet.mft.management.client.gui.domain.monitor;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.gui.operation.DeleteMonitorListener;
import com.elrorio.inet.mft.subsystems.gui.operation.DeleteMonitorOperation;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.background.swing.BusyDialog;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.SortableTableModel;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class RemoveMonitorAction extends ContextAction implements DeleteMonitorListener {

    private static final String ACTION_NAME;

    private static final String ACTION_DESCRIPTION;

    private static final String CONFIRM_MESSAGE = xorToString(xorChars(""));

    private static final String CONFIRM_TITLE;

    /**
     * reference by which list of monitors to get selected monitor
     */
    private final JTable monitorTable;

    /**
     * domain model to remove monitor from
     */
    private final DirectoryMonitorTableModel monitorModel;

    /**
     * domain name
     */
    private final String domainName;

    /**
     * task to delete monitor definition
     */
    private final DeleteMonitorOperation deleteTask;

    /**
     * index of directory monitor being removed
     */
    private int selectedIndex;

    static {
        ACTION_NAME = xorToString(xorChars(""));
        ACTION_DESCRIPTION = xorToString(xorChars(""));
        CONFIRM_TITLE = xorToString(xorChars(""));
    }

    /**
     * Constructs the action for removing a directory monitor.
     * @param context EventContext for ContextAction
     * @param domainName domain name
     * @param monitorTable table which contains the monitors
     * @param monitorTableModel in which to remove monitor
     */
    public RemoveMonitorAction(EventContext context, String domainName, JTable monitorTable, DirectoryMonitorTableModel monitorTableModel) {
        super(context, ACTION_NAME, ACTION_DESCRIPTION);
        Assert.notNull(monitorTable);
        this.monitorTable = monitorTable;
        Assert.notNull(monitorTableModel);
        this.monitorModel = monitorTableModel;
        Assert.notNull(domainName);
        this.domainName = domainName;

        // create task to remove monitor
        deleteTask = new DeleteMonitorOperation(new BusyDialog(Registry.getFrame()), new ErrorReporter(Registry.getFrame()));
    }

    /**
     * Called when action is performed.
     * @param event Dummy ActionEvent
     */
    public void actionPerformed(ActionEvent event) {
        selectedIndex = monitorTable.getSelectedRow();
        if (selectedIndex == -1) {
            return;
        }

        // convert to model row index for sorting
        selectedIndex = ((SortableTableModel) monitorTable.getModel()).getBaseIndex(selectedIndex);
        DirectoryMonitor monitor = monitorModel.getMonitor(selectedIndex);
        if (!confirmDelete(monitor)) {
            return;
        }

        // start task to delete monitor
        deleteTask.launch(this, domainName, monitor.getName());
    }


    /**
     * Removes the monitor from the model once the task has completed.
     * @param task finished task
     */
    public void onCompleted(DeleteMonitorOperation task) {
        // remove selected monitor
        monitorModel.removeMonitor(selectedIndex);
    }


    public void onCancelled(DeleteMonitorOperation task) {
    }

    /**
     * Confirm monitor deletion.
     * @param monitor directory monitor to delete
     * @return true if deletion is confirmed
     */
    private boolean confirmDelete(DirectoryMonitor monitor) {
        Confirmation confirmation = new Confirmation(context, CONFIRM_MESSAGE, CONFIRM_TITLE);
        return confirmation.show(monitor.getName());
    }

    private static char[] xorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x63;
        }
        return chars;
    }

    /** Decodes a string constant by XOR with a repeating five-value key. */
    private static String xorToString(char[] chars) {
        char[] result = chars;
        for (int i = 0; result.length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 99;
                    break;
            }
            result[i] = (char) (result[i] ^ key);
        }
        return new String(result).intern();
    }
}
