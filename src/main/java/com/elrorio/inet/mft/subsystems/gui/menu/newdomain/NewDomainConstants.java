/*
 * Drives the creation of a new domain, from a menu action to a running domain announced with its
 * statistics. handleAction opens the NewDomainMenu wizard. On confirm, the name must not already
 * exist and the selected transport, datastore and log services must each be licensed and
 * permitted; otherwise an error dialog is shown and the wizard stays open. A valid entry becomes a
 * DomainDescriptor that StoreDomainTask saves. When the store completes, the domain is registered,
 * marked for auto-start and started by DomainStartTask, whose completion fetches statistics that
 * are fired as a DomainEvent, each task calling back through the listener interfaces implemented
 * here.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.newdomain;

import com.elrorio.inet.mft.AddressBookServiceDescriptor;
import com.elrorio.inet.mft.DomainStatistics;
import com.elrorio.inet.mft.DomainsAutoStart;
import com.elrorio.inet.mft.DropZoneServiceDescriptor;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.TradingPartnerServiceDescriptor;
import com.elrorio.inet.mft.WebThemeServiceDescriptor;
import com.elrorio.inet.mft.management.client.common.DomainManager;
import com.elrorio.inet.mft.management.client.gui.events.DomainEvent;
import com.elrorio.inet.mft.management.client.gui.requests.PermissionCheckEvent;
import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAccessServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ReportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.inet.mft.subsystems.gui.MenuActionHandler;
import com.elrorio.inet.mft.subsystems.gui.MenuEntry;
import com.elrorio.inet.mft.subsystems.gui.operation.DomainListener;
import com.elrorio.inet.mft.subsystems.gui.operation.DomainStartTask;
import com.elrorio.inet.mft.subsystems.gui.operation.DomainStatisticsListener;
import com.elrorio.inet.mft.subsystems.gui.operation.GetDomainStatisticsTask;
import com.elrorio.inet.mft.subsystems.gui.operation.SecondOperationListener;
import com.elrorio.inet.mft.subsystems.gui.operation.StoreDomainTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

import java.awt.Component;

public class NewDomainConstants implements MenuActionHandler, NewDomainMenuListener, DialogCloser,
    DomainListener, SecondOperationListener, DomainStatisticsListener {

    /**
     * Holds one shared instance of each of thirteen optional service types, created once for the
     * class; addAllowedServices adds the licensed ones to every new domain in this order.
     */
    private static final ServiceDescriptor[] SERVICE_DESCRIPTORS = new ServiceDescriptor[] {
        new StatisticsServiceDescriptor(), new ReportServiceDescriptor(), new ResourceServiceDescriptor(),
        new EventServiceDescriptor(), new AccountAuthenticationServiceDescriptor(),
        new IPAccessServiceDescriptor(), new DirectoryMonitorServiceDescriptor(),
        new PasswordServiceDescriptor(), new AccountTemplateServiceDescriptor(),
        new DropZoneServiceDescriptor(), new WebThemeServiceDescriptor(),
        new TradingPartnerServiceDescriptor(), new AddressBookServiceDescriptor() };

    private final EventContext eventContext;
    private final DomainManager domainManager;
    private final NewDomainMenu menu;
    private final NewDomainErrorPresenter errorPresenter;
    private final StoreDomainTask storeTask;
    private final DomainStartTask startTask;
    private final GetDomainStatisticsTask statisticsTask;

    /**
     * Wires the production collaborators: the menu uses the given parent, while the error
     * presenter and all three tasks are tied to the registry's main frame.
     */
    public static NewDomainConstants create(Component parentComponent, EventContext eventContext,
        DomainManager domainManager) {
        NewDomainMenu menu = new NewDomainMenu(parentComponent, eventContext);
        return new NewDomainConstants(eventContext, domainManager, menu,
            new NewDomainErrorPresenter(Registry.getFrame()), StoreDomainTask.create(Registry.getFrame()),
            DomainStartTask.create(Registry.getFrame()), GetDomainStatisticsTask.create(Registry.getFrame()));
    }

    public NewDomainConstants(EventContext eventContext, DomainManager domainManager, NewDomainMenu menu,
        NewDomainErrorPresenter errorPresenter, StoreDomainTask storeTask, DomainStartTask startTask,
        GetDomainStatisticsTask statisticsTask) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        Assert.notNull(domainManager);
        this.domainManager = domainManager;
        Assert.notNull(menu);
        this.menu = menu;
        Assert.notNull(errorPresenter);
        this.errorPresenter = errorPresenter;
        Assert.notNull(storeTask);
        this.storeTask = storeTask;
        Assert.notNull(startTask);
        this.startTask = startTask;
        Assert.notNull(statisticsTask);
        this.statisticsTask = statisticsTask;
    }

    public void handleAction(MenuEntry menuEntry) {
        // onOpened is called before show, and show builds a fresh wizard on each call.
        menu.onOpened();
        menu.show(this);
    }

    public void onConfirm(NewDomainMenu source) {
        try {
            // Validation comes first, so a rejected entry leaves the wizard open: menu.close is
            // reached only after validation and descriptor building both succeed.
            validate();
            DomainDescriptor descriptor = buildDescriptor();
            menu.close();
            // Storage continues in StoreDomainTask, which reports back through onCompleted or
            // onCancelled.
            storeTask.launch(this, descriptor);
        } catch (DomainExistsException e) {
            // Each error path shows a message and then calls close on this object, which does
            // nothing, so the user can correct the input in the same wizard.
            errorPresenter.showDomainExists(this, menu.getDomainName());
        } catch (ServiceNotLicensedException e) {
            // The license type shown beside the message is read from the server parameters at the
            // moment the error occurs.
            String licenseType = Registry.getServerParameters().getLicense().getType();
            errorPresenter.showLicenseError(this, e.getMessage(), licenseType);
        } catch (ServicePermissionException e) {
            errorPresenter.showPermissionError(this, e.getMessage());
        }
    }

    public void onCancel(NewDomainMenu source) {
        menu.close();
    }

    @Override
    public void close() {}

    @Override
    public void onCompleted(StoreDomainTask task, DomainDescriptor descriptor) {
        // The domain is added to the manager before auto-start is enabled and before the start
        // task runs.
        domainManager.addDomain(descriptor);
        enableAutoStart();
        startTask.execute(this, descriptor.getName());
    }

    @Override
    public void onCancelled(StoreDomainTask task) {
        // A cancelled store reopens the wizard through show, which creates a new wizard instance.
        menu.show(this);
    }

    @Override
    public void completed(DomainStartTask task) {
        // Statistics are requested for the name the menu currently reports.
        statisticsTask.execute(this, menu.getDomainName());
    }

    @Override
    public void cancelled(DomainStartTask task) {}

    @Override
    public void onSuccess(GetDomainStatisticsTask task, DomainStatistics statistics) {
        // Last step of the chain: listeners on the event context receive the new domain's name
        // together with its statistics.
        new DomainEvent(eventContext, menu.getDomainName(), statistics).fire();
    }

    @Override
    public void onFailure(GetDomainStatisticsTask task) {}

    private void validate() throws DomainExistsException, ServiceNotLicensedException, ServicePermissionException {
        // Existence is checked first, so a duplicate name is reported even when a service check
        // would also fail.
        checkDomainDoesNotExist();
        checkServices();
    }

    private void checkDomainDoesNotExist() throws DomainExistsException {
        if (domainManager.containsDomain(menu.getDomainName()))
            throw new DomainExistsException();
    }

    private void checkServices() throws ServicePermissionException, ServiceNotLicensedException {
        // Checks transport, datastore and log in that order, each for license and then permission;
        // the first failure throws and ends the loop. Example: an unlicensed datastore raises
        // ServiceNotLicensedException, and the log service is never checked.
        for (ServiceDescriptor descriptor : new ServiceDescriptor[] {
            menu.getTransportDescriptor(), menu.getDatastoreDescriptor(), menu.getLogDescriptor(), }) {
            checkAllowed(descriptor);
            checkPermission(descriptor);
        }
    }

    private void checkAllowed(ServiceDescriptor descriptor) throws ServiceNotLicensedException {
        // The license test is keyed by the descriptor's runtime class, not by the instance.
        if (!Registry.getServerParameters().allowsDescriptor(descriptor.getClass()))
            throw new ServiceNotLicensedException(descriptor);
    }

    private void checkPermission(ServiceDescriptor descriptor) throws ServicePermissionException {
        try {
            // Firing the event throws PermissionException when access is denied; the denial is
            // rethrown with the descriptor's text as its message, which the error presenter then
            // shows.
            new PermissionCheckEvent(eventContext, menu.getDomainName(), descriptor, null).fire();
        } catch (PermissionException e) {
            throw new ServicePermissionException(descriptor.toString());
        }
    }

    private DomainDescriptor buildDescriptor() {
        // Service order in the result is transport, datastore and log, then the licensed optional
        // services, followed by the server's default configurations.
        DomainDescriptor descriptor = new DomainDescriptor(menu.getDomainName(),
            menu.getDomainDescription());
        descriptor.addServiceDescriptor(menu.getTransportDescriptor());
        descriptor.addServiceDescriptor(menu.getDatastoreDescriptor());
        descriptor.addServiceDescriptor(menu.getLogDescriptor());
        addAllowedServices(descriptor);
        applyDefaultConfigurations(descriptor);
        return descriptor;
    }

    /**
     * Looks up the auto-start setting in the registry under a constant key and flags the new
     * domain's name as enabled.
     */
    private void enableAutoStart() {
        ((DomainsAutoStart) Registry.get(autoStartKey)).set(menu.getDomainName(), true);
    }

    private void addAllowedServices(DomainDescriptor descriptor) {
        // Optional services that the license does not allow are left out without any error, unlike
        // the three selected services, which fail validation.
        for (ServiceDescriptor sd : SERVICE_DESCRIPTORS)
            if (Registry.getServerParameters().allowsDescriptor(sd.getClass()))
                descriptor.addServiceDescriptor(sd);
    }

    private void applyDefaultConfigurations(DomainDescriptor descriptor) {
        // Sets the descriptor's configurations to the server's default configurations.
        descriptor.setConfigurations(Registry.getServerParameters().getDefaultConfigurations());
    }

    /**
     * Built once, when the class loads, from a literal passed through toChars and decode, like the
     * other string constants.
     */
    private static final String autoStartKey = decode(toChars(""));

    private static char[] toChars(String encodedValue) {
        char[] chars = encodedValue.toCharArray();
        // A value of fewer than two characters has its first char XORed once more with 'a' before
        // decode.
        if (chars.length < 2) chars[0] ^= 'a';
        return chars;
    }

    // Reverses the XOR encoding of the string constants.
    private static String decode(char[] chars) {
        char[] result = chars;
        final char[] chars1 = result;
        for (int i = 0, chars1Length = chars1.length; i < chars1Length; i++) {
            char c = chars1[i];
            // The key is chosen by position modulo five; position 6 gives 6 % 5 = 1 and takes the
            // second key.
            result[i] = (char) (c ^ switch (i % 5) {
                case 0:
                    yield 120;
                case 1:
                    yield 29;
                case 2:
                    yield 8;
                case 3:
                    yield 111;
                default:
                    yield 97;
            });
        }
        // Interning returns the shared pooled instance for equal text.
        return String.valueOf(result).intern();
    }
}
