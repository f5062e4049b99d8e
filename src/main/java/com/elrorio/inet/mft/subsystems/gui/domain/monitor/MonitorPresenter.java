/*
 * Connects a MonitorView's thread-count spinner to the directory-monitor configuration stored for
 * one domain. load must run first. It records the domain name and takes the configuration found on
 * the descriptor. It copies that configuration's maximum thread count into the view, and only then
 * registers itself as the view's listener, so no view callback arrives before this state is set.
 * Saving builds a new configuration from the spinner value and passes it, with the domain name, to
 * the save task, which reports back through onCompleted or onCancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.monitor;

import com.elrorio.inet.mft.DirectoryMonitorServiceConfiguration;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.subsystems.gui.operation.ConfigurationListener;
import com.elrorio.inet.mft.subsystems.gui.operation.SaveServiceConfigurationTask;
import com.elrorio.util.Assert;

import java.awt.Component;

public class MonitorPresenter implements MonitorListener, ConfigurationListener {

    private final MonitorView view;
    private final SaveServiceConfigurationTask operations;

    private String domainName;
    private DirectoryMonitorServiceConfiguration configuration;


    /**
     * Builds the save task from the given parent component and pairs it with the view.
     */
    public static MonitorPresenter create(Component parent, MonitorView view) {
        return new MonitorPresenter(view, SaveServiceConfigurationTask.create(parent));
    }

    public MonitorPresenter(MonitorView view, SaveServiceConfigurationTask operations) {
        Assert.notNull(view);
        this.view = view;

        Assert.notNull(operations);
        this.operations = operations;
    }

    public void load(DomainDescriptor descriptor) {
        this.domainName = descriptor.getName();

        readConfiguration(descriptor);
        applyThreadCount();

        view.setListener(this);
    }

    /**
     * The view parameter is not read; the new configuration comes from the view given to the
     * constructor.
     */
    public void save(MonitorView view) {
        DirectoryMonitorServiceConfiguration configuration = newConfiguration();

        operations.execute(this, domainName, configuration);
    }

    /**
     * A cancelled save leaves configuration as it was, so Cancel in the view still restores the
     * last saved count.
     */
    public void onCancelled(SaveServiceConfigurationTask operation) {}

    /**
     * The view calls this for its Cancel button, so unsaved spinner edits are replaced by the
     * stored count.
     */
    public void onViewChanged(MonitorView view) {
        applyThreadCount();
    }

    /**
     * The stored copy is rebuilt from the current spinner value, not from result, so a later
     * Cancel restores the count that was just saved.
     */
    public void onCompleted(SaveServiceConfigurationTask operation, Configuration result) {
        this.configuration = newConfiguration();
    }

    private void readConfiguration(DomainDescriptor descriptor) {
        this.configuration = (DirectoryMonitorServiceConfiguration) descriptor.findConfiguration(DirectoryMonitorServiceConfiguration.class);
    }

    private DirectoryMonitorServiceConfiguration newConfiguration() {
        return new DirectoryMonitorServiceConfiguration(view.getThreadCount());
    }

    private void applyThreadCount() {
        // configuration is null when the descriptor holds no directory-monitor configuration; the
        // spinner then keeps whatever value it has.
        if (configuration != null) {
            view.setThreadCount(configuration.getMaxThreadCount());
        }
    }
}
