/*
 * Drives connecting the GUI to a management server: it loads saved settings and connections, shows
 * a connect or creation dialog, applies the chosen credentials to the registered Manager, then
 * runs a chain of background tasks. Each task's success callback starts the next one: open
 * manager, server parameters, configurations, keys, domains, statistics; the last success enables
 * the registered menu entries and starts the heartbeat. Every failure callback calls
 * resetServices, which stops the services and shows the connection dialog again. The settings,
 * connection set and listener list are shared mutable state that the callbacks read and replace.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.connect;

import com.elrorio.inet.mft.Keys;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.ServerParameters;
import com.elrorio.inet.mft.ServerStatistics;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.gui.MainWindow;
import com.elrorio.inet.mft.subsystems.gui.ManagerConnectionRepository;
import com.elrorio.inet.mft.subsystems.gui.MenuActionHandler;
import com.elrorio.inet.mft.subsystems.gui.MenuEntry;
import com.elrorio.inet.mft.subsystems.gui.SelectableItem;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.connections.ConnectionController;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.connections.ConnectionControllerListener;
import com.elrorio.inet.mft.subsystems.gui.operation.ConfigurationsLoadListener;
import com.elrorio.inet.mft.subsystems.gui.operation.ConfigurationsLoadTask;
import com.elrorio.inet.mft.subsystems.gui.operation.DomainArrayListener;
import com.elrorio.inet.mft.subsystems.gui.operation.DomainListener2;
import com.elrorio.inet.mft.subsystems.gui.operation.GetDomainsTask;
import com.elrorio.inet.mft.subsystems.gui.operation.KeysLoadTask;
import com.elrorio.inet.mft.subsystems.gui.operation.OpenManagerListener;
import com.elrorio.inet.mft.subsystems.gui.operation.OpenManagerTask;
import com.elrorio.inet.mft.subsystems.gui.operation.ServerOperationListener;
import com.elrorio.inet.mft.subsystems.gui.operation.ServerParametersTask;
import com.elrorio.inet.mft.subsystems.gui.operation.ServerStatisticsOperationListener;
import com.elrorio.inet.mft.subsystems.gui.operation.ServerStatisticsTask;
import com.elrorio.inet.mft.subsystems.management.ManagerConnection;
import com.elrorio.inet.mft.subsystems.management.service.HeartBeat;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.background.swing.BusyDialog;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.service.Service;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;

public class ConnectionManagerPresenter
implements MenuActionHandler,
ConnectionCallback,
ConnectionControllerListener,
OpenManagerListener,
ServerOperationListener,
ConfigurationsLoadListener,
DomainListener2,
ServerStatisticsOperationListener,
DomainArrayListener {
    /**
     * Holds the SelectableItem settings; read by loadSettings and rewritten by updateSettingsName.
     */
    protected final DataFile<SelectableItem> connectionsFile;
    /**
     * Fallback used when the settings file cannot be read.
     */
    protected final SelectableItem defaultSettings;
    protected final ManagerConnectionRepository settingsStore;
    protected final DataFile<ManagerConfiguration> configFile;
    protected final MainWindow mainWindow;
    /**
     * Despite the field name, this is the dialog for choosing among existing connections.
     */
    protected final ConnectMenuFactory connectDialog;
    /**
     * Used to create a connection when none is stored.
     */
    protected final ConnectionController serverDialog;
    protected final OpenManagerTask startTask;
    protected final ServerParametersTask serverParamsTask;
    /**
     * Despite its name, runs the configurations load, the third step of the chain.
     */
    protected final ConfigurationsLoadTask stopTask;
    protected final KeysLoadTask keysTask;
    protected final GetDomainsTask domainsTask;
    protected final ServerStatisticsTask statisticsTask;
    /**
     * Menu entries disabled on refresh and enabled after a full successful connect.
     */
    protected final List<MenuEntry> listeners;
    /**
     * Replaced wholesale by loadConnections or by the set returned from the connect dialog; never
     * null after loadConnections.
     */
    protected Set<ManagerConnection> connections;
    /**
     * Null until loadSettings runs, so methods that read its flags depend on it having run first.
     */
    protected SelectableItem settings;
    /**
     * The two entries are Registry keys: entry 0 for the Manager, entry 1 for the HeartBeat.
     */
    private static final String[] encodedStrings = new String[]{xorDecode(ConnectionManagerPresenter.toXorChars("")), xorDecode(ConnectionManagerPresenter.toXorChars(""))};

    /**
     * All six tasks share one busy dialog and one error reporter built on the main frame.
     */
    public static ConnectionManagerPresenter create(DataFile<SelectableItem> dataFile, SelectableItem selectableItem, ManagerConnectionRepository managerConnectionRepository, DataFile<ManagerConfiguration> dataFile2, MainWindow mainWindow) {
        JFrame jFrame = mainWindow.getFrame();
        BusyDialog busyDialog = new BusyDialog(jFrame);
        ErrorReporter errorReporter = new ErrorReporter(jFrame);
        return new ConnectionManagerPresenter(dataFile, selectableItem, managerConnectionRepository, dataFile2, mainWindow, ConnectMenuFactory.create(jFrame), ConnectionController.create(jFrame), new OpenManagerTask(busyDialog, errorReporter), new ServerParametersTask(busyDialog, errorReporter), new ConfigurationsLoadTask(busyDialog, errorReporter), new KeysLoadTask(busyDialog, errorReporter), new GetDomainsTask(busyDialog, errorReporter), new ServerStatisticsTask(busyDialog, errorReporter));
    }

    public ConnectionManagerPresenter(DataFile<SelectableItem> dataFile, SelectableItem selectableItem, ManagerConnectionRepository managerConnectionRepository, DataFile<ManagerConfiguration> dataFile2, MainWindow mainWindow, ConnectMenuFactory connectMenuFactory, ConnectionController connectionController, OpenManagerTask openManagerTask, ServerParametersTask serverParametersTask, ConfigurationsLoadTask configurationsLoadTask, KeysLoadTask keysLoadTask, GetDomainsTask getDomainsTask, ServerStatisticsTask serverStatisticsTask) {
        boolean bl = ConnectDialog.flag;
        Assert.notNull(dataFile);
        this.connectionsFile = dataFile;
        Assert.notNull(selectableItem);
        this.defaultSettings = selectableItem;
        Assert.notNull(managerConnectionRepository);
        this.settingsStore = managerConnectionRepository;
        Assert.notNull(dataFile2);
        this.configFile = dataFile2;
        Assert.notNull(mainWindow);
        this.mainWindow = mainWindow;
        Assert.notNull(connectMenuFactory);
        this.connectDialog = connectMenuFactory;
        Assert.notNull(connectionController);
        this.serverDialog = connectionController;
        Assert.notNull(openManagerTask);
        this.startTask = openManagerTask;
        Assert.notNull(serverParametersTask);
        this.serverParamsTask = serverParametersTask;
        Assert.notNull(configurationsLoadTask);
        this.stopTask = configurationsLoadTask;
        Assert.notNull(keysLoadTask);
        this.keysTask = keysLoadTask;
        Assert.notNull(getDomainsTask);
        this.domainsTask = getDomainsTask;
        Assert.notNull(serverStatisticsTask);
        this.statisticsTask = serverStatisticsTask;
        this.listeners = CollectionTools.newLinkedList();
        if (bl) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    @Override
    public void handleAction(MenuEntry menuEntry) {
        // Stops any live session before prompting, so choosing the menu entry always starts from a
        // disconnected state.
        this.stopServices();
        this.refreshView();
        this.loadSettings();
        this.showConnectionsDialog();
    }

    @Override
    public void onConnectDialogAccepted(ConnectMenuFactory connectMenuFactory, Set<ManagerConnection> set, ManagerConnection managerConnection, String string, String string2) {
        this.connections = set;
        this.saveConnections();
        this.applyConnection(managerConnection, string, string2);
        this.startTask.execute(this);
    }

    @Override
    public void onConnectDialogCancelled(ConnectMenuFactory connectMenuFactory) {
    }

    @Override
    public void connectionCreated(ConnectionController connectionController, ManagerConnection managerConnection) {
        this.addConnection(managerConnection);
        this.updateSettingsName(managerConnection);
        this.applyConnectionCredentials(managerConnection);
        this.startTask.execute(this);
    }

    @Override
    public void creationCancelled(ConnectionController connectionController) {
    }

    @Override
    public void onStart(OpenManagerTask openManagerTask) {
        // Opening the manager succeeded, so the chain moves on to reading server parameters.
        this.serverParamsTask.execute(this);
    }

    @Override
    public void onEnd(OpenManagerTask openManagerTask) {
        // Ending the open-manager task is handled like a failure: services are stopped and the
        // dialog reopens.
        this.resetServices();
    }

    @Override
    public void completed(ServerParametersTask serverParametersTask, ServerParameters serverParameters) {
        this.mainWindow.updateParameters(serverParameters);
        this.stopTask.execute(this);
    }

    @Override
    public void failed(ServerParametersTask serverParametersTask) {
        this.resetServices();
    }

    @Override
    public void completed(ConfigurationsLoadTask configurationsLoadTask) {
        this.keysTask.execute(this);
    }

    @Override
    public void cancelled(ConfigurationsLoadTask configurationsLoadTask) {
        this.resetServices();
    }

    @Override
    public void onSuccess(KeysLoadTask keysLoadTask, Keys keys) {
        this.domainsTask.execute(this);
    }

    @Override
    public void onFailure(KeysLoadTask keysLoadTask) {
        this.resetServices();
    }

    @Override
    public void onSuccess(GetDomainsTask getDomainsTask, DomainDescriptor[] domainDescriptorArray) {
        boolean bl = ConnectDialog.flag;
        // Domains are sorted by their natural order before being added, so the main window lists
        // them in that order whatever the server returned.
        Arrays.sort(domainDescriptorArray);
        for (DomainDescriptor domainDescriptor : domainDescriptorArray) {
            this.mainWindow.addDomain(domainDescriptor);
            if (bl) break;
        }
        this.statisticsTask.execute(this);
    }

    @Override
    public void onFailure(GetDomainsTask getDomainsTask) {
        this.resetServices();
    }

    @Override
    public void onSuccess(ServerStatisticsTask serverStatisticsTask, ServerStatistics serverStatistics) {
        // Final step: statistics are shown, menu entries enabled, then the heartbeat started
        // against the Manager.
        this.mainWindow.updateStatistics(serverStatistics);
        this.mainWindow.showLoadingStatus();
        this.notifyStart();
        this.startHeartBeat();
    }

    @Override
    public void onFailure(ServerStatisticsTask serverStatisticsTask) {
        this.resetServices();
    }

    public void addListener(MenuEntry menuEntry) {
        Assert.notNull(menuEntry);
        this.listeners.add(menuEntry);
    }

    /**
     * The heartbeat is stopped before the Manager it was started with is closed.
     */
    protected void stopServices() {
        ((HeartBeat)Registry.get(encodedStrings[1])).stop();
        ((Manager)Registry.get(encodedStrings[0])).close();
    }

    protected void refreshView() {
        // Listeners are disabled before the window is cleared, so the menu entries stay unusable
        // until a connect completes.
        this.notifyRefresh();
        this.mainWindow.clearDomains();
        this.mainWindow.showReadyStatus();
    }

    protected void showConnectionsDialog() {
        this.loadConnections();
        // An empty set, including the fallback after a failed load, sends the user to the creation
        // dialog instead.
        if (this.connections.isEmpty()) {
            this.serverDialog.open(this, this.connections);
            if (!ConnectDialog.flag) {
                return;
            }
        }
        // Reads settings.selected, so loadSettings has to have run before this.
        this.connectDialog.show(this, this.connections, this.settings.selected);
    }

    protected void loadSettings() {
        try {
            // Any read failure, including a missing file, falls back to the defaults instead of
            // stopping the connect.
            this.settings = this.connectionsFile.read();
        }
        catch (Exception exception) {
            this.settings = this.defaultSettings;
        }
    }

    protected void loadConnections() {
        try {
            this.connections = this.settingsStore.loadConnections();
        }
        catch (Exception exception) {
            // A LinkedHashSet keeps insertion order, so connections added later show up in the
            // order they were created.
            this.connections = new LinkedHashSet<ManagerConnection>();
        }
    }

    protected void notifyStart() {
        boolean bl = ConnectDialog.flag;
        for (MenuEntry menuEntry : this.listeners) {
            menuEntry.enable();
            if (bl) break;
        }
    }

    protected void notifyRefresh() {
        boolean bl = ConnectDialog.flag;
        for (MenuEntry menuEntry : this.listeners) {
            menuEntry.disable();
            if (bl) break;
        }
    }

    /**
     * Shared failure path of every task in the chain: services are torn down and the user is asked
     * to choose again.
     */
    protected void resetServices() {
        this.stopServices();
        this.showConnectionsDialog();
    }

    protected void addConnection(ManagerConnection managerConnection) {
        // The set is saved right after each addition, so a created connection survives even if
        // connecting then fails.
        this.connections.add(managerConnection);
        this.saveConnections();
    }

    protected void updateSettingsName(ManagerConnection managerConnection) {
        // Only the name changes; selected and enabled are carried over from the current settings.
        this.settings = new SelectableItem(managerConnection.getName(), this.settings.selected, this.settings.enabled);
        this.saveSettings();
    }

    protected void applyConnectionCredentials(ManagerConnection managerConnection) {
        // Credentials come from the stored connection, unlike applyConnection, which can use typed
        // ones.
        ManagerConfiguration managerConfiguration = new ManagerConfiguration(managerConnection.getHost(), managerConnection.getPort(), managerConnection.getTimeout(), managerConnection.getUsername(), managerConnection.getPassword());
        ((Manager)Registry.get(encodedStrings[0])).setConfiguration(managerConfiguration);
        this.saveConfiguration(managerConfiguration);
    }

    protected void applyConnection(ManagerConnection managerConnection, String string, String string2) {
        // When settings.selected is true the typed username and password are used; otherwise those
        // stored in the connection are used, and host, port and timeout always come from the
        // connection.
        ManagerConfiguration managerConfiguration = new ManagerConfiguration(managerConnection.getHost(), managerConnection.getPort(), managerConnection.getTimeout(), this.settings.selected ? string : managerConnection.getUsername(), this.settings.selected ? string2 : managerConnection.getPassword());
        ((Manager)Registry.get(encodedStrings[0])).setConfiguration(managerConfiguration);
        this.saveConfiguration(managerConfiguration);
    }

    protected void saveConfiguration(ManagerConfiguration managerConfiguration) {
        try {
            // Write failures are ignored, so the configuration is applied to the Manager even when
            // it cannot be saved.
            this.configFile.write(managerConfiguration);
        }
        catch (Exception exception) {
        }
    }

    protected void saveConnections() {
        try {
            // Save failures are ignored; the in-memory set stays current for this session.
            this.settingsStore.saveConnections(this.connections);
        }
        catch (Exception exception) {
        }
    }

    protected void saveSettings() {
        try {
            this.connectionsFile.write(this.settings);
        }
        catch (Exception exception) {
        }
    }

    protected void startHeartBeat() {
        try {
            ((HeartBeat)Registry.get(encodedStrings[1])).start((Manager)Registry.get(encodedStrings[0]));
        }
        catch (Service.ServiceException serviceException) {
        }
    }

    /**
     * A one-character input is XORed with a fixed constant; any other length is returned as is.
     */
    private static char[] toXorChars(String string) {
        char[] cArray = string.toCharArray();
        if (cArray.length < 2) {
            char[] cArray2 = cArray;
            cArray2[0] = (char)(cArray2[0] ^ 0x65);
        }
        return cArray;
    }

    // Decodes an obfuscated string with a repeating five-value XOR key.
    private static String xorDecode(char[] cArray) {
        char[] cArray2 = cArray;
        int n = cArray2.length;
        int n2 = 0;
        // Each char is XORed with the key slot at its index modulo 5, index 6 using slot 1; the
        // array is changed in place and then interned.
        while (n > n2) {
            char[] cArray3 = cArray2;
            int n3 = n2;
            cArray3[n3] = (char)(cArray3[n3] ^ (char)(switch (n2 % 5) {
                case 0 -> 69;
                case 1 -> 127;
                case 2 -> 2;
                case 3 -> 101;
                default -> 101;
            }));
            ++n2;
        }
        return new String(cArray2).intern();
    }
}
