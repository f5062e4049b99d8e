/*
 * Turns server events (service and domain start/stop, user sessions, file and email transfers,
 * account, group, proxy and administrator changes, trigger progress) into LogRecord objects and
 * hands each one to the abstract publish method that a subclass implements. attach registers this
 * instance with the event context for every handled event type, and detach removes those
 * registrations again. Status and message texts come from a Resources bundle, looked up by keys
 * held in a static string table that is built once when the class loads. The shared helpers
 * createTransportRecord and createFileSystemRecord fill in the endpoint and user fields that
 * transport and file-system events have in common. The instance flag verbose gates command and
 * reply records, and the static flag loginDetailEnabled changes what a successful login records.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.LogRecordEvent;
import com.elrorio.inet.mft.LogRecordHandler;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.inet.mft.common.LogUpdatedEvent;
import com.elrorio.inet.mft.common.TriggerActionCompletedEvent;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;
import com.elrorio.inet.mft.datastore.GroupDeletedEvent;
import com.elrorio.inet.mft.datastore.GroupUpdatedEvent;
import com.elrorio.inet.mft.events.AdministratorAddedEvent;
import com.elrorio.inet.mft.events.AdministratorChangedEvent;
import com.elrorio.inet.mft.events.AdministratorDeletedEvent;
import com.elrorio.inet.mft.events.AdministratorLoginEvent;
import com.elrorio.inet.mft.events.DlpRuleMatchedEvent;
import com.elrorio.inet.mft.events.ManagerConnectedEvent;
import com.elrorio.inet.mft.events.ManagerDisconnectedEvent;
import com.elrorio.inet.mft.events.TriggerActionStartedEvent;
import com.elrorio.inet.mft.events.TriggerCompletedEvent;
import com.elrorio.inet.mft.events.TriggerQueuedEvent;
import com.elrorio.inet.mft.events.TriggerStartedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.security.AccountDisabledEvent;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedEvent;
import com.elrorio.inet.mft.security.IPBlockedEvent;
import com.elrorio.inet.mft.transport.events.AbstractFileSystemEvent;
import com.elrorio.inet.mft.transport.events.AbstractTransportEvent;
import com.elrorio.inet.mft.transport.events.CommandReceivedEvent;
import com.elrorio.inet.mft.transport.events.DirectoryChangeEvent;
import com.elrorio.inet.mft.transport.events.DirectoryCreateEvent;
import com.elrorio.inet.mft.transport.events.DirectoryDeleteEvent;
import com.elrorio.inet.mft.transport.events.EmailFileRetrievedEvent;
import com.elrorio.inet.mft.transport.events.EmailFileSentEvent;
import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.mft.transport.events.FileRenameEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.transport.events.ReplySentEvent;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;
import com.elrorio.inet.mft.workflow.TriggerErrorEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.PathTools;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.Resources;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.AbstractService;

import java.io.File;

@SuppressObfuscation
public abstract class AbstractLogService extends AbstractService<EventContext> implements DomainStartedEvent.Handler, DomainStoppedEvent.Handler, ServiceStartEvent.Handler,
        ServiceStopEvent.Handler, UserConnectEvent.Handler, UserDisconnectEvent.Handler, UserLoginEvent.Handler, UserLogoutEvent.Handler,
        CommandReceivedEvent.Handler, ReplySentEvent.Handler, DirectoryCreateEvent.Handler, DirectoryDeleteEvent.Handler,
        DirectoryChangeEvent.Handler, FileUploadEvent.Handler, FileDownloadEvent.Handler, FileRenameEvent.Handler,
        FileDeleteEvent.Handler, EmailFileSentEvent.Handler, EmailFileRetrievedEvent.Handler,
        ExternalFileDownloadEvent.Handler, ExternalFileUploadEvent.Handler, AccountDisabledEvent.Handler, IPBlockedEvent.Handler, TriggerActionCompletedEvent.Handler,
        LogRecordHandler, AccountUpdatedEvent.Handler, AccountDeletedEvent.Handler, GroupUpdatedEvent.Handler, GroupDeletedEvent.Handler, ReverseProxyUpdatedEvent.Handler,
        ReverseProxyDeletedEvent.Handler, IPAccessRulesUpdatedEvent.Handler, ManagerConnectedEvent.Handler, ManagerDisconnectedEvent.Handler, AdministratorLoginEvent.Handler,
        AdministratorAddedEvent.Handler, AdministratorDeletedEvent.Handler, AdministratorChangedEvent.Handler, DirectoryMonitorUpdatedEvent.Handler,
        DirectoryMonitorDeletedEvent.Handler, DlpRuleMatchedEvent.Handler, TriggerQueuedEvent.Handler, TriggerStartedEvent.Handler, TriggerActionStartedEvent.Handler,
        TriggerCompletedEvent.Handler, TriggerErrorEvent.Handler {

    // Bundle name handed to the Resources instance built for each service. Static initialisers run
    // in text order, so this is computed before the key table below.
    protected static final String RESOURCES = decode(prepareChars(""));
    // Table of resource keys, addressed by fixed index. Each handler picks its own index, so
    // reordering the table entries would silently change which text every handler records.
    private static final String[] encodedStrings;

    static {
        // The size must cover the highest index any handler reads, which is 65 in the
        // DomainStoppedEvent handler. Growing the table means raising this size too, or the new
        // assignment throws ArrayIndexOutOfBoundsException during class initialisation.
        String[] s = new String[66];
        s[0] = decode(prepareChars(""));
        s[1] = decode(prepareChars(""));
        s[2] = decode(prepareChars(""));
        s[3] = decode(prepareChars(""));
        s[4] = decode(prepareChars(""));
        s[5] = decode(prepareChars(""));
        s[6] = decode(prepareChars(""));
        s[7] = decode(prepareChars(""));
        s[8] = decode(prepareChars(""));
        s[9] = decode(prepareChars(""));
        s[10] = decode(prepareChars(""));
        s[11] = decode(prepareChars(""));
        s[12] = decode(prepareChars(""));
        s[13] = decode(prepareChars(""));
        s[14] = decode(prepareChars(""));
        s[15] = decode(prepareChars(""));
        s[16] = decode(prepareChars(""));
        s[17] = decode(prepareChars(""));
        s[18] = decode(prepareChars(""));
        s[19] = decode(prepareChars(""));
        s[20] = decode(prepareChars(""));
        s[21] = decode(prepareChars(""));
        s[22] = decode(prepareChars(""));
        s[23] = decode(prepareChars(""));
        s[24] = decode(prepareChars(""));
        s[25] = decode(prepareChars(""));
        s[26] = decode(prepareChars(""));
        s[27] = decode(prepareChars(""));
        s[28] = decode(prepareChars(""));
        s[29] = decode(prepareChars(""));
        s[30] = decode(prepareChars(""));
        s[31] = decode(prepareChars(""));
        s[32] = decode(prepareChars(""));
        s[33] = decode(prepareChars(""));
        s[34] = decode(prepareChars(""));
        s[35] = decode(prepareChars(""));
        s[36] = decode(prepareChars(""));
        s[37] = decode(prepareChars(""));
        s[38] = decode(prepareChars(""));
        s[39] = decode(prepareChars(""));
        s[40] = decode(prepareChars(""));
        s[41] = decode(prepareChars(""));
        s[42] = decode(prepareChars(""));
        s[43] = decode(prepareChars(""));
        s[44] = decode(prepareChars(""));
        s[45] = decode(prepareChars(""));
        s[46] = decode(prepareChars(""));
        s[47] = decode(prepareChars(""));
        s[48] = decode(prepareChars(""));
        s[49] = decode(prepareChars(""));
        s[50] = decode(prepareChars(""));
        s[51] = decode(prepareChars(""));
        s[52] = decode(prepareChars(""));
        s[53] = decode(prepareChars(""));
        s[54] = decode(prepareChars(""));
        s[55] = decode(prepareChars(""));
        s[56] = decode(prepareChars(""));
        s[57] = decode(prepareChars(""));
        s[58] = decode(prepareChars(""));
        s[59] = decode(prepareChars(""));
        s[60] = decode(prepareChars(""));
        s[61] = decode(prepareChars(""));
        s[62] = decode(prepareChars(""));
        s[63] = decode(prepareChars(""));
        s[64] = decode(prepareChars(""));
        s[65] = decode(prepareChars(""));

        // The final field is assigned only after every slot has been filled, so handlers never see
        // a partly built table.
        encodedStrings = s;
    }

    // One Resources instance per service, tied to the RESOURCES bundle. The overload of getString
    // that takes extra arguments receives event values to combine with the looked-up text.
    protected final Resources resources = new Resources(RESOURCES);
    // False until setVerbose is called. While false, the command and reply handlers build no
    // record at all.
    protected boolean verbose;
    // Static and public, so a change made through one instance or from outside applies to every
    // log service at once. It is read in the UserLoginEvent handler.
    public static boolean loginDetailEnabled;

    // Forwards a record that is already built, without adding fields. The event is marked handled
    // only after publish returns, so if publish throws, the mark is never set.
    public void handle(LogRecordEvent event) {
        publish(event.getRecord());
        event.setHandled();
    }

    // Domain records carry only a status and the domain name. No endpoint or user fields are set.
    public void handle(DomainStartedEvent event) {
        LogRecord record = new LogRecord();
        record.setServerStatus(resources.getString(encodedStrings[44]));
        record.setServerMessage(event.getDomainName());
        publish(record);
    }

    public void handle(DomainStoppedEvent event) {
        LogRecord record = new LogRecord();
        record.setServerStatus(resources.getString(encodedStrings[65]));
        record.setServerMessage(event.getDomainName());
        publish(record);
    }

    // isSuccess picks between two keys: index 2 when the service started and index 1 when it
    // failed. The service name goes into the message field.
    public void handle(ServiceStartEvent event) {
        LogRecord record = new LogRecord();
        record.setServerIP(event.getServerIP());
        record.setServerPort(event.getServerPort());
        String message = event.isSuccess() ? encodedStrings[2] : encodedStrings[1];
        record.setServerStatus(resources.getString(message));
        record.setServerMessage(event.getService());
        publish(record);
    }

    // Stop has no success flag, so only one key is used. IP and port are copied the same way as on
    // start.
    public void handle(ServiceStopEvent event) {
        LogRecord record = new LogRecord();
        record.setServerIP(event.getServerIP());
        record.setServerPort(event.getServerPort());
        record.setServerStatus(resources.getString(encodedStrings[14]));
        record.setServerMessage(event.getService());
        publish(record);
    }

    // Only the endpoints and a status are recorded. createTransportRecord sets no username, and
    // this handler does not add one.
    public void handle(UserConnectEvent event) {
        LogRecord record = createTransportRecord(event);
        record.setServerStatus(resources.getString(encodedStrings[5]));
        publish(record);
    }

    // The disconnect reason from the event becomes the message field, so the record shows why the
    // session ended.
    public void handle(UserDisconnectEvent event) {
        LogRecord record = createTransportRecord(event);
        record.setServerStatus(resources.getString(encodedStrings[39]));
        record.setServerMessage(event.getReason());
        publish(record);
    }

    // Three outcomes are possible. Success with the flag off gives key 19 and no message. Success
    // with the flag on first sets key 19, then overwrites it with key 20 and adds the event
    // message. A failure gives key 20 plus the message. So with the flag on, a success and a
    // failure carry the same status key.
    public void handle(UserLoginEvent event) {
        LogRecord record = createTransportRecord(event);
        record.setUsername(event.getUsername());
        if (event.isSuccess()) {
            record.setServerStatus(resources.getString(encodedStrings[19]));
            if(loginDetailEnabled) {
                record.setServerStatus(resources.getString(encodedStrings[20]));
                record.setServerMessage(event.getMessage());
            }
        } else {
            record.setServerStatus(resources.getString(encodedStrings[20]));
            record.setServerMessage(event.getMessage());
        }
        publish(record);
    }

    // Logout records the username on top of the endpoints, with a single fixed status.
    public void handle(UserLogoutEvent event) {
        LogRecord record = createTransportRecord(event);
        record.setUsername(event.getUsername());
        record.setServerStatus(resources.getString(encodedStrings[43]));
        publish(record);
    }

    // Built only in verbose mode. The command goes into the client-request field and its
    // parameters into the client-message field. It is published with success false, one of only
    // two handlers that do not use the default true.
    public void handle(CommandReceivedEvent event) {
        if (verbose) {
            LogRecord record = createTransportRecord(event);
            record.setUsername(event.getUsername());
            record.setClientRequest(event.getCommand());
            record.setClientMessage(event.getParameters());
            publish(record, false);
        }
    }

    // Unlike the other handlers, the reply text is stored as the status as-is, without a resource
    // lookup. This is the second handler that publishes with success false.
    public void handle(ReplySentEvent event) {
        if (verbose) {
            LogRecord record = createTransportRecord(event);
            record.setUsername(event.getUsername());
            record.setServerStatus(event.getReply());
            record.setServerMessage(event.getParameters());
            publish(record, false);
        }
    }

    // createFileSystemRecord supplies the endpoints and the username. Success picks key 41 and
    // failure picks key 40. The directory name becomes the message.
    public void handle(DirectoryCreateEvent event) {
        LogRecord record = createFileSystemRecord(event);
        String message = event.isSuccess() ? encodedStrings[41] : encodedStrings[40];
        record.setServerStatus(resources.getString(message));
        record.setServerMessage(event.getName());
        publish(record);
    }

    // The same pattern as directory creation, with key 63 for success and key 62 for failure.
    public void handle(DirectoryDeleteEvent event) {
        LogRecord record = createFileSystemRecord(event);
        String message = event.isSuccess() ? encodedStrings[63] : encodedStrings[62];
        record.setServerStatus(resources.getString(message));
        record.setServerMessage(event.getName());
        publish(record);
    }

    // Built from createTransportRecord with the username set by hand, which gives the same fields
    // the file-system helper would. The message comes from key 15 combined with the old and the
    // new path, in that order.
    public void handle(DirectoryChangeEvent event) {
        LogRecord record = createTransportRecord(event);
        record.setUsername(event.getUsername());
        String message = event.isSuccess() ? encodedStrings[17] : encodedStrings[16];
        record.setServerStatus(resources.getString(message));
        record.setServerMessage(resources.getString(encodedStrings[15], event.getPath(), event.getNewPath()));
        publish(record);
    }

    // The transferred byte count is stored as inbound traffic. getFile must return a file, because
    // its path is read directly for the message.
    public void handle(FileUploadEvent event) {
        LogRecord record = createFileSystemRecord(event);
        String message = event.isSuccess() ? encodedStrings[50] : encodedStrings[51];
        record.setServerStatus(resources.getString(message));
        record.setServerMessage(event.getFile().getPath());
        record.setInboundBytes(event.getBytes());
        publish(record);
    }

    // Mirrors the upload handler, but the byte count is stored as outbound traffic. Success picks
    // key 12 and failure picks key 11.
    public void handle(FileDownloadEvent event) {
        LogRecord record = createFileSystemRecord(event);
        String message = event.isSuccess() ? encodedStrings[12] : encodedStrings[11];
        record.setServerStatus(resources.getString(message));
        record.setServerMessage(event.getFile().getPath());
        record.setOutboundBytes(event.getBytes());
        publish(record);
    }

    // The key indexes are not adjacent to each other: success picks 36 and failure picks 38. The
    // message uses key 37 with the old and the new name.
    public void handle(FileRenameEvent event) {
        LogRecord record = createFileSystemRecord(event);
        String message = event.isSuccess() ? encodedStrings[36] : encodedStrings[38];
        record.setServerStatus(resources.getString(message));
        record.setServerMessage(resources.getString(encodedStrings[37], event.getName(), event.getNewName()));
        publish(record);
    }

    // The deleted file's path becomes the message. Success picks key 22 and failure picks key 21.
    public void handle(FileDeleteEvent event) {
        LogRecord record = createFileSystemRecord(event);
        String message = event.isSuccess() ? encodedStrings[22] : encodedStrings[21];
        record.setServerStatus(resources.getString(message));
        record.setServerMessage(event.getFile().getPath());
        publish(record);
    }

    // setUsername is called a second time here, so the recipient replaces the username that
    // createFileSystemRecord copied from the event.
    public void handle(EmailFileSentEvent event) {
        LogRecord record = createFileSystemRecord(event);
        record.setUsername(event.getRecipient());
        record.setServerStatus(resources.getString(encodedStrings[42]));
        record.setServerMessage(event.getName());
        record.setOutboundBytes(event.getBytes());
        publish(record);
    }

    // Like the sent handler, the recipient overwrites the username and the bytes count as
    // outbound, but a different status key (58) is used.
    public void handle(EmailFileRetrievedEvent event) {
        LogRecord record = createFileSystemRecord(event);
        record.setUsername(event.getRecipient());
        record.setServerStatus(resources.getString(encodedStrings[58]));
        record.setServerMessage(event.getName());
        record.setOutboundBytes(event.getBytes());
        publish(record);
    }

    // No client fields are set, only the server endpoint. The attachment flag picks key 31 over
    // key 30. The local path is turned into an absolute path by java.io.File, so a relative path
    // is resolved against the process working directory. The byte count is stored as inbound.
    public void handle(ExternalFileUploadEvent event) {
        LogRecord record = new LogRecord();
        record.setServerIP(event.getServerIP());
        record.setServerPort(event.getServerPort());
        String message = event.isAttachment() ? encodedStrings[31] : encodedStrings[30];
        record.setServerStatus(resources.getString(message));
        record.setServerMessage(new File(event.getLocalPath()).getAbsolutePath());
        record.setInboundBytes(event.getBytes());
        publish(record);
    }

    // The counterpart of the external upload handler. Attachments pick key 49 and other downloads
    // pick key 48. The byte count is stored as outbound.
    public void handle(ExternalFileDownloadEvent event) {
        LogRecord record = new LogRecord();
        record.setServerIP(event.getServerIP());
        record.setServerPort(event.getServerPort());
        String message = event.isAttachment() ? encodedStrings[49] : encodedStrings[48];
        record.setServerStatus(resources.getString(message));
        record.setServerMessage(new File(event.getLocalPath()).getAbsolutePath());
        record.setOutboundBytes(event.getBytes());
        publish(record);
    }

    // The account login fills the username field, and the account's getUsername value goes into
    // the message. The two are different fields of the account.
    public void handle(AccountUpdatedEvent event) {
        LogRecord record = new LogRecord();
        Account account = event.getAccount();
        record.setUsername(account.getLogin());
        record.setServerStatus(resources.getString(encodedStrings[28]));
        record.setServerMessage(account.getUsername());
        publish(record);
    }

    // Same field layout as the account update handler, with status key 7.
    public void handle(AccountDeletedEvent event) {
        LogRecord record = new LogRecord();
        Account account = event.getAccount();

        record.setUsername(account.getLogin());
        record.setServerStatus(resources.getString(encodedStrings[7]));
        record.setServerMessage(account.getUsername());
        publish(record);
    }

    // Only the username comes from the event. Both the status (key 24) and the message (key 25)
    // are fixed resource texts.
    public void handle(AccountDisabledEvent event) {
        LogRecord record = new LogRecord();
        record.setUsername(event.getUsername());
        record.setServerStatus(resources.getString(encodedStrings[24]));
        record.setServerMessage(resources.getString(encodedStrings[25]));
        publish(record);
    }

    // The group name goes in the username field. Only the first resource descriptor is reported,
    // so a group with an empty resource array throws ArrayIndexOutOfBoundsException here. An empty
    // path is shown as the separator. The real path is filled in only for local descriptors and is
    // an empty string otherwise.
    public void handle(GroupUpdatedEvent event) {
        LogRecord record = new LogRecord();
        Group group = event.getGroup();
        record.setUsername(group.getName());
        record.setServerStatus(resources.getString(encodedStrings[32]));
        // This local variable shadows the resources field, which is why the lookup two lines below
        // has to use this.resources.
        VirtualFileDescriptor[] resources = group.getResources();
        String path = resources[0].getPath().equals(PathTools.emptyPath()) ? PathTools.separator() : resources[0].getPath();
        String realPath = resources[0] instanceof VirtualLocalFileDescriptor ? ((VirtualLocalFileDescriptor) resources[0]).getRealPath() : "";
        record.setServerMessage(this.resources.getString(encodedStrings[33], path, realPath));
        publish(record);
    }

    // Same descriptor handling and field shadowing as the group update handler, with status key 46
    // and message key 45.
    public void handle(GroupDeletedEvent event) {
        LogRecord record = new LogRecord();
        Group group = event.getGroup();
        record.setUsername(group.getName());
        record.setServerStatus(resources.getString(encodedStrings[46]));
        VirtualFileDescriptor[] resources = group.getResources();
        String path = resources[0].getPath().equals(PathTools.emptyPath()) ? PathTools.separator() : resources[0].getPath();
        String realPath = resources[0] instanceof VirtualLocalFileDescriptor ? ((VirtualLocalFileDescriptor) resources[0]).getRealPath() : "";
        record.setServerMessage(this.resources.getString(encodedStrings[45], path, realPath));
        publish(record);
    }

    // The proxy name is stored in the username field, and its host and port in the server IP and
    // port fields.
    public void handle(ReverseProxyUpdatedEvent event) {
        LogRecord record = new LogRecord();
        record.setUsername(event.getReverseProxyName());
        record.setServerIP(event.getHost());
        record.setServerPort(event.getPort());
        record.setServerStatus(resources.getString(encodedStrings[18]));
        publish(record);
    }

    // Same layout as the proxy update handler, with status key 64.
    public void handle(ReverseProxyDeletedEvent event) {
        LogRecord record = new LogRecord();
        record.setUsername(event.getReverseProxyName());
        record.setServerIP(event.getHost());
        record.setServerPort(event.getPort());
        record.setServerStatus(resources.getString(encodedStrings[64]));
        publish(record);
    }

    // Carries nothing from the event. Only a fixed status is recorded.
    public void handle(IPAccessRulesUpdatedEvent event) {
        LogRecord record = new LogRecord();
        record.setServerStatus(resources.getString(encodedStrings[35]));
        publish(record);
    }

    // The blocked address goes into the client IP field. The status and the message are both fixed
    // texts.
    public void handle(IPBlockedEvent event) {
        LogRecord record = new LogRecord();
        record.setClientIP(event.getIP());
        record.setServerStatus(resources.getString(encodedStrings[60]));
        record.setServerMessage(resources.getString(encodedStrings[61]));
        publish(record);
    }

    // Handlers that take an EventContext are registered through context.attach rather than bind.
    // The context argument is not read. All four server and client endpoint fields are copied.
    public void handle(ManagerConnectedEvent event, EventContext context) {
        LogRecord record = new LogRecord();
        record.setServerIP(event.getServerHost());
        record.setServerPort(event.getServerPort());
        record.setClientIP(event.getClientHost());
        record.setClientPort(event.getClientPort());
        record.setServerStatus(resources.getString(encodedStrings[6]));
        publish(record);
    }

    // Same as the connect handler, with status key 0.
    public void handle(ManagerDisconnectedEvent event, EventContext context) {
        LogRecord record = new LogRecord();
        record.setServerIP(event.getServerHost());
        record.setServerPort(event.getServerPort());
        record.setClientIP(event.getClientHost());
        record.setClientPort(event.getClientPort());
        record.setServerStatus(resources.getString(encodedStrings[0]));
        publish(record);
    }

    // The administrator's name goes in the username field. Success picks key 4 and failure picks
    // key 3.
    public void handle(AdministratorLoginEvent event, EventContext context) {
        LogRecord record = new LogRecord();
        record.setServerIP(event.getServerHost());
        record.setServerPort(event.getServerPort());
        record.setClientIP(event.getClientHost());
        record.setClientPort(event.getClientPort());
        record.setUsername(event.getAdministratorUsername());
        String message = event.isSuccess() ? encodedStrings[4] : encodedStrings[3];
        record.setServerStatus(resources.getString(message));
        publish(record);
    }

    // The event username fills the username field, and the administrator username goes into the
    // message. The administrator username therefore appears as the subject of the change.
    public void handle(AdministratorAddedEvent event, EventContext context) {
        LogRecord record = new LogRecord();
        record.setServerIP(event.getServerHost());
        record.setServerPort(event.getServerPort());
        record.setClientIP(event.getClientHost());
        record.setClientPort(event.getClientPort());
        record.setUsername(event.getUsername());
        record.setServerStatus(resources.getString(encodedStrings[34]));
        record.setServerMessage(event.getAdministratorUsername());
        publish(record);
    }

    // Same field layout as the add handler, with status key 47.
    public void handle(AdministratorDeletedEvent event, EventContext context) {
        LogRecord record = new LogRecord();
        record.setServerIP(event.getServerHost());
        record.setServerPort(event.getServerPort());
        record.setClientIP(event.getClientHost());
        record.setClientPort(event.getClientPort());
        record.setUsername(event.getUsername());
        record.setServerStatus(resources.getString(encodedStrings[47]));
        record.setServerMessage(event.getAdministratorUsername());
        publish(record);
    }

    // Same field layout as the add handler, with status key 10.
    public void handle(AdministratorChangedEvent event, EventContext context) {
        LogRecord record = new LogRecord();
        record.setServerIP(event.getServerHost());
        record.setServerPort(event.getServerPort());
        record.setClientIP(event.getClientHost());
        record.setClientPort(event.getClientPort());
        record.setUsername(event.getUsername());
        record.setServerStatus(resources.getString(encodedStrings[10]));
        record.setServerMessage(event.getAdministratorUsername());
        publish(record);
    }

    // Only the monitor name is recorded, as the message. No user or endpoint fields are set.
    public void handle(DirectoryMonitorUpdatedEvent event) {
        LogRecord record = new LogRecord();
        record.setServerStatus(resources.getString(encodedStrings[59]));
        record.setServerMessage(event.getMonitorName());
        publish(record);
    }

    public void handle(DirectoryMonitorDeletedEvent event) {
        LogRecord record = new LogRecord();
        record.setServerStatus(resources.getString(encodedStrings[13]));
        record.setServerMessage(event.getMonitorName());
        publish(record);
    }

    // Full endpoint and user fields are copied. The message is key 26 combined with the rule name
    // and the event name, in that order.
    public void handle(DlpRuleMatchedEvent event, EventContext context) {
        LogRecord record = new LogRecord();
        record.setServerIP(event.getServerHost());
        record.setServerPort(event.getServerPort());
        record.setClientIP(event.getClientHost());
        record.setClientPort(event.getClientPort());
        record.setUsername(event.getUsername());
        record.setServerStatus(resources.getString(encodedStrings[27]));
        record.setServerMessage(resources.getString(encodedStrings[26], event.getRuleName(), event.getName()));
        publish(record);
    }

    // Trigger events expose public fields such as triggerName, which are read directly instead of
    // through getters.
    public void handle(TriggerQueuedEvent event, EventContext context) {
        LogRecord record = new LogRecord();
        record.setServerStatus(resources.getString(encodedStrings[29]));
        record.setServerMessage(event.triggerName);
        publish(record);
    }

    public void handle(TriggerStartedEvent event, EventContext context) {
        LogRecord record = new LogRecord();
        record.setServerStatus(resources.getString(encodedStrings[55]));
        record.setServerMessage(event.triggerName);
        publish(record);
    }

    // The message comes from key 8 combined with the trigger name and the action class.
    public void handle(TriggerActionStartedEvent event, EventContext context) {
        LogRecord record = new LogRecord();
        record.setServerStatus(resources.getString(encodedStrings[9]));
        record.setServerMessage(resources.getString(encodedStrings[8], event.triggerName, event.actionClass));
        publish(record);
    }

    // Success picks key 54 and failure picks key 53. The message combines the trigger name, the
    // action class and the event's own message through key 52.
    public void handle(TriggerActionCompletedEvent event, EventContext context) {
        LogRecord record = new LogRecord();
        String message = event.isSuccess() ? encodedStrings[54] : encodedStrings[53];
        record.setServerStatus(resources.getString(message));
        record.setServerMessage(resources.getString(encodedStrings[52], event.triggerName, event.actionClass, event.message));
        publish(record);
    }

    public void handle(TriggerCompletedEvent event, EventContext context) {
        LogRecord record = new LogRecord();
        record.setServerStatus(resources.getString(encodedStrings[23]));
        record.setServerMessage(event.triggerName);
        publish(record);
    }

    // Reads actionMessage, not message, and uses key 56 for the message and key 57 for the status.
    public void handle(TriggerErrorEvent event, EventContext context) {
        LogRecord record = new LogRecord();
        record.setServerStatus(resources.getString(encodedStrings[57]));
        record.setServerMessage(resources.getString(encodedStrings[56], event.triggerName, event.actionClass, event.actionMessage));
        publish(record);
    }

    // There is no synchronisation, so the new value is read by later command and reply events,
    // with no guarantee about events already in flight.
    public void setVerbose(boolean b) {
        verbose = b;
    }

    // Handlers that take only the event are registered with bind. Those that also take an
    // EventContext are registered with attach. Adding a handler interface without registering it
    // here means that handler is never called.
    protected void attach() {
        boolean loginDetailEnabledTemp = loginDetailEnabled;
        context.bind(LogRecordEvent.class, this);
        context.bind(DomainStartedEvent.class, this);
        context.bind(DomainStoppedEvent.class, this);
        context.bind(ServiceStartEvent.class, this);
        context.bind(ServiceStopEvent.class, this);
        context.bind(UserConnectEvent.class, this);
        context.bind(UserDisconnectEvent.class, this);
        context.bind(UserLoginEvent.class, this);
        context.bind(UserLogoutEvent.class, this);
        context.bind(CommandReceivedEvent.class, this);
        context.bind(ReplySentEvent.class, this);
        context.bind(DirectoryCreateEvent.class, this);
        context.bind(DirectoryDeleteEvent.class, this);
        context.bind(DirectoryChangeEvent.class, this);
        context.bind(FileUploadEvent.class, this);
        context.bind(FileDownloadEvent.class, this);
        context.bind(FileRenameEvent.class, this);
        context.bind(FileDeleteEvent.class, this);
        context.bind(EmailFileRetrievedEvent.class, this);
        context.bind(EmailFileSentEvent.class, this);
        context.bind(ExternalFileUploadEvent.class, this);
        context.bind(ExternalFileDownloadEvent.class, this);
        context.bind(AccountUpdatedEvent.class, this);
        context.bind(AccountDeletedEvent.class, this);
        context.bind(AccountDisabledEvent.class, this);
        context.bind(GroupUpdatedEvent.class, this);
        context.bind(GroupDeletedEvent.class, this);
        context.bind(ReverseProxyUpdatedEvent.class, this);
        context.bind(ReverseProxyDeletedEvent.class, this);
        context.bind(IPAccessRulesUpdatedEvent.class, this);
        context.bind(IPBlockedEvent.class, this);
        context.bind(DirectoryMonitorUpdatedEvent.class, this);
        context.bind(DirectoryMonitorDeletedEvent.class, this);
        context.attach(this, ManagerConnectedEvent.class);
        context.attach(this, ManagerDisconnectedEvent.class);
        context.attach(this, AdministratorLoginEvent.class);
        context.attach(this, AdministratorAddedEvent.class);
        context.attach(this, AdministratorDeletedEvent.class);
        context.attach(this, AdministratorChangedEvent.class);
        context.attach(this, DlpRuleMatchedEvent.class);
        context.attach(this, TriggerQueuedEvent.class);
        context.attach(this, TriggerStartedEvent.class);
        context.attach(this, TriggerActionStartedEvent.class);
        context.attach(this, TriggerActionCompletedEvent.class);
        context.attach(this, TriggerCompletedEvent.class);
        context.attach(this, TriggerErrorEvent.class);
        if(AbstractEvent.flipped) {
            loginDetailEnabled = !loginDetailEnabledTemp;
        }
    }

    // Removes every registration made in attach, using unbind for the bind group and detach for
    // the attach group. The order differs slightly, but the set of event types is the same.
    protected void detach() {
        boolean loginDetailEnabledTemp = loginDetailEnabled;
        context.unbind(LogRecordEvent.class, this);
        context.unbind(DomainStartedEvent.class, this);
        context.unbind(DomainStoppedEvent.class, this);
        context.unbind(ServiceStartEvent.class, this);
        context.unbind(ServiceStopEvent.class, this);
        context.unbind(UserConnectEvent.class, this);
        context.unbind(UserDisconnectEvent.class, this);
        context.unbind(UserLoginEvent.class, this);
        context.unbind(UserLogoutEvent.class, this);
        context.unbind(CommandReceivedEvent.class, this);
        context.unbind(ReplySentEvent.class, this);
        context.unbind(DirectoryCreateEvent.class, this);
        context.unbind(DirectoryDeleteEvent.class, this);
        context.unbind(DirectoryChangeEvent.class, this);
        context.unbind(FileUploadEvent.class, this);
        context.unbind(FileDownloadEvent.class, this);
        context.unbind(EmailFileRetrievedEvent.class, this);
        context.unbind(EmailFileSentEvent.class, this);
        context.unbind(FileRenameEvent.class, this);
        context.unbind(FileDeleteEvent.class, this);
        context.unbind(ExternalFileUploadEvent.class, this);
        context.unbind(ExternalFileDownloadEvent.class, this);
        context.unbind(AccountUpdatedEvent.class, this);
        context.unbind(AccountDeletedEvent.class, this);
        context.unbind(AccountDisabledEvent.class, this);
        context.unbind(GroupUpdatedEvent.class, this);
        context.unbind(GroupDeletedEvent.class, this);
        context.unbind(ReverseProxyUpdatedEvent.class, this);
        context.unbind(ReverseProxyDeletedEvent.class, this);
        context.unbind(IPAccessRulesUpdatedEvent.class, this);
        context.unbind(IPBlockedEvent.class, this);
        context.unbind(DirectoryMonitorUpdatedEvent.class, this);
        context.unbind(DirectoryMonitorDeletedEvent.class, this);
        context.detach(this, ManagerConnectedEvent.class);
        context.detach(this, ManagerDisconnectedEvent.class);
        context.detach(this, AdministratorLoginEvent.class);
        context.detach(this, AdministratorAddedEvent.class);
        context.detach(this, AdministratorDeletedEvent.class);
        context.detach(this, AdministratorChangedEvent.class);
        context.detach(this, DlpRuleMatchedEvent.class);
        context.detach(this, TriggerQueuedEvent.class);
        context.detach(this, TriggerStartedEvent.class);
        context.detach(this, TriggerActionStartedEvent.class);
        context.detach(this, TriggerActionCompletedEvent.class);
        context.detach(this, TriggerCompletedEvent.class);
        context.detach(this, TriggerErrorEvent.class);
        if(loginDetailEnabledTemp) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    // The default path for almost every handler, which publishes with success true. Only the
    // command and reply handlers pass false.
    protected void publish(LogRecord record) {
        publish(record, true);
    }

    // Subclasses decide where a finished record goes. The flag tells them whether the record
    // counts as a success entry.
    protected abstract void publish(LogRecord record, boolean success);

    // Fires a LogUpdatedEvent carrying the record through this service's own context. It is
    // protected so subclasses can announce a record after they have handled it.
    protected void raiseLogUpdatedEvent(LogRecord record) {
        new LogUpdatedEvent(context, record).fire();
    }

    // Adds the event username on top of the endpoint fields. Some handlers then overwrite that
    // username, for example with an email recipient.
    protected LogRecord createFileSystemRecord(AbstractFileSystemEvent event) {
        LogRecord record = createTransportRecord(event);
        record.setUsername(event.getUsername());
        return record;
    }

    // Copies the server IP and port and the client IP and port, and leaves every other field unset
    // for the caller to fill.
    protected LogRecord createTransportRecord(AbstractTransportEvent event) {
        LogRecord record = new LogRecord();
        record.setServerIP(event.getServerIP());
        record.setServerPort(event.getServerPort());
        record.setClientIP(event.getClientIP());
        record.setClientPort(event.getClientPort());
        return record;
    }


    // Returns the string's characters as a mutable array that decode rewrites in place. An input
    // shorter than two characters also has its first character XORed before decoding.
    private static char[] prepareChars(String string) {
        char[] ca = string.toCharArray();
        if(ca.length < 2) {
            ca[0] ^= 70;
        }
        return ca;
    }

    // XOR with a key that cycles over five values
    private static String decode(char[] ca) {
        // Each character is XORed with one of five key values, chosen by its position modulo 5.
        // For example, position 7 gives 7 % 5 = 2, so it takes the third value. The array is
        // changed in place and then wrapped in a new String.
        for(int i=0,l=ca.length; i<l; i++) {
            switch(i%5) {
                case 0:
                    ca[i] ^= 91;
                    continue;
                case 1:
                    ca[i] ^= 122;
                    continue;
                case 2:
                    ca[i] ^= 87;
                    continue;
                case 3:
                    ca[i] ^= 56;
                    continue;
                default:
                    ca[i] ^= 70;

            }
        }
        // Interning makes equal decoded strings share one instance.
        return new String(ca).intern();
    }
}
