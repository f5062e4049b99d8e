package com.elrorio.inet.mft.management.client.gui.domain.monitor;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.gui.operation.StoreMonitorListener;
import com.elrorio.inet.mft.subsystems.gui.operation.StoreMonitorOperation;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.background.swing.BusyDialog;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SortableTableModel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class EditMonitorAction extends ContextAction implements StoreMonitorListener {

    private static final String ACTION_NAME;

    private static final String ACTION_DESCRIPTION;

    private static final String DIALOG_TITLE = xorToString(xorChars(""));

    private static final String NOTIFICATION_TITLE;

    private static final String NOTIFICATION_MESSAGE;

    /**
     * reference by which list of monitors to get selected monitor
     */
    private final JTable monitorTable;

    /**
     * table model holding the monitors
     */
    private final DirectoryMonitorTableModel monitorModel;

    /**
     * domain name
     */
    private final String domainName;

    /**
     * task to store the monitor definition
     */
    private final StoreMonitorOperation storeTask;

    /**
     * index of edited directory monitor
     */
    private int selectedIndex;

    /**
     * new monitor definition
     */
    private DirectoryMonitor editedMonitor;

    static {
        ACTION_NAME = xorToString(xorChars(""));
        NOTIFICATION_MESSAGE = xorToString(xorChars(""));
        ACTION_DESCRIPTION = xorToString(xorChars(""));
        NOTIFICATION_TITLE = xorToString(xorChars(""));
    }

    /**
     * Constructs the action for editing a directory monitor.
     * @param context EventContext for ContextAction
     * @param domainName domain name
     * @param monitorTable table which contains the monitors
     * @param monitorTableModel in which to edit monitor
     */
    public EditMonitorAction(EventContext context, String domainName, JTable monitorTable, DirectoryMonitorTableModel monitorTableModel) {
        super(context, ACTION_NAME, ACTION_DESCRIPTION);
        Assert.notNull(monitorTable);
        this.monitorTable = monitorTable;
        Assert.notNull(monitorTableModel);
        this.monitorModel = monitorTableModel;
        Assert.notNull(domainName);
        this.domainName = domainName;

        // create task to store edited monitor
        storeTask = new StoreMonitorOperation(new BusyDialog(Registry.getFrame()), new ErrorReporter(Registry.getFrame()));
    }

    /**
     * Called when action is performed.
     * @param event Dummy ActionEvent
     */
    public void actionPerformed(ActionEvent event) {
        if (!checkLicense()) {
            return;
        }

        selectedIndex = monitorTable.getSelectedRow();
        if (selectedIndex == -1) {
            return;
        }

        // convert to model row index for sorting
        selectedIndex = ((SortableTableModel) monitorTable.getModel()).getBaseIndex(selectedIndex);
        DirectoryMonitor monitor = monitorModel.getMonitor(selectedIndex);

        // show dialog to edit the monitor
        DirectoryMonitorPanel panel = new DirectoryMonitorPanel(context, domainName, monitor);
        StandardDialog dialog = new StandardDialog(Registry.getFrame(), new StringResource(context, DIALOG_TITLE).toString(monitor.getName()), panel, context);
        if (showDialog(dialog)) {
            return;
        }
        // create edited monitor object
        editedMonitor = panel.buildMonitor();
        // start task to store edited monitor
        storeTask.launch(this, domainName, editedMonitor);
    }


    /**
     * Replaces the monitor in the model once the task has completed.
     * @param task finished task
     */
    public void onCompleted(StoreMonitorOperation task) {
        // replace edited monitor in table
        monitorModel.replaceMonitor(selectedIndex, editedMonitor);
    }


    public void onCancelled(StoreMonitorOperation task) {
    }

    /**
     * Show dialog with all monitor data
     * @param dialog dialog with all monitor data
     * @return true if dialog is closed by pressing cancel
     */
    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private boolean checkLicense() {
        try {
            if (Registry.getServerParameters().allowsDescriptor(DirectoryMonitorServiceDescriptor.class)) {
                return true;
            } else {
                showLicenseMessage(Registry.getServerParameters().getLicense().getType());
            }
        } catch (Throwable throwable) {
            new ErrorEvent(context, throwable, true).fire();
        }
        return false;
    }

    private void showLicenseMessage(String type) {
        new Notification(context, NOTIFICATION_TITLE, NOTIFICATION_MESSAGE).show(type);
    }

    private static char[] xorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x18;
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
                    key = 94;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 115;
                    break;
                default:
                    key = 24;
                    break;
            }
            result[i] = (char) (result[i] ^ key);
        }
        return new String(result).intern();
    }
}
