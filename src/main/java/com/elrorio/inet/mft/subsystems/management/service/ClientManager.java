/*
 * Client side of the management protocol. open() connects to the configured host and port, wraps
 * the connection with SSL, then sends InitMessage with the protocol version and LoginMessage with
 * the stored credentials. Every request method after that is one synchronous round trip through
 * call(): write one message, read one reply, and either unwrap the expected reply type or, through
 * expectOk, require an OkMessage. An ErrorMessage reply becomes ManagerRemoteException and leaves
 * the session open; an I/O failure closes it and becomes ManagerIOException, after which open()
 * must be called again.
 */
package com.elrorio.inet.mft.subsystems.management.service;

import com.elrorio.inet.mft.Administrator;
import com.elrorio.inet.mft.Contact;
import com.elrorio.inet.mft.DlpRule;
import com.elrorio.inet.mft.DocumentViewerConfiguration;
import com.elrorio.inet.mft.DomainStatistics;
import com.elrorio.inet.mft.DomainsAutoStart;
import com.elrorio.inet.mft.DropZoneDescriptor;
import com.elrorio.inet.mft.EmailServiceDescriptor;
import com.elrorio.inet.mft.FailoverSyncState;
import com.elrorio.inet.mft.IPSubstitutor;
import com.elrorio.inet.mft.JmxServiceConfiguration;
import com.elrorio.inet.mft.Keys;
import com.elrorio.inet.mft.LogSearch;
import com.elrorio.inet.mft.ManagementAccessServiceConfiguration;
import com.elrorio.inet.mft.ServerManagementServiceConfiguration;
import com.elrorio.inet.mft.ServerParameters;
import com.elrorio.inet.mft.ServerStatistics;
import com.elrorio.inet.mft.TradingPartner;
import com.elrorio.inet.mft.TriggerState;
import com.elrorio.inet.mft.WebServiceDescriptor;
import com.elrorio.inet.mft.WebTheme;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.resources.ResourceDescriptor;
import java.util.List;
import java.util.Map;
import java.util.Set;
import com.elrorio.inet.mft.subsystems.management.ConnectorFactory;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.inet.mft.subsystems.management.messages.*;
import com.elrorio.util.net.ConnectionDescriptor;
import com.elrorio.util.net.SslConnectionProtector;
import com.elrorio.util.net.SyncMessageConnection;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.net.ssl.SSLContextFactory;

/**
 * The administration client's side of the management protocol: each call sends one message to the server's
 * management service over an SSL connection and waits for its answer; an error message of the server is thrown
 * as a ManagerRemoteException.
 */
public class ClientManager implements Manager {

    /**
     * Sent in InitMessage as the first message of every session that open() starts.
     */
    private final int protocolVersion;
    private final ConnectorFactory connectorFactory;
    private final SSLContextFactory sslContextFactory;
    private final SslConnectionProtector connectionProtector;
    /**
     * Read only by open(); a configuration set later takes effect at the next open() and does not
     * touch a live session.
     */
    private ManagerConfiguration configuration;
    /**
     * Null whenever no session is open; close() sets it back to null, and call() refuses to run
     * while it is null.
     */
    private SyncMessageConnection<Message> connection;

    public ClientManager(int protocolVersion, ConnectorFactory connectorFactory, SSLContextFactory sslContextFactory,
                         SslConnectionProtector connectionProtector, ManagerConfiguration configuration) {
        this.protocolVersion = protocolVersion;
        this.connectorFactory = connectorFactory;
        this.sslContextFactory = sslContextFactory;
        this.connectionProtector = connectionProtector;
        this.configuration = configuration;
    }

    /**
     * Synchronized with close() and call(); the unchecked warning comes from casting the
     * SSL-protected connection back to SyncMessageConnection<Message>.
     */
    @SuppressWarnings("unchecked")
    public synchronized void open() throws ManagerException {
        // Ends any previous session first, sending it a QuitMessage, so reopening never leaves two
        // connections behind.
        close();
        try {
            TransportAddress address = new TransportAddress(configuration.getHost(), configuration.getPort());
            // Plain connection with the configured connection timeout; it serves only as input to
            // the SSL wrapper below.
            SyncMessageConnection<Message> plain = connectorFactory.createConnector(
                    new ConnectionDescriptor(address, configuration.getConnectionTimeout())).connect();
            // The protected connection replaces the plain one, and all later messages, the login
            // credentials included, go through it.
            connection = (SyncMessageConnection<Message>) connectionProtector.protect(plain, sslContextFactory.create(),
                    null, null, false, true);
            // The version handshake comes before login, and both need connection already assigned,
            // since call() throws "not connected" while it is null.
            expectOk(new InitMessage(protocolVersion));
            expectOk(new LoginMessage(configuration.getUsername(), configuration.getPassword()));
        } catch (ManagerException e) {
            close();
            throw e;
        } catch (Exception e) {
            close();
            throw new ManagerIOException(e);
        }
    }

    /**
     * Idempotent: with connection already null nothing happens, which lets open() and the error
     * paths call it freely, including after call() has closed the session.
     */
    public synchronized void close() {
        if (connection != null) {
            try {
                // QuitMessage is written without waiting for a reply; a failure to write it, for
                // example on a connection the server already dropped, is ignored so the close
                // below still runs.
                connection.write(new QuitMessage());
            } catch (Exception ignored) {
                // the connection is closed anyway
            }
            connection.close();
            // Cleared after closing so that isOpen() and call() both see the session as gone.
            connection = null;
        }
    }

    public synchronized boolean isOpen() {
        // A connection the peer closed stays non-null until the next call() fails on it, so
        // isClosed() is checked as well.
        return connection != null && !connection.isClosed();
    }

    public synchronized ManagerConfiguration getConfiguration() {
        return configuration;
    }

    public synchronized void setConfiguration(ManagerConfiguration configuration) {
        // Does not reconnect; open() must be called again to use a new host, port or credentials.
        this.configuration = configuration;
    }

    public ServerManagementServiceConfiguration getServerManagementServiceConfiguration() throws ManagerException {
        // Query methods follow this pattern: call() checks that the reply is the named message
        // type and the method unwraps one field from it.
        return call(new GetManagementServiceConfigurationMessage(), ManagementServiceConfigurationMessage.class).getConfiguration();
    }

    public void setServerManagementServiceConfiguration(ServerManagementServiceConfiguration configuration) throws ManagerException {
        // Setters and commands expect an OkMessage, whose content is dropped in expectOk.
        expectOk(new SetManagementServiceConfigurationMessage(configuration));
    }

    public ServerParameters getServerParameters() throws ManagerException {
        // Each query asks the server anew; nothing is cached on the client.
        return call(new GetServerParametersMessage(), ServerParametersMessage.class).getParameters();
    }

    public ServerStatistics getServerStatistics() throws ManagerException {
        return call(new GetServerStatisticsMessage(), ServerStatisticsMessage.class).getStatistics();
    }

    public Set<Administrator> getAdministrators() throws ManagerException {
        return call(new GetAdministratorsMessage(), AdministratorsMessage.class).getAdministrators();
    }

    public void setAdministrators(Set<Administrator> administrators) throws ManagerException {
        // Sends the whole set in one message rather than individual changes.
        expectOk(new SetAdministratorsMessage(administrators));
    }

    public String[] getDbDrivers() throws ManagerException {
        return call(new GetDbDriversMessage(), DbDriversMessage.class).getDrivers();
    }

    public void setDbDrivers(String[] dbDrivers) throws ManagerException {
        // Sends the complete driver array in one message.
        expectOk(new SetDbDriversMessage(dbDrivers));
    }

    public Keys getKeys() throws ManagerException {
        return call(new GetKeysMessage(), KeysMessage.class).getKeys();
    }

    public void setKeys(Keys keys) throws ManagerException {
        // Sends the whole Keys object in one message.
        expectOk(new SetKeysMessage(keys));
    }

    public boolean isKeyUsed(String keyName) throws ManagerException {
        // The answer is the boolean carried by KeyUsageMessage for the named key.
        return call(new GetKeyUsageMessage(keyName), KeyUsageMessage.class).isUsed();
    }

    public SearchingServiceConfiguration getSearchingServiceConfiguration() throws ManagerException {
        return call(new GetSearchingServiceConfigurationMessage(), SearchingServiceConfigurationMessage.class).getConfiguration();
    }

    public void setSearchingServiceConfiguration(SearchingServiceConfiguration configuration) throws ManagerException {
        expectOk(new SetSearchingServiceConfigurationMessage(configuration));
    }

    public DocumentViewerConfiguration getDocumentViewerConfiguration() throws ManagerException {
        return call(new GetDocumentViewerConfigurationMessage(), DocumentViewerConfigurationMessage.class).getConfiguration();
    }

    public void setDocumentViewerConfiguration(DocumentViewerConfiguration configuration) throws ManagerException {
        expectOk(new SetDocumentViewerConfigurationMessage(configuration));
    }

    public ManagementAccessServiceConfiguration getManagementAccessServiceConfiguration() throws ManagerException {
        return call(new GetManagementAccessServiceConfigurationMessage(), ManagementAccessServiceConfigurationMessage.class).getConfiguration();
    }

    public void setManagementAccessServiceConfiguration(ManagementAccessServiceConfiguration config) throws ManagerException {
        expectOk(new SetManagementAccessServiceConfigurationMessage(config));
    }

    public EmailServiceDescriptor getEmailServiceConfiguration() throws ManagerException {
        return call(new GetEmailServiceConfigurationMessage(), EmailServiceConfigurationMessage.class).getDescriptor();
    }

    public void setEmailServiceConfiguration(EmailServiceDescriptor descriptor) throws ManagerException {
        expectOk(new SetEmailServiceConfigurationMessage(descriptor));
    }

    public WebServiceDescriptor getWebServiceConfiguration() throws ManagerException {
        return call(new GetWebServiceConfigurationMessage(), WebServiceConfigurationMessage.class).getDescriptor();
    }

    public void setWebServiceConfiguration(WebServiceDescriptor configuration) throws ManagerException {
        // The descriptor is split into its configuration, resources and logo for the message,
        // while the getter above receives a whole descriptor back.
        expectOk(new SetWebServiceConfigurationMessage(configuration.getConfiguration(), configuration.getResources(), configuration.getLogo()));
    }

    public JmxServiceConfiguration getJmxServiceConfiguration() throws ManagerException {
        return call(new GetJmxServiceConfigurationMessage(), JmxServiceConfigurationMessage.class).getConfiguration();
    }

    public void setJmxServiceConfiguration(JmxServiceConfiguration configuration) throws ManagerException {
        expectOk(new SetJmxServiceConfigurationMessage(configuration));
    }

    public FailoverServiceConfiguration getFailoverServiceConfiguration() throws ManagerException {
        return call(new GetFailoverServiceConfigurationMessage(), FailoverServiceConfigurationMessage.class).getConfiguration();
    }

    public void setFailoverServiceConfiguration(FailoverServiceConfiguration configuration) throws ManagerException {
        expectOk(new SetFailoverServiceConfigurationMessage(configuration));
    }

    public void syncServerState(String authId, int serverId, long timeout, String name, String rootDir,
                                IPSubstitutor substitutor, boolean log) throws ManagerException {
        // authId and serverId fill a TransportAddress, the same constructor open() fills with host
        // and port; the other arguments are forwarded unchanged.
        expectOk(new SyncServerStateMessage(new TransportAddress(authId, serverId), timeout, name, rootDir, substitutor, log));
    }

    public FailoverSyncState getSyncState() throws ManagerException {
        return call(new GetFailoverSyncStateMessage(), FailoverSyncStateMessage.class).getState();
    }

    public String[] getDomainNames() throws ManagerException {
        // Names only; getDomains below fetches full descriptors.
        return call(new GetDomainNamesMessage(), DomainNamesMessage.class).getNames();
    }

    public DomainDescriptor[] getDomains() throws ManagerException {
        return call(new GetDomainsMessage(), DomainsMessage.class).getDescriptors();
    }

    public DomainDescriptor getDomain(String domainName) throws ManagerException {
        // Fetches every domain on each call and compares names with equals, so case matters; each
        // lookup costs one round trip.
        for (DomainDescriptor descriptor : getDomains()) {
            if (descriptor.getName().equals(domainName)) {
                return descriptor;
            }
        }
        // No match, a null domainName included, gives null rather than an exception.
        return null;
    }

    public void deleteDomain(String domainName) throws ManagerException {
        // Domains are deleted by name but stored from a full DomainDescriptor.
        expectOk(new DeleteDomainMessage(domainName));
    }

    public void storeDomain(DomainDescriptor domainDescriptor) throws ManagerException {
        expectOk(new StoreDomainMessage(domainDescriptor));
    }

    public void setDomainDescription(String domainName, String description) throws ManagerException {
        expectOk(new SetDomainDescriptionMessage(domainName, description));
    }

    public void startDomain(String domainName) throws ManagerException {
        // Domain state commands each send one message naming the domain and expect an OkMessage
        // back.
        expectOk(new StartDomainMessage(domainName));
    }

    public void stopDomain(String domainName) throws ManagerException {
        expectOk(new StopDomainMessage(domainName));
    }

    public void pauseDomain(String domainName) throws ManagerException {
        expectOk(new PauseDomainMessage(domainName));
    }

    public void resumeDomain(String domainName) throws ManagerException {
        expectOk(new ResumeDomainMessage(domainName));
    }

    public DomainStatistics getDomainStatistics(String domainName) throws ManagerException {
        return call(new GetDomainStatisticsMessage(domainName), DomainStatisticsMessage.class).getStatistics();
    }

    public DomainsAutoStart getDomainsAutostart() throws ManagerException {
        return call(new GetDomainsAutostartMessage(), DomainsAutostartMessage.class).getAutostart();
    }

    public void setDomainsAutostart(DomainsAutoStart domainsAutoStart) throws ManagerException {
        expectOk(new SetDomainsAutostartMessage(domainsAutoStart));
    }

    public void addService(String domainName, ServiceDescriptor serviceDescriptor) throws ManagerException {
        // The service is identified by its descriptor within the named domain, both here and in
        // the delete, start and stop methods.
        expectOk(new AddServiceMessage(domainName, serviceDescriptor));
    }

    public void deleteService(String domainName, ServiceDescriptor serviceDescriptor) throws ManagerException {
        expectOk(new DeleteServiceMessage(domainName, serviceDescriptor));
    }

    public void setServiceConfiguration(String domainName, Configuration configuration) throws ManagerException {
        expectOk(new SetServiceConfigurationMessage(domainName, configuration));
    }

    public void startService(String domainName, ServiceDescriptor serviceDescriptor) throws ManagerException {
        expectOk(new StartServiceMessage(domainName, serviceDescriptor));
    }

    public void stopService(String domainName, ServiceDescriptor serviceDescriptor) throws ManagerException {
        expectOk(new StopServiceMessage(domainName, serviceDescriptor));
    }

    public void testDatastoreService(ServiceDescriptor serviceDescriptor) throws ManagerException {
        // Success means an OkMessage reply; any ErrorMessage the server sends instead is thrown as
        // ManagerRemoteException with its code, description and details.
        expectOk(new TestDatastoreServiceMessage(serviceDescriptor));
    }

    public void testLogService(ServiceDescriptor serviceDescriptor) throws ManagerException {
        expectOk(new TestLogServiceMessage(serviceDescriptor));
    }

    public void testAuthenticationService(ServiceDescriptor serviceDescriptor, String type, String username, String password) throws ManagerException {
        // The username and password travel in the message, over the SSL connection, with the
        // descriptor and type.
        expectOk(new TestAuthenticationServiceMessage(serviceDescriptor, type, username, password));
    }

    public Report[] getReports(String domainName) throws ManagerException {
        return call(new GetReportsMessage(domainName), ReportsMessage.class).getReports();
    }

    public void storeReport(String domainName, Report report) throws ManagerException {
        expectOk(new StoreReportMessage(domainName, report));
    }

    public void deleteReport(String domainName, String reportName) throws ManagerException {
        expectOk(new DeleteReportMessage(domainName, reportName));
    }

    public void storeReverseProxy(String domainName, ResourceDescriptor descriptor) throws ManagerException {
        expectOk(new StoreReverseProxyMessage(domainName, descriptor));
    }

    public void deleteReverseProxy(String domainName, String name) throws ManagerException {
        // Reverse proxies are deleted by name but stored from a full ResourceDescriptor.
        expectOk(new DeleteReverseProxyMessage(domainName, name));
    }

    public void testReverseProxy(ResourceDescriptor descriptor) throws ManagerException {
        // Only the descriptor is sent; no domain name goes with this test, as with the datastore,
        // log and trading partner tests.
        expectOk(new TestReverseProxyMessage(descriptor));
    }

    public IPAccessRule[] getAccessRules(String domainName) throws ManagerException {
        return call(new GetAccessRulesMessage(domainName), AccessRulesMessage.class).getRules();
    }

    public void setAccessRules(String domainName, IPAccessRule[] accessRules) throws ManagerException {
        // Sends the complete rule array for the domain in one message.
        expectOk(new SetAccessRulesMessage(domainName, accessRules));
    }

    public Account[] getAccounts(String domainName) throws ManagerException {
        return call(new GetAccountsMessage(domainName), AccountsMessage.class).getAccounts();
    }

    public Account getAccount(String domainName, String accountName) throws ManagerException {
        // One account by name, whereas getAccounts returns all accounts of the domain.
        return call(new GetAccountMessage(domainName, accountName), AccountMessage.class).getAccount();
    }

    public Map getAccountQuotas(String domainName) throws ManagerException {
        // Returns the reply's raw Map unchanged; its key and value types are not fixed here.
        return call(new GetAccountQuotasMessage(domainName), AccountQuotasMessage.class).getQuotas();
    }

    public void storeAccount(String domainName, Account account) throws ManagerException {
        expectOk(new StoreAccountMessage(domainName, account));
    }

    public void deleteAccount(String domainName, String accountName) throws ManagerException {
        expectOk(new DeleteAccountMessage(domainName, accountName));
    }

    public Group[] getGroups(String domainName) throws ManagerException {
        return call(new GetGroupsMessage(domainName), GroupsMessage.class).getGroups();
    }

    public void storeGroup(String domainName, Group group) throws ManagerException {
        expectOk(new StoreGroupMessage(domainName, group));
    }

    public void deleteGroup(String domainName, String name) throws ManagerException {
        expectOk(new DeleteGroupMessage(domainName, name));
    }

    public void storeAccountTemplate(String domainName, AccountTemplate accountTemplate) throws ManagerException {
        expectOk(new StoreAccountTemplateMessage(domainName, accountTemplate));
    }

    public void deleteAccountTemplate(String domainName, String name) throws ManagerException {
        expectOk(new DeleteAccountTemplateMessage(domainName, name));
    }

    public DirectoryMonitor[] getMonitors(String domainName) throws ManagerException {
        return call(new GetMonitorsMessage(domainName), MonitorsMessage.class).getMonitors();
    }

    public void storeMonitor(String domainName, DirectoryMonitor monitor) throws ManagerException {
        expectOk(new StoreMonitorMessage(domainName, monitor));
    }

    public void deleteMonitor(String domainName, String monitorName) throws ManagerException {
        expectOk(new DeleteMonitorMessage(domainName, monitorName));
    }

    public void storeDropZone(String domainName, DropZoneDescriptor descriptor) throws ManagerException {
        expectOk(new StoreDropZoneMessage(domainName, descriptor));
    }

    public void deleteDropZone(String domainName, String name) throws ManagerException {
        expectOk(new DeleteDropZoneMessage(domainName, name));
    }

    public void purgeDropZone(String domainName, String name) throws ManagerException {
        expectOk(new PurgeDropZoneMessage(domainName, name));
    }

    public void storeWebTheme(String domainName, WebTheme theme) throws ManagerException {
        expectOk(new StoreWebThemeMessage(domainName, theme));
    }

    public void deleteWebTheme(String domainName, String name) throws ManagerException {
        expectOk(new DeleteWebThemeMessage(domainName, name));
    }

    public void storeTradingPartner(String domainName, TradingPartner partner) throws ManagerException {
        expectOk(new StoreTradingPartnerMessage(domainName, partner));
    }

    public void deleteTradingPartner(String domainName, String name) throws ManagerException {
        expectOk(new DeleteTradingPartnerMessage(domainName, name));
    }

    public void testTradingPartner(TradingPartner partner) throws ManagerException {
        // Like the other test methods, it sends only the object under test and no domain name.
        expectOk(new TestTradingPartnerMessage(partner));
    }

    public Contact[] getContacts(String domainName) throws ManagerException {
        return call(new GetContactsMessage(domainName), ContactsMessage.class).getContacts();
    }

    public void storeContact(String domainName, Contact contact) throws ManagerException {
        expectOk(new StoreContactMessage(domainName, contact));
    }

    public void deleteContact(String domainName, Contact contact) throws ManagerException {
        // The contact is identified by the Contact object itself, not by a name string as in most
        // other delete methods.
        expectOk(new DeleteContactMessage(domainName, contact));
    }

    public void startFileIndexing() throws ManagerException {
        // Takes no arguments and names no domain.
        expectOk(new StartFileIndexingMessage());
    }

    public void kickUser(String domainName, String username, boolean disableUser) throws ManagerException {
        // The disableUser flag travels in the message together with the domain and user name.
        expectOk(new KickUserMessage(domainName, username, disableUser));
    }

    public String getLog(String domainName, int lines) throws ManagerException {
        // lines is forwarded as given, and the log comes back as a single String from
        // LogMessage.getData().
        return call(new GetLogMessage(domainName, lines), LogMessage.class).getData();
    }

    public void runTrigger(String domainName, String triggerName) throws ManagerException {
        expectOk(new RunTriggerMessage(domainName, triggerName));
    }

    public TriggerState[] getTriggerStates(String domainName) throws ManagerException {
        return call(new GetTriggerStatesMessage(domainName), TriggerStatesMessage.class).getStates();
    }

    public void killTrigger(String domainName, long eventID) throws ManagerException {
        // Identified by a numeric event ID rather than the trigger name that runTrigger uses.
        expectOk(new KillTriggerMessage(domainName, eventID));
    }

    public void closeDomainConnection(String domainName, String protocolName, int connectionId, String message,
                                      int operationCode) throws ManagerException {
        // All five arguments are forwarded unchanged in one message.
        expectOk(new CloseDomainConnectionMessage(domainName, protocolName, connectionId, message, operationCode));
    }

    public void newLogSearch(String domainName, LogSearch search) throws ManagerException {
        // Creates the search; startLogSearch and deleteLogSearch below identify searches by report
        // name.
        expectOk(new NewLogSearchMessage(domainName, search));
    }

    public List<LogSearch> getLogSearches(String domainName) throws ManagerException {
        return call(new GetLogSearchesMessage(domainName), LogSearchesMessage.class).getSearches();
    }

    public String getLogSearchResult(String domainName, String reportName, int maxLines) throws ManagerException {
        // Shares the LogMessage reply type with getLog.
        return call(new GetLogSearchResultMessage(domainName, reportName, maxLines), LogMessage.class).getData();
    }

    public void startLogSearch(String domainName, String reportName) throws ManagerException {
        expectOk(new StartLogSearchMessage(domainName, reportName));
    }

    public void deleteLogSearch(String domainName, String reportName) throws ManagerException {
        expectOk(new DeleteLogSearchMessage(domainName, reportName));
    }

    public List<DlpRule> getDlpRules(String domainName) throws ManagerException {
        return call(new GetDlpRulesMessage(domainName), DlpRulesMessage.class).getRules();
    }

    public void storeDlpRule(String domainName, DlpRule rule) throws ManagerException {
        expectOk(new StoreDlpRuleMessage(domainName, rule));
    }

    public void deleteDlpRule(String domainName, String name) throws ManagerException {
        expectOk(new DeleteDlpRuleMessage(domainName, name));
    }

    /**
     * Synchronized so that only one request is in flight at a time and no other thread can read
     * the reply meant for this request.
     */
    private synchronized <T extends Message> T call(Message request, Class<T> responseType) throws ManagerException {
        if (connection == null) {
            // Raised before touching the network, for example when open() was never called or an
            // earlier I/O failure closed the session.
            throw new ManagerIOException("not connected");
        }
        Message response;
        try {
            connection.write(request);
            // Exactly one reply is read for each request written.
            response = connection.read();
        } catch (Exception e) {
            // Any write or read failure ends the session, so every later call fails with "not
            // connected" until open() succeeds again.
            close();
            throw new ManagerIOException(e);
        }
        // Error replies are checked before the type test, so an ErrorMessage never shows up as the
        // generic mismatch below.
        if (response instanceof ErrorMessage) {
            ErrorMessage error = (ErrorMessage) response;
            // String.valueOf turns a null description or details into the text "null" instead of
            // passing null on.
            throw new ManagerRemoteException(error.getCode(), String.valueOf(error.getDescription()),
                    String.valueOf(error.getDetails()));
        }
        // A reply of the wrong kind, say an OkMessage where KeysMessage was expected, or a null
        // reply, becomes a ManagerException with the reply's text; the session stays open.
        if (!responseType.isInstance(response)) {
            throw new ManagerException(String.valueOf(response));
        }
        // Cannot fail here, because isInstance was checked just above.
        return responseType.cast(response);
    }

    private void expectOk(Message request) throws ManagerException {
        // The OkMessage returned by call is discarded; only the absence of an exception matters.
        call(request, OkMessage.class);
    }
}
