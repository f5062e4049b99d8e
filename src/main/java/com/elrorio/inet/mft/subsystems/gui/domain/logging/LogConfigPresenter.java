/*
 * Connects a LogSettingsPanel3 view to saving a domain's log configuration. loadDescriptor must
 * run first: it records the domain name, reads the stored LogConfiguration, copies it into the
 * view and registers this presenter as the view's controller. Apply (onEnter) builds a
 * configuration from the view and hands it to the save task. Cancel (onExit) resets the view from
 * the last stored configuration, and on save completion the view's values become that stored
 * configuration.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.subsystems.gui.operation.ConfigurationListener;
import com.elrorio.inet.mft.subsystems.gui.operation.SaveServiceConfigurationTask;
import com.elrorio.util.Assert;

import java.awt.Component;

public class LogConfigPresenter implements LogPanelListener, ConfigurationListener {

    private final LogSettingsPanel3 view;
    private final SaveServiceConfigurationTask support;
    private String domainName;
    /**
     * The configuration last known to be stored; null when the descriptor holds none, and then the
     * view keeps whatever values it already shows.
     */
    private LogConfiguration configuration;

    public static LogConfigPresenter create(Component parent, LogSettingsPanel3 view) {
        return new LogConfigPresenter(view, SaveServiceConfigurationTask.create(parent));
    }

    public LogConfigPresenter(LogSettingsPanel3 view, SaveServiceConfigurationTask support) {
        Assert.notNull(view);
        this.view = view;
        Assert.notNull(support);
        this.support = support;
    }

    public void loadDescriptor(DomainDescriptor descriptor) {
        domainName = descriptor.getName();
        readConfiguration(descriptor);
        applyConfiguration();
        view.setController(this);
    }

    public void onEnter(LogSettingsPanel3 panel) {
        LogConfiguration configuration = currentConfiguration();
        // Uses the domain name recorded by loadDescriptor, which is null if that method has not
        // run.
        support.execute(this, domainName, configuration);
    }

    public void onExit(LogSettingsPanel3 panel) {
        applyConfiguration();
    }

    public void onCompleted(SaveServiceConfigurationTask saveServiceConfigurationTask, Configuration result) {
        // Rebuilt from the view rather than taken from result, so a later cancel resets the view
        // to the values that were just saved.
        configuration = currentConfiguration();
    }

    /**
     * The stored configuration is left as it was, so a later onExit still resets the view to the
     * last successful save.
     */
    public void onCancelled(SaveServiceConfigurationTask saveServiceConfigurationTask) {
    }

    private void readConfiguration(DomainDescriptor descriptor) {
        configuration = (LogConfiguration) descriptor.findConfiguration(LogConfiguration.class);
    }

    private LogConfiguration currentConfiguration() {
        return new LogConfiguration(view.getMaxBufferRecords(), view.isVerbose());
    }

    private void applyConfiguration() {
        if (configuration != null) {
            view.setMaxBufferRecords(configuration.getMaxBufferRecords());
            view.setVerbose(configuration.getVerbose());
        }

    }
}
