/*
 * Runs the server's remote management endpoint. An acceptor built by the connector factory hands
 * each new connection to onConnection, which wraps it in SSL, attaches a ManagementConnection and
 * starts reading with this object as listener. Each incoming message calls back into the matching
 * handle overload through message.accept. The handlers forward work to the event context, to a
 * single domain, or to the domain, administrator, log-search and DLP services, then reply with an
 * OK, a data message or an error chosen by processError. Apart from the init, login and quit
 * handlers, every handler first asserts that the connection has logged in, so LoginMessage must
 * come before the rest. The listening address is read from a data file at start and rewritten on
 * request, the connection set is guarded by its own monitor, and the configuration and connector
 * fields are volatile.
 */
package com.elrorio.inet.mft.subsystems.management.service;

import com.elrorio.inet.mft.Administrator;
import com.elrorio.inet.mft.AdministratorRepository;
import com.elrorio.inet.mft.Contact;
import com.elrorio.inet.mft.DocumentViewerConfiguration;
import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.DomainService;
import com.elrorio.inet.mft.DomainStatistics;
import com.elrorio.inet.mft.DomainsAutoStart;
import com.elrorio.inet.mft.EmailServiceDescriptor;
import com.elrorio.inet.mft.JmxServiceConfiguration;
import com.elrorio.inet.mft.Keys;
import com.elrorio.inet.mft.ManagementAccessServiceConfiguration;
import com.elrorio.inet.mft.ServerManagementServiceConfiguration;
import com.elrorio.inet.mft.ServerParameters;
import com.elrorio.inet.mft.ServerStatistics;
import com.elrorio.inet.mft.TriggerState;
import com.elrorio.inet.mft.WebServiceDescriptor;
import com.elrorio.inet.mft.DomainRequest;
import com.elrorio.inet.mft.AccountTemplateRequest;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.KeystoreRequest;
import com.elrorio.inet.mft.DomainsAutoStartRequest;
import com.elrorio.inet.mft.ServiceConfigurationRequest;
import com.elrorio.inet.mft.ContactRequest;
import com.elrorio.inet.mft.GroupsEvent;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.AccountNotAllowedException;
import com.elrorio.inet.mft.NamedFlagRequest;
import com.elrorio.inet.mft.CreateDomainRequest;
import com.elrorio.inet.mft.DuplicateServiceException;
import com.elrorio.inet.mft.NamePairRequest;
import com.elrorio.inet.mft.StringArrayRequest;
import com.elrorio.inet.mft.NameResourceRequest;
import com.elrorio.inet.mft.events.AdministratorLoginEvent;
import com.elrorio.inet.mft.events.DomainCreatedEvent;
import com.elrorio.inet.mft.events.DomainDeletedEvent;
import com.elrorio.inet.mft.events.DomainDescriptionChangedEvent;
import com.elrorio.inet.mft.events.ManagerConnectedEvent;
import com.elrorio.inet.mft.events.ManagerDisconnectedEvent;
import com.elrorio.inet.mft.events.ServiceAddedEvent;
import com.elrorio.inet.mft.events.ServiceConfigurationChangedEvent;
import com.elrorio.inet.mft.events.ServiceDeletedEvent;
import com.elrorio.inet.mft.LicenseRequest;
import com.elrorio.inet.mft.TransferRequest;
import com.elrorio.inet.mft.AccountEvent;
import com.elrorio.inet.mft.DomainStatisticsRequest;
import com.elrorio.inet.mft.NameValueRequest;
import com.elrorio.inet.mft.DirectoryMonitorRequest;
import com.elrorio.inet.mft.ReportRequest;
import com.elrorio.inet.mft.GroupEvent;
import com.elrorio.inet.mft.IndexedRequest;
import com.elrorio.inet.mft.ServiceRequest;
import com.elrorio.inet.mft.RequestFailureException;
import com.elrorio.inet.mft.DocumentViewerConfigurationRequest;
import com.elrorio.inet.mft.SearchingServiceConfigurationRequest;
import com.elrorio.inet.mft.ManagementRequestException;
import com.elrorio.inet.mft.AccountRequest3;
import com.elrorio.inet.mft.ServiceDescriptorRequest2;
import com.elrorio.inet.mft.IndexRequest;
import com.elrorio.inet.mft.ContactsRequest;
import com.elrorio.inet.mft.ManagementAccessServiceConfigurationRequest;
import com.elrorio.inet.mft.TriggerListRequest;
import com.elrorio.inet.mft.ConfigurationRequest;
import com.elrorio.inet.mft.ServiceDescriptorRequest3;
import com.elrorio.inet.mft.ServiceRequest2;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.DeleteDomainRequest;
import com.elrorio.inet.mft.StringArrayRequest2;
import com.elrorio.inet.mft.EmailConfigRequest;
import com.elrorio.inet.mft.WebConfigurationRequest;
import com.elrorio.inet.mft.SetDomainsAutoStartRequest;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.TradingPartnerRequest2;
import com.elrorio.inet.mft.ResourceDescriptorRequest;
import com.elrorio.inet.mft.NameValueRequest2;
import com.elrorio.inet.mft.ConfigurationListRequest;
import com.elrorio.inet.mft.FailoverServiceRequest;
import com.elrorio.inet.mft.KeyValueRequest;
import com.elrorio.inet.mft.DropZoneRequest2;
import com.elrorio.inet.mft.WebConfigurationUpdateRequest;
import com.elrorio.inet.mft.TestTradingPartnerRequest;
import com.elrorio.inet.mft.DirectoryMonitorsRequest;
import com.elrorio.inet.mft.FailoverSyncStateRequest;
import com.elrorio.inet.mft.ActionRequest;
import com.elrorio.inet.mft.EmailServiceRequest;
import com.elrorio.inet.mft.StringPairRequest3;
import com.elrorio.inet.mft.ThemeRequest;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.mft.PairRequest;
import com.elrorio.inet.mft.FailoverRequest;
import com.elrorio.inet.mft.subsystems.audit.LogSearchService;
import com.elrorio.inet.mft.subsystems.AdministratorSynchronizer;
import com.elrorio.inet.mft.subsystems.DlpRuleService;
import com.elrorio.inet.mft.subsystems.management.ConnectorFactory;
import com.elrorio.inet.mft.subsystems.management.ErrorCode;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.inet.mft.subsystems.management.messages.AccessRulesMessage;
import com.elrorio.inet.mft.subsystems.management.messages.AccountMessage;
import com.elrorio.inet.mft.subsystems.management.messages.AccountQuotasMessage;
import com.elrorio.inet.mft.subsystems.management.messages.AccountsMessage;
import com.elrorio.inet.mft.subsystems.management.messages.AddServiceMessage;
import com.elrorio.inet.mft.subsystems.management.messages.AdministratorsMessage;
import com.elrorio.inet.mft.subsystems.management.messages.CloseDomainConnectionMessage;
import com.elrorio.inet.mft.subsystems.management.messages.ContactsMessage;
import com.elrorio.inet.mft.subsystems.management.messages.CreateDirMessage;
import com.elrorio.inet.mft.subsystems.management.messages.DbDriversMessage;
import com.elrorio.inet.mft.subsystems.management.messages.DeleteAccountMessage;
import com.elrorio.inet.mft.subsystems.management.messages.DeleteAccountTemplateMessage;
import com.elrorio.inet.mft.subsystems.management.messages.DeleteContactMessage;
import com.elrorio.inet.mft.subsystems.management.messages.DeleteDirMessage;
import com.elrorio.inet.mft.subsystems.management.messages.DeleteDlpRuleMessage;
import com.elrorio.inet.mft.subsystems.management.messages.DeleteDomainMessage;
import com.elrorio.inet.mft.subsystems.management.messages.DeleteDropZoneMessage;
import com.elrorio.inet.mft.subsystems.management.messages.DeleteGroupMessage;
import com.elrorio.inet.mft.subsystems.management.messages.DeleteLogSearchMessage;
import com.elrorio.inet.mft.subsystems.management.messages.DeleteMonitorMessage;
import com.elrorio.inet.mft.subsystems.management.messages.DeleteReportMessage;
import com.elrorio.inet.mft.subsystems.management.messages.DeleteReverseProxyMessage;
import com.elrorio.inet.mft.subsystems.management.messages.DeleteServiceMessage;
import com.elrorio.inet.mft.subsystems.management.messages.DeleteTradingPartnerMessage;
import com.elrorio.inet.mft.subsystems.management.messages.DeleteWebThemeMessage;
import com.elrorio.inet.mft.subsystems.management.messages.DlpRulesMessage;
import com.elrorio.inet.mft.subsystems.management.messages.DocumentViewerConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.DomainNamesMessage;
import com.elrorio.inet.mft.subsystems.management.messages.DomainStatisticsMessage;
import com.elrorio.inet.mft.subsystems.management.messages.DomainsAutostartMessage;
import com.elrorio.inet.mft.subsystems.management.messages.DomainsMessage;
import com.elrorio.inet.mft.subsystems.management.messages.EmailServiceConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.ErrorMessage;
import com.elrorio.inet.mft.subsystems.management.messages.FailoverServiceConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.FailoverSyncStateMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetAccessRulesMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetAccountMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetAccountQuotasMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetAccountsMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetAdministratorsMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetContactsMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetDbDriversMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetDlpRulesMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetDocumentViewerConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetDomainNamesMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetDomainStatisticsMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetDomainsAutostartMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetDomainsMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetEmailServiceConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetFailoverServiceConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetFailoverSyncStateMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetGroupsMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetJmxServiceConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetKeyUsageMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetKeysMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetLogMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetLogSearchResultMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetLogSearchesMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetManagementAccessServiceConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetManagementServiceConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetMonitorsMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetReportsMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetSearchingServiceConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetServerParametersMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetServerStatisticsMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetTriggerStatesMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GetWebServiceConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.GroupsMessage;
import com.elrorio.inet.mft.subsystems.management.messages.InitMessage;
import com.elrorio.inet.mft.subsystems.management.messages.JmxServiceConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.KeyUsageMessage;
import com.elrorio.inet.mft.subsystems.management.messages.KeysMessage;
import com.elrorio.inet.mft.subsystems.management.messages.KickUserMessage;
import com.elrorio.inet.mft.subsystems.management.messages.KillTriggerMessage;
import com.elrorio.inet.mft.subsystems.management.messages.LogMessage;
import com.elrorio.inet.mft.subsystems.management.messages.LogSearchesMessage;
import com.elrorio.inet.mft.subsystems.management.messages.LoginMessage;
import com.elrorio.inet.mft.subsystems.management.messages.ManagementAccessServiceConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.ManagementServiceConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.MonitorsMessage;
import com.elrorio.inet.mft.subsystems.management.messages.NewLogSearchMessage;
import com.elrorio.inet.mft.subsystems.management.messages.OkMessage;
import com.elrorio.inet.mft.subsystems.management.messages.PauseDomainMessage;
import com.elrorio.inet.mft.subsystems.management.messages.PurgeDropZoneMessage;
import com.elrorio.inet.mft.subsystems.management.messages.QuitMessage;
import com.elrorio.inet.mft.subsystems.management.messages.ReportsMessage;
import com.elrorio.inet.mft.subsystems.management.messages.ResumeDomainMessage;
import com.elrorio.inet.mft.subsystems.management.messages.RunTriggerMessage;
import com.elrorio.inet.mft.subsystems.management.messages.SearchingServiceConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.ServerParametersMessage;
import com.elrorio.inet.mft.subsystems.management.messages.ServerStatisticsMessage;
import com.elrorio.inet.mft.subsystems.management.messages.SetAccessRulesMessage;
import com.elrorio.inet.mft.subsystems.management.messages.SetAdministratorsMessage;
import com.elrorio.inet.mft.subsystems.management.messages.SetDbDriversMessage;
import com.elrorio.inet.mft.subsystems.management.messages.SetDocumentViewerConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.SetDomainDescriptionMessage;
import com.elrorio.inet.mft.subsystems.management.messages.SetDomainsAutostartMessage;
import com.elrorio.inet.mft.subsystems.management.messages.SetEmailServiceConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.SetFailoverServiceConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.SetJmxServiceConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.SetKeysMessage;
import com.elrorio.inet.mft.subsystems.management.messages.SetManagementAccessServiceConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.SetManagementServiceConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.SetSearchingServiceConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.SetServiceConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.SetWebServiceConfigurationMessage;
import com.elrorio.inet.mft.subsystems.management.messages.StartDomainMessage;
import com.elrorio.inet.mft.subsystems.management.messages.StartFileIndexingMessage;
import com.elrorio.inet.mft.subsystems.management.messages.StartLogSearchMessage;
import com.elrorio.inet.mft.subsystems.management.messages.StartServiceMessage;
import com.elrorio.inet.mft.subsystems.management.messages.StopDomainMessage;
import com.elrorio.inet.mft.subsystems.management.messages.StopServiceMessage;
import com.elrorio.inet.mft.subsystems.management.messages.StoreAccountMessage;
import com.elrorio.inet.mft.subsystems.management.messages.StoreAccountTemplateMessage;
import com.elrorio.inet.mft.subsystems.management.messages.StoreContactMessage;
import com.elrorio.inet.mft.subsystems.management.messages.StoreDlpRuleMessage;
import com.elrorio.inet.mft.subsystems.management.messages.StoreDomainMessage;
import com.elrorio.inet.mft.subsystems.management.messages.StoreDropZoneMessage;
import com.elrorio.inet.mft.subsystems.management.messages.StoreGroupMessage;
import com.elrorio.inet.mft.subsystems.management.messages.StoreMonitorMessage;
import com.elrorio.inet.mft.subsystems.management.messages.StoreReportMessage;
import com.elrorio.inet.mft.subsystems.management.messages.StoreReverseProxyMessage;
import com.elrorio.inet.mft.subsystems.management.messages.StoreTradingPartnerMessage;
import com.elrorio.inet.mft.subsystems.management.messages.StoreWebThemeMessage;
import com.elrorio.inet.mft.subsystems.management.messages.SyncServerStateMessage;
import com.elrorio.inet.mft.subsystems.management.messages.TestAuthenticationServiceMessage;
import com.elrorio.inet.mft.subsystems.management.messages.TestDatastoreServiceMessage;
import com.elrorio.inet.mft.subsystems.management.messages.TestLogServiceMessage;
import com.elrorio.inet.mft.subsystems.management.messages.TestReverseProxyMessage;
import com.elrorio.inet.mft.subsystems.management.messages.TestTradingPartnerMessage;
import com.elrorio.inet.mft.subsystems.management.messages.TriggerStatesMessage;
import com.elrorio.inet.mft.subsystems.management.messages.WebServiceConfigurationMessage;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.inet.mft.NameValueRequest3;
import com.elrorio.inet.mft.StartDomainRequest;
import com.elrorio.inet.mft.ReportArrayRequest;
import com.elrorio.inet.mft.NamedLongRequest;
import com.elrorio.inet.mft.JmxServiceConfigurationRequest;
import com.elrorio.inet.mft.ServiceDescriptorRequest4;
import com.elrorio.inet.mft.DomainServiceDescriptorRequest;
import com.elrorio.inet.mft.StringEvent;
import com.elrorio.inet.mft.KeystoreRequest2;
import com.elrorio.inet.mft.MessageEvent;
import com.elrorio.inet.mft.NameValueRequest5;
import com.elrorio.inet.mft.IpAccessRulesRequest;
import com.elrorio.inet.mft.StopDomainRequest;
import com.elrorio.inet.mft.CountEvent;
import com.elrorio.inet.mft.ServerRequest;
import com.elrorio.inet.mft.DocumentViewerConfigRequest;
import com.elrorio.inet.mft.SearchingConfigRequest;
import com.elrorio.inet.mft.IpAccessRulesRequest2;
import com.elrorio.inet.mft.ManagementAccessConfigRequest;
import com.elrorio.inet.mft.AccountsEvent;
import com.elrorio.inet.mft.SettingRequest;
import com.elrorio.inet.mft.JmxConfigRequest;
import com.elrorio.inet.mft.ServiceDescriptorRequest5;
import com.elrorio.inet.mft.SetDomainDescriptionRequest;
import com.elrorio.inet.mft.StringPairRequest;
import com.elrorio.inet.mft.ContactRequest2;
import com.elrorio.inet.NamedRequest2;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.ExceptionTools;
import com.elrorio.util.FileTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.net.AsyncConnector;
import com.elrorio.util.net.AsyncMessageConnection;
import com.elrorio.util.net.Connection;
import com.elrorio.util.net.ConnectionClosedException;
import com.elrorio.util.net.ConnectionCloser;
import com.elrorio.util.net.NetworkInterfaceInfo;
import com.elrorio.util.net.SslConnectionProtector;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.net.ssl.SSLContextFactory;
import com.elrorio.util.service.AbstractService;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

/**
 * Implements one Handler interface per message type so that message.accept can call the matching
 * handle overload with the connection's ManagementConnection wrapper. dispatchMessage turns any
 * throwable that escapes accept into an UNSUPPORTED_MESSAGE reply, so a new message type needs
 * both its Handler interface here and a handle method below. Lifecycle hooks from AbstractService
 * start and stop the acceptor, and the listener callbacks track the connections it produces.
 */
public class ServerManagementService extends AbstractService<EventContext>
        implements AsyncConnector.Listener<AsyncMessageConnection<Message>>,
        AsyncMessageConnection.Listener<Message>, InitMessage.Handler, LoginMessage.Handler, QuitMessage.Handler,
        GetManagementServiceConfigurationMessage.Handler, SetManagementServiceConfigurationMessage.Handler,
        GetServerParametersMessage.Handler, GetServerStatisticsMessage.Handler, GetDbDriversMessage.Handler,
        SetDbDriversMessage.Handler, GetKeysMessage.Handler, SetKeysMessage.Handler,
        GetKeyUsageMessage.Handler, GetSearchingServiceConfigurationMessage.Handler,
        SetSearchingServiceConfigurationMessage.Handler, GetDocumentViewerConfigurationMessage.Handler,
        SetDocumentViewerConfigurationMessage.Handler, GetManagementAccessServiceConfigurationMessage.Handler,
        SetManagementAccessServiceConfigurationMessage.Handler, GetEmailServiceConfigurationMessage.Handler,
        SetEmailServiceConfigurationMessage.Handler, GetWebServiceConfigurationMessage.Handler,
        SetWebServiceConfigurationMessage.Handler, GetJmxServiceConfigurationMessage.Handler,
        SetJmxServiceConfigurationMessage.Handler, GetDomainNamesMessage.Handler, GetDomainsMessage.Handler,
        DeleteDomainMessage.Handler, StoreDomainMessage.Handler, SetDomainDescriptionMessage.Handler,
        StartDomainMessage.Handler, StopDomainMessage.Handler, PauseDomainMessage.Handler,
        ResumeDomainMessage.Handler, GetDomainsAutostartMessage.Handler, SetDomainsAutostartMessage.Handler,
        AddServiceMessage.Handler, DeleteServiceMessage.Handler, SetServiceConfigurationMessage.Handler,
        StartServiceMessage.Handler, StopServiceMessage.Handler, GetDomainStatisticsMessage.Handler,
        DeleteAccountMessage.Handler, DeleteAccountTemplateMessage.Handler, DeleteGroupMessage.Handler,
        DeleteMonitorMessage.Handler, DeleteReportMessage.Handler, DeleteReverseProxyMessage.Handler,
        GetAccessRulesMessage.Handler, GetAccountsMessage.Handler, GetAccountMessage.Handler,
        GetAccountQuotasMessage.Handler, GetMonitorsMessage.Handler, GetFailoverServiceConfigurationMessage.Handler,
        GetGroupsMessage.Handler, GetLogMessage.Handler, GetReportsMessage.Handler, KickUserMessage.Handler,
        RunTriggerMessage.Handler, SetAccessRulesMessage.Handler, SetFailoverServiceConfigurationMessage.Handler,
        StartFileIndexingMessage.Handler, StoreAccountMessage.Handler, StoreAccountTemplateMessage.Handler,
        StoreGroupMessage.Handler, StoreMonitorMessage.Handler, StoreReportMessage.Handler,
        StoreReverseProxyMessage.Handler, StoreDropZoneMessage.Handler, DeleteDropZoneMessage.Handler,
        PurgeDropZoneMessage.Handler, StoreWebThemeMessage.Handler, DeleteWebThemeMessage.Handler,
        StoreTradingPartnerMessage.Handler, DeleteTradingPartnerMessage.Handler, TestTradingPartnerMessage.Handler,
        SyncServerStateMessage.Handler, GetFailoverSyncStateMessage.Handler, TestAuthenticationServiceMessage.Handler,
        TestDatastoreServiceMessage.Handler, TestLogServiceMessage.Handler, TestReverseProxyMessage.Handler,
        GetTriggerStatesMessage.Handler, KillTriggerMessage.Handler, CreateDirMessage.Handler, DeleteDirMessage.Handler,
        CloseDomainConnectionMessage.Handler, GetContactsMessage.Handler, StoreContactMessage.Handler,
        DeleteContactMessage.Handler, GetAdministratorsMessage.Handler, SetAdministratorsMessage.Handler,
        NewLogSearchMessage.Handler, GetLogSearchesMessage.Handler, GetLogSearchResultMessage.Handler,
        StartLogSearchMessage.Handler, DeleteLogSearchMessage.Handler, GetDlpRulesMessage.Handler,
        StoreDlpRuleMessage.Handler, DeleteDlpRuleMessage.Handler {

    // Attribute key under which onConnection stores each connection's ManagementConnection wrapper
    // and dispatchMessage reads it back for every message. It is assigned in the static
    // initializer together with the string table, so it is set before any instance can accept a
    // connection.
    private static final String MANAGEMENT_CONNECTION;

    // The single protocol version this server speaks. InitMessage must name exactly this value; on
    // a mismatch its decimal text is sent back in the error so the client can see what the server
    // expects.
    private final int protocolVersion;
    // Persistent store of the management configuration. It is read once in actualStart and
    // rewritten by the set-configuration handler only after any needed rebind has succeeded.
    private final DataFile<ServerManagementServiceConfiguration> file;
    // Creates the accepting connector for a host, port and connection timeout; it is used on every
    // start and on every binding change.
    private final ConnectorFactory connectorFactory;

    // Produces a fresh SSLContext for every accepted connection inside protectConnection, so no
    // context is shared between connections.
    private final SSLContextFactory sslContextFactory;
    // Wraps each raw connection in SSL before the ManagementConnection is attached, so every later
    // read and write on that connection goes through the protected object.
    private final SslConnectionProtector connectionProtector;
    // Looks up domains by name. Its getDomain and assertDomainExists throw DomainNotFoundException
    // for unknown names, which processError turns into a DOMAIN_NOT_FOUND reply carrying the
    // missing name.
    private final DomainService domainService;
    // Finds administrators by credentials at login, lists them, and applies a new administrator
    // set together with the requesting connection and its logged-in administrator.
    private final AdministratorSynchronizer administratorService;
    // Backs the new, list, read, restart and delete log-search handlers; domain names are passed
    // to it without an existence check here.
    private final LogSearchService logSearchService;
    // Backs the DLP rule handlers; like the log-search service it receives the domain name as sent
    // by the client.
    private final DlpRuleService dlpService;
    // Sent unchanged to clients inside ServerParameters; this class does not apply them to
    // connections itself.
    private final String[] supportedSslCipherSuites;
    private final String[] supportedSslProtocols;
    // Connections as accepted, before SSL protection. Every access synchronizes on the set itself;
    // entries are added in onConnection, removed in onConnectionClosed and snapshot in
    // closeConnections.
    private final Set<Connection> connections;
    private final Logger logger;

    // Wall-clock millis when actualStart ran. Uptime is now minus this value, so a start at 5,000
    // and a statistics request at 65,000 report 60,000 ms.
    private long startTime;
    // Volatile so the lock-free get handler sees the value last assigned by actualStart or by the
    // synchronized set handler without extra locking.
    private volatile ServerManagementServiceConfiguration configuration;
    // The acceptor currently in use. It is replaced only after its successor has started, and
    // stopConnector stops it without clearing the field.
    private volatile AsyncConnector<AsyncMessageConnection<Message>> connector;

    public ServerManagementService(int protocolVersion,
                                   DataFile<ServerManagementServiceConfiguration> file,
                                   ConnectorFactory connectorFactory,
                                   SSLContextFactory sslContextFactory,
                                   SslConnectionProtector connectionProtector,
                                   DomainService domainService,
                                   AdministratorSynchronizer administratorService,
                                   LogSearchService logSearchService,
                                   DlpRuleService dlpService,
                                   String[] supportedSslCipherSuites,
                                   String[] supportedSslProtocols) {
        // Every reference argument is checked with Assert.notNull before being kept;
        // protocolVersion is a primitive and is stored as given, with no range check.
        this.protocolVersion = protocolVersion;
        Assert.notNull(file);
        this.file = file;
        Assert.notNull(connectorFactory);
        this.connectorFactory = connectorFactory;
        Assert.notNull(sslContextFactory);
        this.sslContextFactory = sslContextFactory;
        Assert.notNull(connectionProtector);
        this.connectionProtector = connectionProtector;
        Assert.notNull(domainService);
        this.domainService = domainService;
        Assert.notNull(administratorService);
        this.administratorService = administratorService;
        Assert.notNull(logSearchService);
        this.logSearchService = logSearchService;
        Assert.notNull(dlpService);
        this.dlpService = dlpService;
        Assert.notNull(supportedSslCipherSuites);
        this.supportedSslCipherSuites = supportedSslCipherSuites;
        Assert.notNull(supportedSslProtocols);
        this.supportedSslProtocols = supportedSslProtocols;
        // Starts empty and is filled only by onConnection as connections arrive.
        this.connections = CollectionTools.newSet();
        // The logger name comes from entry 8 of the string table, which the static initializer has
        // finished building before any instance can be constructed.
        this.logger = Logger.getLogger(strings[8]);
        // Logs creation at INFO and, at CONFIG, the dependency summary from toString; the
        // connection set is still empty at this point.
        logServiceCreated();
    }

    public void onConnection(AsyncConnector<AsyncMessageConnection<Message>> connector,
                             AsyncMessageConnection<Message> connection) {
        // Runs once per accepted connection in a fixed order: domains are told of the new manager,
        // a request with the remote host and port is posted, the connection is registered, then
        // protected, given its wrapper and started. A throwable from any step lands in the catch,
        // which logs it and closes whatever object the local variable holds at that moment, the
        // raw connection before protection or the protected one after it.
        logConnectionCreated(connection);
        try {
            postManagerConnectedEvent(connection);

            // The posted request carries the peer's host and port with a false flag. If posting it
            // throws, the catch closes the connection before it is registered or started, so no
            // message is ever read from it.
            TransportAddress remoteAddress = connection.getRemoteAddress();
            context.post(new NamedRequest2(remoteAddress.getHost(), remoteAddress.getPort(), false));

            // The raw connection is added under the set's monitor because onConnectionClosed and
            // closeConnections use the same set and lock on it as well.
            synchronized (connections) {
                connections.add(connection);
            }
            // From here on the variable refers to the SSL-protected connection, and both the
            // wrapper and start below use that object rather than the raw one.
            connection = protectConnection(connection);
            // The wrapper must be attached before start, because dispatchMessage casts this
            // attribute for every incoming message and would fail without it.
            connection.setAttribute(MANAGEMENT_CONNECTION, new ManagementConnection(connection));
            // Starting with this as listener routes messages to onMessage and idle, error and
            // close notifications to the callbacks below.
            connection.start(this);
        } catch (Throwable error) {
            // closeConnection also posts a ManagerDisconnectedEvent to every domain, so a
            // connection that failed to start still produces a disconnected event.
            logConnectionStartingError(error);
            closeConnection(connection);
        }
    }

    public void onError(AsyncConnector<AsyncMessageConnection<Message>> connector, Throwable error) {
        // Errors reported by the acceptor itself are only logged at WARNING; the acceptor is
        // neither stopped nor replaced here.
        logServiceError(error);
    }

    public void onMessage(AsyncMessageConnection<Message> connection, Message message) {
        // Logs the message at FINE and hands it to dispatchMessage on the calling thread, so a
        // slow handler delays further messages delivered through this callback.
        logIncomingMessage(message, connection);
        dispatchMessage(message, connection);
    }

    public void onError(AsyncMessageConnection<Message> connection, Throwable t) {
        // ConnectionClosedException is ignored so that an ordinary close produces neither a
        // warning nor a second close; any other error is logged and the connection closed, which
        // also posts a disconnected event.
        if (!(t instanceof ConnectionClosedException)) {
            logConnectionError(connection, t);
            closeConnection(connection);
        }
    }

    public void onConnectionClosed(AsyncMessageConnection<Message> connection) {
        // Removal mirrors the add in onConnection under the same monitor; a connection that is not
        // in the set is simply left out by remove.
        synchronized (connections) {
            connections.remove(connection);
        }
    }

    public void onIdle(AsyncMessageConnection<Message> connection) {
        // Called when the connection reports it has been idle; the acceptor was created with the
        // configured connection timeout. The connection is logged and closed, and each domain gets
        // a disconnected event.
        logConnectionTimeout(connection);
        closeConnection(connection);
    }

    public void handle(InitMessage message, ManagementConnection connection) {
        // The version check is an exact equality. A client offering version 4 to a server at
        // version 5 gets UNSUPPORTED_VERSION with the text 5; the connection stays open so the
        // client can send another init or quit.
        int supportedVersion = message.getSupportedVersion();

        if (protocolVersion == supportedVersion) {
            sendOkMessage(connection);
        } else {
            sendErrorMessage(ErrorCode.UNSUPPORTED_VERSION, Integer.toString(protocolVersion), connection);
        }
    }

    public void handle(LoginMessage message, ManagementConnection connection) {
        // Looks up the administrator by the supplied name and password. An enabled match marks the
        // connection authenticated, replies OK and posts a successful login event to every domain.
        // A disabled match and an unknown name both get BAD_CREDENTIALS with the same text, so the
        // reply alone does not tell them apart, and both post a failed login event. Any other
        // error replies SERVER_ERROR with a stack trace and posts no event.
        try {
            Administrator administrator = administratorService.findAdministrator(message.getUsername(),
                    message.getPassword());

            if (administrator.isEnabled()) {
                // After this, assertAuthenticated passes for this connection in all later
                // handlers, and the administrator is available to the set-administrators handler
                // through getAdministrator.
                connection.setAuthenticated(administrator);

                sendOkMessage(connection);

                postAdministratorLoginEvent(connection, administrator, true);
            } else {
                sendErrorMessage(ErrorCode.BAD_CREDENTIALS, strings[80], connection);

                postAdministratorLoginEvent(connection, administrator, false);
            }
        } catch (AdministratorRepository.AdministratorNotFoundException error) {
            sendErrorMessage(ErrorCode.BAD_CREDENTIALS, strings[80], connection);

            // No stored administrator exists, so the event gets a new, disabled Administrator
            // built from the supplied username for both name fields and from the supplied
            // password.
            postAdministratorLoginEvent(connection,
                    new Administrator(message.getUsername(), message.getUsername(), message.getPassword(), false),
                    false);
        } catch (Throwable error) {
            // Errors other than a missing administrator are reported as SERVER_ERROR including the
            // stack trace, and no login event is posted for them.
            sendErrorMessage(strings[81], error, connection);
        }
    }

    public void handle(QuitMessage message, ManagementConnection connection) {
        // Closes without replying; the close posts a disconnected event to each domain and the set
        // entry is removed when the connection reports it has closed.
        closeConnection(connection);
    }

    public void handle(GetManagementServiceConfigurationMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            // Reads the volatile field without locking, so a set request running at the same time
            // may or may not be visible in this reply.
            send(new ManagementServiceConfigurationMessage(configuration), connection);
        } catch (Throwable error) {
            processError(error, connection);
        }
    }

    public synchronized void handle(SetManagementServiceConfigurationMessage message,
                                    ManagementConnection connection) {
        // Synchronized on the service so two set requests cannot interleave their rebind, file
        // write and field update. The acceptor is rebuilt only when isSameBinding reports a
        // different binding; if starting it throws, processError replies and neither the file nor
        // the field changes, leaving the old acceptor running. A failed file write is only logged
        // by storeConfiguration, so the new configuration still takes effect in memory and the
        // client still gets OK.
        try {
            connection.assertAuthenticated();
            ServerManagementServiceConfiguration configuration = message.getConfiguration();

            // Compares against the configuration in force before this request, which is why the
            // field itself is assigned only after the rebind and the write.
            if (!this.configuration.isSameBinding(configuration)) {
                startConnector(configuration);
            }
            storeConfiguration(configuration);

            // store new configuration only when the connector is successfully started
            this.configuration = configuration;
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(strings[34], error, connection);
        }
    }

    public void handle(GetServerParametersMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            // Collects license data, the configuration list, the install directory, network
            // interfaces, addresses and the SSL lists; a failing request goes through processError
            // with entry 4 as its text.
            ServerParameters serverParameters = getServerParameters();
            send(new ServerParametersMessage(serverParameters), connection);
        } catch (Throwable error) {
            processError(strings[4], error, connection);
        }
    }

    public void handle(GetServerStatisticsMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            // Statistics for each domain cover the period since this connection's last statistics
            // date, so two clients see independent periods.
            ServerStatistics serverStatistics = getServerStatistics(connection);
            send(new ServerStatisticsMessage(serverStatistics), connection);

            // The date is advanced only after the statistics were built, so a failure while
            // building leaves the next request covering the same period.
            // GetDomainStatisticsMessage advances the same per-connection date, so the two
            // requests share one baseline.
            connection.setLastStatisticsDate(System.currentTimeMillis());
        } catch (Throwable error) {
            processError(strings[4], error, connection);
        }
    }

    public void handle(GetDbDriversMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            // The object returned by context.post has the posted request's type and its getters
            // carry the result; the same pattern repeats in most handlers below.
            StringArrayRequest2 response = context.post(new StringArrayRequest2());
            String[] names = response.getNames();

            send(new DbDriversMessage(names), connection);
        } catch (Throwable error) {
            processError(strings[64], error, connection);
        }
    }

    public void handle(SetDbDriversMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            String[] drivers = message.getDrivers();
            context.post(new StringArrayRequest(drivers));

            sendOkMessage(connection);
        } catch (Throwable error) {
            // Failures that processError does not map to a specific code are reported as
            // UNSUPPORTED_DB_DRIVER rather than SERVER_ERROR; mapped exceptions such as
            // not-authenticated still get their own code.
            processError(strings[121], ErrorCode.UNSUPPORTED_DB_DRIVER, error, connection);
        }
    }

    public void handle(GetKeysMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            KeystoreRequest request = context.post(new KeystoreRequest());

            // createKeys on the returned request builds the Keys value sent back; the set handler
            // below posts the client's Keys in a different request type.
            send(new KeysMessage(request.createKeys()), connection);
        } catch (Throwable error) {
            processError(strings[97], error, connection);
        }
    }

    public void handle(SetKeysMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            Keys keys = message.getKeys();
            context.post(new KeystoreRequest2(keys));

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(strings[35], error, connection);
        }
    }

    public void handle(GetKeyUsageMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            // The alias from the message goes into the request, and the returned request's
            // isEnabled flag is sent back as whether that key is in use.
            NamedFlagRequest request = context.post(new NamedFlagRequest(message.getAlias()));
            boolean keyUsed = request.isEnabled();

            send(new KeyUsageMessage(keyUsed), connection);
        } catch (Throwable error) {
            processError(strings[60], error, connection);
        }
    }

    public void handle(GetSearchingServiceConfigurationMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            // Searching configuration is read through the context and sent as is; the set handler
            // below posts the client's configuration in a separate request type.
            SearchingConfigRequest response = context.post(new SearchingConfigRequest());
            SearchingServiceConfiguration configuration = response.getConfiguration();
            send(new SearchingServiceConfigurationMessage(configuration), connection);
        } catch (Throwable error) {
            processError(strings[23], error, connection);
        }
    }

    public void handle(SetSearchingServiceConfigurationMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            SearchingServiceConfiguration configuration = message.getConfiguration();
            context.post(new SearchingServiceConfigurationRequest(configuration));

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(strings[40], error, connection);
        }
    }

    public void handle(GetDocumentViewerConfigurationMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            // Document viewer settings follow the same read and write split as the searching
            // settings, with one request type for each direction.
            DocumentViewerConfigRequest response = context.post(new DocumentViewerConfigRequest());
            DocumentViewerConfiguration configuration = response.getConfiguration();
            send(new DocumentViewerConfigurationMessage(configuration), connection);
        } catch (Throwable error) {
            processError(strings[29], error, connection);
        }
    }

    public void handle(SetDocumentViewerConfigurationMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            DocumentViewerConfiguration configuration = message.getConfiguration();
            context.post(new DocumentViewerConfigurationRequest(configuration));

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(strings[3], error, connection);
        }
    }

    public void handle(GetManagementAccessServiceConfigurationMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            // Management-access settings are separate from the configuration this class persists
            // in its own data file; they are read and written only through the context.
            ManagementAccessServiceConfigurationRequest response = context.post(new ManagementAccessServiceConfigurationRequest());
            ManagementAccessServiceConfiguration configuration = response.getConfiguration();
            send(new ManagementAccessServiceConfigurationMessage(configuration), connection);
        } catch (Throwable error) {
            processError(strings[47], error, connection);
        }
    }

    public void handle(SetManagementAccessServiceConfigurationMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            ManagementAccessServiceConfiguration configuration = message.getConfiguration();
            context.post(new ManagementAccessConfigRequest(configuration));

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(strings[102], error, connection);
        }
    }

    public void handle(GetEmailServiceConfigurationMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            EmailConfigRequest response = context.post(new EmailConfigRequest());
            // The reply combines the stored configuration with its separate properties, and the
            // set handler below takes the same two parts out of a single descriptor.
            send(new EmailServiceConfigurationMessage(response.getConfiguration(),
                    response.getProperties()), connection);
        } catch (Throwable error) {
            processError(strings[70], error, connection);
        }
    }

    public void handle(SetEmailServiceConfigurationMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            EmailServiceDescriptor descriptor = message.getDescriptor();
            context.post(new EmailServiceRequest(descriptor.getConfiguration(), descriptor.getProperties()));

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(strings[69], error, connection);
        }
    }

    public void handle(GetWebServiceConfigurationMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            WebConfigurationRequest response = context.post(new WebConfigurationRequest());

            // Three parts travel together in the reply: configuration, properties and data from
            // the returned request.
            send(new WebServiceConfigurationMessage(response.getConfiguration(),
                    response.getProperties(), response.getData()), connection);
        } catch (Throwable error) {
            processError(strings[85], error, connection);
        }
    }

    public void handle(SetWebServiceConfigurationMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            WebServiceDescriptor descriptor = message.getDescriptor();
            // The descriptor is split into configuration, resources and logo for the update
            // request, a different set of parts from the configuration, properties and data the
            // get handler returns.
            context.post(new WebConfigurationUpdateRequest(
                    descriptor.getConfiguration(),
                    descriptor.getResources(),
                    descriptor.getLogo()));

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(strings[0], error, connection);
        }
    }

    public void handle(GetJmxServiceConfigurationMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            // The JMX configuration is read from the returned request's getJmxConfiguration and
            // sent unchanged.
            JmxConfigRequest response = context.post(new JmxConfigRequest());
            JmxServiceConfiguration configuration = response.getJmxConfiguration();
            send(new JmxServiceConfigurationMessage(configuration), connection);
        } catch (Throwable error) {
            processError(strings[84], error, connection);
        }
    }

    public void handle(SetJmxServiceConfigurationMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            JmxServiceConfiguration configuration = message.getConfiguration();
            context.post(new JmxServiceConfigurationRequest(configuration));

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(strings[72], error, connection);
        }
    }

    public void handle(GetFailoverServiceConfigurationMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            // Failover settings are read through the context; the set handler posts the client's
            // configuration in a FailoverRequest.
            FailoverServiceRequest response = context.post(new FailoverServiceRequest());
            FailoverServiceConfiguration configuration = response.getConfiguration();
            send(new FailoverServiceConfigurationMessage(configuration), connection);
        } catch (Throwable error) {
            processError(strings[56], error, connection);
        }
    }

    public void handle(SetFailoverServiceConfigurationMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            FailoverServiceConfiguration configuration = message.getConfiguration();
            context.post(new FailoverRequest(configuration));

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(strings[87], error, connection);
        }
    }

    public void handle(SyncServerStateMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            // All sync parameters are passed through unchanged, including the IP substitutor and
            // the force-start flag; the OK is sent only once the post has returned without
            // throwing.
            context.post(new TransferRequest(message.getAddress(), message.getTimeout(),
                    message.getUsername(), message.getPassword(),
                    message.getIpSubstitutor(), message.isForceStart()));
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(strings[54], error, connection);
        }
    }

    public void handle(GetFailoverSyncStateMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            FailoverSyncStateRequest response = context.post(new FailoverSyncStateRequest());
            // The reply takes the public state field of the returned request directly rather than
            // a getter.
            send(new FailoverSyncStateMessage(response.state), connection);
        } catch (Throwable error) {
            processError(strings[77], error, connection);
        }
    }

    public void handle(GetDomainNamesMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            // Names are copied in the collection's iteration order into an array sized from
            // size(); with no domains an empty array is sent.
            Collection<Domain> domains = domainService.getDomains();
            String[] names = new String[domains.size()];

            int index = 0;
            for (Domain domain : domains) {
                names[index++] = domain.getName();
            }
            send(new DomainNamesMessage(names), connection);
        } catch (Throwable error) {
            processError(strings[93], error, connection);
        }
    }

    public void handle(GetDomainsMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            Collection<Domain> domains = domainService.getDomains();
            // getDescriptors posts one ServiceConfigurationRequest per domain, so the cost of this
            // reply grows with the number of domains.
            DomainDescriptor[] descriptors = getDescriptors(domains);

            send(new DomainsMessage(descriptors), connection);
        } catch (Throwable error) {
            processError(strings[20], error, connection);
        }
    }

    public void handle(DeleteDomainMessage message, ManagementConnection connection) {
        // The name is read outside the try so the error text can include it.
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();
            // The domain is looked up first, so an unknown name ends in DOMAIN_NOT_FOUND before
            // anything is posted. The domain is then stopped, deleted, and a deleted event
            // carrying the object fetched beforehand is posted; if stopping throws, deletion is
            // not attempted.
            Domain domain = domainService.getDomain(domainName);

            context.post(new StopDomainRequest(domainName));
            context.post(new DeleteDomainRequest(domainName));
            context.post(new DomainDeletedEvent(domain));

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(String.format(strings[27], domainName), error, connection);
        }
    }

    public void handle(StoreDomainMessage message, ManagementConnection connection) {
        // Works as a replace: any domain with this name is deleted, then the domain is created
        // with its configurations and services, then a created event with a false flag is posted.
        DomainDescriptor descriptor = message.getDescriptor();
        String name = descriptor.getName();

        try {
            connection.assertAuthenticated();
            // The delete is posted even when no domain of this name exists; any throwable it
            // raises goes to the general catch and its rollback.
            context.post(new DeleteDomainRequest(name));

            Domain domain = createDomain(descriptor);
            createServices(descriptor);

            context.post(new DomainCreatedEvent(domain, false));

            sendOkMessage(connection);
        } catch (ManagementConnection.NotAuthenticatedException error) {
            sendNotAuthenticatedMessage(connection);
        } catch (Throwable error) {
            // On any other failure the partly built domain is deleted; the domain that existed
            // before is not restored, since it was removed at the start of the try.
            deleteDomain(name);

            processError(String.format(strings[78], name), error, connection);
        }
    }

    public void handle(SetDomainDescriptionMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();
            // assertDomainExists guards the update; the changed event carries the name and the new
            // text rather than a Domain object.
            domainService.assertDomainExists(domainName);

            String description = message.getDescription();
            context.post(new SetDomainDescriptionRequest(domainName, description));

            context.post(new DomainDescriptionChangedEvent(domainName, description));

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(String.format(strings[113], domainName), error, connection);
        }
    }

    public void handle(StartDomainMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();
            // After a successful start request a DomainStartedEvent is fired on the domain.
            Domain domain = domainService.getDomain(domainName);
            context.post(new StartDomainRequest(domain));

            new DomainStartedEvent(domain).fire();

            sendOkMessage(connection);
        } catch (ManagementConnection.NotAuthenticatedException error) {
            sendNotAuthenticatedMessage(connection);
        } catch (Throwable error) {
            // On any failure other than not-authenticated, stopDomain posts a stop as rollback so
            // a half-started domain ends stopped; a failure of that stop is only logged.
            stopDomain(domainName);

            processError(String.format(strings[103], domainName), error, connection);
        }
    }

    public void handle(StopDomainMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();
            Domain domain = domainService.getDomain(domainName);

            // Here the stopped event is fired before the stop request, the reverse of the start
            // handler's order, and a failure triggers no rollback.
            new DomainStoppedEvent(domain).fire();

            context.post(new StopDomainRequest(domainName));

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(String.format(strings[39], domainName), error, connection);
        }
    }

    public void handle(PauseDomainMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();
            domainService.pauseDomain(domainName);

            sendOkMessage(connection);
        } catch (ManagementConnection.NotAuthenticatedException error) {
            sendNotAuthenticatedMessage(connection);
        } catch (Throwable error) {
            // Any failure in pausing, other than not-authenticated, falls back to stopping the
            // domain through stopDomain before the error reply is sent.
            stopDomain(domainName);

            processError(String.format(strings[55], domainName), error, connection);
        }
    }

    public void handle(ResumeDomainMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();
            domainService.resumeDomain(domainName);

            sendOkMessage(connection);
        } catch (ManagementConnection.NotAuthenticatedException error) {
            sendNotAuthenticatedMessage(connection);
        } catch (Throwable error) {
            // Resuming uses the same fallback as pausing: a failed resume stops the domain before
            // the error reply.
            stopDomain(domainName);

            processError(String.format(strings[82], domainName), error, connection);
        }
    }

    public void handle(GetDomainsAutostartMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();

            // Autostart settings cover the server as a whole, so no domain name is involved in
            // either direction.
            DomainsAutoStartRequest response = context.post(new DomainsAutoStartRequest());
            DomainsAutoStart start = response.getDomainsAutoStart();

            send(new DomainsAutostartMessage(start), connection);
        } catch (Throwable error) {
            processError(strings[16], error, connection);
        }
    }

    public void handle(SetDomainsAutostartMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            DomainsAutoStart autostart = message.getAutostart();
            context.post(new SetDomainsAutoStartRequest(autostart));

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(strings[79], error, connection);
        }
    }

    public void handle(AddServiceMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();
            // The service is added by posting the Domain object with the descriptor; a
            // DuplicateServiceException from that post is mapped by processError to
            // SERVICE_EXISTS. The added event is posted only after the add succeeds.
            Domain domain = domainService.getDomain(domainName);

            ServiceDescriptor descriptor = message.getDescriptor();
            context.post(new ServiceRequest2(domain, descriptor));

            context.post(new ServiceAddedEvent(domainName, descriptor));

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(String.format(strings[124], domainName), error, connection);
        }
    }

    public void handle(DeleteServiceMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();
            // Removal and its deleted event both use the domain name; the domain is only checked
            // for existence, not fetched.
            domainService.assertDomainExists(domainName);

            ServiceDescriptor descriptor = message.getDescriptor();
            context.post(new ServiceDescriptorRequest4(domainName, descriptor));

            context.post(new ServiceDeletedEvent(domainName, descriptor));

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(String.format(strings[118], domainName), error, connection);
        }
    }

    public void handle(SetServiceConfigurationMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();
            Domain domain = domainService.getDomain(domainName);

            Configuration configuration = message.getConfiguration();

            // Configuration changes go to the Domain object and are announced with a changed event
            // afterwards; createServices posts the same request type while building a stored
            // domain.
            context.post(new ConfigurationRequest(domain, configuration));

            context.post(new ServiceConfigurationChangedEvent(domainName, configuration));

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(String.format(strings[117], domainName), error, connection);
        }
    }

    public void handle(StartServiceMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();
            Domain domain = domainService.getDomain(domainName);
            ServiceDescriptor descriptor = message.getDescriptor();

            // Starting a service needs the Domain object, while stopping below uses only the name
            // after an existence check; neither posts an event.
            context.post(new DomainServiceDescriptorRequest(domain, descriptor));

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(String.format(strings[115], domainName), error, connection);
        }
    }

    public void handle(StopServiceMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();
            domainService.assertDomainExists(domainName);
            ServiceDescriptor descriptor = message.getDescriptor();

            context.post(new ServiceDescriptorRequest5(domainName, descriptor));

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(String.format(strings[92], domainName), error, connection);
        }
    }

    public void handle(TestDatastoreServiceMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            // Test requests need no domain. A ManagementRequestException raised by a test is
            // reported as TEST_INVALID_CREDENTIALS by processError, while other failures use this
            // handler's text with SERVER_ERROR.
            context.post(new ServiceDescriptorRequest2(message.getDescriptor()));

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(strings[38], error, connection);
        }
    }

    public void handle(TestLogServiceMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            context.post(new ServiceDescriptorRequest3(message.getDescriptor()));

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(strings[114], error, connection);
        }
    }

    public void handle(TestAuthenticationServiceMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();
            // The descriptor, login, password and IP from the message are handed to the
            // authentication test as given.
            context.post(new ServiceRequest(message.getDescriptor(),
                    message.getLogin(),
                    message.getPassword(),
                    message.getIp()));

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(strings[76], error, connection);
        }
    }

    public void handle(GetDomainStatisticsMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();
            Domain domain = domainService.getDomain(domainName);

            // Uses the same per-connection baseline as server statistics: the request covers the
            // time since the last statistics date, and the date is advanced after sending.
            DomainStatisticsRequest request = context.post(new DomainStatisticsRequest(
                    domainName, connection.getLastStatisticsDate()));
            DomainStatistics statistics = request.getStatistics();

            // The paused flag is taken from the live Domain object and overwrites whatever the
            // returned statistics held.
            statistics.setPaused(domain.isPaused());

            send(new DomainStatisticsMessage(statistics), connection);

            connection.setLastStatisticsDate(System.currentTimeMillis());
        } catch (Throwable error) {
            processError(String.format(strings[48], domainName), error, connection);
        }
    }

    public void handle(GetReportsMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();

            Domain domain = domainService.getDomain(domainName);
            // Reports are requested from the domain's own post, unlike storing and deleting below,
            // which go through the shared context with the domain name.
            ReportArrayRequest response = domain.post(new ReportArrayRequest());

            Report[] reports = response.getReports();

            send(new ReportsMessage(reports), connection);
        } catch (Throwable error) {
            processError(String.format(strings[95], domainName), error, connection);
        }
    }

    public void handle(StoreReportMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();

            domainService.assertDomainExists(domainName);

            // Storing only checks that the domain exists; the report object from the message is
            // posted as is.
            context.post(new ReportRequest(domainName, message.getReport()));

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(String.format(strings[62], domainName), error, connection);
        }
    }

    public void handle(DeleteReportMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();

            domainService.assertDomainExists(domainName);
            // Deletion is by report name within the named domain.
            context.post(new NameValueRequest3(domainName, message.getReportName()));

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(String.format(strings[9], domainName), error, connection);
        }
    }

    public void handle(StoreReverseProxyMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();

            domainService.assertDomainExists(domainName);

            // Reverse proxies are stored, deleted and tested through the context; the test below
            // needs no domain.
            context.post(new NameResourceRequest(domainName, message.getProxy()));

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(String.format(strings[58], domainName), error, connection);
        }
    }

    public void handle(DeleteReverseProxyMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();

            domainService.assertDomainExists(domainName);

            context.post(new StringPairRequest3(domainName, message.getProxyName()));

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(String.format(strings[107], domainName), error, connection);
        }
    }

    public void handle(TestReverseProxyMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();

            context.post(new ResourceDescriptorRequest(message.getDescriptor()));

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(strings[125], error, connection);
        }
    }

    public void handle(GetAccessRulesMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();

            domainService.assertDomainExists(domainName);

            // The rules are read as an array from the returned request and sent unchanged; the set
            // handler posts a whole new array in a separate request type.
            IpAccessRulesRequest response = context.post(new IpAccessRulesRequest(domainName));
            IPAccessRule[] rules = response.getRules();

            send(new AccessRulesMessage(rules), connection);
        } catch (Throwable error) {
            processError(String.format(strings[111], domainName), error, connection);
        }
    }

    public void handle(SetAccessRulesMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();
            domainService.assertDomainExists(domainName);

            context.post(new IpAccessRulesRequest2(domainName, message.getRules()));

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(String.format(strings[18], domainName), error, connection);
        }
    }

    public void handle(GetAccountsMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();

            Domain domain = domainService.getDomain(domainName);

            // The accounts event is fired on the domain and its result read straight from the
            // returned event.
            Account[] accounts = new AccountsEvent(domain).fire().getAccounts();

            send(new AccountsMessage(accounts), connection);
        } catch (Throwable error) {
            processError(String.format(strings[94], domainName), error, connection);
        }
    }

    public void handle(GetAccountMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();
        String accountName = message.getAccountName();

        try {
            connection.assertAuthenticated();

            Domain domain = domainService.getDomain(domainName);

            AccountRequest3 request = new AccountRequest3(accountName);

            // A null account is turned into RequestNotHandledException so that it shares the
            // ACCOUNT_NOT_FOUND reply with a request no handler took; the text is formatted with
            // the account name first and the domain name second.
            AccountRequest3 response = domain.post(request);

            Account account = response.getAccount();

            if (account == null) {
                throw new Request.RequestNotHandledException(request);
            }
            send(new AccountMessage(account), connection);
        } catch (Request.RequestNotHandledException error) {
            sendErrorMessage(ErrorCode.ACCOUNT_NOT_FOUND, String.format(strings[65], accountName, domainName),
                    connection);
        } catch (Throwable error) {
            processError(String.format(strings[66], accountName, domainName), error, connection);
        }
    }

    public void handle(GetAccountQuotasMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();

            Domain domain = domainService.getDomain(domainName);

            // getAccountsQuotas turns a RequestException into an empty map, so a failed lookup
            // replies with no quotas rather than an error.
            Map properties = getAccountsQuotas(domain);

            send(new AccountQuotasMessage(properties), connection);
        } catch (Throwable error) {
            processError(String.format(strings[86], domainName), error, connection);
        }
    }

    public void handle(StoreAccountMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();

            Domain domain = domainService.getDomain(domainName);

            Account account = message.getAccount();

            // The account count is checked only when no account with this login exists yet
            boolean isCountCheckNeeded = domain.post(new AccountRequest3(account.getLogin())).getAccount() == null;
            // For a new login the domain's current account count is posted before the account is
            // stored, so an AccountNotAllowedException raised there stops the store; for example,
            // with 10 existing accounts IndexRequest(10) is posted. An update to an existing login
            // skips this step.
            if (isCountCheckNeeded) {
                int count = new CountEvent(domain).dispatch().getCount();
                context.post(new IndexRequest(count));
            }

            // Store updated account
            new AccountEvent(domain, account).dispatch();

            sendOkMessage(connection);
        } catch (AccountNotAllowedException error) {
            sendErrorMessage(ErrorCode.ACCOUNT_NOT_ALLOWED, error.getMessage(), connection);
        } catch (Throwable error) {
            processError(String.format(strings[83], domainName), error, connection);
        }
    }

    public void handle(DeleteAccountMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();

            Domain domain = domainService.getDomain(domainName);

            // Deletion is dispatched as an event carrying the account name; the group handlers
            // below use the same event pattern.
            new StringEvent(domain, message.getAccountName()).dispatch();

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(String.format(strings[37], domainName), error, connection);
        }
    }

    public void handle(GetGroupsMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();

            Domain domain = domainService.getDomain(domainName);

            // Groups are read by dispatching an event on the domain, then taken from the returned
            // event.
            Group[] groups = new GroupsEvent(domain).dispatch().getGroups();

            send(new GroupsMessage(groups), connection);
        } catch (Throwable error) {
            processError(String.format(strings[63], domainName), error, connection);
        }
    }

    public void handle(StoreGroupMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();

            Domain domain = domainService.getDomain(domainName);

            // Storing a group dispatches an event carrying the group from the message.
            new GroupEvent(domain, message.getGroup()).dispatch();

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(String.format(strings[120], domainName), error, connection);
        }
    }

    public void handle(DeleteGroupMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();

            Domain domain = domainService.getDomain(domainName);

            // Deleting a group dispatches an event carrying only the group name.
            new MessageEvent(domain, message.getGroupName()).dispatch();

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(String.format(strings[91], domainName), error, connection);
        }
    }

    public void handle(StoreAccountTemplateMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();

            domainService.assertDomainExists(domainName);

            // Account templates are stored and deleted through the context by domain name and
            // template.
            context.post(new AccountTemplateRequest(domainName, message.getTemplate()));

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(String.format(strings[67], domainName), error, connection);
        }
    }

    public void handle(DeleteAccountTemplateMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();

            domainService.assertDomainExists(domainName);

            context.post(new NamePairRequest(domainName, message.getTemplateName()));

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(String.format(strings[43], domainName), error, connection);
        }
    }

    public void handle(GetMonitorsMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();

            Domain domain = domainService.getDomain(domainName);
            // Monitors are read from the domain's own post, while storing and deleting them below
            // go through the context.
            DirectoryMonitorsRequest response = domain.post(new DirectoryMonitorsRequest());
            DirectoryMonitor[] monitors = response.getMonitors();

            send(new MonitorsMessage(monitors), connection);
        } catch (Throwable error) {
            processError(String.format(strings[100], domainName), error, connection);
        }
    }

    public void handle(StoreMonitorMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();

            domainService.assertDomainExists(domainName);

            // The monitor from the message is posted with the domain name after an existence
            // check.
            context.post(new DirectoryMonitorRequest(domainName, message.getMonitor()));

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(String.format(strings[32], domainName), error, connection);
        }
    }

    public void handle(DeleteMonitorMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();

            domainService.assertDomainExists(domainName);

            context.post(new StringPairRequest(domainName, message.getMonitorName()));

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(String.format(strings[116], domainName), error, connection);
        }
    }

    public void handle(StoreDropZoneMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();

            domainService.assertDomainExists(domainName);

            // Drop zones are stored, deleted and purged through the context; delete and purge both
            // take the domain and drop-zone names but post different request types.
            context.post(new DropZoneRequest2(domainName, message.getDropZone()));

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(String.format(strings[7], domainName), error, connection);
        }
    }

    public void handle(DeleteDropZoneMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();

            domainService.assertDomainExists(domainName);

            context.post(new NameValueRequest2(domainName, message.getDropZoneName()));

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(String.format(strings[106], domainName), error, connection);
        }
    }

    public void handle(PurgeDropZoneMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();

            domainService.assertDomainExists(domainName);

            context.post(new NameValueRequest(domainName, message.getDropZoneName()));

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(String.format(strings[44], domainName), error, connection);
        }
    }

    public void handle(StoreWebThemeMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();

            domainService.assertDomainExists(domainName);

            // Web themes are stored with the full theme and deleted by name.
            context.post(new ThemeRequest(domainName, message.getTheme()));

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(String.format(strings[10], domainName), error, connection);
        }
    }

    public void handle(DeleteWebThemeMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();

            domainService.assertDomainExists(domainName);

            context.post(new SettingRequest(domainName, message.getThemeName()));

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(String.format(strings[5], domainName), error, connection);
        }
    }

    public void handle(StoreTradingPartnerMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();

            domainService.assertDomainExists(domainName);

            // Trading partners are stored and deleted per domain, while the test below takes only
            // the partner and needs no domain.
            context.post(new TradingPartnerRequest2(domainName, message.getPartner()));

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(String.format(strings[68], domainName), error, connection);
        }
    }

    public void handle(DeleteTradingPartnerMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();

            domainService.assertDomainExists(domainName);

            context.post(new NameValueRequest5(domainName, message.getPartnerName()));

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(String.format(strings[36], domainName), error, connection);
        }
    }

    public void handle(TestTradingPartnerMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();

            context.post(new TestTradingPartnerRequest(message.getPartner()));

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(strings[19], error, connection);
        }
    }

    public void handle(StartFileIndexingMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();

            // Indexing is started by posting an ActionRequest with no arguments; the request
            // applies to the server, not to one domain.
            context.post(new ActionRequest());

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(strings[2], error, connection);
        }
    }

    public void handle(KickUserMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();

            // Forces the user off by storing the account as disabled, posting a request with the
            // domain and account names, and then storing it enabled again unless the message asks
            // to keep it disabled.
            Domain domain = domainService.getDomain(domainName);

            String accountName = message.getAccountName();
            AccountRequest3 response = domain.post(new AccountRequest3(accountName));
            Account account = response.getAccount();

            // The account is stored as disabled before the kick request is posted; if that post
            // throws, the re-enable step is skipped and the account remains stored as disabled.
            account.setEnabled(false);
            new AccountEvent(domain, account).dispatch();

            PairRequest kickUserRequest = new PairRequest(domainName, accountName);
            context.post(kickUserRequest);

            // Only when the message does not ask to disable the account is it enabled and stored
            // again.
            if (!message.isDisableAccount()) {
                account.setEnabled(true);
                new AccountEvent(domain, account).dispatch();
            }

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(String.format(strings[33], domainName), error, connection);
        }
    }

    public void handle(RunTriggerMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();

            Domain domain = domainService.getDomain(domainName);

            // The trigger request goes to the domain's own post and carries the domain name as
            // well.
            domain.post(new KeyValueRequest(domainName, message.getTriggerName()));

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(String.format(strings[15], domainName), error, connection);
        }
    }

    public void handle(GetLogMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();

            domainService.assertDomainExists(domainName);

            // The line count from the message is passed on, and the label of the returned request
            // is sent back as the log text; the error text here is not formatted with the domain
            // name.
            IndexedRequest response = context.post(new IndexedRequest(domainName, message.getLines()));
            String log = response.getLabel();
            send(new LogMessage(log), connection);
        } catch (Throwable error) {
            processError(strings[99], error, connection);
        }
    }

    public void handle(GetTriggerStatesMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();

            domainService.assertDomainExists(domainName);

            // Trigger states are read as an array from the returned request after an existence
            // check.
            TriggerListRequest response = context.post(new TriggerListRequest(domainName));

            TriggerState[] states = response.getTriggers();

            send(new TriggerStatesMessage(states), connection);
        } catch (Throwable error) {
            processError(strings[110], error, connection);
        }
    }

    public void handle(KillTriggerMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();

            domainService.assertDomainExists(domainName);

            // A running trigger is addressed by the numeric id from the message together with the
            // domain name.
            context.post(new NamedLongRequest(domainName, message.getId()));

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(strings[59], error, connection);
        }
    }

    public void handle(CreateDirMessage message, ManagementConnection connection) {
        String path = message.getPath();

        try {
            connection.assertAuthenticated();

            // The path from the message is used as a server filesystem path;
            // FileTools.createDirectory does the work and any throwable becomes an error naming
            // the path.
            FileTools.createDirectory(path);

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(String.format(strings[122], path), error, connection);
        }
    }

    public void handle(DeleteDirMessage message, ManagementConnection connection) {
        String path = message.getPath();
        boolean recursive = message.getRecursive();
        try {
            connection.assertAuthenticated();

            // A false return from delete is turned into a plain Exception so it takes
            // processError's general path, giving SERVER_ERROR with the path in the text; whether
            // subdirectories go too comes from the message's recursive flag.
            boolean deleted = FileTools.delete(new File(path), recursive);
            if (!deleted) {
                throw new Exception();
            }
            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(String.format(strings[45], path), error, connection);
        }
    }

    public void handle(CloseDomainConnectionMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();

            domainService.assertDomainExists(domainName);

            // The four endpoint values identify the connection to close within the named domain.
            context.post(new ServerRequest(domainName,
                    message.getLocalAddress(),
                    message.getLocalPort(),
                    message.getRemoteAddress(),
                    message.getRemotePort()));

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(strings[71], error, connection);
        }
    }

    public void handle(GetContactsMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();

            Domain domain = domainService.getDomain(domainName);

            ContactsRequest response = domain.post(new ContactsRequest());

            Collection<Contact> contacts = response.getContacts();

            // The collection is copied into an array sized from it; an empty collection sends an
            // empty array.
            send(new ContactsMessage(contacts.toArray(new Contact[contacts.size()])), connection);
        } catch (Throwable error) {
            processError(String.format(strings[21], domainName), error, connection);
        }
    }

    public void handle(StoreContactMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();

            domainService.assertDomainExists(domainName);

            // Contacts are stored and deleted through the context, while reading them goes to the
            // domain's own post.
            context.post(new ContactRequest(domainName, message.getContact()));

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(String.format(strings[108], domainName), error, connection);
        }
    }

    public void handle(DeleteContactMessage message, ManagementConnection connection) {
        String domainName = message.getDomainName();

        try {
            connection.assertAuthenticated();

            domainService.assertDomainExists(domainName);

            context.post(new ContactRequest2(domainName, message.getContact()));

            sendOkMessage(connection);
        } catch (Throwable error) {
            processError(String.format(strings[41], domainName), error, connection);
        }
    }

    public void handle(GetAdministratorsMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();

            // Administrators come from the synchronizer, not from the event context, and no domain
            // is involved.
            Set<Administrator> administrators = administratorService.getAdministrators();

            send(new AdministratorsMessage(administrators), connection);
        } catch (ManagementConnection.NotAuthenticatedException error) {
            sendNotAuthenticatedMessage(connection);
        } catch (Throwable error) {
            processError(strings[109], error, connection);
        }
    }

    public void handle(SetAdministratorsMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();

            // The connection and its logged-in administrator are passed along with the new set, so
            // the synchronizer knows who asked for the change.
            administratorService.synchronize(message.getAdministrators(), connection, connection.getAdministrator());

            sendOkMessage(connection);
        } catch (ManagementConnection.NotAuthenticatedException error) {
            sendNotAuthenticatedMessage(connection);
        } catch (Throwable error) {
            processError(strings[17], error, connection);
        }
    }

    public void handle(NewLogSearchMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();

            // Log-search handlers pass the domain name straight to the search service without an
            // existence check; a DomainNotFoundException from the service would still reach
            // processError and map to DOMAIN_NOT_FOUND.
            logSearchService.startSearch(message.getDomainName(), message.getSearch());

            sendOkMessage(connection);
        } catch (ManagementConnection.NotAuthenticatedException error) {
            sendNotAuthenticatedMessage(connection);
        } catch (Throwable error) {
            processError(strings[88], error, connection);
        }
    }

    public void handle(GetLogSearchesMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();

            List results = logSearchService.listSearches(message.getDomainName());

            send(new LogSearchesMessage(results), connection);
        } catch (ManagementConnection.NotAuthenticatedException error) {
            sendNotAuthenticatedMessage(connection);
        } catch (Throwable error) {
            processError(strings[126], error, connection);
        }
    }

    public void handle(GetLogSearchResultMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();

            // Reads at most getMaxRecords records of the named search and sends them in a
            // LogMessage, the same type GetLogMessage uses.
            String log = logSearchService.readSearchResult(message.getDomainName(), message.getSearchName(),
                    message.getMaxRecords());

            send(new LogMessage(log), connection);
        } catch (ManagementConnection.NotAuthenticatedException error) {
            sendNotAuthenticatedMessage(connection);
        } catch (Throwable error) {
            processError(strings[119], error, connection);
        }
    }

    public void handle(StartLogSearchMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();

            // Restarts an existing search by name rather than creating a new one.
            logSearchService.restartSearch(message.getDomainName(), message.getSearchName());

            sendOkMessage(connection);
        } catch (ManagementConnection.NotAuthenticatedException error) {
            sendNotAuthenticatedMessage(connection);
        } catch (Throwable error) {
            processError(strings[11], error, connection);
        }
    }

    public void handle(DeleteLogSearchMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();

            logSearchService.deleteSearch(message.getDomainName(), message.getSearchName());

            sendOkMessage(connection);
        } catch (ManagementConnection.NotAuthenticatedException error) {
            sendNotAuthenticatedMessage(connection);
        } catch (Throwable error) {
            processError(strings[42], error, connection);
        }
    }

    public void handle(GetDlpRulesMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();

            // DLP rules are listed, added and deleted through the DLP service by domain name, with
            // rules deleted by name.
            List rules = dlpService.getRules(message.getDomainName());

            send(new DlpRulesMessage(rules), connection);
        } catch (ManagementConnection.NotAuthenticatedException error) {
            sendNotAuthenticatedMessage(connection);
        } catch (Throwable error) {
            processError(strings[123], error, connection);
        }
    }

    public void handle(StoreDlpRuleMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();

            dlpService.addRule(message.getDomainName(), message.getRule());

            sendOkMessage(connection);
        } catch (ManagementConnection.NotAuthenticatedException error) {
            sendNotAuthenticatedMessage(connection);
        } catch (Throwable error) {
            processError(strings[89], error, connection);
        }
    }

    public void handle(DeleteDlpRuleMessage message, ManagementConnection connection) {
        try {
            connection.assertAuthenticated();

            dlpService.deleteRule(message.getDomainName(), message.getRuleName());

            sendOkMessage(connection);
        } catch (ManagementConnection.NotAuthenticatedException error) {
            sendNotAuthenticatedMessage(connection);
        } catch (Throwable error) {
            processError(strings[31], error, connection);
        }
    }

    @Override
    public String toString() {
        // Summarizes the dependencies and the current connection set; the labels come from the
        // string table and the output ends with a closing brace.
        return strings[52] + file +
                strings[53] + connectorFactory +
                strings[51] + sslContextFactory +
                strings[49] + connectionProtector +
                strings[50] + connections +
                '}';
    }

    @Override
    protected void actualStart() throws Exception {
        // startTime is set first so uptime counts from the start attempt. The configuration must
        // be read before the connector can be started, and logServiceStarted reads the connector's
        // bound address, so this order cannot change; an exception from reading or binding
        // propagates to the caller.
        startTime = System.currentTimeMillis();

        configuration = restoreConfiguration();
        logConfiguration();

        startConnector(configuration);

        logServiceStarted();
    }

    @Override
    protected void actualStop() {
        // Accepting stops before the open connections are closed, then the stop is logged.
        stopConnector();

        closeConnections();

        logServiceStopped();
    }

    @Override
    protected void actualDispose() {
        // Nothing is released here beyond logging; connections and the acceptor are handled in
        // actualStop.
        logServiceDisposed();
    }

    private ServerManagementServiceConfiguration restoreConfiguration() throws Exception {
        // Whatever DataFile.read throws propagates and aborts actualStart.
        return file.read();
    }

    private void storeConfiguration(ServerManagementServiceConfiguration configuration) {
        // Write failures are logged and swallowed, so callers never see them and the in-memory
        // configuration may differ from the file.
        try {
            file.write(configuration);
        } catch (Throwable error) {
            logStoreConfigurationError(error);
        }
    }

    private void startConnector(ServerManagementServiceConfiguration configuration) throws Exception {
        // A new acceptor is created for the configured host, port and timeout and started with
        // this as its listener before the previous one is stopped. If creation or start throws,
        // the method exits before stopConnector, so the old acceptor keeps running and the field
        // is unchanged. On the first start the field is null and nothing is stopped.
        TransportAddress address = new TransportAddress(configuration.getHost(), configuration.getPort());
        AsyncConnector<AsyncMessageConnection<Message>> connector = connectorFactory.createAcceptor(address,
                configuration.getConnectionTimeoutMillis());
        connector.start(this);

        // stopConnector reads the field, which still holds the previous acceptor at this point.
        stopConnector();

        this.connector = connector;
    }

    private void stopConnector() {
        // The field is null only before the first successful start; it is not cleared after
        // stopping, so a second call stops the same acceptor again.
        if (connector != null) {
            connector.stop();
        }
    }

    private AsyncMessageConnection<Message> protectConnection(AsyncMessageConnection<Message> connection)
            throws Exception {
        // A new SSLContext is created per connection; the remaining protect arguments are passed
        // as fixed values, and the result is cast back to a message connection.
        SSLContext context = sslContextFactory.create();

        //noinspection unchecked
        return (AsyncMessageConnection<Message>) connectionProtector.protect(connection, context, null, null, true,
                false);
    }

    protected void closeConnection(Connection connection) {
        // Logs, closes, then posts the disconnected event to every domain; removing the entry from
        // the set is left to onConnectionClosed.
        logConnectionClosed(connection);
        connection.close();

        postManagerDisconnectedEvent(connection);
    }

    protected void closeConnections() {
        // The set is copied under its lock and closed outside it, so onConnectionClosed can remove
        // entries without altering the collection being iterated.
        Set<Connection> connections;
        synchronized (this.connections) {
            connections = CollectionTools.copy(this.connections);
        }
        // Closing uses ConnectionCloser over the copy rather than closeConnection, so this path
        // posts no ManagerDisconnectedEvent itself.
        Algorithms.forEach(connections, new ConnectionCloser());
    }

    protected void dispatchMessage(Message message, AsyncMessageConnection<Message> connection) {
        try {
            // accept calls back the handle overload for the message's type with the wrapper stored
            // when the connection was accepted.
            message.accept(this, (ManagementConnection) connection.getAttribute(MANAGEMENT_CONNECTION));
        } catch (Throwable unsupportedMessage) {
            // Any throwable escaping accept, not only a missing handler, produces
            // UNSUPPORTED_MESSAGE with the message's string form and an empty detail field.
            logUnsupportedMessage(connection, message);
            send(new ErrorMessage(ErrorCode.UNSUPPORTED_MESSAGE, message.toString(), ""), connection);
        }
    }

    protected void send(Message message, AsyncMessageConnection<Message> connection) {
        try {
            logOutgoingMessage(connection, message);
            // Write failures are logged and not rethrown, so handlers continue as if the reply
            // went out.
            connection.write(message);
        } catch (Throwable error) {
            logSendingError(error);
        }
    }

    protected void sendOkMessage(AsyncMessageConnection<Message> connection) {
        send(new OkMessage(), connection);
    }

    protected void sendErrorMessage(ErrorCode errorCode, String message, Throwable error,
                                    AsyncMessageConnection<Message> connection) {
        // This form sends the error's full stack trace as the detail; the form without a throwable
        // below sends an empty detail.
        send(new ErrorMessage(errorCode, message, ExceptionTools.stackTrace(error)), connection);
    }

    protected void sendErrorMessage(String message, Throwable error, AsyncMessageConnection<Message> connection) {
        // Shortcut that reports a throwable with SERVER_ERROR and its stack trace.
        sendErrorMessage(ErrorCode.SERVER_ERROR, message, error, connection);
    }

    protected void sendErrorMessage(ErrorCode errorCode, String message,
                                    AsyncMessageConnection<Message> connection) {
        send(new ErrorMessage(errorCode, message, ""), connection);
    }

    protected void sendNotAuthenticatedMessage(AsyncMessageConnection<Message> connection) {
        // The not-authenticated reply uses a fixed text from the table and no detail.
        send(new ErrorMessage(ErrorCode.NOT_AUTHENTICATED, strings[90], ""), connection);
    }

    protected void sendDomainNotFoundMessage(String domainName, AsyncMessageConnection<Message> connection) {
        // The domain name fills the table's format text, so the client sees which name was not
        // found.
        sendErrorMessage(ErrorCode.DOMAIN_NOT_FOUND, String.format(strings[25], domainName), connection);
    }

    private ServerStatistics getServerStatistics(ManagementConnection connection) throws Exception {
        // Memory figures are the JVM's max, total and free heap in bytes as Runtime reports them;
        // for example, total 512 MiB with 200 MiB free means about 312 MiB in use. Threads are
        // counted from the root thread group.
        long upTime = System.currentTimeMillis() - startTime;
        Runtime runtime = Runtime.getRuntime();
        long memoryMax = runtime.maxMemory();
        long memoryTotal = runtime.totalMemory();
        long memoryFree = runtime.freeMemory();
        int threads = getThreadCount();
        List<DomainStatistics> domainsStats = getDomainStatistics(connection);
        return new ServerStatistics(upTime, memoryMax, memoryTotal, memoryFree, threads, domainsStats);
    }

    private List<DomainStatistics> getDomainStatistics(ManagementConnection connection) throws Exception {
        // One statistics request per domain, each covering the time since this connection's last
        // statistics date; the paused flag is copied from each live domain. Any request that
        // throws ends the whole loop and the server statistics reply.
        Collection<Domain> domains = domainService.getDomains();
        List<DomainStatistics> domainsStats = CollectionTools.newLinkedList();

        for (Domain domain : domains) {

            DomainStatisticsRequest request = context.post(new DomainStatisticsRequest(
                    domain.getName(), connection.getLastStatisticsDate()));

            DomainStatistics statistics = request.getStatistics();
            statistics.setPaused(domain.isPaused());
            domainsStats.add(statistics);
        }
        return domainsStats;
    }

    private int getThreadCount() {
        // Climbs from the current thread's group to the root, whose parent is null, so activeCount
        // covers every group; for example, main with parent system gives the count for system.
        // activeCount is an estimate by its own contract.
        ThreadGroup threadGroup = Thread.currentThread().getThreadGroup();

        while (threadGroup.getParent() != null) {
            threadGroup = threadGroup.getParent();
        }
        return threadGroup.activeCount();
    }

    private ServerParameters getServerParameters() throws Exception {

        // The returned license request supplies the license text, classes and the checked and
        // strict flags used below.
        LicenseRequest request = context.post(new LicenseRequest());

        ConfigurationListRequest configurationRequest = context.post(new ConfigurationListRequest());
        Configuration[] configurations = configurationRequest.getConfigurations();

        // The constructor takes install directory, license, classes, the checked and strict flags,
        // interfaces, addresses, the SSL lists and configurations in this order.
        return new ServerParameters(getInstallDir(), request.getLicense(), request.getClasses(),
                request.isChecked(), request.isStrict(), getSystemNetworkInterfaces(), getSystemInetAddresses(),
                supportedSslCipherSuites, supportedSslProtocols, configurations);
    }

    protected NetworkInterfaceInfo[] getSystemNetworkInterfaces() {
        try {
            // Enumeration failures are logged and give an empty array, so server parameters can
            // still be built.
            return NetworkInterfaceInfo.getSystemInterfaces();
        } catch (final Throwable error) {
            logEnumeratingInterfacesError(error);
            return new NetworkInterfaceInfo[0];
        }
    }

    protected String[] getSystemInetAddresses() {
        try {
            List<String> systemInetAddresses = CollectionTools.list(
                    NetworkInterfaceInfo.getSystemInetAddresses());
            // The table entry at index 46 is put in front of the system addresses, so addresses a
            // and b become that entry, a, b; on failure an empty array is returned instead.
            systemInetAddresses.add(0, strings[46]);
            return systemInetAddresses.toArray(new String[systemInetAddresses.size()]);
        } catch (final Throwable error) {
            logEnumeratingInterfacesError(error);
            return new String[0];
        }
    }

    private String getInstallDir() {
        try {
            // Resolves the working directory, which new File("") names, to its canonical path and
            // turns backslashes into forward slashes, so C:\srv\app becomes C:/srv/app; if
            // canonicalization throws IOException the absolute path is used instead.
            return new File("").getCanonicalPath().replace('\\', '/');
        } catch (IOException e) {
            return new File("").getAbsolutePath().replace('\\', '/');
        }
    }

    private DomainDescriptor[] getDescriptors(Collection<Domain> domains) throws Exception {
        // The array is sized from the collection and filled in its iteration order, one descriptor
        // per domain with its services and configurations from a single request.
        DomainDescriptor[] descriptors = new DomainDescriptor[domains.size()];

        int index = 0;

        for (Domain domain : domains) {
            DomainDescriptor descriptor = new DomainDescriptor(domain.getName(), domain.getDescription());

            ServiceConfigurationRequest request = context.post(new ServiceConfigurationRequest(domain.getName()));

            descriptor.setServiceDescriptors(request.getServices());
            descriptor.setConfigurations(request.getConfigurations());

            descriptors[index++] = descriptor;
        }
        return descriptors;
    }

    private Domain createDomain(DomainDescriptor descriptor) throws Request.RequestException {
        // Builds the Domain on the shared context with the descriptor's name and description, then
        // posts a creation request for it.
        Domain domain = new Domain(context, descriptor.getName(), descriptor.getDescription());
        context.post(new CreateDomainRequest(domain));
        return domain;
    }

    private void createServices(DomainDescriptor descriptor) throws Exception {
        String name = descriptor.getName();

        // Fetches the domain back from domainService by name, so it relies on the creation request
        // having registered it. All configurations are posted before any service descriptor, and
        // any throwable stops the loop and reaches the store handler's rollback.
        Domain domain = domainService.getDomain(name);

        for (Configuration configuration : descriptor.getConfigurations()) {
            context.post(new ConfigurationRequest(domain, configuration));
        }

        for (ServiceDescriptor serviceDescriptor : descriptor.getServiceDescriptors()) {
            context.post(new ServiceRequest2(domain, serviceDescriptor));
        }
    }

    private void deleteDomain(String domainName) {
        try {
            // Rollback helper for the store handler: a failure is logged with the same text the
            // delete handler uses and never rethrown, so the client still gets the original error.
            context.post(new DeleteDomainRequest(domainName));
        } catch (Throwable error) {
            logError(String.format(strings[27], domainName), error);
        }
    }

    private void stopDomain(String domainName) {
        try {
            // Rollback helper for the start, pause and resume handlers, logging a failure with the
            // stop handler's text instead of rethrowing it.
            context.post(new StopDomainRequest(domainName));
        } catch (Throwable error) {
            logError(String.format(strings[39], domainName), error);
        }
    }

    private Map getAccountsQuotas(Domain domain) throws Exception {
        try {
            // Only Request.RequestException is absorbed into an empty map; other exceptions
            // propagate to the handler.
            DomainRequest request = context.post(new DomainRequest(domain));
            return request.getProperties();
        } catch (Request.RequestException error) {
            logError(strings[22], error);
            return new HashMap();
        }
    }

    private void postManagerConnectedEvent(AsyncMessageConnection<Message> connection) {
        // One event instance is built and posted to every domain in turn; with no domains nothing
        // is posted. If a domain's post throws, the remaining domains are skipped and the
        // exception reaches onConnection's catch.
        final Collection<Domain> domains = domainService.getDomains();
        final TransportAddress localAddress = connection.getLocalAddress();
        final TransportAddress remoteAddress = connection.getRemoteAddress();
        ManagerConnectedEvent event = new ManagerConnectedEvent(localAddress, remoteAddress);
        for (Domain domain : domains) {
            domain.post(event);
        }
    }

    private void postManagerDisconnectedEvent(Connection connection) {
        // Same fan-out as the connected event, with the addresses read from a connection that
        // closeConnection has already closed.
        final Collection<Domain> domains = domainService.getDomains();
        final TransportAddress localAddress = connection.getLocalAddress();
        final TransportAddress remoteAddress = connection.getRemoteAddress();
        ManagerDisconnectedEvent event = new ManagerDisconnectedEvent(localAddress, remoteAddress);
        for (Domain domain : domains) {
            domain.post(event);
        }
    }

    private void postAdministratorLoginEvent(ManagementConnection connection, Administrator administrator,
                                             boolean authenticated) {
        // The login event goes to every domain with both endpoint addresses, the administrator and
        // whether authentication succeeded.
        final Collection<Domain> domains = domainService.getDomains();
        final TransportAddress localAddress = connection.getLocalAddress();
        final TransportAddress remoteAddress = connection.getRemoteAddress();
        AdministratorLoginEvent event = new AdministratorLoginEvent(localAddress,
                remoteAddress, administrator, authenticated);
        for (Domain domain : domains) {
            domain.post(event);
        }
    }

    private void processError(Throwable error, ManagementConnection connection) {
        // Overload with an empty text, used only where the handler has no message of its own.
        processError("", ErrorCode.SERVER_ERROR, error, connection);
    }

    private void processError(String message, Throwable error, ManagementConnection connection) {
        processError(message, ErrorCode.SERVER_ERROR, error, connection);
    }

    private void processError(String message, ErrorCode errorCode, Throwable error,
                              ManagementConnection connection) {
        try {
            // Rethrowing lets the catch clauses below pick a reply by exception type, in this
            // order: not authenticated, domain not found, request failure, duplicate service,
            // management request failure, then everything else. Only the last branch uses the
            // message and error code passed in; a DomainNotFoundException for domain x yields
            // DOMAIN_NOT_FOUND formatted with x whatever text the caller passed.
            throw error;
        } catch (ManagementConnection.NotAuthenticatedException error1) {
            sendNotAuthenticatedMessage(connection);
        } catch (DomainService.DomainNotFoundException e) {
            sendDomainNotFoundMessage(e.domainName, connection);
        } catch (RequestFailureException error1) {
            // Request failures are logged and answered with OPERATION_NOT_ALLOWED and a fixed
            // text, without a stack trace.
            logError(strings[74], error1);
            sendErrorMessage(ErrorCode.OPERATION_NOT_ALLOWED, strings[74], connection);
        } catch (DuplicateServiceException e) {
            sendErrorMessage(ErrorCode.SERVICE_EXISTS, strings[73], connection);
        } catch (ManagementRequestException e) {
            sendErrorMessage(ErrorCode.TEST_INVALID_CREDENTIALS, strings[75], connection);
        } catch (Throwable error1) {
            // Everything unmatched is logged with the caller's text and sent with the caller's
            // error code and the stack trace.
            logError(message, error1);
            sendErrorMessage(errorCode, message, error1, connection);
        }
    }

    private void logServiceCreated() {
        // Each logging helper checks isLoggable first so that formatting and toString calls are
        // skipped when the level is off.
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[28]);
        }
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logServiceError(Throwable t) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, strings[14], t);
        }
    }

    private void logConfiguration() {
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, strings[112] + configuration);
        }
    }

    private void logServiceStarted() {
        if (logger.isLoggable(Level.INFO)) {
            // Reads the connector field, so this must run after startConnector has assigned it.
            logger.log(Level.INFO, strings[13] + connector.getBoundAddress());
        }
    }

    private void logServiceStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[105]);
        }
    }

    private void logServiceDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[104]);
        }
    }

    private void logConnectionCreated(Connection connection) {
        if (logger.isLoggable(Level.INFO)) {
            // Connection-level log lines include the local and remote addresses so entries for
            // different managers can be told apart.
            logger.log(Level.INFO, String.format(strings[24], connection.getLocalAddress(), connection.getRemoteAddress()));
        }
    }

    private void logConnectionStartingError(Throwable t) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, strings[96], t);
        }
    }

    private void logConnectionTimeout(Connection connection) {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[12], connection.getLocalAddress(), connection.getRemoteAddress()));
        }
    }

    private void logConnectionError(Connection connection, Throwable t) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, String.format(strings[101], connection.getLocalAddress(), connection.getRemoteAddress()), t);
        }
    }

    private void logConnectionClosed(Connection connection) {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[30], connection.getLocalAddress(), connection.getRemoteAddress()));
        }
    }

    private void logOutgoingMessage(Connection connection, Message message) {
        if (logger.isLoggable(Level.FINE)) {
            // FINE-level message logs include both endpoint addresses and the message's string
            // form.
            logger.log(Level.FINE, String.format(strings[61], connection.getLocalAddress(), connection.getRemoteAddress(), message));
        }
    }

    private void logSendingError(Throwable t) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, strings[6], t);
        }
    }

    private void logIncomingMessage(Message message, Connection connection) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(strings[26], connection.getLocalAddress(), connection.getRemoteAddress(), message));
        }
    }

    private void logUnsupportedMessage(Connection connection, Object unsupportedMessage) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, String.format(strings[57],
                    connection.getLocalAddress(), connection.getRemoteAddress(), unsupportedMessage));
        }
    }

    private void logEnumeratingInterfacesError(Throwable t) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, strings[98], t);
        }
    }

    private void logStoreConfigurationError(Throwable t) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, strings[1], t);
        }
    }

    private void logError(String message, Throwable t) {
        // Shared by processError and the rollback helpers; logs at WARNING with the caller's text
        // and the throwable.
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, message, t);
        }
    }

    // Text table read by fixed index throughout the class; it holds 127 entries, so every index
    // used must stay within 0 to 126.
    private static final String[] strings;

    static {
        // Fills the table in index order, passing each entry through stringToChars and then
        // charsToString; MANAGEMENT_CONNECTION goes through the same two steps. strings is
        // assigned only after all entries are set.
        String[] s = new String[127];
        MANAGEMENT_CONNECTION = charsToString(stringToChars(""));
        s[0] = charsToString(stringToChars(""));
        s[1] = charsToString(stringToChars(""));
        s[2] = charsToString(stringToChars(""));
        s[3] = charsToString(stringToChars(""));
        s[4] = charsToString(stringToChars(""));
        s[5] = charsToString(stringToChars(""));
        s[6] = charsToString(stringToChars(""));
        s[7] = charsToString(stringToChars(""));
        s[8] = charsToString(stringToChars(""));
        s[9] = charsToString(stringToChars(""));
        s[10] = charsToString(stringToChars(""));
        s[11] = charsToString(stringToChars(""));
        s[12] = charsToString(stringToChars(""));
        s[13] = charsToString(stringToChars(""));
        s[14] = charsToString(stringToChars(""));
        s[15] = charsToString(stringToChars(""));
        s[16] = charsToString(stringToChars(""));
        s[17] = charsToString(stringToChars(""));
        s[18] = charsToString(stringToChars(""));
        s[19] = charsToString(stringToChars(""));
        s[20] = charsToString(stringToChars(""));
        s[21] = charsToString(stringToChars(""));
        s[22] = charsToString(stringToChars(""));
        s[23] = charsToString(stringToChars(""));
        s[24] = charsToString(stringToChars(""));
        s[25] = charsToString(stringToChars(""));
        s[26] = charsToString(stringToChars(""));
        s[27] = charsToString(stringToChars(""));
        s[28] = charsToString(stringToChars(""));
        s[29] = charsToString(stringToChars(""));
        s[30] = charsToString(stringToChars(""));
        s[31] = charsToString(stringToChars(""));
        s[32] = charsToString(stringToChars(""));
        s[33] = charsToString(stringToChars(""));
        s[34] = charsToString(stringToChars(""));
        s[35] = charsToString(stringToChars(""));
        s[36] = charsToString(stringToChars(""));
        s[37] = charsToString(stringToChars(""));
        s[38] = charsToString(stringToChars(""));
        s[39] = charsToString(stringToChars(""));
        s[40] = charsToString(stringToChars(""));
        s[41] = charsToString(stringToChars(""));
        s[42] = charsToString(stringToChars(""));
        s[43] = charsToString(stringToChars(""));
        s[44] = charsToString(stringToChars(""));
        s[45] = charsToString(stringToChars(""));
        s[46] = charsToString(stringToChars(""));
        s[47] = charsToString(stringToChars(""));
        s[48] = charsToString(stringToChars(""));
        s[49] = charsToString(stringToChars(""));
        s[50] = charsToString(stringToChars(""));
        s[51] = charsToString(stringToChars(""));
        s[52] = charsToString(stringToChars(""));
        s[53] = charsToString(stringToChars(""));
        s[54] = charsToString(stringToChars(""));
        s[55] = charsToString(stringToChars(""));
        s[56] = charsToString(stringToChars(""));
        s[57] = charsToString(stringToChars(""));
        s[58] = charsToString(stringToChars(""));
        s[59] = charsToString(stringToChars(""));
        s[60] = charsToString(stringToChars(""));
        s[61] = charsToString(stringToChars(""));
        s[62] = charsToString(stringToChars(""));
        s[63] = charsToString(stringToChars(""));
        s[64] = charsToString(stringToChars(""));
        s[65] = charsToString(stringToChars(""));
        s[66] = charsToString(stringToChars(""));
        s[67] = charsToString(stringToChars(""));
        s[68] = charsToString(stringToChars(""));
        s[69] = charsToString(stringToChars(""));
        s[70] = charsToString(stringToChars(""));
        s[71] = charsToString(stringToChars(""));
        s[72] = charsToString(stringToChars(""));
        s[73] = charsToString(stringToChars(""));
        s[74] = charsToString(stringToChars(""));
        s[75] = charsToString(stringToChars(""));
        s[76] = charsToString(stringToChars(""));
        s[77] = charsToString(stringToChars(""));
        s[78] = charsToString(stringToChars(""));
        s[79] = charsToString(stringToChars(""));
        s[80] = charsToString(stringToChars(""));
        s[81] = charsToString(stringToChars(""));
        s[82] = charsToString(stringToChars(""));
        s[83] = charsToString(stringToChars(""));
        s[84] = charsToString(stringToChars(""));
        s[85] = charsToString(stringToChars(""));
        s[86] = charsToString(stringToChars(""));
        s[87] = charsToString(stringToChars(""));
        s[88] = charsToString(stringToChars(""));
        s[89] = charsToString(stringToChars(""));
        s[90] = charsToString(stringToChars(""));
        s[91] = charsToString(stringToChars(""));
        s[92] = charsToString(stringToChars(""));
        s[93] = charsToString(stringToChars(""));
        s[94] = charsToString(stringToChars(""));
        s[95] = charsToString(stringToChars(""));
        s[96] = charsToString(stringToChars(""));
        s[97] = charsToString(stringToChars(""));
        s[98] = charsToString(stringToChars(""));
        s[99] = charsToString(stringToChars(""));
        s[100] = charsToString(stringToChars(""));
        s[101] = charsToString(stringToChars(""));
        s[102] = charsToString(stringToChars(""));
        s[103] = charsToString(stringToChars(""));
        s[104] = charsToString(stringToChars(""));
        s[105] = charsToString(stringToChars(""));
        s[106] = charsToString(stringToChars(""));
        s[107] = charsToString(stringToChars(""));
        s[108] = charsToString(stringToChars(""));
        s[109] = charsToString(stringToChars(""));
        s[110] = charsToString(stringToChars(""));
        s[111] = charsToString(stringToChars(""));
        s[112] = charsToString(stringToChars(""));
        s[113] = charsToString(stringToChars(""));
        s[114] = charsToString(stringToChars(""));
        s[115] = charsToString(stringToChars(""));
        s[116] = charsToString(stringToChars(""));
        s[117] = charsToString(stringToChars(""));
        s[118] = charsToString(stringToChars(""));
        s[119] = charsToString(stringToChars(""));
        s[120] = charsToString(stringToChars(""));
        s[121] = charsToString(stringToChars(""));
        s[122] = charsToString(stringToChars(""));
        s[123] = charsToString(stringToChars(""));
        s[124] = charsToString(stringToChars(""));
        s[125] = charsToString(stringToChars(""));
        s[126] = charsToString(stringToChars(""));
        strings = s;
    }

    // First step of decoding an entry of the string table.
    private static char[] stringToChars(String str) {
        // toCharArray returns a new array, so the in-place changes here and in charsToString leave
        // the source text untouched.
        char chars[] = str.toCharArray();
        // Inputs of two or more characters skip this step and come back as their characters
        // unchanged.
        if (chars.length < 2) {
            chars[0] ^= '\033';
        }
        return chars;
    }

    // XORs each character with a five-character rolling key.
    private static String charsToString(char chars[]) {
        // The key position is i mod 5, so index 7 uses the key character from case 2 and index 10
        // the one from case 0; the array is changed in place.
        for (int i = 0; i < chars.length; i++) {
            char c;
            switch (i % 5) {
                case 0:
                    c = 'w';
                    break;

                case 1:
                    c = '7';
                    break;

                case 2:
                    c = '`';
                    break;

                case 3:
                    c = 'V';
                    break;

                default:
                    c = '\033';
                    break;
            }
            chars[i] = (char) (chars[i] ^ c);
        }

        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }

}
