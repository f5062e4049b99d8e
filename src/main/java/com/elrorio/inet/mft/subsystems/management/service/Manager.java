/*
 * Declares a management API for a server and its domains: opening and closing the manager, reading
 * and replacing server-wide settings, administrators, keys and failover state, and creating,
 * controlling and editing domains with their services, accounts, groups, monitors, drop zones,
 * themes, partners, contacts, triggers, log searches and DLP rules. Apart from close, isOpen and
 * the ManagerConfiguration getter and setter, every method throws the checked ManagerException.
 * Most per-domain calls take the domain name as their first String argument. The test methods take
 * only a descriptor or partner and no domain. Failures come as ManagerException or one of its two
 * subclasses, ManagerIOException and ManagerRemoteException, which also carries an ErrorCode, a
 * description and details.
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
import com.elrorio.inet.mft.subsystems.management.ErrorCode;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.resources.ResourceDescriptor;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface Manager {

    /**
     * open is the only lifecycle method that declares ManagerException; close declares no checked
     * exception, so it can be called from a finally block without a surrounding try.
     */
    void open() throws ManagerException;

    void close();

    boolean isOpen();

    /**
     * The ManagerConfiguration getter and setter declare no exception, unlike the
     * service-configuration accessors below, so callers can read or swap it without handling
     * ManagerException.
     */
    ManagerConfiguration getConfiguration();

    void setConfiguration(ManagerConfiguration configuration);

    ServerManagementServiceConfiguration getServerManagementServiceConfiguration() throws ManagerException;

    void setServerManagementServiceConfiguration(ServerManagementServiceConfiguration configuration)
        throws ManagerException;

    /**
     * Server parameters and statistics can only be read here: the interface has no setters for
     * them.
     */
    ServerParameters getServerParameters() throws ManagerException;

    ServerStatistics getServerStatistics() throws ManagerException;

    Set<Administrator> getAdministrators() throws ManagerException;

    void setAdministrators(Set<Administrator> administrators) throws ManagerException;

    /**
     * Database drivers travel as a plain String array in both directions.
     */
    String[] getDbDrivers() throws ManagerException;

    void setDbDrivers(String[] dbDrivers) throws ManagerException;

    Keys getKeys() throws ManagerException;

    void setKeys(Keys keys) throws ManagerException;

    /**
     * Asks about one key by name, apart from the whole Keys object that getKeys and setKeys
     * exchange.
     */
    boolean isKeyUsed(String keyName) throws ManagerException;

    SearchingServiceConfiguration getSearchingServiceConfiguration() throws ManagerException;

    void setSearchingServiceConfiguration(SearchingServiceConfiguration configuration) throws ManagerException;

    DocumentViewerConfiguration getDocumentViewerConfiguration() throws ManagerException;

    void setDocumentViewerConfiguration(DocumentViewerConfiguration configuration) throws ManagerException;

    ManagementAccessServiceConfiguration getManagementAccessServiceConfiguration() throws ManagerException;

    void setManagementAccessServiceConfiguration(ManagementAccessServiceConfiguration config) throws ManagerException;

    /**
     * The email and web accessors are named as configurations but exchange descriptor types,
     * EmailServiceDescriptor and WebServiceDescriptor.
     */
    EmailServiceDescriptor getEmailServiceConfiguration() throws ManagerException;

    void setEmailServiceConfiguration(EmailServiceDescriptor descriptor) throws ManagerException;

    WebServiceDescriptor getWebServiceConfiguration() throws ManagerException;

    void setWebServiceConfiguration(WebServiceDescriptor configuration) throws ManagerException;

    JmxServiceConfiguration getJmxServiceConfiguration() throws ManagerException;

    void setJmxServiceConfiguration(JmxServiceConfiguration configuration) throws ManagerException;

    FailoverServiceConfiguration getFailoverServiceConfiguration() throws ManagerException;

    void setFailoverServiceConfiguration(FailoverServiceConfiguration configuration) throws ManagerException;

    /**
     * Takes an auth id, an int server id, a long timeout, a name, a root directory, an
     * IPSubstitutor and a log flag; getSyncState is the separate read call that returns a
     * FailoverSyncState.
     */
    void syncServerState(String authId,
                         int serverId,
                         long timeout,
                         String name,
                         String rootDir,
                         IPSubstitutor substitutor,
                         boolean log) throws ManagerException;

    FailoverSyncState getSyncState() throws ManagerException;

    /**
     * Names and full DomainDescriptor objects come from separate calls, so a caller that needs
     * only names can skip the descriptors.
     */
    String[] getDomainNames() throws ManagerException;

    DomainDescriptor[] getDomains() throws ManagerException;

    DomainDescriptor getDomain(String domainName) throws ManagerException;

    void deleteDomain(String domainName) throws ManagerException;

    /**
     * storeDomain identifies the domain through the descriptor itself, while the calls around it
     * take the domain name as a String.
     */
    void storeDomain(DomainDescriptor domainDescriptor) throws ManagerException;

    void setDomainDescription(String domainName, String description) throws ManagerException;

    /**
     * Start, stop, pause and resume each address a domain by its name alone.
     */
    void startDomain(String domainName) throws ManagerException;

    void stopDomain(String domainName) throws ManagerException;

    void pauseDomain(String domainName) throws ManagerException;

    void resumeDomain(String domainName) throws ManagerException;

    DomainStatistics getDomainStatistics(String domainName) throws ManagerException;

    DomainsAutoStart getDomainsAutostart() throws ManagerException;

    void setDomainsAutostart(DomainsAutoStart domainsAutoStart) throws ManagerException;

    /**
     * Services are added, removed, started and stopped by descriptor, while
     * setServiceConfiguration takes a Configuration object for the domain instead.
     */
    void addService(String domainName, ServiceDescriptor serviceDescriptor) throws ManagerException;

    void deleteService(String domainName, ServiceDescriptor serviceDescriptor) throws ManagerException;

    void setServiceConfiguration(String domainName, Configuration configuration) throws ManagerException;

    void startService(String domainName, ServiceDescriptor serviceDescriptor) throws ManagerException;

    void stopService(String domainName, ServiceDescriptor serviceDescriptor) throws ManagerException;

    /**
     * None of the three test methods takes a domain name; testAuthenticationService also receives
     * a type, a username and a password to try.
     */
    void testDatastoreService(ServiceDescriptor serviceDescriptor) throws ManagerException;

    void testLogService(ServiceDescriptor serviceDescriptor) throws ManagerException;

    void testAuthenticationService(ServiceDescriptor serviceDescriptor, String type, String username, String password) throws ManagerException;

    Report[] getReports(String domainName) throws ManagerException;

    void storeReport(String domainName, Report report) throws ManagerException;

    void deleteReport(String domainName, String reportName) throws ManagerException;

    /**
     * Reverse proxies are stored from a generic ResourceDescriptor but deleted by name.
     */
    void storeReverseProxy(String domainName, ResourceDescriptor descriptor) throws ManagerException;

    void deleteReverseProxy(String domainName, String name) throws ManagerException;

    void testReverseProxy(ResourceDescriptor descriptor) throws ManagerException;

    IPAccessRule[] getAccessRules(String domainName) throws ManagerException;

    void setAccessRules(String domainName, IPAccessRule[] accessRules) throws ManagerException;

    Account[] getAccounts(String domainName) throws ManagerException;

    Account getAccount(String domainName, String accountName) throws ManagerException;

    /**
     * Returns a raw Map with no type arguments, so callers must cast its keys and values
     * themselves.
     */
    Map getAccountQuotas(String domainName) throws ManagerException;

    void storeAccount(String domainName, Account account) throws ManagerException;

    void deleteAccount(String domainName, String accountName) throws ManagerException;

    Group[] getGroups(String domainName) throws ManagerException;

    void storeGroup(String domainName, Group group) throws ManagerException;

    void deleteGroup(String domainName, String name) throws ManagerException;

    void storeAccountTemplate(String domainName, AccountTemplate accountTemplate) throws ManagerException;

    void deleteAccountTemplate(String domainName, String name) throws ManagerException;

    DirectoryMonitor[] getMonitors(String domainName) throws ManagerException;

    void storeMonitor(String domainName, DirectoryMonitor monitor) throws ManagerException;

    void deleteMonitor(String domainName, String monitorName) throws ManagerException;

    void storeDropZone(String domainName, DropZoneDescriptor descriptor) throws ManagerException;

    void deleteDropZone(String domainName, String name) throws ManagerException;

    void purgeDropZone(String domainName, String name) throws ManagerException;

    void storeWebTheme(String domainName, WebTheme theme) throws ManagerException;

    void deleteWebTheme(String domainName, String name) throws ManagerException;

    void storeTradingPartner(String domainName, TradingPartner partner) throws ManagerException;

    void deleteTradingPartner(String domainName, String name) throws ManagerException;

    void testTradingPartner(TradingPartner partner) throws ManagerException;

    Contact[] getContacts(String domainName) throws ManagerException;

    void storeContact(String domainName, Contact contact) throws ManagerException;

    /**
     * Contacts are deleted by passing the Contact object, whereas accounts, groups, templates,
     * monitors, drop zones, themes, partners and DLP rules are deleted by name.
     */
    void deleteContact(String domainName, Contact contact) throws ManagerException;

    void startFileIndexing() throws ManagerException;

    /**
     * The disableUser flag travels in the same call as the username.
     */
    void kickUser(String domainName, String username, boolean disableUser) throws ManagerException;

    /**
     * The int line count is passed through, and the log comes back as one String.
     */
    String getLog(String domainName, int lines) throws ManagerException;

    void runTrigger(String domainName, String triggerName) throws ManagerException;

    TriggerState[] getTriggerStates(String domainName) throws ManagerException;

    /**
     * Triggers are run by name but killed by a long event ID rather than a name.
     */
    void killTrigger(String domainName, long eventID) throws ManagerException;

    /**
     * A connection is picked by protocol name and int connection id, and the call also carries a
     * message and an int operation code.
     */
    void closeDomainConnection(String domainName,
            String protocolName,
            int connectionId,
            String message,
            int operationCode) throws ManagerException;

    /**
     * A log search is created from a LogSearch object; the start, result and delete calls then
     * address it by a report-name String, and getLogSearchResult caps its output at maxLines.
     */
    void newLogSearch(String domainName, LogSearch search) throws ManagerException;

    List<LogSearch> getLogSearches(String domainName) throws ManagerException;

    String getLogSearchResult(String domainName, String reportName, int maxLines) throws ManagerException;

    void startLogSearch(String domainName, String reportName) throws ManagerException;

    void deleteLogSearch(String domainName, String reportName) throws ManagerException;

    /**
     * DLP rules come back as a List, while most other per-domain collections here are arrays.
     */
    List<DlpRule> getDlpRules(String domainName) throws ManagerException;

    void storeDlpRule(String domainName, DlpRule rule) throws ManagerException;

    void deleteDlpRule(String domainName, String name) throws ManagerException;

    /**** Exceptions ****/

    class ManagerException extends Exception {

        /**
         * The four constructors mirror those of Exception: none, message, message with cause, and
         * cause alone.
         */
        public ManagerException() {
            super();
        }

        public ManagerException(String message) {
            super(message);
        }

        public ManagerException(String message, Throwable cause) {
            super(message, cause);
        }

        public ManagerException(Throwable cause) {
            super(cause);
        }
    }

    class ManagerIOException extends ManagerException {

        /**
         * Only the message form and the cause form are offered; there is no constructor that takes
         * both.
         */
        public ManagerIOException(String message) {
            super(message);
        }

        public ManagerIOException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Carries a remote error's ErrorCode, description and details, both as public fields and
     * inside the formatted message.
     */
    class ManagerRemoteException extends ManagerException {
        /**
         * Format string for the exception message; the constructor fills it with code, description
         * and details, in that order.
         */
        private static final String messageFormat = decode(unmask(""));

        public final ErrorCode code;
        public final String description;
        public final String details;

        public ManagerRemoteException(ErrorCode code, String description, String details) {
            // The super call must be the first statement, so the message is built from the raw
            // arguments before any Assert.notNull check runs.
            super(String.format(messageFormat, code, description, details));

            Assert.notNull(code);
            this.code = code;

            Assert.notNull(description);
            this.description = description;

            Assert.notNull(details);
            this.details = details;
        }

        // Decoding of the obfuscated string constants
        private static char[] unmask(String text) {
            // Text of two or more characters passes through as its plain char array; the mask
            // branch only touches shorter text.
            char[] chars = text.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 0x1a;
            }
            return chars;
        }

        private static String decode(char[] chars) {
            // Each character is XORed with one of five keys picked by its index modulo 5, so the
            // key pattern repeats every fifth character; the result is interned.
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 120;
                        break;
                    case 1:
                        key = 116;
                        break;
                    case 2:
                        key = 75;
                        break;
                    case 3:
                        key = 24;
                        break;
                    default:
                        key = 26;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }
}
