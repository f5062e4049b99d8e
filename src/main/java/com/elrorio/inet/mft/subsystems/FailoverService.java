/*
 * Mirrors this server's configuration and data onto a remote Manager that is paired with a
 * HeartBeat, and keeps it current while failover is enabled. On start it loads its configuration
 * from the data file or falls back to the default, creates a single daemon executor and registers
 * its request handlers. When the configuration is enabled it opens the manager and subscribes to
 * global and per-domain change events. Each event handler logs the event and queues a task that
 * pushes the change to the manager, so pushes run one at a time in arrival order off the caller's
 * thread. A TransferRequest stops the manager and runs a full synchronisation as a
 * ManagerStartTask; while that task is unfinished, configuration changes and new transfers are
 * rejected. The configuration and syncTask fields are shared between synchronized request handlers
 * and the tasks.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.AccountsEvent;
import com.elrorio.inet.mft.DirectoryRequestHandler2;
import com.elrorio.inet.mft.DocumentViewerConfigRequest;
import com.elrorio.inet.mft.DocumentViewerConfiguration;
import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.DomainListRequest;
import com.elrorio.inet.mft.DomainService;
import com.elrorio.inet.mft.EmailConfigRequest;
import com.elrorio.inet.mft.EmailServiceDescriptor;
import com.elrorio.inet.mft.FailoverRequest;
import com.elrorio.inet.mft.FailoverRequestHandler;
import com.elrorio.inet.mft.FailoverServiceRequest;
import com.elrorio.inet.mft.FailoverSyncState;
import com.elrorio.inet.mft.FailoverSyncStateRequest;
import com.elrorio.inet.mft.FailoverSyncStateRequestHandler;
import com.elrorio.inet.mft.GroupsEvent;
import com.elrorio.inet.mft.IPSubstitutor;
import com.elrorio.inet.mft.Keys;
import com.elrorio.inet.mft.KeystoreRequest;
import com.elrorio.inet.mft.ManagementAccessServiceConfiguration;
import com.elrorio.inet.mft.ManagementAccessServiceConfigurationRequest;
import com.elrorio.inet.mft.MonitorEventHandler;
import com.elrorio.inet.mft.SearchingConfigRequest;
import com.elrorio.inet.mft.ServiceConfigurationRequest;
import com.elrorio.inet.mft.StringArrayRequest2;
import com.elrorio.inet.mft.TransferRequest;
import com.elrorio.inet.mft.WebConfigurationRequest;
import com.elrorio.inet.mft.WebServiceDescriptor;
import com.elrorio.inet.mft.common.FailoverSynchronizationEvent;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;
import com.elrorio.inet.mft.datastore.GroupDeletedEvent;
import com.elrorio.inet.mft.datastore.GroupUpdatedEvent;
import com.elrorio.inet.mft.events.AccountTemplateAddedEvent;
import com.elrorio.inet.mft.events.AccountTemplateDeletedEvent;
import com.elrorio.inet.mft.events.ContactDeletedEvent;
import com.elrorio.inet.mft.events.ContactUpdatedEvent;
import com.elrorio.inet.mft.events.DBDriversChangedEvent;
import com.elrorio.inet.mft.events.DlpRuleDeletedEvent;
import com.elrorio.inet.mft.events.DlpRuleUpdatedEvent;
import com.elrorio.inet.mft.events.DocumentViewerConfigurationChangedEvent;
import com.elrorio.inet.mft.events.DomainCreatedEvent;
import com.elrorio.inet.mft.events.DomainDeletedEvent;
import com.elrorio.inet.mft.events.DomainDescriptionChangedEvent;
import com.elrorio.inet.mft.events.DropZoneDeletedEvent;
import com.elrorio.inet.mft.events.DropZoneUpdatedEvent;
import com.elrorio.inet.mft.events.EmailServiceConfigurationChangedEvent;
import com.elrorio.inet.mft.events.KeystoreChangedEvent;
import com.elrorio.inet.mft.events.ManagementAccessServiceConfigurationChangedEvent;
import com.elrorio.inet.mft.events.PgpKeystoreChangedEvent;
import com.elrorio.inet.mft.events.SearchingServiceConfigurationChangedEvent;
import com.elrorio.inet.mft.events.ServiceAddedEvent;
import com.elrorio.inet.mft.events.ServiceConfigurationChangedEvent;
import com.elrorio.inet.mft.events.ServiceDeletedEvent;
import com.elrorio.inet.mft.events.TradingPartnerDeletedEvent;
import com.elrorio.inet.mft.events.TradingPartnerUpdatedEvent;
import com.elrorio.inet.mft.events.WebServiceConfigurationChangedEvent;
import com.elrorio.inet.mft.events.WebThemeDeletedEvent;
import com.elrorio.inet.mft.events.WebThemeUpdatedEvent;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedEvent;
import com.elrorio.inet.mft.subsystems.management.service.HeartBeat;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.NamedThreadFactory;
import com.elrorio.util.Parameters;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.service.AbstractService;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FailoverService extends AbstractService<EventContext> implements MonitorEventHandler, FailoverRequestHandler, DirectoryRequestHandler2,
        FailoverSyncStateRequestHandler, DBDriversChangedEvent.Handler, KeystoreChangedEvent.Handler, PgpKeystoreChangedEvent.Handler,
        SearchingServiceConfigurationChangedEvent.Handler, DocumentViewerConfigurationChangedEvent.Handler,
        ManagementAccessServiceConfigurationChangedEvent.Handler, EmailServiceConfigurationChangedEvent.Handler,
        WebServiceConfigurationChangedEvent.Handler,DomainCreatedEvent.Handler, DomainDeletedEvent.Handler,DomainDescriptionChangedEvent.Handler,
        ServiceAddedEvent.Handler, ServiceDeletedEvent.Handler, ServiceConfigurationChangedEvent.Handler,
        IPAccessRulesUpdatedEvent.Handler, AccountUpdatedEvent.Handler, AccountDeletedEvent.Handler, AccountTemplateAddedEvent.Handler,
        AccountTemplateDeletedEvent.Handler, GroupUpdatedEvent.Handler, GroupDeletedEvent.Handler, DirectoryMonitorUpdatedEvent.Handler,
        DirectoryMonitorDeletedEvent.Handler, ReverseProxyUpdatedEvent.Handler, ReverseProxyDeletedEvent.Handler,TradingPartnerUpdatedEvent.Handler,
        TradingPartnerDeletedEvent.Handler, DropZoneUpdatedEvent.Handler, DropZoneDeletedEvent.Handler,
        DlpRuleUpdatedEvent.Handler, DlpRuleDeletedEvent.Handler, WebThemeUpdatedEvent.Handler, WebThemeDeletedEvent.Handler,ContactUpdatedEvent.Handler,ContactDeletedEvent.Handler {

    /**
     * Persistent store of the failover configuration. handleFailoverRequest writes it before
     * switching the in-memory copy, so a failed write leaves the old configuration active.
     */
    private final DataFile<FailoverServiceConfiguration> configFile;
    /**
     * Used when the file may not be read or reading fails. It is assigned by reference, so a later
     * configuration.setEnabled(false) also changes this object.
     */
    private final FailoverServiceConfiguration defaultConfiguration;
    /**
     * Package-private so task classes in this package, such as DirectoryMonitorStorer, can call
     * the manager directly.
     */
    final Manager manager;
    private final HeartBeat heartBeat;
    private final DomainService domainService;
    private final Logger logger;

    /**
     * The active configuration. It is replaced only inside synchronized handlers and after loading
     * at start; tasks read it from the executor thread.
     */
    FailoverServiceConfiguration configuration;
    /**
     * Created in actualStart before any request or event handler is attached, so every handler
     * that submits to it finds it set.
     */
    private ExecutorService executor;
    /**
     * The most recent transfer task, or null before the first TransferRequest. isSyncing and the
     * sync-state request read its state.
     */
    private ManagerStartTask syncTask;

    public static boolean breakFlag;
    private static final String[] strings = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    /**
     * Validates and stores the collaborators and sets up logging only; no file is read and no
     * manager is opened until actualStart.
     */
    public FailoverService(DataFile<FailoverServiceConfiguration> configFile, FailoverServiceConfiguration defaultConfiguration,
                      Manager manager, HeartBeat heartBeat, DomainService domainService) {
        Parameters.assertNotNull(configFile);
        this.configFile = configFile;

        Parameters.assertNotNull(defaultConfiguration);
        this.defaultConfiguration = defaultConfiguration;

        Parameters.assertNotNull(manager);
        this.manager = manager;

        Parameters.assertNotNull(heartBeat);
        this.heartBeat = heartBeat;

        Parameters.assertNotNull(domainService);
        this.domainService = domainService;

        logger = Logger.getLogger(strings[14]);
        logStarting();

        if (breakFlag) {
            AbstractEvent.flag = !AbstractEvent.flag;
        }
    }

    /**
     * Answers with the configuration object currently in use, not the stored file contents.
     */
    @Override
    public synchronized void handleFailoverServiceRequest(FailoverServiceRequest request, EventContext context) {
        request.setConfiguration(configuration);
    }

    /**
     * Rejected while a transfer is running. The new configuration is persisted first and only then
     * becomes active; a write failure is rethrown as RequestException and leaves the old one in
     * force. Then exactly one branch runs: disabled stops the manager; otherwise a changed
     * configuration restarts it; otherwise, when the configuration compares equal but force-start
     * has just been switched on, the manager's domains are started.
     */
    @Override
    public synchronized void handleFailoverRequest(FailoverRequest request, EventContext context) throws Request.RequestException {
        assertNotSyncing(request);

        try {
            FailoverServiceConfiguration newConfiguration = request.getConfiguration();
            FailoverServiceConfiguration oldConfiguration = configuration;

            configFile.write(newConfiguration);
            configuration = newConfiguration;

            if (!configuration.isEnabled()) {
                // Stopping also detaches all event handlers, so no further changes are pushed
                // until the service is enabled again.
                stopManager();
            }
            else if (!oldConfiguration.equals(configuration)) {
                // A full stop and start, so the manager picks up the new manager configuration;
                // startManager catches its own failures and then disables the configuration.
                restartManager();
            }
            else if (!oldConfiguration.isForceStart() && configuration.isForceStart()) {
                startDomains(this.configuration.getIpSubstitutor());
            }
        }
        catch (Exception e) {
            throw new Request.RequestException(request, e);
        }

        if (AbstractEvent.flag) {
            breakFlag = !breakFlag;
        }
    }

    /**
     * Rejected while another transfer is unfinished. The manager is stopped and its event handlers
     * detached before the task is queued, so no incremental push competes with the full
     * synchronisation. The task is given the current enabled flag.
     */
    @Override
    public synchronized void handleTransferRequest(TransferRequest request, EventContext context) throws Request.RequestException {
        assertNotSyncing(request);

        stopManager();

        // Replacing syncTask makes isSyncing report true until this task marks itself finished.
        syncTask = new ManagerStartTask(this, request, configuration.isEnabled());
        executor.submit(syncTask);
    }

    @Override
    public synchronized void handleFailoverSyncStateRequest(FailoverSyncStateRequest request, EventContext context) throws Request.RequestException {
        // The error is taken from the last transfer task, or null when no transfer has run. For
        // example, a finished task that failed gives a state of not syncing plus its exception.
        Throwable error = syncTask != null ? ManagerStartTask._access$000(syncTask) : null;
        request.state = new FailoverSyncState(!isSyncing(), error);
    }

    /**
     * The handlers from here on share one pattern: log at fine level, then queue a task that
     * carries the event. Work is done on the executor thread, never in the caller's thread, and in
     * the order the events arrive.
     */
    @Override
    public synchronized void handle(DBDriversChangedEvent event, EventContext context) {
        logDebugEvent(event);
        executor.submit(new DriversChangedTask(this, event));
    }

    @Override
    public synchronized void handle(KeystoreChangedEvent event, EventContext context) {
        logDebugEvent(event);
        executor.submit(new KeystoreChangeTask(this, event));
    }

    @Override
    public synchronized void handle(PgpKeystoreChangedEvent event, EventContext context) {
        logDebugEvent(event);
        executor.submit(new KeystoreChangeTask2(this, event));
    }

    @Override
    public synchronized void handle(SearchingServiceConfigurationChangedEvent event, EventContext context) {
        logDebugEvent(event);
        executor.submit(new SearchingConfigTask(this, event));
    }

    @Override
    public synchronized void handle(DocumentViewerConfigurationChangedEvent event, EventContext context) {
        logDebugEvent(event);
        executor.submit(new DocumentViewerConfigChangedTask(this, event));
    }

    @Override
    public synchronized void handle(ManagementAccessServiceConfigurationChangedEvent event, EventContext context) {
        logDebugEvent(event);
        executor.submit(new ManagementAccessUpdateTask(this, event));
    }

    @Override
    public synchronized void handle(EmailServiceConfigurationChangedEvent event, EventContext context) {
        logDebugEvent(event);
        executor.submit(new EmailConfigUpdateTask(this, event));
    }

    @Override
    public synchronized void handle(WebServiceConfigurationChangedEvent event, EventContext context) {
        logDebugEvent(event);
        executor.submit(new WebConfigChangedTask(this, event));
    }

    @Override
    public synchronized void handle(DomainCreatedEvent event, EventContext context) {
        logDebugEvent(event);

        // Creation events raised while the application starts are only logged, not queued.
        if (event.isApplicationStart()) {
            return;
        }

        Domain domain = event.getDomain();
        executor.submit(new DomainCreationTask(this, event, domain));
    }

    @Override
    public synchronized void handle(DomainDeletedEvent event, EventContext context) {
        logDebugEvent(event);

        Domain domain = event.getDomain();
        // Unbinding happens now, on the caller's thread, so events raised later by the deleted
        // domain no longer reach this service, even before the delete task runs.
        unbindDomainEvents(domain);
        executor.submit(new DomainDeleteTask(this, event, domain));
    }

    @Override
    public synchronized void handle(DomainDescriptionChangedEvent event, EventContext context) {
        logDebugEvent(event);
        executor.submit(new DomainDescriptionTask(this, event));
    }

    @Override
    public synchronized void handle(ServiceAddedEvent event, EventContext context) {
        logDebugEvent(event);
        executor.submit(new ServiceAddedTask(this, event));
    }

    @Override
    public synchronized void handle(ServiceDeletedEvent event, EventContext context) {
        logDebugEvent(event);
        executor.submit(new ServiceDeletedTask(this, event));
    }

    @Override
    public synchronized void handle(ServiceConfigurationChangedEvent event, EventContext context) {
        logDebugEvent(event);
        executor.submit(new ServiceConfigurationUpdateTask(this, event));
    }

    /**
     * Per-domain events such as this one reach the service through bindDomainEvents, not through
     * the global context, so they arrive only for bound domains.
     */
    @Override
    public synchronized void handle(IPAccessRulesUpdatedEvent event) {
        logDebugEvent(event);
        executor.submit(new AccessRulesUpdateTask(this, event));
    }

    @Override
    public synchronized void handle(AccountUpdatedEvent event) {
        logDebugEvent(event);
        executor.submit(new AccountUpdatedTask(this, event));
    }

    @Override
    public synchronized void handle(AccountDeletedEvent event) {
        logDebugEvent(event);
        executor.submit(new AccountDeletionTask(this, event));
    }

    @Override
    public synchronized void handle(AccountTemplateAddedEvent event) {
        logDebugEvent(event);
        executor.submit(new AccountTemplateAddedTask(this, event));
    }

    @Override
    public synchronized void handle(AccountTemplateDeletedEvent event) {
        logDebugEvent(event);
        executor.submit(new DeleteAccountTemplateTask(this, event));
    }

    @Override
    public synchronized void handle(GroupUpdatedEvent event) {
        logDebugEvent(event);
        executor.submit(new GroupUpdateTask(this, event));
    }

    @Override
    public synchronized void handle(GroupDeletedEvent event) {
        logDebugEvent(event);
        executor.submit(new GroupDeletionTask(this, event));
    }

    @Override
    public synchronized void handle(DirectoryMonitorUpdatedEvent event) {
        logDebugEvent(event);
        executor.submit(new DirectoryMonitorStorer(this, event));
    }

    @Override
    public synchronized void handle(DirectoryMonitorDeletedEvent event) {
        logDebugEvent(event);
        executor.submit(new DeleteMonitorTask(this, event));
    }

    @Override
    public synchronized void handle(ReverseProxyUpdatedEvent event) {
        logDebugEvent(event);
        executor.submit(new ReverseProxyUpdateTask(this, event));
    }

    @Override
    public synchronized void handle(ReverseProxyDeletedEvent event) {
        logDebugEvent(event);
        executor.submit(new ReverseProxyDeleteTask(this, event));
    }

    /**
     * Trading partner, drop zone, DLP rule, web theme and contact tasks also receive the event
     * context, unlike the tasks above.
     */
    @Override
    public synchronized void handle(TradingPartnerUpdatedEvent event, EventContext context) {
        logDebugEvent(event);
        executor.submit(new TradingPartnerUpdateTask(this, event, context));
    }

    @Override
    public synchronized void handle(TradingPartnerDeletedEvent event, EventContext context) {
        logDebugEvent(event);
        executor.submit(new TradingPartnerDeletionTask(this, event, context));
    }

    /**
     * Unlike the handlers above, this one and the rest below are not synchronized; they only read
     * the executor field and submit to it, and ExecutorService.submit is thread-safe.
     */
    @Override
    public void handle(DropZoneUpdatedEvent event, EventContext context) {
        logDebugEvent(event);
        executor.submit(new DropZoneUpdatedTask(this, event, context));
    }

    @Override
    public void handle(DropZoneDeletedEvent event, EventContext context) {
        logDebugEvent(event);
        executor.submit(new DropZoneDeletedTask(this, event, context));
    }

    @Override
    public void handle(DlpRuleUpdatedEvent event, EventContext context) {
        logDebugEvent(event);
        executor.submit(new DlpRuleUpdatedTask(this, event, context));
    }

    @Override
    public void handle(DlpRuleDeletedEvent event, EventContext context) {
        logDebugEvent(event);
        executor.submit(new DeleteDlpRuleTask(this, event, context));
    }

    @Override
    public void handle(WebThemeUpdatedEvent event, EventContext context) {
        logDebugEvent(event);
        executor.submit(new WebThemeStoreTask(this, event, context));
    }

    @Override
    public void handle(WebThemeDeletedEvent event, EventContext context) {
        logDebugEvent(event);
        executor.submit(new WebThemeDeletedTask(this, event, context));
    }

    @Override
    public void handle(ContactUpdatedEvent event, EventContext context) {
        logDebugEvent(event);
        executor.submit(new ContactStoreTask(this, event, context));
    }

    @Override
    public void handle(ContactDeletedEvent event, EventContext context) {
        logDebugEvent(event);
        executor.submit(new ContactDeletedTask(this, event, context));
    }

    /**
     * The order matters: the configuration must be loaded before startManager reads it, and the
     * executor must exist before any handler can submit to it. Request handlers are attached even
     * when failover is disabled, so a FailoverRequest can enable it later.
     */
    @Override
    protected void actualStart() throws Exception {
        loadConfiguration();

        createExecutor();
        logStarted();

        attachRequestHandlers();

        if (configuration.isEnabled()) {
            startManager();
        }
    }

    /**
     * Request handlers go first so no new request arrives while stopping; stopManager then
     * detaches the event handlers. shutdown lets already queued tasks finish but refuses new ones,
     * and since no handler is attached by then, nothing else is submitted.
     */
    @Override
    protected void actualStop() {
        detachRequestHandlers();

        stopManager();

        executor.shutdown();
        logStopped();
    }

    @Override
    protected void actualDispose() {
        logDisposed();
    }

    /**
     * readAllowed false leads straight to the default configuration. An IOException while reading
     * is logged as a warning and also falls back to the default; any other exception propagates
     * out of actualStart.
     */
    private void loadConfiguration() {
        if (!configFile.readAllowed()) {
            logDefaultConfiguration();
            configuration = defaultConfiguration;
            return;
        }

        try {
            configuration = configFile.read();
        }
        catch (IOException e) {
            logStartFailure(e);
            configuration = defaultConfiguration;
        }
    }

    /**
     * Write failures are only logged, so the in-memory configuration can differ from the file
     * afterwards.
     */
    private void saveConfiguration() {
        try {
            configFile.write(configuration);
        }
        catch (Exception e) {
            logPushFailure(e);
        }
    }

    /**
     * A single thread runs all tasks strictly one after another in submission order; daemon
     * threads do not keep the JVM alive.
     */
    private void createExecutor() {
        executor = Executors.newSingleThreadExecutor(NamedThreadFactory.daemonsFactory(strings[13]));
    }

    /**
     * The cast picks the request-handler form of attach, because this object is both an event
     * handler and a request handler.
     */
    private void attachRequestHandlers() {
        context.attach((Request.RequestHandler) this, FailoverServiceRequest.class);
        context.attach((Request.RequestHandler) this, FailoverRequest.class);
        context.attach((Request.RequestHandler) this, TransferRequest.class);
        context.attach((Request.RequestHandler) this, FailoverSyncStateRequest.class);
    }

    private void detachRequestHandlers() {
        context.detach((Request.RequestHandler) this, FailoverServiceRequest.class);
        context.detach((Request.RequestHandler) this, FailoverRequest.class);
        context.detach((Request.RequestHandler) this, TransferRequest.class);
        context.detach((Request.RequestHandler) this, FailoverSyncStateRequest.class);
    }

    /**
     * Used by the handlers that change the configuration or start a transfer.
     */
    private void assertNotSyncing(Request request) throws Request.RequestException {
        if (isSyncing()) {
            throw new Request.RequestException(request, strings[15]);
        }
    }

    /**
     * Package-private so ManagerStartTask can call it. Order: configure and open the manager,
     * start the heartbeat, and only then subscribe to events, so no push arrives before the
     * manager is open. On any failure the partial start is undone, failover is switched off and
     * that is saved, so the next start does not try again.
     */
    final void startManager() {
        try {
            manager.setConfiguration(configuration.getManagerConfiguration());
            manager.open();

            heartBeat.start(manager);

            logManagerStarted();
            attachEventHandlers();
        }
        catch (Exception e) {
            logManagerStartFailure(e);
            stopManager();

            configuration.setEnabled(false);
            saveConfiguration();
        }
    }

    /**
     * Used on every path that stops syncing: disable, restart, transfer, a failed start and
     * service stop.
     */
    private void stopManager() {
        detachEventHandlers();

        if (manager != null) {
            manager.close();
        }
        if (heartBeat != null) {
            heartBeat.stop();
        }

        logManagerStopped();
    }

    /**
     * Declares Exception, but both calls handle their own failures.
     */
    private void restartManager() throws Exception {
        stopManager();
        startManager();
    }

    /**
     * Web settings are pushed with their enabled flags kept, then the domains the manager already
     * holds are started by name. A failure is only logged, so it does not fail the FailoverRequest
     * that asked for the force start.
     */
    private void startDomains(IPSubstitutor ipSubstitutor) {
        try {
            pushWebConfiguration(ipSubstitutor,true);

            for (DomainDescriptor domainDescriptor : manager.getDomains()) {
                manager.startDomain(domainDescriptor.getName());
                if (breakFlag) {
                    return;
                }
            }
        }
        catch (Exception e) {
            logDomainStartFailure(e);
        }
    }

    /**
     * Global change events are attached first; then each domain that domainService knows at this
     * moment is bound for its own events.
     */
    private void attachEventHandlers() {
        context.attach((Event.EventHandler) this, DBDriversChangedEvent.class);
        context.attach((Event.EventHandler) this, KeystoreChangedEvent.class);
        context.attach((Event.EventHandler) this, PgpKeystoreChangedEvent.class);
        context.attach((Event.EventHandler) this, SearchingServiceConfigurationChangedEvent.class);
        context.attach((Event.EventHandler) this, DocumentViewerConfigurationChangedEvent.class);
        context.attach((Event.EventHandler) this, ManagementAccessServiceConfigurationChangedEvent.class);
        context.attach((Event.EventHandler) this, EmailServiceConfigurationChangedEvent.class);
        context.attach((Event.EventHandler) this, WebServiceConfigurationChangedEvent.class);
        context.attach((Event.EventHandler) this,DomainCreatedEvent.class);
        context.attach((Event.EventHandler) this,DomainDeletedEvent.class);
        context.attach((Event.EventHandler) this,DomainDescriptionChangedEvent.class);
        context.attach((Event.EventHandler) this,ServiceAddedEvent.class);
        context.attach((Event.EventHandler) this,ServiceDeletedEvent.class);
        context.attach((Event.EventHandler) this,ServiceConfigurationChangedEvent.class);

        bindAllDomains();
    }

    /**
     * Undoes attachEventHandlers in reverse: domain bindings first, then the global subscriptions.
     * The list of event classes must stay the same as in attachEventHandlers.
     */
    private void detachEventHandlers() {
        unbindAllDomains();

        context.detach((Event.EventHandler) this, DBDriversChangedEvent.class);
        context.detach((Event.EventHandler) this, KeystoreChangedEvent.class);
        context.detach((Event.EventHandler) this, PgpKeystoreChangedEvent.class);
        context.detach((Event.EventHandler) this, SearchingServiceConfigurationChangedEvent.class);
        context.detach((Event.EventHandler) this, DocumentViewerConfigurationChangedEvent.class);
        context.detach((Event.EventHandler) this, ManagementAccessServiceConfigurationChangedEvent.class);
        context.detach((Event.EventHandler) this, EmailServiceConfigurationChangedEvent.class);
        context.detach((Event.EventHandler) this, WebServiceConfigurationChangedEvent.class);
        context.detach((Event.EventHandler) this,DomainCreatedEvent.class);
        context.detach((Event.EventHandler) this,DomainDeletedEvent.class);
        context.detach((Event.EventHandler) this,DomainDescriptionChangedEvent.class);
        context.detach((Event.EventHandler) this,ServiceAddedEvent.class);
        context.detach((Event.EventHandler) this,ServiceDeletedEvent.class);
        context.detach((Event.EventHandler) this,ServiceConfigurationChangedEvent.class);
    }

    /**
     * Eleven event types use domain.bind and ten use domain.attach with an EventHandler cast.
     * unbindDomainEvents must name the same classes with the matching call, or a handler stays
     * registered after unbinding.
     */
    private void bindDomainEvents(Domain domain) {
        domain.bind(IPAccessRulesUpdatedEvent.class, this);
        domain.bind(AccountUpdatedEvent.class, this);
        domain.bind(AccountDeletedEvent.class, this);
        domain.bind(AccountTemplateAddedEvent.class, this);
        domain.bind(AccountTemplateDeletedEvent.class, this);
        domain.bind(GroupUpdatedEvent.class, this);
        domain.bind(GroupDeletedEvent.class, this);
        domain.bind(DirectoryMonitorUpdatedEvent.class, this);
        domain.bind(DirectoryMonitorDeletedEvent.class, this);
        domain.bind(ReverseProxyUpdatedEvent.class, this);
        domain.bind(ReverseProxyDeletedEvent.class, this);
        domain.attach((Event.EventHandler) this,TradingPartnerUpdatedEvent.class);
        domain.attach((Event.EventHandler) this,TradingPartnerDeletedEvent.class);
        domain.attach((Event.EventHandler) this,DropZoneUpdatedEvent.class);
        domain.attach((Event.EventHandler) this,DropZoneDeletedEvent.class);
        domain.attach((Event.EventHandler) this,DlpRuleUpdatedEvent.class);
        domain.attach((Event.EventHandler) this,DlpRuleDeletedEvent.class);
        domain.attach((Event.EventHandler) this,WebThemeUpdatedEvent.class);
        domain.attach((Event.EventHandler) this,WebThemeDeletedEvent.class);
        domain.attach((Event.EventHandler) this, ContactUpdatedEvent.class);
        domain.attach((Event.EventHandler) this, ContactDeletedEvent.class);
    }

    private void unbindDomainEvents(Domain domain) {
        domain.unbind(IPAccessRulesUpdatedEvent.class, this);
        domain.unbind(AccountUpdatedEvent.class, this);
        domain.unbind(AccountDeletedEvent.class, this);
        domain.unbind(AccountTemplateAddedEvent.class, this);
        domain.unbind(AccountTemplateDeletedEvent.class, this);
        domain.unbind(GroupUpdatedEvent.class, this);
        domain.unbind(GroupDeletedEvent.class, this);
        domain.unbind(DirectoryMonitorUpdatedEvent.class, this);
        domain.unbind(DirectoryMonitorDeletedEvent.class, this);
        domain.unbind(ReverseProxyUpdatedEvent.class, this);
        domain.unbind(ReverseProxyDeletedEvent.class, this);
        domain.detach((Event.EventHandler) this,TradingPartnerUpdatedEvent.class);
        domain.detach((Event.EventHandler) this,TradingPartnerDeletedEvent.class);
        domain.detach((Event.EventHandler) this,DropZoneUpdatedEvent.class);
        domain.detach((Event.EventHandler) this,DropZoneDeletedEvent.class);
        domain.detach((Event.EventHandler) this,DlpRuleUpdatedEvent.class);
        domain.detach((Event.EventHandler) this,DlpRuleDeletedEvent.class);
        domain.detach((Event.EventHandler) this,WebThemeUpdatedEvent.class);
        domain.detach((Event.EventHandler) this,WebThemeDeletedEvent.class);
        domain.detach((Event.EventHandler) this, ContactUpdatedEvent.class);
        domain.detach((Event.EventHandler) this, ContactDeletedEvent.class);
    }

    /**
     * Binds the domains returned by domainService now; a domain's deletion handler unbinds it on
     * its own.
     */
    private void bindAllDomains() {
        for (Domain domain : domainService.getDomains()) {
            bindDomainEvents(domain);
            if (breakFlag) {
                return;
            }
        }
    }

    private void unbindAllDomains() {
        for (Domain domain : domainService.getDomains()) {
            unbindDomainEvents(domain);
            if (breakFlag) {
                return;
            }
        }
    }

    /**
     * The push methods below share one pattern: post a request to the local context to collect the
     * current data, then hand it to the manager. They are package-private and final so tasks can
     * call them, and their exceptions propagate to the calling task.
     */
    final void pushDbDrivers() throws Exception {
        StringArrayRequest2 request = context.post(new StringArrayRequest2());
        String[] drivers = request.getNames();

        manager.setDbDrivers(drivers);
    }

    final void pushKeys() throws Exception {
        KeystoreRequest request = context.post(new KeystoreRequest());
        Keys keys = request.createKeys();
        manager.setKeys(keys);
    }

    final void pushSearchingConfiguration() throws Exception {
        SearchingConfigRequest request = context.post(new SearchingConfigRequest());
        SearchingServiceConfiguration searchingConfiguration = request.getConfiguration();

        manager.setSearchingServiceConfiguration(searchingConfiguration);
    }

    final void pushDocumentViewerConfiguration() throws Exception {
        DocumentViewerConfigRequest request = context.post(new DocumentViewerConfigRequest());
        DocumentViewerConfiguration dvConfiguration = request.getConfiguration();

        manager.setDocumentViewerConfiguration(dvConfiguration);
    }

    final void pushManagementAccessConfiguration() throws Exception {
        ManagementAccessServiceConfigurationRequest request = context.post(new ManagementAccessServiceConfigurationRequest());
        ManagementAccessServiceConfiguration managementAccessConfiguration = request.getConfiguration();

        manager.setManagementAccessServiceConfiguration(managementAccessConfiguration);
    }

    final void pushEmailConfiguration() throws Exception {
        EmailConfigRequest request = context.post(new EmailConfigRequest());
        // The manager gets the email configuration and its properties together in one descriptor.
        manager.setEmailServiceConfiguration(new EmailServiceDescriptor(request.getConfiguration(), request.getProperties()));
    }

    /**
     * The web configuration is copied and its HTTP and HTTPS addresses pass through the IP
     * substitutor. With retainStartMode false both protocols are sent disabled whatever the local
     * setting.
     */
    private void pushWebConfiguration(IPSubstitutor substitutor, boolean retainStartMode) throws Exception {
        WebConfigurationRequest request = context.post(new WebConfigurationRequest());
        WebConfiguration webConfiguration = substituteWebConfiguration(new WebConfiguration(request.getConfiguration()), substitutor, retainStartMode);

        manager.setWebServiceConfiguration(new WebServiceDescriptor(webConfiguration, request.getProperties(), request.getData()));
    }

    /**
     * A full replacement: the domains the manager holds are deleted first, then the domains listed
     * locally are pushed. Without the delete, domains removed locally would remain on the manager.
     */
    final void pushDomains(IPSubstitutor substitutor, boolean startDomains) throws Exception {
        deleteAllDomains();

        for (Domain domain : context.post(new DomainListRequest()).getDomains()) {
            pushDomain(domain, substitutor, startDomains);
            if (breakFlag) {
                return;
            }
        }
    }

    /**
     * The domain descriptor with substituted services and their configurations is stored before
     * any service starts, so the services belong to a stored domain. Groups go before accounts;
     * the domain itself is started only when startDomain is true.
     */
    private void pushDomain(Domain domain, IPSubstitutor substitutor, boolean startDomain) throws Exception {
        String domainName = domain.getName();
        DomainDescriptor domainDescriptor = new DomainDescriptor(domainName, domain.getDescription());

        ServiceConfigurationRequest serviceRequest = context.post(new ServiceConfigurationRequest(domainName));

        ServiceDescriptor[] substitutedServices = substituteServices(serviceRequest.getServices(), substitutor);
        domainDescriptor.setServiceDescriptors(substitutedServices);
        domainDescriptor.setConfigurations(serviceRequest.getConfigurations());

        manager.storeDomain(domainDescriptor);

        startServices(domainName, substitutedServices);
        pushGroups(domain);
        pushAccounts(domain);

        if (startDomain) {
            manager.startDomain(domainName);
        }
    }

    /**
     * Transport service descriptors are stored with the domain but are not started here; every
     * other descriptor type is started in array order.
     */
    private void startServices(String domainName, ServiceDescriptor[] substitutedServices) throws Exception {
        for (ServiceDescriptor serviceDescriptor : substitutedServices) {
            if (!(serviceDescriptor instanceof TransportServiceDescriptor)) {
                manager.startService(domainName, serviceDescriptor);
            }
            if (breakFlag) {
                return;
            }
        }
    }

    /**
     * The group list is gathered by dispatching a GroupsEvent for the domain and reading its
     * answer; each group is stored under the domain's name.
     */
    private void pushGroups(Domain domain) throws Manager.ManagerException {
        GroupsEvent groupsEvent = new GroupsEvent(domain);
        for (Group group : groupsEvent.dispatch().getGroups()) {
            manager.storeGroup(domain.getName(), group);
            if (breakFlag) {
                return;
            }
        }
    }

    /**
     * The account list is gathered by firing an AccountsEvent for the domain; each account is
     * stored under the domain's name.
     */
    private void pushAccounts(Domain domain) throws Manager.ManagerException {
        AccountsEvent accountsEvent = new AccountsEvent(domain);
        for (Account account : accountsEvent.fire().getAccounts()) {
            manager.storeAccount(domain.getName(), account);
            if (breakFlag) {
                return;
            }
        }
    }

    private void deleteAllDomains() throws Exception {
        for (DomainDescriptor domainDescriptor : manager.getDomains()) {
            manager.deleteDomain(domainDescriptor.getName());
            if (breakFlag) {
                return;
            }
        }
    }

    /**
     * The output keeps the input order; its length matches the input unless the loop ends early.
     */
    private ServiceDescriptor[] substituteServices(ServiceDescriptor[] services, IPSubstitutor substitutor) {
        List<ServiceDescriptor> serviceList = new LinkedList<ServiceDescriptor>();
        for (ServiceDescriptor service : services) {
            serviceList.add(substituteService(service, substitutor));
            if (breakFlag) {
                break;
            }
        }
        return serviceList.toArray(new ServiceDescriptor[serviceList.size()]);
    }

    /**
     * FTP and SFTP descriptors are copied before their host is replaced, so the locally held
     * descriptors keep their own host. Any other type is returned as the same object without
     * change.
     */
    private ServiceDescriptor substituteService(ServiceDescriptor service, IPSubstitutor substitutor) {
        if (service instanceof FtpServiceDescriptor) {
            FtpServiceDescriptor ftpServiceDescriptor = new FtpServiceDescriptor((FtpServiceDescriptor) service);
            ftpServiceDescriptor.setHost(substitutor.substitute(ftpServiceDescriptor.getHost()));
            return ftpServiceDescriptor;
        }
        if (service instanceof SftpServiceDescriptor) {
            SftpServiceDescriptor sftpServiceDescriptor = new SftpServiceDescriptor((SftpServiceDescriptor) service);
            sftpServiceDescriptor.setHost(substitutor.substitute(sftpServiceDescriptor.getHost()));
            return sftpServiceDescriptor;
        }
        return service;
    }

    /**
     * Works on a copy and reads the original for the values. Example: HTTP enabled and HTTPS
     * disabled with retainStates true stays as is; with retainStates false both end up disabled.
     */
    private WebConfiguration substituteWebConfiguration(WebConfiguration configuration, IPSubstitutor substitutor, boolean retainStates) {
        WebConfiguration webConfiguration = new WebConfiguration(configuration);
        String substitutedHttpAddress = substitutor.substitute(configuration.getHttpAddress());
        webConfiguration.setHttpAddress(substitutedHttpAddress);
        webConfiguration.setHttpEnabled(configuration.getHttpEnabled() && retainStates);
        String substitutedHttpsAddress = substitutor.substitute(configuration.getHttpsAddress());
        webConfiguration.setHttpsAddress(substitutedHttpsAddress);
        webConfiguration.setHttpsEnabled(configuration.getHttpsEnabled() && retainStates);
        return webConfiguration;
    }

    /**
     * Reached from tasks through access$300. The failure is logged, then each local domain is told
     * that synchronisation did not succeed.
     */
    private void handleStartError(Exception e) {
        logSyncError(e);
        fireSyncEvents();
    }

    /**
     * The domain list comes from the local context, not from the manager. If fetching the list
     * fails, that is logged and no further events are fired.
     */
    private void fireSyncEvents() {
        try {
            for (Domain domain : context.post(new DomainListRequest()).getDomains()) {
                // The false argument marks the synchronisation as unsuccessful.
                new FailoverSynchronizationEvent(domain, false, strings[18]).fire();
                if (breakFlag) {
                    return;
                }
            }
        }
        catch (Exception e) {
            logDomainFetchFailure(e);
        }
    }

    /**
     * True only while a transfer task exists and has not marked itself finished; before the first
     * transfer it is false.
     */
    private boolean isSyncing() {
        return syncTask != null && !ManagerStartTask._access$900(syncTask);
    }

    /**
     * Each log helper checks the level first, so the message is built and formatted only when it
     * will be written.
     */
    private void logStarting() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[3]);
        }
    }

    private void logStarted() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[7]);
        }
    }

    private void logStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[9]);
        }
    }

    private void logDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[16]);
        }
    }

    private void logDefaultConfiguration() {
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, strings[4]);
        }
    }

    private void logStartFailure(Throwable throwable) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, strings[10], throwable);
        }
    }

    private void logPushFailure(Throwable throwable) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, strings[12], throwable);
        }
    }

    /**
     * Host and port come from the active manager configuration; the port is turned into a string
     * before it is formatted.
     */
    private void logManagerStarted() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[0],
                    configuration.getManagerConfiguration().getHost(),
                    Integer.toString(configuration.getManagerConfiguration().getPort())));
        }
    }

    private void logManagerStartFailure(Throwable throwable) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, strings[20], throwable);
        }
    }

    private void logManagerStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[6]);
        }
    }

    private void logManagerConfiguration(ManagerConfiguration config) {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[8], config.getHost(), Integer.toString(config.getPort())));
        }
    }

    /**
     * Package-private so the transfer task can log the start of a synchronisation.
     */
    final void logSyncStarted() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[1]);
        }
    }

    private void logDomainStartFailure(Throwable throwable) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, strings[17], throwable);
        }
    }

    private void logDomainFetchFailure(Throwable throwable) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, strings[2], throwable);
        }
    }

    /**
     * Used by tasks, including DirectoryMonitorStorer, when a push fails.
     */
    final void logSyncError(Throwable throwable) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, strings[19], throwable);
        }
    }

    /**
     * Formats the event object into the message, so its toString runs only at fine level.
     */
    final void logDebugEvent(Object o) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(strings[11], o));
        }
    }

    private void logDebugRequest(Object o) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(strings[5], o));
        }
    }

    /**
     * These static methods let the task classes reach private members; each forwards to the
     * private method of the given service instance.
     */
    static void access$100(FailoverService host, Object o) {
        host.logDebugRequest(o);
    }

    static void access$300(FailoverService host, Exception e) {
        host.handleStartError(e);
    }

    static void access$500(FailoverService host, Object o) {
        host.logDebugEvent(o);
    }

    static void access$700(FailoverService host, IPSubstitutor substitutor, boolean retainStartMode) throws Exception {
        host.pushWebConfiguration(substitutor, retainStartMode);
    }

    static void access$800(FailoverService host, Domain domain, IPSubstitutor substitutor, boolean startDomain) throws Exception {
        host.pushDomain(domain, substitutor, startDomain);
    }

    static void access$1000(FailoverService host, ManagerConfiguration config) {
        host.logManagerConfiguration(config);
    }

    private static char[] toChars(final String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 'm';
        }
        return chars;
    }

    // XORs each character with a repeating five-value key.
    private static String decode(final char[] string) {
        for (int i=0,length=string.length;i<length;i++) {
            char c = string[i];
            switch (i % 5) {
                case 0:c ^= 0xb;break;
                case 1:c ^= 0x21;break;
                case 2:c ^= 0x3;break;
                case 3:c ^= 0x61;break;
                default:c ^= 0x6d;
            }
            string[i] = c;
        }
        return new String(string).intern();
    }
}
