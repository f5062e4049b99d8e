/*
 * Connects a LoggingSettingsPanel to the syslog service of one domain. loadDomain finds the
 * domain's SyslogServiceDescriptor, fills the view from it or from defaults when there is none,
 * and only then registers itself as the view's listener. onSave checks that a host was entered,
 * builds a new descriptor from the view and asks ServiceUpdateTask to replace the old one, showing
 * the error dialog when the host is empty. onCompleted then stores the new descriptor, and
 * onCancel refills the view from the stored one.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.subsystems.audit.SyslogFacility;
import com.elrorio.inet.mft.subsystems.audit.SyslogServiceDescriptor;
import com.elrorio.inet.mft.subsystems.gui.operation.DomainEventListener;
import com.elrorio.inet.mft.subsystems.gui.operation.ServiceUpdateTask;
import com.elrorio.util.Assert;

import java.awt.Component;

public class SyslogSettingsPresenter implements SettingsListener, LogDialogListener, DomainEventListener
{
    private final LoggingSettingsPanel view;
    private final LogErrorDialog errorDialog;
    private final ServiceUpdateTask settingsStore;

    private String domainName;
    /**
     * Null when the domain has no syslog service or the view was disabled at the last completed
     * save; populateView handles both cases.
     */
    private SyslogServiceDescriptor syslogDescriptor;

    public static SyslogSettingsPresenter create(Component parent, LoggingSettingsPanel view)
    {
        return new SyslogSettingsPresenter(view, new LogErrorDialog(parent), ServiceUpdateTask.create(parent));
    }

    public SyslogSettingsPresenter(LoggingSettingsPanel view, LogErrorDialog errorDialog, ServiceUpdateTask settingsStore)
    {
        Assert.notNull(view);
        this.view = view;
        Assert.notNull(errorDialog);
        this.errorDialog = errorDialog;
        Assert.notNull(settingsStore);
        this.settingsStore = settingsStore;
    }

    public void loadDomain(DomainDescriptor domain)
    {
        domainName = domain.getName();
        findSyslogService(domain);
        populateView();
        // The listener is registered after the view has been filled, so the values set during
        // loading are in place before any save or cancel can arrive.
        view.setListener(this);
    }

    public void onSave(LoggingSettingsPanel settings)
    {
        try
        {
            validateInput();
            SyslogServiceDescriptor updated = buildDescriptor();
            // Sends both the last stored descriptor and the new one; the stored field changes only
            // when the task reports completion.
            settingsStore.updateService(
                this, domainName, syslogDescriptor, updated);
        }
        catch (LogReadException e)
        {
            // The empty-host case ends here without reaching the update task.
            errorDialog.showError(this);
        }
    }

    public void onCancel(LoggingSettingsPanel settings)
    {
        // Discards the user's edits by refilling the view from the last stored descriptor.
        populateView();
    }

    public void onDismissed()
    {
        // do nothing
    }

    public void onCompleted(ServiceUpdateTask task)
    {
        // Rebuilds from the view as it is when the task completes, so edits made while the update
        // ran are also captured.
        syslogDescriptor = buildDescriptor();
    }

    public void onCancelled(ServiceUpdateTask task)
    {
        // do nothing
    }

    private void findSyslogService(DomainDescriptor domain)
    {
        // Casts whatever findServiceDescriptor returns for the syslog class; a null result leaves
        // the view disabled.
        syslogDescriptor = (SyslogServiceDescriptor)
            domain.findServiceDescriptor(SyslogServiceDescriptor.class);
    }

    private void populateView()
    {
        if (syslogDescriptor != null)
        {
            view.setEnabled(true);
            view.setHost(syslogDescriptor.getHost());
            view.setPort(syslogDescriptor.getPort());
            view.setAuditLevel(SyslogFacility.fromCode(syslogDescriptor.getFacilityCode()));
            view.setUser(syslogDescriptor.getProcessName());
            return;
        }
        view.setEnabled(false);
        view.setHost("");
        // 514 is the standard syslog port, used as the default together with the User facility
        // when no service exists.
        view.setPort(514);
        view.setAuditLevel(SyslogFacility.User);
        view.setUser("");
    }

    private void validateInput()
        throws LogReadException
    {
        requireNonEmptyHost();
    }

    private void requireNonEmptyHost()
        throws LogReadException
    {
        if (view.getHost().length() == 0)
        {
            // The exception is created with a null argument; only its type matters to onSave.
            throw new LogReadException(null);
        }
    }

    private SyslogServiceDescriptor buildDescriptor()
    {
        // A disabled view yields null, so saving with the view disabled sends null as the updated
        // descriptor.
        return view.isEnabled()
                ? new SyslogServiceDescriptor(view.getHost(), view.getPort(),
                        view.getAuditLevel().code(), view.getUser())
                : null;
    }
}
