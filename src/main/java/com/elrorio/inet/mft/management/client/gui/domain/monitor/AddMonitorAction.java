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
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;

final class AddMonitorAction extends ContextAction implements StoreMonitorListener {

    private static final String ACTION_NAME;

    private static final String ACTION_DESCRIPTION;

    private static final String DIALOG_TITLE;

    private static final String NOTIFICATION_TITLE;

    private static final String NOTIFICATION_MESSAGE;

    private static final String LICENSE_TITLE;

    private static final String LICENSE_MESSAGE = xorToString(xorChars(""));

    /**
     * domain model to add monitor in
     */
    private final DirectoryMonitorTableModel monitorModel;

    /**
     * domain name
     */
    private final String domainName;

    /**
     * task to store the new monitor definition
     */
    private final StoreMonitorOperation storeTask;

    /**
     * new monitor definition
     */
    private DirectoryMonitor newMonitor;

    static {
        LICENSE_TITLE = xorToString(xorChars(""));
        ACTION_DESCRIPTION = xorToString(xorChars(""));
        ACTION_NAME = xorToString(xorChars(""));
        NOTIFICATION_MESSAGE = xorToString(xorChars(""));
        NOTIFICATION_TITLE = xorToString(xorChars(""));
        DIALOG_TITLE = xorToString(xorChars(""));
    }

    /**
     * Constructs the action for adding a directory monitor.
     * @param context EventContext for ContextAction
     * @param domainName domain name
     * @param monitorTableModel in which to add monitor
     */
    public AddMonitorAction(EventContext context, String domainName, DirectoryMonitorTableModel monitorTableModel) {
        super(context, ACTION_NAME, ACTION_DESCRIPTION);
        Assert.notNull(monitorTableModel);
        this.monitorModel = monitorTableModel;
        Assert.notNull(domainName);
        this.domainName = domainName;

        // create task to store new monitor
        storeTask = new StoreMonitorOperation(new BusyDialog(Registry.getFrame()), new ErrorReporter(Registry.getFrame()));
    }

    /**
     * Called when action is performed.
     * @param event Dummy ActionEvent
     */
    public void actionPerformed(ActionEvent event) {
        boolean traceFlag = MonitorDomainPanel.traceFlag;
        // show dialog to create new monitor
        DirectoryMonitorPanel panel = new DirectoryMonitorPanel(context, domainName);
        StandardDialog dialog = new StandardDialog(Registry.getFrame(), new StringResource(context, DIALOG_TITLE).toString(), panel, context);
        while (true) {
            if (showDialog(dialog)) {
                break;
            }

            // create new monitor object
            newMonitor = panel.buildMonitor();
            if (monitorModel.containsMonitor(newMonitor)) {
                notifyDuplicate(newMonitor);
                if (!traceFlag) {
                    continue;
                }
            }

            // start task to create new monitor
            try {
                if (checkLicense()) {
                    storeTask.launch(this, domainName, newMonitor);
                }
                break;
            } catch (Throwable e) {
                new ErrorEvent(context, e, true).fire();
            }
        }
    }


    /**
     * Adds the new monitor to the model once the task has completed.
     * @param task finished task
     */
    public void onCompleted(StoreMonitorOperation task) {
        // add new monitor to table
        monitorModel.addMonitor(newMonitor);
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

    /**
     * Notify that entered monitor already exist.
     * @param monitor duplicate monitor
     */
    private void notifyDuplicate(DirectoryMonitor monitor) {
        new Notification(context, NOTIFICATION_TITLE, NOTIFICATION_MESSAGE).show(monitor.getName());
    }

    private boolean checkLicense() throws Throwable {
        if (!Registry.getServerParameters().allowsDescriptor(DirectoryMonitorServiceDescriptor.class)) {
            showLicenseMessage(Registry.getServerParameters().getLicense().getType());
            return false;
        }
        return true;
    }


    private void showLicenseMessage(String type) {
        new Notification(context, LICENSE_TITLE, LICENSE_MESSAGE, 0).show(type);
    }

    private static char[] xorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x58;
        }
        return chars;
    }

    /** Decodes a string constant by XOR with a repeating five-value key. */
    private static String xorToString(char[] value) {
        char[] result = value;
        for (int i = 0; result.length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 88;
                    break;
            }
            result[i] = (char) (result[i] ^ key);
        }
        return new String(result).intern();
    }
}
