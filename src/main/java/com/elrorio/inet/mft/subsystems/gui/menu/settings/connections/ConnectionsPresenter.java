/*
 * Runs the connections settings page. start loads the connection set and the saved selection
 * settings, falling back to an empty set or to the supplied defaults when loading throws. It then
 * pushes them into ConnectionsPanel and reports the step as accepted. Panel actions come back as
 * select, add, edit and delete calls, which delegate to the add controller, the edit controller or
 * the delete prompt; their callbacks update the shared in-memory set and rebuild the panel.
 * Nothing is stored until revert, which writes the connections and a SelectableItem holding the
 * selected connection's name and both checkbox states. start must run first, because it sets
 * parent and connections.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

import com.elrorio.inet.mft.subsystems.gui.SelectableItem;
import com.elrorio.inet.mft.subsystems.gui.ManagerConnectionRepository;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsCallback;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsStep;
import com.elrorio.inet.mft.subsystems.management.ManagerConnection;
import com.elrorio.util.Assert;
import com.elrorio.util.io.DataFile;

import java.awt.Component;
import java.util.HashSet;
import java.util.Set;

public class ConnectionsPresenter implements SettingsStep, ConnectionsViewListener, ConnectionAddListener, ConnectionEditListener,
		ConnectionPromptListener {
	private final ConnectionsPanel view;
	private final ManagerConnectionRepository connectionStore;
	private final DataFile<SelectableItem> settingsFile;
	private final SelectableItem defaultSettings;

	private final ConnectionController connectionAdder;
	private final ConnectionEditController connectionEditor;
	private final ConnectionPrompts prompts;

	private SettingsCallback parent;

	private Set<ManagerConnection> connections;
	private SelectableItem settings;
	private ManagerConnection selectedConnection;

	// region Construction
	public static ConnectionsPresenter create(Component parent, ConnectionsPanel view,
			ManagerConnectionRepository connectionStore, DataFile<SelectableItem> settingsFile,
			SelectableItem defaultSettings) {
		// All three helpers get the same parent component for placing their dialogs.
		return 
				new ConnectionsPresenter(view, connectionStore, settingsFile, defaultSettings,
				ConnectionController.create(parent),				
				ConnectionEditController.create(parent), 
				new ConnectionPrompts(parent));
	}

	public ConnectionsPresenter(ConnectionsPanel view, ManagerConnectionRepository connectionsService,
			DataFile<SelectableItem> settingsFile, SelectableItem defaultSettings, ConnectionController connectionAdder,
			ConnectionEditController connectionEditor, ConnectionPrompts prompts) {
		Assert.notNull(view);
		this.view = view;

		Assert.notNull(connectionsService);
		this.connectionStore = connectionsService;

		Assert.notNull(settingsFile);
		this.settingsFile = settingsFile;

		Assert.notNull(defaultSettings);
		this.defaultSettings = defaultSettings;

		Assert.notNull(connectionAdder);
		this.connectionAdder = connectionAdder;

		Assert.notNull(connectionEditor);
		this.connectionEditor = connectionEditor;

		Assert.notNull(prompts);
		this.prompts = prompts;
	}

	// endregion

	// region SettingsStep implementation

	public void start(SettingsCallback parent) {
		// The callback stored here is used by every later lifecycle method.
		Assert.notNull(parent);
		this.parent = parent;

		loadConnections();
		loadSettings();
		refreshView();
		// Runs after refreshView, because setConnections rebuilds the table; the saved selection
		// is applied on top of it.
		selectSavedConnection();

		this.parent.onStepAccepted(this);
	}

	public void apply() {
		parent.onStepApplied(this);
	}

	public void revert() {
		try {
			// Connections are written before settings; if either write throws, the error prompt is
			// shown and onStepReverted is not called.
			saveConnections();
			saveSettings();
			parent.onStepReverted(this);
		} catch (Exception e) {
			prompts.showError(this, e);
		}
	}

	public void cancel() {
		parent.onStepCancelled(this);
	}

	public void close() {
		parent.onStepCompleted(this);
	}

	// endregion

	// region Actions handling methods

	public void selectConnection(ManagerConnection connection) {
		selectedConnection = connection;
		view.setSelectedConnection(connection);
	}

	public void addConnection() {
		connectionAdder.open(this, connections);
	}

	public void editConnection(ManagerConnection connection) {
		connectionEditor.open(this, connection);
	}

	public void deleteConnection(ManagerConnection connection) {
		prompts.confirmDelete(this, connection);
	}

	public void connectionCreated(ConnectionController addController, ManagerConnection connection) {
		// Adding to the Set ignores a connection equal to one already present; setConnections then
		// re-sorts the list by name and disables the row buttons.
		connections.add(connection);
		view.setConnections(connections);
	}

	public void creationCancelled(ConnectionController addController) {
	}

	public void onConnectionEdited(ConnectionEditController editController, ManagerConnection connection) {
		// connection object has been edited, so refresh
		// the whole table
		view.setConnections(connections);
	}

	public void onEditCancelled(ConnectionEditController editController) {
	}

	public void onConnectionDeleted(ManagerConnection connection) {
		//noinspection SuspiciousMethodCalls
		connections.remove(connection);
		view.setConnections(connections);

		// Compares by identity, so the stored selection is cleared only when the deleted object is
		// the selected one.
		if (selectedConnection == connection) {
			selectedConnection = null;
			view.setSelectedConnection(null);
		}
	}

	public void onDeleteCancelled() {
	}

	// endregion

	// region Helper methods

	private void loadConnections() {
		try {
			// Any load failure leaves an empty mutable set, so the page still opens and later
			// additions work.
			connections = connectionStore.loadConnections();
		} catch (Exception e) {
			connections = new HashSet<ManagerConnection>();
		}
	}

	private void loadSettings() {
		try {
			settings = settingsFile.read();
		} catch (Exception e) {
			settings = defaultSettings;
		}
	}

	private void selectSavedConnection() {
		int state = ConnectionController.state;
		for (ManagerConnection connection : connections) {
			// Matches the saved label against connection names; the first match in the set's
			// iteration order becomes the selection.
			if (connection.getName().equals(settings.label)) {
				selectedConnection = connection;
				view.setSelectedConnection(selectedConnection);
				return;
			}
			if (state != 0) {
				break;
			}
		}
	}

	private void refreshView() {
		view.setPresenter(this);
		view.setConnections(connections);
		view.setFirstOptionSelected(settings.enabled);
		view.setSecondOptionSelected(settings.selected);
	}

	private void saveConnections() throws Exception {
		connectionStore.saveConnections(connections);
	}

	private void saveSettings() throws Exception {
		// When nothing is selected, an empty name is stored.
		String name = selectedConnection != null ? selectedConnection.getName() : "";
		// Checkbox states are read from the view at save time rather than cached in the presenter.
		SelectableItem saved = new SelectableItem(name, view.isSecondOptionSelected(), view.isFirstOptionSelected());
		settingsFile.write(saved);
	}

	// endregion
}
