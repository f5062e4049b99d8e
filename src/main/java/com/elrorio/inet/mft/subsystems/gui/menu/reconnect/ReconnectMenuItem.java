/*
 * Reconnects to a manager. When its menu entry fires, it stops running services, refreshes the
 * main view, reloads settings and the saved connection list, and opens the connect dialog on the
 * connection selected in settings. The static factory builds every collaborator from the main
 * window's frame, and all six background tasks share one busy dialog and one error reporter, so
 * their progress and failures appear in the same windows. The full constructor takes those
 * collaborators ready-made and passes them unchanged to ConnectionManagerPresenter.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.reconnect;

import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.gui.MainWindow;
import com.elrorio.inet.mft.subsystems.gui.MenuEntry;
import com.elrorio.inet.mft.subsystems.gui.ManagerConnectionRepository;
import com.elrorio.inet.mft.subsystems.gui.SelectableItem;
import com.elrorio.inet.mft.subsystems.gui.menu.connect.ConnectMenuFactory;
import com.elrorio.inet.mft.subsystems.gui.menu.connect.ConnectionManagerPresenter;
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

public class ReconnectMenuItem extends ConnectionManagerPresenter {

    public static ReconnectMenuItem create(DataFile<SelectableItem> favorites, SelectableItem defaultConnection, ManagerConnectionRepository connectionRepo, DataFile<ManagerConfiguration> settings, MainWindow mainWindow) {
        JFrame frame = mainWindow.getFrame();
        // This BusyDialog and ErrorReporter are shared by all six tasks created below.
        BusyDialog busyDialog = new BusyDialog(frame);
        ErrorReporter errorReporter = new ErrorReporter(frame);
        return new ReconnectMenuItem(favorites, defaultConnection, connectionRepo, settings, mainWindow, ConnectMenuFactory.create(frame), ConnectionController.create(frame), new OpenManagerTask(busyDialog, errorReporter), new ServerParametersTask(busyDialog, errorReporter), new ConfigurationsLoadTask(busyDialog, errorReporter), new KeysLoadTask(busyDialog, errorReporter), new GetDomainsTask(busyDialog, errorReporter), new ServerStatisticsTask(busyDialog, errorReporter));
    }

    /**
     * Takes every collaborator ready-made; create is one way to build them from a main window.
     */
    public ReconnectMenuItem(DataFile<SelectableItem> favorites, SelectableItem defaultConnection, ManagerConnectionRepository connectionRepo, DataFile<ManagerConfiguration> settings, MainWindow mainWindow, ConnectMenuFactory connectMenuFactory, ConnectionController connectionController, OpenManagerTask openManagerTask, ServerParametersTask serverParametersTask, ConfigurationsLoadTask configurationsLoadTask, KeysLoadTask keysLoadTask, GetDomainsTask getDomainsTask, ServerStatisticsTask serverStatisticsTask) {
        super(favorites, defaultConnection, connectionRepo, settings, mainWindow, connectMenuFactory, connectionController, openManagerTask, serverParametersTask, configurationsLoadTask, keysLoadTask, getDomainsTask, serverStatisticsTask);
    }

    @Override
    public void handleAction(MenuEntry action) {
        // Services stop before the view is refreshed and before the two loads.
        stopServices();
        refreshView();
        loadSettings();
        // connectDialog.show reads connections and settings.selected, so it must come after
        // loadSettings and loadConnections.
        loadConnections();
        // Passes this presenter as the dialog's callback target, along with the loaded connection
        // list and the selected entry from settings.
        connectDialog.show(this, connections, settings.selected);
    }
}
