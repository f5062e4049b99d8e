/*
 * Variant of ConnectionManagerPresenter that connects on demand through connect instead of through
 * the menu action. With no stored connections it opens the creation dialog; if the saved settings
 * have neither enabled nor selected set, it reconnects straight away with the saved connection's
 * stored credentials, and in every other case, or when that lookup fails, it shows the connect
 * dialog. The static create builds the same set of dialogs and tasks as the parent, with all tasks
 * sharing one busy dialog and one error reporter.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.connect;

import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.gui.MainWindow;
import com.elrorio.inet.mft.subsystems.gui.ManagerConnectionRepository;
import com.elrorio.inet.mft.subsystems.gui.MenuEntry;
import com.elrorio.inet.mft.subsystems.gui.SelectableItem;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.connections.ConnectionController;
import com.elrorio.inet.mft.subsystems.gui.operation.ConfigurationsLoadTask;
import com.elrorio.inet.mft.subsystems.gui.operation.GetDomainsTask;
import com.elrorio.inet.mft.subsystems.gui.operation.KeysLoadTask;
import com.elrorio.inet.mft.subsystems.gui.operation.OpenManagerTask;
import com.elrorio.inet.mft.subsystems.gui.operation.ServerParametersTask;
import com.elrorio.inet.mft.subsystems.gui.operation.ServerStatisticsTask;
import com.elrorio.util.gui.background.swing.BusyDialog;
import com.elrorio.util.io.DataFile;

import javax.swing.JFrame;

public class AutoConnectPresenter
extends ConnectionManagerPresenter {
    public static AutoConnectPresenter create(DataFile<SelectableItem> dataFile, SelectableItem selectableItem, ManagerConnectionRepository managerConnectionRepository, DataFile<ManagerConfiguration> dataFile2, MainWindow mainWindow) {
        JFrame jFrame = mainWindow.getFrame();
        BusyDialog busyDialog = new BusyDialog(jFrame);
        ErrorReporter errorReporter = new ErrorReporter(jFrame);
        return new AutoConnectPresenter(dataFile, selectableItem, managerConnectionRepository, dataFile2, mainWindow, ConnectMenuFactory.create(jFrame), ConnectionController.create(jFrame), new OpenManagerTask(busyDialog, errorReporter), new ServerParametersTask(busyDialog, errorReporter), new ConfigurationsLoadTask(busyDialog, errorReporter), new KeysLoadTask(busyDialog, errorReporter), new GetDomainsTask(busyDialog, errorReporter), new ServerStatisticsTask(busyDialog, errorReporter));
    }

    public AutoConnectPresenter(DataFile<SelectableItem> dataFile, SelectableItem selectableItem, ManagerConnectionRepository managerConnectionRepository, DataFile<ManagerConfiguration> dataFile2, MainWindow mainWindow, ConnectMenuFactory connectMenuFactory, ConnectionController connectionController, OpenManagerTask openManagerTask, ServerParametersTask serverParametersTask, ConfigurationsLoadTask configurationsLoadTask, KeysLoadTask keysLoadTask, GetDomainsTask getDomainsTask, ServerStatisticsTask serverStatisticsTask) {
        super(dataFile, selectableItem, managerConnectionRepository, dataFile2, mainWindow, connectMenuFactory, connectionController, openManagerTask, serverParametersTask, configurationsLoadTask, keysLoadTask, getDomainsTask, serverStatisticsTask);
    }

    /**
     * Empty on purpose of this subclass, so the inherited stop, refresh and dialog sequence is not
     * run when the menu entry fires.
     */
    @Override
    public void handleAction(MenuEntry menuEntry) {
    }

    /**
     * Unlike the parent's menu action, this does not stop the running services first; it only
     * disables listeners and resets the main window.
     */
    public void connect() {
        this.refreshView();
        this.loadSettings();
        this.loadConnections();
        if (this.connections.isEmpty()) {
            this.serverDialog.open(this, this.connections);
        } else if (!this.settings.enabled && !this.settings.selected) {
            try {
                // The saved label names the connection to reuse; if it is missing, the exception
                // sends control to the connect dialog below instead of starting the tasks.
                this.applyConnectionCredentials(this.settingsStore.findConnection(this.settings.label));
                // An exception thrown synchronously by execute also lands in the catch and falls
                // back to the dialog.
                this.startTask.execute(this);
            }
            catch (Exception exception) {
                this.connectDialog.show(this, this.connections, this.settings.selected);
            }
        } else {
            this.connectDialog.show(this, this.connections, this.settings.selected);
        }
    }
}
