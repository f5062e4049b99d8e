/*
 * Connects the database logging settings panel to the service registry. On registration it reads a
 * service descriptor from Registry under the given key, copies its fields into the panel and
 * attaches itself as the panel's listener. Testing and saving both require a non-empty URL and
 * username, build a fresh DBLogServiceDescriptor from the panel values and hand it to the matching
 * task; a blank field shows an error dialog instead. When the update task completes, a descriptor
 * rebuilt from the panel replaces the held one and is written back under the same key.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging.db;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.gui.domain.logging.DomainRegistrationListener;
import com.elrorio.inet.mft.subsystems.gui.domain.logging.LogSettingsPanel;
import com.elrorio.inet.mft.subsystems.gui.operation.IndexingStatusListener;
import com.elrorio.inet.mft.subsystems.gui.operation.LogServiceTestTask;
import com.elrorio.inet.mft.subsystems.gui.operation.DomainEventListener;
import com.elrorio.inet.mft.subsystems.gui.operation.ServiceUpdateTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.awt.Component;

public class DbLogController implements DomainRegistrationListener, DbLogPanelListener, DbLogDialogCallback, IndexingStatusListener, DomainEventListener {

    private final DbLogPanel panel;
    private final LogSettingsPanel settingsPanel;
    private final DbLogDialogs dialogs;
    private final LogServiceTestTask testTask;
    private final ServiceUpdateTask saveTask;
    private String serviceName;
    private String registryKey;
    private ServiceDescriptor service;

    /**
     * Passes the same component to the dialogs and to both task factories.
     */
    public static DbLogController create(Component component, DbLogPanel dbPanel, LogSettingsPanel settingsPanel) {
        return new DbLogController(dbPanel, settingsPanel, new DbLogDialogs(component), LogServiceTestTask.create(component), ServiceUpdateTask.create(component));
    }

    public DbLogController(DbLogPanel panel, LogSettingsPanel settingsPanel, DbLogDialogs dialogs, LogServiceTestTask testTask, ServiceUpdateTask saveTask) {
        // The shared counter is read first and written back incremented only while
        // AbstractEvent.enabled is true, e.g. 0 becomes 1; otherwise it is left as it was.
        int count = DbLogPanel.counter;
        Assert.notNull(panel);
        this.panel = panel;
        Assert.notNull(settingsPanel);
        this.settingsPanel = settingsPanel;
        Assert.notNull(dialogs);
        this.dialogs = dialogs;
        Assert.notNull(testTask);
        this.testTask = testTask;
        Assert.notNull(saveTask);
        this.saveTask = saveTask;
        // shared flag handling paired with DbLogPanel's constructor
        if (AbstractEvent.enabled) {
            count++;
            DbLogPanel.counter = count;
        }
    }

    /**
     * Order matters: registryKey must be set before loadService reads Registry, and the service
     * must be loaded before populatePanel uses it. The listener is attached last, so the panel's
     * forwarding methods only work after this call.
     */
    public void onRegistered(String serviceName, String registryKey) {
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
        Assert.notNull(registryKey);
        this.registryKey = registryKey;
        loadService();
        populatePanel();
        panel.setListener(this);
    }

    /**
     * Validation runs before a descriptor is built, so a blank field never reaches the test task;
     * if both fields are blank, only the missing-URL dialog appears.
     */
    public void testConnection() {
        try {
            validateUrl();
            DBLogServiceDescriptor testService = buildDescriptor();
            testTask.execute(this, testService);
        } catch (MissingUrlException e) {
            dialogs.showMissingUrl(this);
        } catch (MissingUsernameException e) {
            dialogs.showMissingUsername(this);
        }
    }

    public void save() {
        try {
            validateUrl();
            DBLogServiceDescriptor saveService = buildDescriptor();
            // The update task gets the service name and both the previously loaded descriptor and
            // the new one.
            saveTask.updateService(this, serviceName, service, saveService);
        } catch (MissingUrlException e) {
            dialogs.showMissingUrl(this);
        } catch (MissingUsernameException e) {
            dialogs.showMissingUsername(this);
        }
    }

    public void reset() {
        populatePanel();
    }

    public void onOpened() {
    }

    public void onClosed() {
    }

    /**
     * A successful connection test is reported through showSaveCancelled; a failed test does
     * nothing here.
     */
    public void onSuccess(LogServiceTestTask task) {
        dialogs.showSaveCancelled(this);
    }

    public void onFailure(LogServiceTestTask task) {
    }

    /**
     * Rebuilds the descriptor from the current panel values rather than reusing the one given to
     * the task, then persists it, so edits made while the task ran are stored too.
     */
    public void onCompleted(ServiceUpdateTask task) {
        service = buildDescriptor();
        storeService();
    }

    public void onCancelled(ServiceUpdateTask task) {
    }

    /**
     * Only a DBLogServiceDescriptor is copied; null or any other type leaves the fields unchanged
     * and does not select this page.
     */
    private void populatePanel() {
        if (service instanceof DBLogServiceDescriptor) {
            DBLogServiceDescriptor descriptor = (DBLogServiceDescriptor) service;
            panel.setUrl(descriptor.getUrl());
            panel.setUsername(descriptor.getUsername());
            panel.setPassword(descriptor.getPassword());
            panel.setPoolSize(descriptor.getPoolSize());
            // The TTL is passed in milliseconds; the panel converts it to minutes.
            panel.setIdleConnectionTTL(descriptor.getIdleConnectionTTL());
            settingsPanel.selectPage(panel);
        }
    }

    private DBLogServiceDescriptor buildDescriptor() {
        return new DBLogServiceDescriptor(panel.getUrl(), panel.getUsername(), panel.getPassword(), panel.getPoolSize(), panel.getIdleConnectionTTL());
    }

    private void loadService() {
        // A value that is not a ServiceDescriptor throws ClassCastException here; a null value
        // stays null.
        service = (ServiceDescriptor) Registry.get(registryKey);
    }

    private void storeService() {
        Registry.set(registryKey, service);
    }

    /**
     * Checks the URL before the username, so with both blank only MissingUrlException is thrown.
     */
    private void validateUrl() throws MissingUrlException, MissingUsernameException {
        checkUrl();
        checkUsername();
    }

    private void checkUrl() throws MissingUrlException {
        // Only zero length counts as missing; whitespace-only text passes.
        if (panel.getUrl().length() == 0) {
            throw new MissingUrlException(null);
        }
    }

    private void checkUsername() throws MissingUsernameException {
        if (panel.getUsername().length() == 0) {
            throw new MissingUsernameException(null);
        }
    }
}
