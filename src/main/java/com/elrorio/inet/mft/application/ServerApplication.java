/*
 * Boots a server process. main sets up logging, logs a version string, registers the BouncyCastle
 * provider and default SSL parameters, and then builds and starts a ServerApplication. The
 * constructor wires several dozen subsystems in an order set by their constructor arguments. Most
 * of them persist settings through one EncryptedDataFileFactory, or through transacted file
 * sources that share a single FileResourceManager. start() starts each subsystem with this object
 * as its context, then starts the domains, the management service and license publication. On
 * failure, or through a JVM shutdown hook, dispose() tears everything down and stops the resource
 * manager last. Most paths, names and messages come from encodedStrings, which is filled when the
 * class initializes.
 */
package com.elrorio.inet.mft.application;

import com.elrorio.ChainedProcessor;
import com.elrorio.DigitalSigner;
import com.elrorio.ServerLicenseFile;
import com.elrorio.inet.mft.TriggerServiceConfiguration;
import com.elrorio.inet.mft.functions.GetServerVersionFunction;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.subsystems.AddressBookService;
import com.elrorio.inet.mft.subsystems.AdministratorSynchronizer;
import com.elrorio.inet.mft.subsystems.CoreServiceFactory;
import com.elrorio.inet.mft.subsystems.DataFileProvider;
import com.elrorio.inet.mft.subsystems.DbDriverService;
import com.elrorio.inet.mft.subsystems.DbStoreServiceProvider;
import com.elrorio.inet.mft.subsystems.DirectoryMonitorService;
import com.elrorio.inet.mft.subsystems.DlpRuleFileStore;
import com.elrorio.inet.mft.subsystems.DlpRuleService;
import com.elrorio.inet.mft.subsystems.DomainConnectionMonitor;
import com.elrorio.inet.mft.subsystems.DomainManager;
import com.elrorio.inet.mft.subsystems.EmailService;
import com.elrorio.inet.mft.subsystems.EmbeddedWebService;
import com.elrorio.inet.mft.subsystems.EncryptedDataFileFactory;
import com.elrorio.inet.mft.subsystems.EncryptedLongDataFile;
import com.elrorio.inet.mft.subsystems.FailoverService;
import com.elrorio.inet.mft.subsystems.FileAdministratorRepository;
import com.elrorio.inet.mft.subsystems.FileRecordStoreServiceFactory;
import com.elrorio.inet.mft.subsystems.HostAddressValidator;
import com.elrorio.inet.mft.subsystems.JmxServiceConfigurationFile;
import com.elrorio.inet.mft.subsystems.JmxServiceManager;
import com.elrorio.inet.mft.subsystems.KeystoreManager;
import com.elrorio.inet.mft.subsystems.LicenseChecker;
import com.elrorio.inet.mft.subsystems.LicenseService;
import com.elrorio.inet.mft.subsystems.LinesDataFile;
import com.elrorio.inet.mft.subsystems.PasswordResetService;
import com.elrorio.inet.mft.subsystems.ProductLicenseCheck;
import com.elrorio.inet.mft.subsystems.RecordStoreService;
import com.elrorio.inet.mft.subsystems.RemoteResourceFactory;
import com.elrorio.inet.mft.subsystems.ServerLicenseHandler;
import com.elrorio.inet.mft.subsystems.ServiceState;
import com.elrorio.inet.mft.subsystems.TradingPartnerService;
import com.elrorio.inet.mft.subsystems.TransferService;
import com.elrorio.inet.mft.subsystems.WebConfigurationFile;
import com.elrorio.inet.mft.subsystems.WebServiceParameters;
import com.elrorio.inet.mft.subsystems.WebThemeService;
import com.elrorio.inet.mft.subsystems.accounts.AccountTemplateServiceManager;
import com.elrorio.inet.mft.subsystems.audit.DBLogSubsystem;
import com.elrorio.inet.mft.subsystems.audit.FileLogSubsystem;
import com.elrorio.inet.mft.subsystems.audit.FileSearchStore;
import com.elrorio.inet.mft.subsystems.audit.LogRecordCodec;
import com.elrorio.inet.mft.subsystems.audit.LogSearchService;
import com.elrorio.inet.mft.subsystems.audit.SyslogServiceHandler;
import com.elrorio.inet.mft.subsystems.authentication.AccountAuthenticationSubsystem;
import com.elrorio.inet.mft.subsystems.authentication.CustomAuthenticationSubsystem;
import com.elrorio.inet.mft.subsystems.authentication.DBAccessAuthenticationService;
import com.elrorio.inet.mft.subsystems.authentication.DBAuthenticationService;
import com.elrorio.inet.mft.subsystems.authentication.LDAPAccessAuthenticationService;
import com.elrorio.inet.mft.subsystems.authentication.LDAPAuthenticationService;
import com.elrorio.inet.mft.subsystems.authentication.ntlm.NtlmAuthenticationProvider;
import com.elrorio.inet.mft.subsystems.authentication.pam.PamAuthenticationServiceProvider;
import com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.PhoneFactorServiceFactory;
import com.elrorio.inet.mft.subsystems.docviewer.DocumentViewerService;
import com.elrorio.inet.mft.subsystems.dropzone.DropZoneSubsystem;
import com.elrorio.inet.mft.subsystems.management.ServerManagementServiceConfigurationFile;
import com.elrorio.inet.mft.subsystems.management.SocketConnectorFactory;
import com.elrorio.inet.mft.subsystems.management.service.ClientManager;
import com.elrorio.inet.mft.subsystems.management.service.HeartBeat;
import com.elrorio.inet.mft.subsystems.management.service.ServerManagementService;
import com.elrorio.inet.mft.subsystems.reporting.ReportingServiceFactory;
import com.elrorio.inet.mft.subsystems.searching.CharsetReader;
import com.elrorio.inet.mft.subsystems.searching.FileTextExtractor;
import com.elrorio.inet.mft.subsystems.searching.HtmlTextExtractor;
import com.elrorio.inet.mft.subsystems.searching.IndexStorage;
import com.elrorio.inet.mft.subsystems.searching.LuceneSearchIndex;
import com.elrorio.inet.mft.subsystems.searching.MimeTypeDataFile;
import com.elrorio.inet.mft.subsystems.searching.OfficeTextExtractor;
import com.elrorio.inet.mft.subsystems.searching.PdfTextExtractor;
import com.elrorio.inet.mft.subsystems.searching.SearchingService;
import com.elrorio.inet.mft.subsystems.security.access.AccountAuthorizationServiceFactory;
import com.elrorio.inet.mft.subsystems.security.access.IPAccessServiceFactory;
import com.elrorio.inet.mft.subsystems.security.access.IPAuthorizationServiceFactory;
import com.elrorio.inet.mft.subsystems.security.access.ManagementAccessService;
import com.elrorio.inet.mft.subsystems.security.access.MaxConcurrentConnectionsServiceFactory;
import com.elrorio.inet.mft.subsystems.security.access.MaxIPConnectionsServiceFactory;
import com.elrorio.inet.mft.subsystems.security.access.PasswordComplianceServiceFactory;
import com.elrorio.inet.mft.subsystems.security.access.TimeAccessServiceFactory;
import com.elrorio.inet.mft.subsystems.security.transfer.AccountQuotaService;
import com.elrorio.inet.mft.subsystems.security.transfer.MaxDownloadsServiceFactory;
import com.elrorio.inet.mft.subsystems.security.transfer.MaxFileDownloadSizeServiceFactory;
import com.elrorio.inet.mft.subsystems.security.transfer.MaxFileUploadSizeServiceFactory;
import com.elrorio.inet.mft.subsystems.security.transfer.MaxSessionDownloadsServiceFactory;
import com.elrorio.inet.mft.subsystems.security.transfer.MaxSessionUploadsServiceFactory;
import com.elrorio.inet.mft.subsystems.security.transfer.MaxTransfersServiceFactory;
import com.elrorio.inet.mft.subsystems.security.transfer.MaxUploadsServiceFactory;
import com.elrorio.inet.mft.subsystems.security.transfer.UploadLimitServiceFactory;
import com.elrorio.inet.mft.subsystems.transport.AftpTransportService;
import com.elrorio.inet.mft.subsystems.transport.FtpTransport;
import com.elrorio.inet.mft.subsystems.transport.SftpServerSubsystem;
import com.elrorio.inet.mft.subsystems.transport.WebDavServiceFactory;
import com.elrorio.inet.mft.subsystems.transport.http.HttpServiceFactory;
import com.elrorio.inet.mft.subsystems.triggers.TriggerServiceFactory;
import com.elrorio.pgp.PGPKeystoreCodec;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileTools;
import com.elrorio.util.NamedThreadFactory;
import com.elrorio.util.TimeSpan;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.io.ComponentCodec;
import com.elrorio.util.io.ComponentFile;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.io.DataSource;
import com.elrorio.util.io.EncipheredSource;
import com.elrorio.util.io.FileSource;
import com.elrorio.util.io.transaction.JDKLogger;
import com.elrorio.util.io.transaction.TransactedFileSource;
import com.elrorio.util.io.xml.XMLDataReader;
import com.elrorio.util.io.xml.XMLDataWriter;
import com.elrorio.util.jar.ManifestClassProvider;
import com.elrorio.util.keystore.CertificateMapCodec;
import com.elrorio.util.keystore.KeyPairMapCodec;
import com.elrorio.util.keystore.PublicKeyMapCodec;
import com.elrorio.util.keystore.SshPublicKeyString;
import com.elrorio.util.keystore.files.jce.DSAKeyPairReader;
import com.elrorio.util.keystore.files.jce.JCE;
import com.elrorio.util.keystore.files.jce.JCEPublicKeyReader;
import com.elrorio.util.keystore.files.jce.RSAKeyPairReader;
import com.elrorio.util.log.LogManagerTools;
import com.elrorio.util.net.socket.SocketSslConnectionProtector;
import com.elrorio.util.net.ssl.KeystoreSSLContextFactory;
import com.elrorio.util.net.ssl.SSLContextTools;
import com.elrorio.util.net.ssl.SSLParametersFile;

import java.security.Security;
import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.transaction.file.FileResourceManager;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Extends CommonEventContext, so the instance itself is the context passed to every subsystem's
 * start(this) call and to the RemoteResourceFactory built in the constructor.
 */
public class ServerApplication extends CommonEventContext {

    /**
     * Shared by every TransactedFileSource and by the EncryptedDataFileFactory. It is created
     * before any of them, started first in start() and stopped last in dispose(), because every
     * transacted file depends on it.
     */
    private FileResourceManager resourceManager;

    /**
     * Started second in start(), after the resource manager. Its publishLicense() is called only
     * after every other subsystem and the domains are running.
     */
    private LicenseService licenseService;

    private DbDriverService dbDriversService;

    private KeystoreManager keystoreService;

    private SearchingService searchingService;

    private DocumentViewerService documentViewerService;

    private ManagementAccessService managementAccessService;

    private EmailService emailService;

    private PasswordResetService resetLostPasswordService;

    private RecordStoreService backupService;

    private EmbeddedWebService webService;

    /**
     * Passed into the administrator, failover, log-search, DLP, web theme, address book and
     * management services. That is why createDomainService runs early in the constructor.
     */
    private DomainManager domainService;

    private FailoverService failoverService;

    private DomainConnectionMonitor utilityService;

    /**
     * Built by initAdministratorService and handed to JmxServiceManager and
     * ServerManagementService. start() and dispose() make no call on it directly.
     */
    private AdministratorSynchronizer administratorService;

    /**
     * Created in initJmxService from administratorService. After startup it is also used to
     * register the searching statistics bean.
     */
    private JmxServiceManager jmxService;

    private LogSearchService logSearchService;

    /**
     * Read by the trigger, FTP, SFTP, AFTP, HTTP, WebDAV and management constructors, so it must
     * be assigned before any of them.
     */
    private DlpRuleService dlpService;

    /**
     * Declared as DataFileProvider but assigned an EncryptedDataFileFactory. Nearly every
     * subsystem built after initServiceFileFactory receives this same instance.
     */
    private DataFileProvider serviceFileFactory;

    private CoreServiceFactory coreServiceFactory;

    private AccountTemplateServiceManager accountsService;

    private AccountAuthenticationSubsystem localAuthService;

    private CustomAuthenticationSubsystem basicAuthService;

    private DBAccessAuthenticationService ldapAuthService;

    private DBAuthenticationService radiusAuthService;

    private LDAPAccessAuthenticationService certificateAuthService;

    private LDAPAuthenticationService tokenAuthService;

    private NtlmAuthenticationProvider ntlmService;

    private PamAuthenticationServiceProvider pamService;

    private PhoneFactorServiceFactory phoneFactorService;

    private DbStoreServiceProvider dbStoreService;

    private ServiceState serviceStateService;

    private FileRecordStoreServiceFactory fileRecordStoreService;

    private FileLogSubsystem auditService;

    private DBLogSubsystem auditLogService;

    private SyslogServiceHandler auditTrailService;

    private TriggerServiceFactory triggerService;

    private TransferService transferService;

    private ReportingServiceFactory reportingService;

    private IPAccessServiceFactory ipAccessService;

    private TimeAccessServiceFactory timeAccessService;

    private IPAuthorizationServiceFactory ipAuthorizationService;

    private AccountAuthorizationServiceFactory accountAuthorizationService;

    private MaxConcurrentConnectionsServiceFactory maxConcurrentConnectionsService;

    private MaxIPConnectionsServiceFactory maxIpConnectionsService;

    private UploadLimitServiceFactory uploadLimitService;

    private MaxFileDownloadSizeServiceFactory maxFileDownloadSizeService;

    private MaxFileUploadSizeServiceFactory maxFileUploadSizeService;

    private MaxSessionDownloadsServiceFactory maxSessionDownloadsService;

    private MaxSessionUploadsServiceFactory maxSessionUploadsService;

    private MaxDownloadsServiceFactory maxDownloadsService;

    private MaxUploadsServiceFactory maxUploadsService;

    private MaxTransfersServiceFactory maxTransfersService;

    private PasswordComplianceServiceFactory passwordComplianceService;

    private DirectoryMonitorService directoryMonitorService;

    private DropZoneSubsystem dropZoneService;

    private WebThemeService webThemeService;

    private TradingPartnerService tradingPartnerService;

    private AddressBookService addressBookService;

    private FtpTransport transportService;

    private SftpServerSubsystem sftpService;

    private AftpTransportService aftpService;

    private HttpServiceFactory httpService;

    private WebDavServiceFactory webDavService;

    private AccountQuotaService accountQuotaService;

    private ServerManagementService serverManagementService;

    /**
     * final and assigned at the very end of the constructor. The instance logging helpers
     * therefore work only once construction has completed. The static helpers look up a logger
     * under the same table entry, so both paths write to one logger.
     */
    private final Logger logger;

    /**
     * An exception from logging setup, construction or start is logged at SEVERE, and the JVM
     * exits with status 1. If the failure came from start(), every subsystem has already been
     * disposed before the exception arrives here.
     */
    public static void main(String[] args) {
        try {
            // The log manager is configured first, so every later message, including the version
            // line, goes through the file-based configuration.
            initLogManager();
            logApplicationVersion();
            // Providers are registered before any instance is constructed. Key, certificate and
            // SSL objects created during construction and start can therefore find BouncyCastle
            // algorithms.
            initSecurityProviders();
            // The constructor builds every subsystem without starting any. Nothing listens or runs
            // until start() is called on the new instance.
            new ServerApplication().start();
        } catch (Exception ex) {
            logErrorStartApplication(ex);
            System.exit(1);
        }
    }

    /**
     * Formats the version entry, which the constructor also copies into
     * GetServerVersionFunction.VERSION, into a message template from the table. The result is
     * logged at INFO.
     */
    private static void logApplicationVersion() {
        Logger.getLogger(encodedStrings[11]).log(Level.INFO,
                String.format(encodedStrings[149], encodedStrings[79]));
    }

    /**
     * Static so main can report a failure even when no instance was ever constructed.
     */
    private static void logErrorStartApplication(Exception ex) {
        Logger.getLogger(encodedStrings[11]).log(Level.SEVERE, encodedStrings[10], ex);
    }

    private static void initSecurityProviders() {
        // Security.addProvider appends the provider at the lowest preference position, so
        // providers already installed still answer first for the algorithms they support.
        Security.addProvider(new BouncyCastleProvider());
        // The table entry passed here is the same one used as the SSLParametersFile path by the
        // failover and management connection setups.
        SSLContextTools.initDefaultParameters(encodedStrings[43]);
    }

    /**
     * Uses a plain FileSource, because this runs before any instance, and so before the resource
     * manager, exists.
     */
    private static void initLogManager() throws Exception {
        LogManagerTools.initLogManager(new FileSource(encodedStrings[42]));
    }

    /**
     * Construction order follows dependencies. resourceManager comes before any transacted source,
     * and domainService before every service that takes it. administratorService comes before
     * jmxService, and dlpService and searchingService before the trigger and transport services.
     * Moving a line above one it depends on would pass a null into that constructor.
     */
    private ServerApplication() throws Exception {
        // Creates the base directory before any component below writes beneath it.
        FileTools.createDirectory(encodedStrings[87]);
        // Must run before every getTransactedSource call, since each one reads resourceManager.
        initFileResourceManager();
        licenseService = createLicenseService();
        dbDriversService = createDBDriversService();
        keystoreService = createKeystoreService();
        // Built before the transport and trigger factories, which each receive this instance.
        searchingService = createSearchingService();
        documentViewerService = createDocumentViewerService();
        managementAccessService = createManagementAccessService();
        emailService = createEmailService();
        resetLostPasswordService = createResetLostPasswordService();
        backupService = createBackupService();
        webService = createWebService();
        // Must come before initAdministratorService, createFailoverService, initLogSearchService
        // and initDlpService, all of which read domainService.
        domainService = createDomainService();
        failoverService = createFailoverService();
        utilityService = new DomainConnectionMonitor();
        // Reads domainService, set above, and must come before initJmxService, which reads
        // administratorService.
        initAdministratorService();
        initJmxService();
        initLogSearchService();
        initDlpService();
        // Needs resourceManager. Every subsystem from the next line on receives the resulting
        // serviceFileFactory.
        initServiceFileFactory();
        coreServiceFactory = new CoreServiceFactory(encodedStrings[66], serviceFileFactory);
        accountsService = new AccountTemplateServiceManager(encodedStrings[75],
                serviceFileFactory);
        localAuthService = new AccountAuthenticationSubsystem(encodedStrings[90],
                serviceFileFactory);
        basicAuthService = new CustomAuthenticationSubsystem(encodedStrings[86],
                serviceFileFactory);
        ldapAuthService = new DBAccessAuthenticationService(encodedStrings[94],
                serviceFileFactory);
        radiusAuthService = new DBAuthenticationService(encodedStrings[93],
                serviceFileFactory);
        certificateAuthService = new LDAPAccessAuthenticationService(encodedStrings[77],
                serviceFileFactory);
        tokenAuthService = new LDAPAuthenticationService(encodedStrings[71], serviceFileFactory
        );
        ntlmService = new NtlmAuthenticationProvider(encodedStrings[80], serviceFileFactory);
        pamService = new PamAuthenticationServiceProvider(encodedStrings[91],
                serviceFileFactory);
        phoneFactorService = new PhoneFactorServiceFactory(encodedStrings[50],
                serviceFileFactory);
        dbStoreService = new DbStoreServiceProvider(encodedStrings[85], serviceFileFactory
        );
        // ServiceState and FileRecordStoreServiceFactory each receive two further name-and-codec
        // pairs from ApplicationDefaults, beyond the shared file factory.
        serviceStateService = new ServiceState(encodedStrings[55], serviceFileFactory,
                encodedStrings[65], ApplicationDefaults.accountsCodec, encodedStrings[57],
                ApplicationDefaults.groupsCodec);
        fileRecordStoreService = new FileRecordStoreServiceFactory(encodedStrings[67],
                serviceFileFactory, encodedStrings[76], ApplicationDefaults.accountCodec,
                encodedStrings[82], ApplicationDefaults.groupCodec);
        // The two log subsystems each get their own LogConfiguration(false) instance rather than
        // sharing one.
        auditService = new FileLogSubsystem(encodedStrings[83], serviceFileFactory,
                new LogConfiguration(false));
        auditLogService = new DBLogSubsystem(encodedStrings[59], serviceFileFactory,
                new LogConfiguration(false));
        auditTrailService = new SyslogServiceHandler(encodedStrings[81], serviceFileFactory
        );
        // Reads dlpService and searchingService, both already set. It may throw while getFunctions
        // loads the function classes.
        initTriggerServiceFactory(serviceFileFactory);
        // RemoteResourceFactory receives this application while it is still being constructed.
        // Anything it reads from the instance during its own construction sees only the fields
        // assigned above this line.
        transferService = new TransferService(encodedStrings[54], serviceFileFactory,
                new RemoteResourceFactory(this));
        // Takes logSearchService, which initLogSearchService assigned earlier.
        reportingService = new ReportingServiceFactory(encodedStrings[89], serviceFileFactory,
                logSearchService);
        ipAccessService = new IPAccessServiceFactory(encodedStrings[52], serviceFileFactory
        );
        timeAccessService = new TimeAccessServiceFactory(encodedStrings[69],
                serviceFileFactory);
        ipAuthorizationService = new IPAuthorizationServiceFactory(encodedStrings[84],
                serviceFileFactory);
        accountAuthorizationService = new AccountAuthorizationServiceFactory(
                encodedStrings[74], serviceFileFactory);
        maxConcurrentConnectionsService = new MaxConcurrentConnectionsServiceFactory(
                encodedStrings[62], serviceFileFactory);
        maxIpConnectionsService = new MaxIPConnectionsServiceFactory(
                encodedStrings[60], serviceFileFactory);
        uploadLimitService = new UploadLimitServiceFactory(encodedStrings[92],
                serviceFileFactory);
        maxFileDownloadSizeService = new MaxFileDownloadSizeServiceFactory(
                encodedStrings[53], serviceFileFactory);
        maxFileUploadSizeService = new MaxFileUploadSizeServiceFactory(
                encodedStrings[51], serviceFileFactory);
        maxSessionDownloadsService = new MaxSessionDownloadsServiceFactory(
                encodedStrings[63], serviceFileFactory);
        maxSessionUploadsService = new MaxSessionUploadsServiceFactory(
                encodedStrings[73], serviceFileFactory);
        maxDownloadsService = new MaxDownloadsServiceFactory(encodedStrings[58],
                serviceFileFactory);
        maxUploadsService = new MaxUploadsServiceFactory(encodedStrings[61],
                serviceFileFactory);
        maxTransfersService = new MaxTransfersServiceFactory(encodedStrings[70],
                serviceFileFactory);
        passwordComplianceService = new PasswordComplianceServiceFactory(
                encodedStrings[56], serviceFileFactory);
        // Builds the directory monitor on serviceFileFactory, which must already be set.
        initDirectoryMonitorService();
        dropZoneService = new DropZoneSubsystem(encodedStrings[64], serviceFileFactory
        );
        // webThemeService and addressBookService both receive domainService.
        webThemeService = new WebThemeService(encodedStrings[88], serviceFileFactory,
                domainService);
        tradingPartnerService = new TradingPartnerService(encodedStrings[68], serviceFileFactory
        );
        addressBookService = new AddressBookService(encodedStrings[78], serviceFileFactory
                , domainService);
        // Every transport built from here on shares the single dlpService and searchingService
        // instances.
        transportService = new FtpTransport(encodedStrings[72], serviceFileFactory,
                ApplicationDefaults.ftpConfiguration, dlpService, searchingService);
        // The SFTP and AFTP factories each create their own cached thread pool, so transports do
        // not share worker threads.
        sftpService = createSftpServiceFactory(serviceFileFactory);
        aftpService = createAftpServiceFactory(serviceFileFactory);
        httpService = createHttpServiceFactory(serviceFileFactory);
        webDavService = createWebDavServiceFactory(serviceFileFactory);
        // Uses its own data file, with a key and IV from ApplicationDefaults, instead of
        // serviceFileFactory.
        accountQuotaService = createAccountQuotaService();
        // Built last among the subsystems because it takes domainService, administratorService,
        // logSearchService and dlpService.
        serverManagementService = createManagementService();
        // Writes the same version entry that main logged into a static field, replacing any value
        // set there before.
        GetServerVersionFunction.VERSION = encodedStrings[79];
        // Assigned last. The log helpers that read this field run only from start() and dispose(),
        // both called after construction.
        logger = Logger.getLogger(encodedStrings[11]);
    }

    /**
     * Each start(this) call hands this application in as the event context. If any step throws,
     * dispose() runs over every subsystem, including those whose start was never reached (all of
     * them exist once the constructor returns). The exception then propagates to main.
     */
    private void start() throws Exception {
        // The TimeSpan is created before the first start call, so the logged duration covers every
        // subsystem start plus domain start and license publication.
        TimeSpan time = new TimeSpan();
        try {
            // The hook is registered before anything starts, so it is in place even if the JVM
            // shuts down while startup is still in progress.
            setShutdownHook();
            // Started first because every transacted file used by the later subsystems goes
            // through it.
            resourceManager.start();
            licenseService.start(this);
            dbDriversService.start(this);
            keystoreService.start(this);
            searchingService.start(this);
            documentViewerService.start(this);
            managementAccessService.start(this);
            emailService.start(this);
            resetLostPasswordService.start(this);
            backupService.start(this);
            webService.start(this);
            domainService.start(this);
            jmxService.start(this);
            failoverService.start(this);
            utilityService.start(this);
            logSearchService.start(this);
            dlpService.start(this);
            coreServiceFactory.start(this);
            accountsService.start(this);
            localAuthService.start(this);
            basicAuthService.start(this);
            ldapAuthService.start(this);
            radiusAuthService.start(this);
            certificateAuthService.start(this);
            tokenAuthService.start(this);
            ntlmService.start(this);
            pamService.start(this);
            phoneFactorService.start(this);
            dbStoreService.start(this);
            serviceStateService.start(this);
            fileRecordStoreService.start(this);
            auditService.start(this);
            auditLogService.start(this);
            auditTrailService.start(this);
            triggerService.start(this);
            reportingService.start(this);
            transferService.start(this);
            ipAccessService.start(this);
            timeAccessService.start(this);
            ipAuthorizationService.start(this);
            accountAuthorizationService.start(this);
            maxConcurrentConnectionsService.start(this);
            maxIpConnectionsService.start(this);
            uploadLimitService.start(this);
            maxFileDownloadSizeService.start(this);
            maxFileUploadSizeService.start(this);
            maxSessionDownloadsService.start(this);
            maxSessionUploadsService.start(this);
            maxDownloadsService.start(this);
            maxUploadsService.start(this);
            maxTransfersService.start(this);
            passwordComplianceService.start(this);
            directoryMonitorService.start(this);
            dropZoneService.start(this);
            webThemeService.start(this);
            tradingPartnerService.start(this);
            addressBookService.start(this);
            transportService.start(this);
            sftpService.start(this);
            aftpService.start(this);
            httpService.start(this);
            webDavService.start(this);
            accountQuotaService.start(this);
            // Domains are started only after every subsystem above is running, and just before the
            // management service starts.
            domainService.startDomains();
            serverManagementService.start(this);
            // Published only once the management service is up, after all other starts have
            // succeeded.
            licenseService.publishLicense();
            // A failure here is caught and logged inside the method, so it never aborts startup.
            registerSearchingServiceJMXSupport();
            // The elapsed milliseconds are formatted into a table template. For example, a startup
            // of 1234 ms passes 1234 into that template.
            logApplicationStarted(time.getElapsedMillis());
        } catch (Exception e) {
            dispose();
            throw e;
        }
    }

    /**
     * Wraps searchingService in a SearchingServiceStatistics bean and registers it under a name
     * from the table. Any exception is logged at WARNING through logError and swallowed.
     */
    private void registerSearchingServiceJMXSupport() {
        try {
            jmxService.registerMBean(encodedStrings[124],
                    new SearchingServiceStatistics(searchingService));
        } catch (Exception e) {
            logError(encodedStrings[125], e);
        }
    }

    /**
     * Package-private and final so ShutdownHook, which is built around this instance, can call it.
     * dlpService and logSearchService stop first, then the management service, then the domains
     * through stopDomains, then the remaining subsystems roughly in reverse start order. The
     * resource manager stops last. An exception from any dispose call propagates and skips the
     * calls after it.
     */
    final void dispose() {
        dlpService.dispose();
        logSearchService.dispose();
        serverManagementService.dispose();
        // Only the domains are stopped here. domainService.dispose() comes much later, after the
        // subsystems that hold domainService have been disposed.
        domainService.stopDomains();
        accountQuotaService.dispose();
        webDavService.dispose();
        httpService.dispose();
        aftpService.dispose();
        sftpService.dispose();
        transportService.dispose();
        addressBookService.dispose();
        tradingPartnerService.dispose();
        webThemeService.dispose();
        dropZoneService.dispose();
        directoryMonitorService.dispose();
        passwordComplianceService.dispose();
        maxTransfersService.dispose();
        maxUploadsService.dispose();
        maxDownloadsService.dispose();
        maxSessionUploadsService.dispose();
        maxSessionDownloadsService.dispose();
        maxFileUploadSizeService.dispose();
        maxFileDownloadSizeService.dispose();
        uploadLimitService.dispose();
        maxIpConnectionsService.dispose();
        maxConcurrentConnectionsService.dispose();
        accountAuthorizationService.dispose();
        ipAuthorizationService.dispose();
        timeAccessService.dispose();
        ipAccessService.dispose();
        transferService.dispose();
        reportingService.dispose();
        triggerService.dispose();
        auditTrailService.dispose();
        auditLogService.dispose();
        auditService.dispose();
        fileRecordStoreService.dispose();
        serviceStateService.dispose();
        dbStoreService.dispose();
        phoneFactorService.dispose();
        pamService.dispose();
        ntlmService.dispose();
        tokenAuthService.dispose();
        certificateAuthService.dispose();
        radiusAuthService.dispose();
        ldapAuthService.dispose();
        basicAuthService.dispose();
        localAuthService.dispose();
        accountsService.dispose();
        coreServiceFactory.dispose();
        domainService.dispose();
        utilityService.dispose();
        failoverService.dispose();
        jmxService.dispose();
        webService.dispose();
        backupService.dispose();
        resetLostPasswordService.dispose();
        emailService.dispose();
        managementAccessService.dispose();
        documentViewerService.dispose();
        searchingService.dispose();
        keystoreService.dispose();
        dbDriversService.dispose();
        licenseService.dispose();
        // Catches its own failures, so the disposed message below is still logged.
        stopResourceManager();
        logApplicationDisposed();
    }

    private void setShutdownHook() {
        // The JVM runs registered shutdown hooks on normal exit, on System.exit and on termination
        // signals. That includes the System.exit(1) call in main.
        Runtime.getRuntime().addShutdownHook(new ShutdownHook(this));
    }

    private void initFileResourceManager() throws Exception {
        // The work directory is created before FileResourceManager is given it. The JDKLogger gets
        // a logger name from the table.
        FileTools.createDirectory(encodedStrings[4]);
        resourceManager = new FileResourceManager("", encodedStrings[4],
                false, new JDKLogger(encodedStrings[3]));
    }

    private void stopResourceManager() {
        try {
            // Passes mode 0 and a 5000 ms time limit. Any exception is logged as a warning and not
            // rethrown, so dispose() always reaches its final log call.
            resourceManager.stop(0, 5000L);
        } catch (Exception e) {
            logErrorStopResourceManager(e);
        }
    }

    private LicenseService createLicenseService() throws Exception {
        // The license signer is built from a single SSH-format public key string.
        SshPublicKeyString publicKeyString = new SshPublicKeyString(encodedStrings[139]);
        // Only the public key is supplied, with null as the second argument. The signer here works
        // from that key alone.
        DigitalSigner signer = new DigitalSigner(publicKeyString.getPublicKey().getKey(), null);
        // The license file is read from a plain FileSource, not a transacted one, and checked with
        // the signer. Five further table entries configure it.
        ServerLicenseFile file = new ServerLicenseFile(new FileSource(encodedStrings[137]), signer,
                encodedStrings[147], encodedStrings[141],
                encodedStrings[140], encodedStrings[138], encodedStrings[146]);
        // ChainedProcessor holds the product check, the host address validator and the
        // ServerLicenseHandler in that order. Reordering them changes the order in which they are
        // applied.
        ChainedProcessor licenseProcessor = new ChainedProcessor(
                new ProductLicenseCheck(ApplicationDefaults.productTitle),
                new HostAddressValidator(), new ServerLicenseHandler(encodedStrings[142],
                ApplicationDefaults.descriptors));
        LicenseChecker checker = new LicenseChecker(encodedStrings[144],
                encodedStrings[143]);
        // Besides the file, processor and checker, LicenseService also persists to an
        // EncryptedLongDataFile. That file sits on a transacted source and takes another table
        // entry.
        return new LicenseService(file, ApplicationDefaults.license, licenseProcessor, checker,
                ApplicationDefaults.serviceProviders,
                ApplicationDefaults.defaultProvider, encodedStrings[148], new EncryptedLongDataFile(
                getTransactedSource(encodedStrings[136]), encodedStrings[145]));
    }

    /**
     * The driver list is a LinesDataFile on a transacted source, with no encipherment.
     */
    private DbDriverService createDBDriversService() throws Exception {
        LinesDataFile file = new LinesDataFile(getTransactedSource(encodedStrings[7]));
        return new DbDriverService(file);
    }

    /**
     * Builds six ComponentFiles. Each sits on a transacted source enciphered through the
     * two-string overload of getTransactedSource. All six go to KeystoreManager in the order
     * shown.
     */
    private KeystoreManager createKeystoreService() throws Exception {
        ComponentFile trustedCaCertificateFile = new ComponentFile<>(
                getTransactedSource(encodedStrings[99], encodedStrings[98]), new CertificateMapCodec());
        // The CA and peer public-key files get identically built PublicKeyMapCodec instances, each
        // with three JCEPublicKeyReader objects over the same three table entries.
        ComponentFile trustedCaPublicKeyFile = new ComponentFile<>(
                getTransactedSource(encodedStrings[97], encodedStrings[108]),
                new PublicKeyMapCodec(
                        new JCEPublicKeyReader(encodedStrings[100], null),
                        new JCEPublicKeyReader(encodedStrings[110], null),
                        new JCEPublicKeyReader(encodedStrings[109], null)));
        ComponentFile trustedPeerCertificateFile = new ComponentFile<>(
                getTransactedSource(encodedStrings[104],
                        encodedStrings[96]), new CertificateMapCodec());
        ComponentFile trustedPeerPublicKeyFile = new ComponentFile<>(
                getTransactedSource(encodedStrings[101], encodedStrings[107]),
                new PublicKeyMapCodec(
                        new JCEPublicKeyReader(encodedStrings[100], null),
                        new JCEPublicKeyReader(encodedStrings[110], null),
                        new JCEPublicKeyReader(encodedStrings[109], null)));
        // The RSA and DSA readers are given the same table entry. One KeyPairMapCodec handles both
        // key types for the key-pair file.
        KeyPairMapCodec keyPairCodec = new KeyPairMapCodec(
                new RSAKeyPairReader(encodedStrings[102]),
                new DSAKeyPairReader(encodedStrings[102]));
        ComponentFile keyPairFile = new ComponentFile<>(
                getTransactedSource(encodedStrings[103], encodedStrings[95]),
                keyPairCodec);
        ComponentFile pgpKeystoreMapFile = new ComponentFile<>(
                getTransactedSource(encodedStrings[106], encodedStrings[105])
                , new PGPKeystoreCodec());
        return new KeystoreManager(trustedCaCertificateFile, trustedCaPublicKeyFile,
                trustedPeerCertificateFile, trustedPeerPublicKeyFile, keyPairFile,
                pgpKeystoreMapFile);
    }

    /**
     * Unlike most files in this class, the job control file is on a plain FileSource, so its
     * writes do not go through resourceManager.
     */
    private SearchingService createSearchingService() throws Exception {
        DataFile jobControlFile = createDataFile(new FileSource(
                encodedStrings[26]));
        CharsetReader encodingDetector = new CharsetReader();
        HtmlTextExtractor htmlExtractor = new HtmlTextExtractor();
        PdfTextExtractor pdfExtractor = new PdfTextExtractor();
        OfficeTextExtractor officeExtractor = new OfficeTextExtractor();
        MimeTypeDataFile mimeTypeDataFile = new MimeTypeDataFile(
                new FileSource(encodedStrings[28]));
        // registerExtractor returns the FileTextExtractor, which allows this chain. Seventeen keys
        // are registered: eleven to the one CharsetReader, two to the HTML extractor, one to the
        // PDF extractor and three to the Office extractor. Each extractor instance is shared by
        // every key mapped to it.
        FileTextExtractor textExtractor = new
                FileTextExtractor(
                mimeTypeDataFile)
                .registerExtractor(encodedStrings[31], encodingDetector)
                .registerExtractor(encodedStrings[35], encodingDetector)
                .registerExtractor(encodedStrings[36], encodingDetector)
                .registerExtractor(encodedStrings[23], encodingDetector)
                .registerExtractor(encodedStrings[34], encodingDetector)
                .registerExtractor(encodedStrings[24], encodingDetector)
                .registerExtractor(encodedStrings[18], encodingDetector)
                .registerExtractor(encodedStrings[20], encodingDetector)
                .registerExtractor(encodedStrings[21], encodingDetector)
                .registerExtractor(encodedStrings[22], encodingDetector)
                .registerExtractor(encodedStrings[17], encodingDetector)
                .registerExtractor(encodedStrings[14], htmlExtractor)
                .registerExtractor(encodedStrings[27], htmlExtractor)
                .registerExtractor(encodedStrings[37], pdfExtractor)
                .registerExtractor(encodedStrings[16], officeExtractor)
                .registerExtractor(encodedStrings[29], officeExtractor)
                .registerExtractor(encodedStrings[32], officeExtractor);
        // Four table entries configure the index storage location and layout.
        IndexStorage storage = new IndexStorage(encodedStrings[19],
                encodedStrings[30], encodedStrings[15],
                encodedStrings[33]);
        // The index gets the storage, one more table entry, the value 10000 and the extractor
        // chain built above.
        LuceneSearchIndex searchIndex = new LuceneSearchIndex(storage,
                encodedStrings[25], 10000, textExtractor);
        // The job control file, the configuration from ApplicationDefaults and the index go
        // together into SearchingService.
        return new SearchingService(jobControlFile, ApplicationDefaults.searchingServiceConfiguration, searchIndex);
    }

    private void initAdministratorService() throws Exception {
        // An XML reader and writer pair, the same codec shape that createDataFile(DataSource)
        // builds.
        ComponentCodec codec = new ComponentCodec<>(
                new XMLDataReader<>(), new XMLDataWriter<>());
        // The administrators file is on a transacted source without encipherment.
        ComponentFile administratorsFile = new ComponentFile<>(getTransactedSource(
                encodedStrings[119]), codec);
        FileAdministratorRepository administratorsRepository = new FileAdministratorRepository(administratorsFile);
        // Reads domainService, so this must run after createDomainService.
        administratorService = new AdministratorSynchronizer(administratorsRepository,
                domainService);
    }

    private AccountQuotaService createAccountQuotaService() throws Exception {
        // Uses the key-and-IV overload of createDataFile, with both arrays taken from
        // ApplicationDefaults.
        DataFile accountQuotaFile = createDataFile(
                encodedStrings[120], ApplicationDefaults.emptyBlock,
                ApplicationDefaults.emptyChecksum);
        return new AccountQuotaService(accountQuotaFile);
    }

    private DocumentViewerService createDocumentViewerService() {
        // Receives only a path entry from the table and no data file.
        return new DocumentViewerService(encodedStrings[121]);
    }

    private ManagementAccessService createManagementAccessService() throws Exception {
        // The management access file is enciphered with a key and IV from ApplicationDefaults.
        DataFile accessesFile = createDataFile(
                encodedStrings[111], ApplicationDefaults.emptyCertificate,
                ApplicationDefaults.emptyCertificateKey);
        return new ManagementAccessService(accessesFile, ApplicationDefaults.managementAccessConfiguration);
    }

    private EmailService createEmailService() throws Exception {
        // The settings and templates files are separate sources enciphered with the same key and
        // IV arrays.
        DataFile settingsFile = createDataFile(
                encodedStrings[9], ApplicationDefaults.emptyMac, ApplicationDefaults.emptyHash);
        DataFile templatesFile = createDataFile(
                encodedStrings[8], ApplicationDefaults.emptyMac, ApplicationDefaults.emptyHash);
        return new EmailService(settingsFile, ApplicationDefaults.emailServiceConfiguration, templatesFile,
                ApplicationDefaults.defaultProperties);
    }

    private PasswordResetService createResetLostPasswordService() throws Exception {
        // The only persisted state for the password reset service is this enciphered settings
        // file.
        DataFile settingsFile = createDataFile(
                encodedStrings[0],
                ApplicationDefaults.emptySalt, ApplicationDefaults.emptyNonce);
        return new PasswordResetService(settingsFile);
    }

    private RecordStoreService createBackupService() {
        // Takes its directory from ApplicationDefaults and the flag true, with no data file from
        // this class.
        return new RecordStoreService(ApplicationDefaults.backupDirectory, true);
    }

    private EmbeddedWebService createWebService() throws Exception {
        // The web configuration is a plain transacted file. Table entries 117 and 118 given to
        // WebServiceParameters are also passed to HttpServiceFactory.
        WebConfigurationFile webConfigurationFile = new WebConfigurationFile(
                getTransactedSource(encodedStrings[114]));
        WebServiceParameters parameters = new WebServiceParameters("",
                encodedStrings[117], encodedStrings[112],
                encodedStrings[116], encodedStrings[118],
                encodedStrings[115]);
        return new EmbeddedWebService(webConfigurationFile, ApplicationDefaults.webConfiguration,
                parameters, ApplicationDefaults.defaultConfigFile,
                encodedStrings[113]);
    }

    private void initJmxService() throws Exception {
        // Reads administratorService, so this must run after initAdministratorService.
        JmxServiceConfigurationFile configurationFile = new JmxServiceConfigurationFile(
                getTransactedSource(encodedStrings[5]));
        jmxService = new JmxServiceManager(configurationFile,
                ApplicationDefaults.jmxServiceConfiguration, administratorService);
    }

    private FailoverService createFailoverService() throws Exception {
        // The failover configuration file uses the key-and-IV overload, with key material from
        // ApplicationDefaults.
        DataFile configurationFile = createDataFile(
                encodedStrings[44],
                ApplicationDefaults.emptyPublicKey, ApplicationDefaults.emptyPrivateKey);
        // Each call to this setup creates its own cached thread pool. Failover and management
        // connections therefore never share threads.
        SocketConnectorFactory connectorFactory = new SocketConnectorFactory(
                5,
                null,
                null,
                Executors.newCachedThreadPool(NamedThreadFactory.daemonsFactory(encodedStrings[49])),
                ApplicationDefaults.messageCodec);
        SocketSslConnectionProtector sslConnectionProtector = new SocketSslConnectionProtector<>();
        // The keystore is loaded through JCE.keyStoreFile. Entry 46 is passed both to that call
        // and as the next argument, and entries 48 and 43 are shared with the management setup.
        KeystoreSSLContextFactory contextFactory = new KeystoreSSLContextFactory(
                encodedStrings[48],
                JCE.keyStoreFile(new FileSource(
                        encodedStrings[47]), encodedStrings[46]),
                encodedStrings[46],
                new SSLParametersFile(new FileSource(
                        encodedStrings[43])), false);
        // The client manager takes 3, the connector and SSL factories, and a ManagerConfiguration
        // built from a table entry, 10880, 10000L and two empty strings.
        ClientManager failoverClientManager = new ClientManager(
                3, connectorFactory, contextFactory,
                sslConnectionProtector, new ManagerConfiguration(
                encodedStrings[45],
                10880,
                10000L,
                "",
                ""));
        // Built with 5000L and a HeartBeat.NullListener.
        HeartBeat failoverHeartBeat = new HeartBeat(
                5000L,
                new HeartBeat.NullListener());
        // The failover service also receives domainService, already set when the constructor calls
        // this method.
        return new FailoverService(configurationFile,
                ApplicationDefaults.failoverServiceConfiguration, failoverClientManager, failoverHeartBeat,
                domainService);
    }

    /**
     * Mirrors the failover connection setup: its own connector factory and thread pool, and a
     * KeystoreSSLContextFactory built from the same entries 48, 46 and 43. Only the keystore file
     * entry differs.
     */
    private ServerManagementService createManagementService() throws Exception {
        ServerManagementServiceConfigurationFile serviceConfigurationFile = new
                ServerManagementServiceConfigurationFile(
                getTransactedSource(encodedStrings[134]));
        SocketConnectorFactory connectorFactory = new SocketConnectorFactory(
                5,
                null,
                null,
                Executors.newCachedThreadPool(NamedThreadFactory.daemonsFactory(encodedStrings[133])),
                ApplicationDefaults.messageCodec);
        SocketSslConnectionProtector sslConnectionProtector = new SocketSslConnectionProtector<>();
        KeystoreSSLContextFactory contextFactory = new KeystoreSSLContextFactory(
                encodedStrings[48],
                JCE.keyStoreFile(new FileSource(
                        encodedStrings[135]), encodedStrings[46])
                , encodedStrings[46],
                new SSLParametersFile(new FileSource(
                        encodedStrings[43])), false);
        // ServerManagementService receives the shared domain, administrator, log search and DLP
        // instances, plus cipher suites and protocols from ApplicationDefaults.
        return new ServerManagementService(3,
                serviceConfigurationFile,
                connectorFactory,
                contextFactory,
                sslConnectionProtector,
                domainService,
                administratorService,
                logSearchService,
                dlpService,
                ApplicationDefaults.supportedCipherSuites,
                ApplicationDefaults.defaultProtocols);
    }

    private DomainManager createDomainService() {
        // Takes the shared data directory and two table entries. Nothing else is needed, which
        // lets it be built before the services that depend on it.
        return new DomainManager(ApplicationDefaults.dataDirectory, encodedStrings[129],
                encodedStrings[128]);
    }

    private void initLogSearchService() {
        // The search store uses the same XML codec shape as the data files, plus a LogRecordCodec
        // for log records.
        FileSearchStore searchStore = new FileSearchStore(ApplicationDefaults.dataDirectory, encodedStrings[40],
                new ComponentCodec<>(new XMLDataReader<>(
                ), new XMLDataWriter<>()), new LogRecordCodec());
        // Built through the static factory create rather than a constructor, from domainService
        // and the store.
        logSearchService = LogSearchService.create(domainService, searchStore);
    }

    private void initDlpService() {
        // The rule store combines the data directory, a table entry, an XML codec and the rule set
        // from ApplicationDefaults.
        DlpRuleFileStore ruleStore = new DlpRuleFileStore(ApplicationDefaults.dataDirectory,
                encodedStrings[41], new ComponentCodec<>(
                new XMLDataReader<>(), new XMLDataWriter<>()),
                ApplicationDefaults.dlpRules);
        dlpService = new DlpRuleService(ruleStore, domainService);
    }

    private void initDirectoryMonitorService() {
        // The directory monitor gets two table entries, the file factory, a configuration and
        // codec from ApplicationDefaults, and the value 1000.
        directoryMonitorService = new DirectoryMonitorService(encodedStrings[130],
                serviceFileFactory, ApplicationDefaults.directoryMonitorConfiguration, encodedStrings[131],
                ApplicationDefaults.subsystemCodec, 1000);
    }

    private void initServiceFileFactory() {
        // Needs resourceManager, so it must follow initFileResourceManager. The key and IV come
        // from ApplicationDefaults.
        serviceFileFactory = new EncryptedDataFileFactory(ApplicationDefaults.dataDirectory,
                encodedStrings[12], encodedStrings[13], resourceManager,
                ApplicationDefaults.emptyKeyBytes, ApplicationDefaults.emptyIv);
    }

    private SftpServerSubsystem createSftpServiceFactory(DataFileProvider serviceFileFactory) {
        // Each SFTP factory gets a fresh cached pool whose threads come from
        // NamedThreadFactory.daemonsFactory.
        ExecutorService executionService = Executors.newCachedThreadPool(
                NamedThreadFactory.daemonsFactory(encodedStrings[2]));
        // Algorithm factories for key exchange, ciphers, MACs and compression all come from
        // ApplicationDefaults.
        return new SftpServerSubsystem(encodedStrings[1],
                serviceFileFactory, ApplicationDefaults.sftpConfiguration, ApplicationDefaults.keyExchangers,
                ApplicationDefaults.cipherFactories, ApplicationDefaults.macFactories,
                ApplicationDefaults.compressionFactories,
                executionService, dlpService, searchingService);
    }

    private AftpTransportService createAftpServiceFactory(DataFileProvider serviceFileFactory) {
        // Like the SFTP factory, it gets its own cached thread pool and the shared DLP and
        // searching services.
        return new AftpTransportService(encodedStrings[127],
                serviceFileFactory, ApplicationDefaults.aftpServiceConfiguration,
                Executors.newCachedThreadPool(NamedThreadFactory.daemonsFactory(encodedStrings[126])),
                dlpService, searchingService);
    }

    private HttpServiceFactory createHttpServiceFactory(DataFileProvider serviceFileFactory) {
        // Entry 117 is passed twice, and entries 117 and 118 are the same ones given to
        // WebServiceParameters.
        return new HttpServiceFactory(encodedStrings[117],
                serviceFileFactory, encodedStrings[118],
                encodedStrings[117], dlpService, searchingService);
    }

    private WebDavServiceFactory createWebDavServiceFactory(DataFileProvider serviceFileFactory) {
        // Entry 132 is passed twice, and entry 118 matches the HTTP factory's.
        return new WebDavServiceFactory(encodedStrings[132],
                serviceFileFactory, encodedStrings[118],
                encodedStrings[132], dlpService, searchingService);
    }

    private void initTriggerServiceFactory(DataFileProvider serviceFileFactory) throws Exception {
        // Takes the classes returned by getFunctions and a fresh TriggerServiceConfiguration.
        triggerService = new TriggerServiceFactory(encodedStrings[38],
                serviceFileFactory, getFunctions(),
                new TriggerServiceConfiguration(), dlpService, searchingService);
    }

    private Collection<Class> getFunctions() throws Exception {
        // Reads classes listed for a table entry under the config directory.
        ManifestClassProvider fileClassProvider = new ManifestClassProvider(
                ApplicationDefaults.configDirectory, encodedStrings[123]);
        Collection classCollection = fileClassProvider.getClasses();
        // Adds the built-in function classes from ApplicationDefaults. The method returns the same
        // collection object that CollectionTools.add received.
        CollectionTools.add(classCollection, ApplicationDefaults.functionClasses);
        return classCollection;
    }

    /**
     * Enciphers with a password string; see the two-argument getTransactedSource.
     */
    private <T> DataFile<T> createDataFile(String relativePath, String encipherPassword) throws Exception {
        return createDataFile(getTransactedSource(relativePath, encipherPassword));
    }

    /**
     * Enciphers with raw key and IV bytes; see the three-argument getTransactedSource.
     */
    private <T> DataFile<T> createDataFile(String relativePath, byte[] encipherKey, byte[] encipherIv) throws Exception {
        return createDataFile(getTransactedSource(relativePath, encipherKey, encipherIv));
    }

    /**
     * No encipherment; the path is wrapped only in a transacted source.
     */
    private <T> DataFile<T> createDataFile(String relativePath) throws Exception {
        return createDataFile(getTransactedSource(relativePath));
    }

    /**
     * Every overload ends here, wrapping the source in a ComponentFile with an XML reader and
     * writer codec.
     */
    private <T> DataFile<T> createDataFile(DataSource source) throws Exception {
        return new ComponentFile<T>(source, new ComponentCodec<T>(new XMLDataReader<T>(),
                new XMLDataWriter<T>()));
    }

    private DataSource getTransactedSource(String relativePath) throws Exception {
        // Every file created through this path takes part in resourceManager transactions.
        return new TransactedFileSource(relativePath, resourceManager);
    }

    private DataSource getTransactedSource(String relativePath, String password) throws Exception {
        // Wraps the transacted source, so reads and writes are enciphered on top of the resource
        // manager's handling.
        return EncipheredSource.createBlowfishSource(getTransactedSource(relativePath), password);
    }

    private DataSource getTransactedSource(String relativePath, byte[] key, byte[] iv) throws Exception {
        // Same layering as the password overload, but with caller-supplied key and IV bytes.
        return EncipheredSource.createBlowfishSource(getTransactedSource(relativePath), key, iv);
    }

    private void logApplicationStarted(long ms) {
        // The isLoggable check skips String.format entirely when INFO is disabled.
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(encodedStrings[122], ms));
        }
    }

    private void logApplicationDisposed() {
        // Logged as the last step of dispose().
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, encodedStrings[6]);
        }
    }

    private void logErrorStopResourceManager(Exception e) {
        // Used only by stopResourceManager. The exception is attached to the record, not rethrown.
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, encodedStrings[39], e);
        }
    }

    private void logError(String message, Throwable cause) {
        // Used for non-fatal failures such as the JMX registration, and always at WARNING.
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, message, cause);
        }
    }

    /*
        E N C O D E D   S T R I N G S   S E C T I O N
    */

    private static final String[] encodedStrings = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    /**
     * For input shorter than two characters, the first character is XORed with 98 before
     * decodeString runs. Longer input comes back as its plain character array.
     */
    private static char[] decodeChars(String encStr) {

        char[] c = encStr.toCharArray();

        if (c.length < 2) {
            c[0] = (char) (c[0] ^ 98);
        }

        return c;

    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] encArray) {

        // The key index is the position modulo 5. For example, position 7 uses k2[2], and position
        // 5 wraps back to k2[0].
        byte[] k2 = new byte[]{74, 107, 40, 62, 98};
        int len;
        char[] cArr;
        int i2 = 0;

        // cArr aliases the array passed in, so the caller's array is overwritten in place.
        cArr = encArray;
        len = cArr.length;

        for (; len > i2; i2++) {
            cArr[i2] = (char) (cArr[i2] ^ k2[i2 % k2.length]);
        }

        // Interning makes equal table entries share one String instance.
        return new String(cArr).intern();

    }
}
