/*
 * Turns events and requests arriving on the service's EventContext into trigger runs. Each
 * incoming event is wrapped in an Entry and offered to a queue. A single daemon ProcessTask thread
 * takes entries in arrival order and matches them against triggers grouped by exact event class.
 * For each trigger whose checks pass it builds configured Action objects, and it submits the whole
 * batch as one TriggerTask to an ExecutorService. A KeyValueRequest forces one named trigger to
 * run on a fresh CurrentTimeEvent, and a ValueRequest reads a global variable; run states are kept
 * in a TriggerManager and failures are posted as TriggerErrorEvent.
 */
package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.inet.mft.AuditEventHandler;
import com.elrorio.inet.mft.KeyValueRequest;
import com.elrorio.inet.mft.TriggerState;
import com.elrorio.inet.mft.ValueRequest;
import com.elrorio.inet.mft.ValueRequestHandler;
import com.elrorio.inet.mft.audit.reporting.ReportCompletedEvent;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.inet.mft.common.FailoverSynchronizationEvent;
import com.elrorio.inet.mft.common.FileDownloadQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileTransferQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileUploadQuotaExceededEvent;
import com.elrorio.inet.mft.common.LogRotatedEvent;
import com.elrorio.inet.mft.common.LogUpdatedEvent;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;
import com.elrorio.inet.mft.datastore.GroupDeletedEvent;
import com.elrorio.inet.mft.datastore.GroupUpdatedEvent;
import com.elrorio.inet.mft.events.AdministratorAddedEvent;
import com.elrorio.inet.mft.events.AdministratorChangedEvent;
import com.elrorio.inet.mft.events.AdministratorDeletedEvent;
import com.elrorio.inet.mft.events.AdministratorLoginEvent;
import com.elrorio.inet.mft.events.DlpRuleMatchedEvent;
import com.elrorio.inet.mft.events.DropZoneDeletedEvent;
import com.elrorio.inet.mft.events.DropZoneUpdatedEvent;
import com.elrorio.inet.mft.events.LogSearchCompletedEvent;
import com.elrorio.inet.mft.events.TagChangedEvent;
import com.elrorio.inet.mft.events.TriggerQueuedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileAddedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileChangedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileDeletedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorQuotaExceededEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.security.AccountDisabledEvent;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedEvent;
import com.elrorio.inet.mft.security.IPBlockedEvent;
import com.elrorio.inet.mft.subsystems.triggers.expression.ActionParameterFactory;
import com.elrorio.inet.mft.transport.events.CommandReceivedEvent;
import com.elrorio.inet.mft.transport.events.DirectoryChangeEvent;
import com.elrorio.inet.mft.transport.events.DirectoryCreateEvent;
import com.elrorio.inet.mft.transport.events.DirectoryDeleteEvent;
import com.elrorio.inet.mft.transport.events.EmailFileRetrievedEvent;
import com.elrorio.inet.mft.transport.events.EmailFileSentEvent;
import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadAbortedEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadStartedEvent;
import com.elrorio.inet.mft.transport.events.FileRenameEvent;
import com.elrorio.inet.mft.transport.events.FileUploadAbortedEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.transport.events.FileUploadStartedEvent;
import com.elrorio.inet.mft.transport.events.ReplySentEvent;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;
import com.elrorio.inet.mft.transport.events.UserPasswordChangedEvent;
import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.inet.mft.workflow.TriggerErrorEvent;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.reflection.IsPublicMethod;
import com.elrorio.util.reflection.MethodFinder;
import com.elrorio.util.reflection.MethodNameEquals;
import com.elrorio.util.reflection.MethodParameterCountEqual;
import com.elrorio.util.service.AbstractService;
import com.elrorio.util.workflow.ExpressionContext;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Every handle method for a plain event does the same thing: it enqueues the event through process
 * and returns at once, so the thread that posts the event never waits for trigger evaluation.
 * Adding a new event type takes four changes: the Handler interface here, a handle method, a
 * registration line in attach and the matching line in detach.
 */
public class TriggerService extends AbstractService<EventContext> implements
		AccountDeletedEvent.Handler,					AccountDisabledEvent.Handler,		AccountUpdatedEvent.Handler,
		AdministratorLoginEvent.Handler,				AdministratorAddedEvent.Handler,	AdministratorChangedEvent.Handler,
		AdministratorDeletedEvent.Handler,				CommandReceivedEvent.Handler,		CurrentTimeEvent.Handler,
		DirectoryChangeEvent.Handler,					DirectoryCreateEvent.Handler,		DirectoryDeleteEvent.Handler,
		DirectoryMonitorDeletedEvent.Handler,			DirectoryMonitorFileAddedEvent.Handler, DirectoryMonitorFileChangedEvent.Handler,
		DirectoryMonitorFileDeletedEvent.Handler,		DirectoryMonitorQuotaExceededEvent.Handler, DirectoryMonitorUpdatedEvent.Handler,
		DomainStartedEvent.Handler, 					DomainStoppedEvent.Handler,			DropZoneDeletedEvent.Handler,
		DropZoneUpdatedEvent.Handler,					EmailFileRetrievedEvent.Handler,	EmailFileSentEvent.Handler,
		ExternalFileDownloadEvent.Handler,				ExternalFileUploadEvent.Handler,	FailoverSynchronizationEvent.Handler,
		FileDeleteEvent.Handler,						FileDownloadAbortedEvent.Handler,	FileDownloadEvent.Handler,
		FileDownloadQuotaExceededEvent.Handler,			FileDownloadStartedEvent.Handler,	FileRenameEvent.Handler,
		FileTransferQuotaExceededEvent.Handler,			FileUploadAbortedEvent.Handler,		FileUploadEvent.Handler,
		FileUploadQuotaExceededEvent.Handler,			FileUploadStartedEvent.Handler,		GroupDeletedEvent.Handler,
		GroupUpdatedEvent.Handler,						IPAccessRulesUpdatedEvent.Handler,	IPBlockedEvent.Handler,
		LogSearchCompletedEvent.Handler,				LogRotatedEvent.Handler,			LogUpdatedEvent.Handler,
		ReplySentEvent.Handler, 						ReportCompletedEvent.Handler,		ReverseProxyDeletedEvent.Handler,
		ReverseProxyUpdatedEvent.Handler,				ServiceStartEvent.Handler,			ServiceStopEvent.Handler,
		TriggerErrorEvent.Handler,						UserConnectEvent.Handler,			UserDisconnectEvent.Handler,
		UserLoginEvent.Handler,							UserLogoutEvent.Handler,			UserPasswordChangedEvent.Handler,
		TagChangedEvent.Handler,						DlpRuleMatchedEvent.Handler,
		AuditEventHandler, ValueRequestHandler {

    // Message texts looked up by index. They supply the logger name, the parts of toString, the
    // log messages, the error phases and request errors, the setter-name prefix and the password
    // marker. An index is tied to its use site, so reordering entries changes which text each
    // caller gets.
    private static final String[] encodedStrings = {
        /* 0 */ decode(prepareChars("")),
        /* 1 */ decode(prepareChars("")),
        /* 2 */ decode(prepareChars("")),
        /* 3 */ decode(prepareChars("")),
        /* 4 */ decode(prepareChars("")),
        /* 5 */ decode(prepareChars("")),
        /* 6 */ decode(prepareChars("")),
        /* 7 */ decode(prepareChars("")),
        /* 8 */ decode(prepareChars("")),
        /* 9 */ decode(prepareChars("")),
        /* 10 */ decode(prepareChars("")),
        /* 11 */ decode(prepareChars("")),
        /* 12 */ decode(prepareChars("")),
        /* 13 */ decode(prepareChars("")),
        /* 14 */ decode(prepareChars("")),
        /* 15 */ decode(prepareChars("")),
        /* 16 */ decode(prepareChars("")),
        /* 17 */ decode(prepareChars("")),
        /* 18 */ decode(prepareChars("")),
		/* 19 */ decode(prepareChars("")),
		/* 20 */ decode(prepareChars(""))
	};
    // One queued unit of work. It holds either an event to match against all triggers for its
    // class, or an event paired with one specific trigger that must run regardless of matching.
    public static class Entry {

        /**
         * The event object; the constructor rejects null because processEvent calls getClass on
         * it.
         */
        public final Object event;

        /**
         * Set only for forced runs; null means the event goes through normal per-class matching.
         */
        public final Trigger trigger;

        /**
         * Label texts used by toString, index 1 before the event and index 0 before the trigger.
         */
        private static final String[] encodedStrings = {
            decode(prepareChars("")),
            decode(prepareChars(""))
        };

        /**
         * Used by the KeyValueRequest path to pin the run to one trigger.
         */
        public Entry(Object event, Trigger trigger) {
            Assert.notNull(event);
            this.event = event;
            this.trigger = trigger;
        }

        /**
         * Used by process for every normal event delivered through a handle method.
         */
        public Entry(Object event) {
            this(event, null);
        }

        /**
         * True exactly when a trigger was supplied, which makes processNextEvent skip matching and
         * go straight to processForcedTrigger.
         */
        public boolean forcedRun() {
            return trigger != null;
        }

        @Override
        public String toString() {
            return encodedStrings[1] + event + encodedStrings[0] + trigger + '}';
        }

        /**
         * A one-character input has its single char XORed with this class's fixed key; longer
         * inputs are returned unchanged for decode to handle.
         */
        private static char[] prepareChars(String string){
            char[] ch = string.toCharArray();
            if (ch.length < 2 ){
                ch[0] ^=124;
                return ch;
            } else {
                return ch;
            }
        }

        /**
         * XORs each char with one of five fixed keys, chosen by its index modulo 5: index 0 uses
         * the first key, index 5 uses it again. It then interns the result, so equal texts share
         * one String instance.
         */
        private static String decode(char[] ch){

            int len = ch.length;
            for(int i = 0; i < len; i++) {
                switch(i % 5) {
                    case 0: ch[i] = (char)(ch[i] ^ 34);break;
                    case 1: ch[i] = (char)(ch[i] ^ 46);break;
                    case 2: ch[i] = (char)(ch[i] ^ 39);break;
                    case 3: ch[i] = (char)(ch[i] ^ 127);break;
                    default: ch[i] = (char)(ch[i] ^ 124);
                }
            }
            return new String(ch).intern();
        }
    }

    // Created in actualStart rather than in the constructor, so it is null until the service
    // starts. The no-argument LinkedBlockingQueue is effectively unbounded, so offer does not
    // reject on size; queueSize goes to the TriggerManager instead.
    private BlockingQueue<Entry> entries;

    // Records a TriggerState per queued trigger run and answers getTriggerStates and
    // cancelTrigger.
    private final TriggerManager manager;

    // Builds the ExpressionContext for an event, which both the trigger conditions and the action
    // parameter expressions are evaluated against.
    private final ExpressionContextFactory expressionContextFactory;

    // Converts a parameter's string value into the type taken by the action's setter.
    private final ValueFactory valueFactory;

    // Configured triggers as passed in. They are read once to build triggersMap and are also shown
    // by toString.
    private final Trigger[] triggers;

    // Exact event class to its triggers, in the order they appear in the triggers array. Lookup
    // uses getClass, so a trigger registered for a superclass does not fire for subclass events.
    private final Map<Class, List<Trigger>> triggersMap;

    private final Logger logger;

    // Runs the TriggerTasks. It is not final because setExecutorService can replace it while the
    // service runs.
    private ExecutorService executorService;

    // Values served to ValueRequest lookups; the field is swapped as a whole by
    // setGlobalVariables.
    private Map<String, String> globalVariables;

    // The worker thread; it stays null until actualStart, which actualDispose checks before
    // cancelling.
    private ProcessTask processTask;

    // Handed to every created Action through setOperationService.
    private FileSystemProvider operationService;

    // Every reference argument is asserted non-null. queueSize is passed only to the
    // TriggerManager. The trigger index is built here, so the triggers array is fixed for the life
    // of the service.
    public TriggerService(ExpressionContextFactory expressionContextFactory, ValueFactory valueFactory, ExecutorService executorService,
						  Trigger[] triggers, FileSystemProvider operationService, int queueSize, Map<String, String> globalVariables) {
        Assert.notNull(expressionContextFactory);
        this.expressionContextFactory = expressionContextFactory;
        Assert.notNull(valueFactory);
        this.valueFactory = valueFactory;
        Assert.notNull(executorService);
        this.executorService = executorService;
        Assert.notNull(triggers);
        this.triggers = triggers;
        this.triggersMap = new ConcurrentHashMap<Class, List<Trigger>>();
        Assert.notNull(operationService);
        this.operationService = operationService;
        this.manager = new TriggerManager(queueSize);
        Assert.notNull(globalVariables);
        // The copy decouples the service from the caller's map. ConcurrentHashMap rejects null
        // keys and values, so a source map holding a null fails here.
        this.globalVariables = new ConcurrentHashMap<String, String>(globalVariables);
        this.logger = Logger.getLogger(encodedStrings[0]);
        logServiceCreated();
        initTriggersMap();
    }

    // Shuts the old executor down before the swap. Under ExecutorService.shutdown, tasks it
    // already accepted still run, but new submissions go to the replacement.
    public void setExecutorService(ExecutorService executorService) {
        Assert.notNull(executorService);
        this.executorService.shutdown();
        this.executorService = executorService;
    }

    // Replaces the whole map at once, so a concurrent ValueRequest sees either the old set or the
    // new one, never a mix.
    public void setGlobalVariables(Map<String, String> globalVariables) {
        Assert.notNull(globalVariables);
        this.globalVariables = new ConcurrentHashMap<String, String>(globalVariables);
    }

    public void handle(AccountDeletedEvent event) {
        process(event);
    }

    public void handle(AccountDisabledEvent event) {
        process(event);
    }

    public void handle(AccountUpdatedEvent event) {
        process(event);
    }

    // The EventContext parameter is part of this handler interface's signature and is ignored;
    // only the event is queued. The same holds for every two-argument handle method below.
    public void handle(AdministratorLoginEvent event, EventContext eventContext) {
        process(event);
    }

    public void handle(AdministratorAddedEvent event, EventContext eventContext) {
        process(event);
    }

    public void handle(AdministratorChangedEvent event, EventContext eventContext) {
        process(event);
    }

    public void handle(AdministratorDeletedEvent event, EventContext eventContext) {
        process(event);
    }

    public void handle(CommandReceivedEvent event) {
        process(event);
    }

    public void handle(CurrentTimeEvent event) {
        process(event);
    }

    public void handle(DirectoryChangeEvent event) {
        process(event);
    }

    public void handle(DirectoryCreateEvent event) {
        process(event);
    }

    public void handle(DirectoryDeleteEvent event) {
        process(event);
    }

    public void handle(DirectoryMonitorDeletedEvent event) {
        process(event);
    }

    public void handle(DirectoryMonitorFileAddedEvent event) {
        process(event);
    }

    public void handle(DirectoryMonitorFileChangedEvent event) {
        process(event);
    }

    public void handle(DirectoryMonitorFileDeletedEvent event) {
        process(event);
    }

    public void handle(DirectoryMonitorQuotaExceededEvent event) {
        process(event);
    }

    public void handle(DirectoryMonitorUpdatedEvent event) {
        process(event);
    }

    public void handle(DomainStartedEvent event) {
        process(event);
    }

    public void handle(DomainStoppedEvent event) {
        process(event);
    }

    public void handle(DropZoneDeletedEvent event, EventContext eventContext) {
        process(event);
    }

    public void handle(DropZoneUpdatedEvent event, EventContext eventContext) {
        process(event);
    }

    public void handle(EmailFileRetrievedEvent event) {
        process(event);
    }

    public void handle(EmailFileSentEvent event) {
        process(event);
    }

    public void handle(ExternalFileDownloadEvent event) {
        process(event);
    }

    public void handle(ExternalFileUploadEvent event) {
        process(event);
    }

    public void handle(FailoverSynchronizationEvent event) {
        process(event);
    }

    public void handle(FileDeleteEvent event){
        process(event);
    }

    public void handle(FileDownloadAbortedEvent event){
        process(event);
    }

    public void handle(FileDownloadEvent event){
        process(event);
    }

    public void handle(FileDownloadQuotaExceededEvent event){
        process(event);
    }

    public void handle(FileDownloadStartedEvent event){
        process(event);
    }

    public void handle(FileRenameEvent event){
        process(event);
    }

    public void handle(FileTransferQuotaExceededEvent event){
        process(event);
    }

    public void handle(FileUploadAbortedEvent event){
        process(event);
    }

    public void handle(FileUploadEvent event) {
        process(event);
    }

    public void handle(FileUploadQuotaExceededEvent event){
        process(event);
    }

    public void handle(FileUploadStartedEvent event){
        process(event);
    }

    public void handle(GroupDeletedEvent event) {
        process(event);
    }

    public void handle(GroupUpdatedEvent event) {
        process(event);
    }

    public void handle(IPAccessRulesUpdatedEvent event) {
        process(event);
    }

    public void handle(IPBlockedEvent event) {
        process(event);
    }

    public void handle(LogSearchCompletedEvent event, EventContext eventContext) {
        process(event);
    }

    public void handle(LogRotatedEvent event){
        process(event);
    }

    public void handle(LogUpdatedEvent event) {
        process(event);
    }

    public void handle(ReplySentEvent event) {
        process(event);
    }

    public void handle(ReportCompletedEvent event) {
        process(event);
    }

    public void handle(ReverseProxyDeletedEvent event) {
        process(event);
    }

    public void handle(ReverseProxyUpdatedEvent event) {
        process(event);
    }

    public void handle(ServiceStartEvent event) {
        process(event);
    }

    public void handle(ServiceStopEvent event) {
        process(event);
    }

    public void handle(TriggerErrorEvent event, EventContext eventContext) {
        process(event);
    }

    public void handle(UserConnectEvent event) {
        process(event);
    }

    public void handle(UserDisconnectEvent event) {
        process(event);
    }

    public void handle(UserLoginEvent event) {
        process(event);
    }

    public void handle(UserLogoutEvent event) {
        process(event);
    }

    public void handle(UserPasswordChangedEvent event) {
        process(event);
    }

    public void handle(TagChangedEvent event) {
        process(event);
    }

    public void handle(DlpRuleMatchedEvent event, EventContext eventContext) {
        process(event);
    }

    // Forces the trigger named by the request's value to run now. It uses a newly built
    // CurrentTimeEvent as the triggering event, so only triggers registered for CurrentTimeEvent
    // can be found.
    public void handle(KeyValueRequest request, EventContext context) throws Request.RequestException {
        CurrentTimeEvent event = new CurrentTimeEvent(this.context);
        // An unknown name, or no triggers for CurrentTimeEvent at all, makes the request return
        // silently with nothing queued.
        Trigger trigger = findTrigger(event.getClass(), request.getValue());
        if (trigger == null) {
            return;
        }
        try {
            // A forced entry skips the enabled, contexts and expression checks that normal events
            // go through in isStartable. Any exception here, including a null queue before start,
            // is rethrown to the requester as a RequestException.
            entries.offer(new Entry(event, trigger));
        } catch (Exception e) {
            throw new Request.RequestException(request, encodedStrings[10], e);
        }
    }

    // Answers a named lookup from the global variables. A missing name raises a RequestException
    // carrying a message formatted with that name, instead of returning null.
    public void handle(ValueRequest request, EventContext context) throws Request.RequestException {
        // ConcurrentHashMap.get throws NullPointerException for a null key, so the request must
        // carry a name.
        String value = globalVariables.get(request.getName());
        if (value == null) {
            throw new Request.RequestException(request, String.format(encodedStrings[17], request.getName()));
        }
        request.setValue(value);
    }

    // Delegates to the TriggerManager, which holds one state per trigger run it has recorded.
    public TriggerState[] getTriggerStates() {
        return manager.getStates();
    }

    // Delegates cancellation to the TriggerManager, keyed by the hash that identifies a trigger
    // state.
    public void cancelTrigger(long triggerHash) {
        manager.cancel(triggerHash);
    }

    // Lists the factories, executor, triggers and index, followed by the base service's own
    // description; logServiceStarted logs it at CONFIG level.
    public String toString() {
        return
                encodedStrings[3] + expressionContextFactory +
                encodedStrings[4] + valueFactory +
                encodedStrings[2] + executorService +
                encodedStrings[1] + Arrays.asList(triggers) +
                encodedStrings[5] + triggersMap +
                encodedStrings[6] + super.toString();
    }

    /**
     * Starts the processing thread and attaches event handlers.
     */
    protected void actualStart() throws Exception {
        // The queue and worker are created before attach, so no handler can run process against a
        // null queue once events are bound. A fresh queue on each start drops any entries left
        // from a prior run.
        entries = new LinkedBlockingQueue<Entry>();
        processTask = new ProcessTask();
        logServiceStarted();
        processTask.start();
        // Registration comes last; events posted before this point are never received by this
        // service.
        attach();
    }

    /**
     * Stops service and detaches event handlers.
     */
    protected void actualStop() {
        // Unregisters the handlers so no new events are queued.
        detach();
        logServiceStopped();
    }

    /**
     * Disposes service.
     */
    protected void actualDispose() {
        // The check covers dispose without a prior start. cancel interrupts the worker if it is
        // blocked in take.
        if (processTask != null) {
            processTask.cancel();
        }
        // Tasks already handed to the executor still run to completion under shutdown, but no new
        // ones are accepted.
        executorService.shutdown();
        logServiceDisposed();
    }

    /**
     * Attaches service to context.
     */
    protected void attach() {
        // Single-argument handlers are registered per event class with bind.
        context.bind(AccountDeletedEvent.class, this);
        context.bind(AccountDisabledEvent.class, this);
        context.bind(AccountUpdatedEvent.class, this);
        context.bind(CommandReceivedEvent.class, this);
        context.bind(CurrentTimeEvent.class, this);
        context.bind(DirectoryChangeEvent.class, this);
        context.bind(DirectoryCreateEvent.class, this);
        context.bind(DirectoryDeleteEvent.class, this);
        context.bind(DirectoryMonitorDeletedEvent.class, this);
        context.bind(DirectoryMonitorFileAddedEvent.class, this);
        context.bind(DirectoryMonitorFileChangedEvent.class, this);
        context.bind(DirectoryMonitorFileDeletedEvent.class, this);
        context.bind(DirectoryMonitorQuotaExceededEvent.class, this);
        context.bind(DirectoryMonitorUpdatedEvent.class, this);
        context.bind(DomainStartedEvent.class, this);
        context.bind(DomainStoppedEvent.class, this);
        context.bind(EmailFileRetrievedEvent.class, this);
        context.bind(EmailFileSentEvent.class, this);
        context.bind(ExternalFileDownloadEvent.class, this);
        context.bind(ExternalFileUploadEvent.class, this);
        context.bind(FailoverSynchronizationEvent.class, this);
        context.bind(FileDeleteEvent.class, this);
        context.bind(FileDownloadAbortedEvent.class, this);
        context.bind(FileDownloadEvent.class, this);
        context.bind(FileDownloadQuotaExceededEvent.class, this);
        context.bind(FileDownloadStartedEvent.class, this);
        context.bind(FileRenameEvent.class, this);
        context.bind(FileTransferQuotaExceededEvent.class, this);
        context.bind(FileUploadAbortedEvent.class, this);
        context.bind(FileUploadEvent.class, this);
        context.bind(FileUploadQuotaExceededEvent.class, this);
        context.bind(FileUploadStartedEvent.class, this);
        context.bind(GroupDeletedEvent.class, this);
        context.bind(GroupUpdatedEvent.class, this);
        context.bind(IPAccessRulesUpdatedEvent.class, this);
        context.bind(IPBlockedEvent.class, this);
        context.bind(LogRotatedEvent.class, this);
        context.bind(LogUpdatedEvent.class, this);
        context.bind(ReplySentEvent.class, this);
        context.bind(ReportCompletedEvent.class, this);
        context.bind(ReverseProxyUpdatedEvent.class, this);
        context.bind(ReverseProxyDeletedEvent.class, this);
        context.bind(ServiceStartEvent.class, this);
        context.bind(ServiceStopEvent.class, this);
        context.bind(UserConnectEvent.class, this);
        context.bind(UserDisconnectEvent.class, this);
        context.bind(UserLoginEvent.class, this);
        context.bind(UserLogoutEvent.class, this);
        context.bind(UserPasswordChangedEvent.class, this);
        context.bind(TagChangedEvent.class, this);
        // Handlers whose handle method takes an EventContext are registered with attach, cast to
        // Event.EventHandler so the right overload is chosen. TriggerErrorEvent is among them, so
        // the error events this service posts can themselves fire triggers.
        context.attach((Event.EventHandler) this, AdministratorLoginEvent.class);
        context.attach((Event.EventHandler) this, AdministratorAddedEvent.class);
        context.attach((Event.EventHandler) this, AdministratorChangedEvent.class);
        context.attach((Event.EventHandler) this, AdministratorDeletedEvent.class);
        context.attach((Event.EventHandler) this, DlpRuleMatchedEvent.class);
        context.attach((Event.EventHandler) this, DropZoneDeletedEvent.class);
        context.attach((Event.EventHandler) this, DropZoneUpdatedEvent.class);
        context.attach((Event.EventHandler) this, LogSearchCompletedEvent.class);
        context.attach((Event.EventHandler) this, TriggerErrorEvent.class);
        // The two request types are attached through the RequestHandler interface, so
        // handle(KeyValueRequest) and handle(ValueRequest) receive them.
        context.attach((Request.RequestHandler) this, ValueRequest.class);
        context.attach((Request.RequestHandler) this, KeyValueRequest.class);
    }

    /**
     * Detaches service from context.
     */
    protected void detach() {
        // Mirrors attach one for one, using unbind for bound classes and detach for attached ones;
        // any type added to attach needs its counterpart here.
        context.unbind(AccountDeletedEvent.class, this);
        context.unbind(AccountDisabledEvent.class, this);
        context.unbind(AccountUpdatedEvent.class, this);
        context.unbind(CommandReceivedEvent.class, this);
        context.unbind(CurrentTimeEvent.class, this);
        context.unbind(DirectoryChangeEvent.class, this);
        context.unbind(DirectoryCreateEvent.class, this);
        context.unbind(DirectoryDeleteEvent.class, this);
        context.unbind(DirectoryMonitorDeletedEvent.class, this);
        context.unbind(DirectoryMonitorFileAddedEvent.class, this);
        context.unbind(DirectoryMonitorFileChangedEvent.class, this);
        context.unbind(DirectoryMonitorFileDeletedEvent.class, this);
        context.unbind(DirectoryMonitorQuotaExceededEvent.class, this);
        context.unbind(DirectoryMonitorUpdatedEvent.class, this);
        context.unbind(DomainStartedEvent.class, this);
        context.unbind(DomainStoppedEvent.class, this);
        context.unbind(EmailFileRetrievedEvent.class, this);
        context.unbind(EmailFileSentEvent.class, this);
        context.unbind(ExternalFileDownloadEvent.class, this);
        context.unbind(ExternalFileUploadEvent.class, this);
        context.unbind(FailoverSynchronizationEvent.class, this);
        context.unbind(FileDeleteEvent.class, this);
        context.unbind(FileDownloadAbortedEvent.class, this);
        context.unbind(FileDownloadEvent.class, this);
        context.unbind(FileDownloadQuotaExceededEvent.class, this);
        context.unbind(FileDownloadStartedEvent.class, this);
        context.unbind(FileRenameEvent.class, this);
        context.unbind(FileTransferQuotaExceededEvent.class, this);
        context.unbind(FileUploadAbortedEvent.class, this);
        context.unbind(FileUploadEvent.class, this);
        context.unbind(FileUploadQuotaExceededEvent.class, this);
        context.unbind(FileUploadStartedEvent.class, this);
        context.unbind(GroupDeletedEvent.class, this);
        context.unbind(GroupUpdatedEvent.class, this);
        context.unbind(IPAccessRulesUpdatedEvent.class, this);
        context.unbind(IPBlockedEvent.class, this);
        context.unbind(LogRotatedEvent.class, this);
        context.unbind(LogUpdatedEvent.class, this);
        context.unbind(ReplySentEvent.class, this);
        context.unbind(ReportCompletedEvent.class, this);
        context.unbind(ReverseProxyUpdatedEvent.class, this);
        context.unbind(ReverseProxyDeletedEvent.class, this);
        context.unbind(ServiceStartEvent.class, this);
        context.unbind(ServiceStopEvent.class, this);
        context.unbind(UserConnectEvent.class, this);
        context.unbind(UserDisconnectEvent.class, this);
        context.unbind(UserLoginEvent.class, this);
        context.unbind(UserLogoutEvent.class, this);
        context.unbind(UserPasswordChangedEvent.class, this);
        context.unbind(TagChangedEvent.class, this);
        context.detach((Event.EventHandler) this, AdministratorLoginEvent.class);
        context.detach((Event.EventHandler) this, AdministratorAddedEvent.class);
        context.detach((Event.EventHandler) this, AdministratorChangedEvent.class);
        context.detach((Event.EventHandler) this, AdministratorDeletedEvent.class);
        context.detach((Event.EventHandler) this, DlpRuleMatchedEvent.class);
        context.detach((Event.EventHandler) this, DropZoneDeletedEvent.class);
        context.detach((Event.EventHandler) this, DropZoneUpdatedEvent.class);
        context.detach((Event.EventHandler) this, TriggerErrorEvent.class);
        context.detach((Event.EventHandler) this, LogSearchCompletedEvent.class);
        context.detach((Request.RequestHandler) this, ValueRequest.class);
        context.detach((Request.RequestHandler) this, KeyValueRequest.class);
    }

    // Groups the triggers by their event class into lazily created linked lists. For example,
    // triggers A and C for one class and B for another give lists [A, C] and [B], with array order
    // kept inside each list.
    private void initTriggersMap() {
        for (Trigger trigger : triggers) {
            List<Trigger> triggerList = triggersMap.get(trigger.getEventClass());
            if (triggerList == null) {
                triggerList = CollectionTools.newLinkedList();
                triggersMap.put(trigger.getEventClass(), triggerList);
            }
            triggerList.add(trigger);
        }
    }

    // Only enqueues; all matching happens later on the worker thread. A failure here, such as the
    // queue still being null before start, is logged and the event is dropped.
    private void process(Object event) {
        try {
            entries.offer(new Entry(event));
        } catch (Throwable e) {
            logErrorProcessingEvent(event, e);
        }
    }

    // Handles one entry per call and is driven by the ProcessTask loop.
    private void processNextEvent() {
        try {
            // Blocks until an entry is available.
            Entry entry = entries.take();
            // Forced entries bypass per-class matching and go straight to task creation for their
            // single trigger.
            if (entry.forcedRun()) {
                processForcedTrigger(entry);
                return;
            }
            processEvent(entry);
        } catch (InterruptedException e) {
            // do nothing
        }
    }

    // Builds the task for the one pinned trigger without calling isStartable. Errors are logged,
    // not rethrown, so the worker loop keeps running.
    private void processForcedTrigger(Entry entry) {
        try {
            submitTask(taskFor(entry.event, entry.trigger));
        } catch (Throwable e) {
            logErrorStartingTriggers(e);
        }
    }

    // Looks up the triggers by the event's exact runtime class; classes with no triggers cost only
    // a map lookup.
    private void processEvent(Entry entry) {
        List<Trigger> triggers = triggersMap.get(entry.event.getClass());
        if (triggers == null || triggers.isEmpty()) {
            return;
        }
        try {
            submitTask(taskFor(entry.event, triggers));
        } catch (Throwable e) {
            logErrorStartingTriggers(e);
        }
    }

    // Rejection by the executor, for example after it was shut down, is turned into failed states
    // and error events rather than rising to the worker loop.
    private void submitTask(TriggerTask task) {
        try {
            executorService.submit(task);
        } catch (Exception e) {
            raiseTriggerRejectedEvent(task, e);
        }
    }

    // Forced path: one ExpressionContext is built for the event and a single entry is created. If
    // createEntry fails, the task is still built with an empty entry list.
    private TriggerTask taskFor(Object event, Trigger trigger) throws Exception {
        ExpressionContext expressionContext = expressionContextFor(event);
        List<TriggerTask.Entry> entries = CollectionTools.newLinkedList();
        createEntry(trigger, event, expressionContext, entries);
        return new TriggerTask(context, entries);
    }

    // Normal path: all startable triggers for the event share one TriggerTask, so they are
    // submitted and scheduled together.
    private TriggerTask taskFor(Object event, List<Trigger> triggers) throws Exception {
        List<TriggerTask.Entry> entries = entriesFor(event, triggers);
        return new TriggerTask(context, entries);
    }

    // One ExpressionContext is built per event and shared by every trigger's condition and
    // parameters. An exception from a trigger's expression propagates out and abandons the whole
    // event, including the triggers after it.
    private List<TriggerTask.Entry> entriesFor(Object event, List<Trigger> triggers) throws Exception {
        ExpressionContext expressionContext = expressionContextFor(event);
        List<TriggerTask.Entry> triggerEntries = CollectionTools.newLinkedList();
        for (Trigger trigger : triggers) {
            if (isStartable(trigger, expressionContext)) {
                createEntry(trigger, event, expressionContext, triggerEntries);
            }
        }
        return triggerEntries;
    }

    // A trigger starts only if it is enabled, has at least one action context and its expression
    // yields Boolean.TRUE. A trigger with no actions is skipped before its expression is
    // evaluated.
    private boolean isStartable(Trigger trigger, ExpressionContext expressionContext) {
        return trigger.isEnabled() && trigger.getContexts() != null && trigger.getContexts().length > 0
                && triggerExpressionSatisfied(trigger, expressionContext);
    }

    private ExpressionContext expressionContextFor(Object event) throws Exception {
        return expressionContextFactory.create(event);
    }

    private boolean triggerExpressionSatisfied(Trigger trigger, ExpressionContext expressionContext) {
        // Only an actual Boolean.TRUE counts; null, Boolean.FALSE or any non-Boolean result such
        // as the string "true" leaves the trigger idle.
        Object result = trigger.getExpression().evaluate(expressionContext);
        return Boolean.TRUE.equals(result);
    }

	// Builds all actions for one trigger before recording anything. The trigger is then registered
	// with the manager and queued, or, if any step fails, the whole trigger is recorded as failed
	// and no partial action list is kept.
	private void createEntry(Trigger trigger, Object event, ExpressionContext expressionContext, List<TriggerTask.Entry> entries) {
        List<Action> actions = CollectionTools.newLinkedList();
        // Tracks the action class being built, so the error event names the class whose creation
        // failed; after the loop it still holds the last class.
        String actionClassName = "";
        try {
            for (ActionContext actionContext : trigger.getContexts()) {
				actionClassName = actionContext.getActionClass().getName();
                // Actions are created in the order of the trigger's contexts. If getContexts
                // returns null on a forced run, the loop throws and the trigger takes the failure
                // path.
                actions.add(createAction(event, actionContext, expressionContext, isLoggableEvent(event)));
            }
            // The manager is told how many actions the run has, and the returned state goes into
            // the task entry, so progress and cancellation can be tracked against it.
            TriggerState triggerState = this.manager.add(trigger, event, actions.size());
            entries.add(new TriggerTask.Entry(trigger, actions, triggerState));
			raiseTriggerQueuedEvent(trigger);
        } catch (Throwable e) {
            // Runs for failures in action creation and in manager.add alike; the error event is
            // posted only if the trigger allows it.
            this.manager.addFailed(trigger, event);
			raiseTriggerErrorEvent(trigger, actionClassName, encodedStrings[8], e);
            logErrorCreatingActions(e);
        }
    }

	// Actions triggered by a LogUpdatedEvent always get logging turned off, whatever their own
	// setting.
	private boolean isLoggableEvent(Object event) {
        return !(event instanceof LogUpdatedEvent);
    }

	// Instantiates the action class through its no-argument constructor and applies each
	// configured parameter through its setter. It then sets the event, the context map and the
	// file system provider, in that order, after the parameters.
	private Action createAction(Object event, ActionContext actionContext, ExpressionContext expressionContext,
								boolean asLoggable) throws Exception {
        Class actionClass = actionContext.getActionClass();
        Action action = (Action) actionClass.newInstance();

        // Parameters are applied in the order getParameters returns them; a parameter with no
        // matching setter fails the whole action.
        for (String parameterName : actionContext.getParameters()) {
            Method propertySetter = getPropertySetter(actionClass, parameterName);
            // The raw string from the configuration is evaluated, unless it is a password, and
            // converted to the setter's single parameter type.
            Object argument = createArgument(parameterName, propertySetter, actionContext.getParameter(parameterName), expressionContext);
            propertySetter.invoke(action, argument);
        }

        // Logging stays on only if the action itself enables it and the event is loggable, so this
        // can turn logging off but never on.
        action.setLogAction(action.isLogAction() && asLoggable);
        action.setEvent(event);
        action.setEventContext(expressionContext.asMap());
        action.setOperationService(operationService);
        return action;
    }

    // Resolves the setter for a parameter, or throws an Exception naming the method and class when
    // none matches.
    private Method getPropertySetter(Class actionClass, String parameterName) throws Exception {
        Method method = MethodFinder.find(actionClass, getMethodPredicate(parameterName));
        assertMethodFound(method, parameterName, actionClass);
        return method;
    }

    // Matches a public method taking exactly one argument, whose name is a fixed prefix followed
    // by the parameter name exactly as configured.
    private UnaryPredicate<Method> getMethodPredicate(String parameterName) {
        return new IsPublicMethod()
                .and(new MethodNameEquals(encodedStrings[12] + parameterName))
                .and(new MethodParameterCountEqual(1));
    }

    private void assertMethodFound(Method method, String parameterName, Class actionClass) throws Exception {
        if (method == null) {
            throw new Exception(String.format(encodedStrings[16],encodedStrings[12] + parameterName,
					actionClass.getSimpleName()));
        }
    }

    private Object createArgument(String argumentName, Method setter, String expression, ExpressionContext context)
			throws Exception {
        // Password-like parameters skip expression evaluation and are passed through as written;
        // all others go through ActionParameterFactory against the event's context first.
        String value = isPasswordProperty(argumentName) ? expression : evaluateExpression(expression, context);
        return valueFactory.create(setter.getParameterTypes()[0], value);
    }

    // Case-insensitive by upper-casing the parameter name before searching for the marker text, so
    // any casing of the name matches.
    private boolean isPasswordProperty(String argumentName) {
        return argumentName.toUpperCase().contains(encodedStrings[9]);
    }

    // A null expression yields a null value, which is still handed to the ValueFactory for
    // conversion.
    private String evaluateExpression(String expression, ExpressionContext context) throws Exception {
        return expression != null ? ActionParameterFactory.parameterFor(expression, context) : null;
    }

    // Finds a trigger by exact name among those registered for one event class. It returns null
    // when the class has no triggers; the name comparison is case-sensitive.
    private Trigger findTrigger(Class eventClass, final String name) {
        List<Trigger> triggerList = triggersMap.get(eventClass);
        if (triggerList == null || triggerList.isEmpty()) {
            return null;
        }
        return Algorithms.find(
                triggerList,
                new UnaryPredicate<Trigger>() {
                    public boolean evaluate(Trigger trigger) {
                        return trigger.getName().equals(name);
                    }
                }
        );
    }

	// Posted once per trigger entry as it is added to a task, before the task is submitted to the
	// executor.
	private void raiseTriggerQueuedEvent(Trigger trigger) {
        context.post(new TriggerQueuedEvent(context.getName(), trigger.getName()));
    }

	// Every entry of a rejected task is marked failed, and each trigger gets its own error event
	// with an empty action class name.
	private void raiseTriggerRejectedEvent(TriggerTask task, Exception e) {
        for (TriggerTask.Entry entry : task.getEntries()) {
            entry.state.failed();
			raiseTriggerErrorEvent(entry.trigger, "", encodedStrings[20], e);
        }
    }

	// Triggers that disallow error events fail silently apart from logging. The event carries the
	// exception's toString, not the exception itself.
	private void raiseTriggerErrorEvent(Trigger trigger, String actionClassName, String phase, Throwable e) {
        if (!trigger.getAllowErrorEvent()) {
            return;
        }
		context.post(new TriggerErrorEvent(context.getName(), trigger.getName(), actionClassName, phase, e.toString()));
    }

    // Each log helper checks isLoggable first so the message is only built when its level is
    // enabled.
    private void logServiceCreated() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, encodedStrings[18]);
        }
    }

    // Logs the start at INFO level, and the full toString configuration dump only when CONFIG
    // level is enabled.
    private void logServiceStarted() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(encodedStrings[13], context.getName()));
        }
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logServiceStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(encodedStrings[11], context.getName()));
        }
    }

    private void logServiceDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, encodedStrings[14]);
        }
    }

    // The event is appended to the message so the dropped event can be identified in the log.
    private void logErrorProcessingEvent(Object event, Throwable e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, encodedStrings[15] + event, e);
        }
    }

    private void logErrorStartingTriggers(Throwable e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, encodedStrings[19], e);
        }
    }

    private void logErrorCreatingActions(Throwable e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, encodedStrings[7], e);
        }
    }

    // A one-character input has its single char XORed with this class's fixed key; longer inputs
    // are returned unchanged.
    private static char[] prepareChars(String string){
        char[] ch = string.toCharArray();
        if (ch.length < 2 ){
            ch[0] ^=47;
            return ch;
        } else {
            return ch;
        }
    }

    // Same scheme as in Entry: each char is XORed with one of five fixed keys chosen by index
    // modulo 5, and the result is interned.
    private static String decode(char[] ch){

        int len = ch.length;
        for(int i = 0; i < len; i++) {
            switch(i % 5) {
                case 0: ch[i] = (char)(ch[i] ^ 41);break;
                case 1: ch[i] = (char)(ch[i] ^ 122);break;
                case 2: ch[i] = (char)(ch[i] ^ 114);break;
                case 3: ch[i] = (char)(ch[i] ^ 115);break;
                default: ch[i] = (char)(ch[i] ^ 47);
            }
        }
        return new String(ch).intern();
    }

    // The single consumer of the entry queue, so events are matched strictly in arrival order even
    // though their tasks run concurrently on the executor.
    public class ProcessTask extends Thread {

        /**
         * Volatile so the flag written by cancel is seen by the looping thread without locking.
         */
        private volatile boolean cancelled;

		/**
		 * Format for the thread name; the constructor fills it with the context name.
		 */
		private static final String threadNameFormat = decode(prepareChars(""));

        public ProcessTask() {
            // A daemon thread does not keep the JVM alive if the service is never disposed.
            super(String.format(threadNameFormat, context.getName()));
            setDaemon(true);
        }

        /**
         * Setting the flag before interrupting makes the loop exit: the interrupt wakes a blocked
         * take, and processNextEvent swallows the InterruptedException, so the next flag check
         * stops the loop.
         */
        public void cancel() {
            cancelled = true;
            interrupt();
        }

        public void run() {
            // Entries still in the queue when cancelled are not processed.
            while (!cancelled) {
                processNextEvent();
            }
        }

		/**
		 * A one-character input has its single char XORed with this class's fixed key; longer
		 * inputs are returned unchanged.
		 */
		private static char[] prepareChars(String string){
			char[] ch = string.toCharArray();
			if (ch.length < 2 ){
				ch[0] ^=28;
				return ch;
			} else {
				return ch;
			}
		}

		/**
		 * Same five-key scheme keyed by index modulo 5, with this class's own keys, followed by
		 * interning.
		 */
		private static String decode(char[] ch){

			int len = ch.length;
			for(int i = 0; i < len; i++) {
				switch(i % 5) {
					case 0: ch[i] = (char)(ch[i] ^ 14);break;
					case 1: ch[i] = (char)(ch[i] ^ 124);break;
					case 2: ch[i] = (char)(ch[i] ^ 35);break;
					case 3: ch[i] = (char)(ch[i] ^ 93);break;
					default: ch[i] = (char)(ch[i] ^ 28);
				}
			}
			return new String(ch).intern();
		}
	}
}
