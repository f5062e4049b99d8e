/*
 * Gathers the server's built-in defaults into public static fields, which the JVM fills once, top
 * to bottom, when the class is first initialized. Text values are mostly rebuilt at that moment by
 * passing a char array through scramble and then unscramble. SSL protocol names and cipher suites
 * are read from the JVM's default SSLSocketFactory. Later fields read earlier ones: service
 * configurations take clones of the protocol and cipher arrays, and every report formatter shares
 * one chart formatter and one table formatter, so declaration order is part of the logic. Two
 * static blocks fill defaultProperties and register XML persistence delegates.
 */
package com.elrorio.inet.mft.application;

import com.elrorio.inet.mft.AftpReverseProxyDescriptor;
import com.elrorio.inet.mft.AftpServiceConfiguration;
import com.elrorio.inet.mft.AftpServiceDescriptor;
import com.elrorio.inet.mft.DirectoryMonitorServiceConfiguration;
import com.elrorio.inet.mft.DlpRule;
import com.elrorio.inet.mft.IPSubstitutor;
import com.elrorio.inet.mft.JmxServiceConfiguration;
import com.elrorio.inet.mft.ManagementAccessServiceConfiguration;
import com.elrorio.inet.mft.ServerLicense;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.ReportCompletedEvent;
import com.elrorio.inet.mft.audit.reporting.metricses.DailyStatistics;
import com.elrorio.inet.mft.audit.reporting.metricses.GeneralStatistics;
import com.elrorio.inet.mft.audit.reporting.metricses.HourlyStatistics;
import com.elrorio.inet.mft.audit.reporting.metricses.LastUserLogon;
import com.elrorio.inet.mft.audit.reporting.metricses.MonthlyStatistics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopAttachmentsReceived;
import com.elrorio.inet.mft.audit.reporting.metricses.TopAttachmentsSent;
import com.elrorio.inet.mft.audit.reporting.metricses.TopDownloads;
import com.elrorio.inet.mft.audit.reporting.metricses.TopErrors;
import com.elrorio.inet.mft.audit.reporting.metricses.TopExternalDownloads;
import com.elrorio.inet.mft.audit.reporting.metricses.TopExternalUploads;
import com.elrorio.inet.mft.audit.reporting.metricses.TopHosts;
import com.elrorio.inet.mft.audit.reporting.metricses.TopUploads;
import com.elrorio.inet.mft.audit.reporting.metricses.TopUsers;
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
import com.elrorio.inet.mft.functions.AddFunction;
import com.elrorio.inet.mft.functions.ConcatFunction;
import com.elrorio.inet.mft.functions.DivideFunction;
import com.elrorio.inet.mft.functions.FormatFunction;
import com.elrorio.inet.mft.functions.GetFileExistsFunction;
import com.elrorio.inet.mft.functions.GetFileSizeFunction;
import com.elrorio.inet.mft.functions.GetGlobalVariableFunction;
import com.elrorio.inet.mft.functions.GetPathSeparatorFunction;
import com.elrorio.inet.mft.functions.GetServerVersionFunction;
import com.elrorio.inet.mft.functions.GetUserGroupFunction;
import com.elrorio.inet.mft.functions.GetUserRootDirectoryExpandedFunction;
import com.elrorio.inet.mft.functions.GetUserRootDirectoryFunction;
import com.elrorio.inet.mft.functions.IndexOfFunction;
import com.elrorio.inet.mft.functions.LastIndexOfFunction;
import com.elrorio.inet.mft.functions.LengthFunction;
import com.elrorio.inet.mft.functions.ModulusFunction;
import com.elrorio.inet.mft.functions.MultiplyFunction;
import com.elrorio.inet.mft.functions.ReplaceAllFunction;
import com.elrorio.inet.mft.functions.ReplaceFirstFunction;
import com.elrorio.inet.mft.functions.SubstringFunction;
import com.elrorio.inet.mft.functions.SubtractFunction;
import com.elrorio.inet.mft.functions.ToLowerCaseFunction;
import com.elrorio.inet.mft.functions.ToUpperCaseFunction;
import com.elrorio.inet.mft.functions.TrimFunction;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.LinkExpiresRange;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.descriptors.FtpConfiguration;
import com.elrorio.inet.mft.management.descriptors.SftpConfiguration;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileAddedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileChangedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileDeletedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorQuotaExceededEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.security.AccountDisabledEvent;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedEvent;
import com.elrorio.inet.mft.security.IPBlockedEvent;
import com.elrorio.inet.mft.subsystems.ServiceMap;
import com.elrorio.inet.mft.subsystems.ServiceMapCodec;
import com.elrorio.inet.mft.subsystems.gui.ThemeSetting;
import com.elrorio.inet.mft.subsystems.gui.SelectableItem;
import com.elrorio.inet.mft.subsystems.management.ErrorCode;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.inet.mft.subsystems.management.codec.XMLMessageCodec;
import com.elrorio.inet.mft.subsystems.AllowedValues;
import com.elrorio.inet.mft.subsystems.reporting.MetricsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.AbstractChartFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.BarChartFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.ChartFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.DailyStatisticsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.GeneralStatisticsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.HourlyStatisticsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.LastUserLogonFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.MonthlyStatisticsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TableFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopAttachmentsReceivedFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopAttachmentsSentFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopDownloadsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopErrorsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopExternalDownloadsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopExternalUploadsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopHostsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopUploadsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopUsersFormatter;
import com.elrorio.inet.mft.subsystems.ServiceDescriptorProvider;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.inet.mft.subsystems.ServiceDescriptorRegistry;
import com.elrorio.inet.mft.subsystems.DefaultServiceDescriptorProvider;
import com.elrorio.inet.mft.subsystems.ServiceDescriptors;
import com.elrorio.inet.mft.subsystems.ServiceDescriptorRegistry2;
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
import com.elrorio.inet.mft.workflow.TriggerErrorEvent;
import com.elrorio.inet.mft.workflow.actions.AdHocEmailFileTransferAction;
import com.elrorio.inet.mft.workflow.actions.AftpCreateDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.AftpDeleteDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.AftpDeleteFileAction;
import com.elrorio.inet.mft.workflow.actions.AftpDirDownloadAction;
import com.elrorio.inet.mft.workflow.actions.AftpDirUploadAction;
import com.elrorio.inet.mft.workflow.actions.AftpFileDownloadAction;
import com.elrorio.inet.mft.workflow.actions.AftpFileUploadAction;
import com.elrorio.inet.mft.workflow.actions.AftpRegexFileDownloadAction;
import com.elrorio.inet.mft.workflow.actions.AftpRegexFileUploadAction;
import com.elrorio.inet.mft.workflow.actions.AppendFileAction;
import com.elrorio.inet.mft.workflow.actions.CheckEmailAction;
import com.elrorio.inet.mft.workflow.actions.ConvertFileAction;
import com.elrorio.inet.mft.workflow.actions.CopyDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.CopyFileAction;
import com.elrorio.inet.mft.workflow.actions.CopyRegexFileAction;
import com.elrorio.inet.mft.workflow.actions.CreateDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.DeleteAccountsAction;
import com.elrorio.inet.mft.workflow.actions.DeleteDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.DeleteFileAction;
import com.elrorio.inet.mft.workflow.actions.DeleteFilesAction;
import com.elrorio.inet.mft.workflow.actions.DirectoryDownloadSynchronizationAction;
import com.elrorio.inet.mft.workflow.actions.DirectoryUploadSynchronizationAction;
import com.elrorio.inet.mft.workflow.actions.DisableAccountAction;
import com.elrorio.inet.mft.workflow.actions.DisableInactiveAccountsAction;
import com.elrorio.inet.mft.workflow.actions.FileTransferScriptAction;
import com.elrorio.inet.mft.workflow.actions.FtpCreateDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.FtpDeleteDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.FtpDeleteFileAction;
import com.elrorio.inet.mft.workflow.actions.FtpDirDownloadAction;
import com.elrorio.inet.mft.workflow.actions.FtpDirUploadAction;
import com.elrorio.inet.mft.workflow.actions.FtpFileDownloadAction;
import com.elrorio.inet.mft.workflow.actions.FtpFileUploadAction;
import com.elrorio.inet.mft.workflow.actions.FtpRegexFileDownloadAction;
import com.elrorio.inet.mft.workflow.actions.FtpRegexFileUploadAction;
import com.elrorio.inet.mft.workflow.actions.FtpRenameFileAction;
import com.elrorio.inet.mft.workflow.actions.FtpsCreateDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.FtpsDeleteDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.FtpsDeleteFileAction;
import com.elrorio.inet.mft.workflow.actions.FtpsDirDownloadAction;
import com.elrorio.inet.mft.workflow.actions.FtpsDirUploadAction;
import com.elrorio.inet.mft.workflow.actions.FtpsFileDownloadAction;
import com.elrorio.inet.mft.workflow.actions.FtpsFileUploadAction;
import com.elrorio.inet.mft.workflow.actions.FtpsRegexFileDownloadAction;
import com.elrorio.inet.mft.workflow.actions.FtpsRegexFileUploadAction;
import com.elrorio.inet.mft.workflow.actions.FtpsRenameFileAction;
import com.elrorio.inet.mft.workflow.actions.GunzipFileAction;
import com.elrorio.inet.mft.workflow.actions.GzipFileAction;
import com.elrorio.inet.mft.workflow.actions.HttpRequestAction;
import com.elrorio.inet.mft.workflow.actions.JudoScriptAction;
import com.elrorio.inet.mft.workflow.actions.MoveDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.MoveFileAction;
import com.elrorio.inet.mft.workflow.actions.MoveRegexFileAction;
import com.elrorio.inet.mft.workflow.actions.PGPDecryptFileAction;
import com.elrorio.inet.mft.workflow.actions.PGPEncryptFileAction;
import com.elrorio.inet.mft.workflow.actions.RenameDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.RenameFileAction;
import com.elrorio.inet.mft.workflow.actions.RunProcessAction;
import com.elrorio.inet.mft.workflow.actions.RunReportAction;
import com.elrorio.inet.mft.workflow.actions.ScpFileDownloadAction;
import com.elrorio.inet.mft.workflow.actions.ScpFileUploadAction;
import com.elrorio.inet.mft.workflow.actions.SendEmailAction;
import com.elrorio.inet.mft.workflow.actions.SftpCreateDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.SftpDeleteDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.SftpDeleteFileAction;
import com.elrorio.inet.mft.workflow.actions.SftpDirDownloadAction;
import com.elrorio.inet.mft.workflow.actions.SftpDirUploadAction;
import com.elrorio.inet.mft.workflow.actions.SftpFileDownloadAction;
import com.elrorio.inet.mft.workflow.actions.SftpFileUploadAction;
import com.elrorio.inet.mft.workflow.actions.SftpRegexFileDownloadAction;
import com.elrorio.inet.mft.workflow.actions.SftpRegexFileUploadAction;
import com.elrorio.inet.mft.workflow.actions.SftpRenameFileAction;
import com.elrorio.inet.mft.workflow.actions.SqlQueryAction;
import com.elrorio.inet.mft.workflow.actions.SystemConfigurationBackupAction;
import com.elrorio.inet.mft.workflow.actions.SystemOutAction;
import com.elrorio.inet.mft.workflow.actions.TarDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.TradingPartnerCreateDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.TradingPartnerDeleteDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.TradingPartnerDeleteFileAction;
import com.elrorio.inet.mft.workflow.actions.TradingPartnerDirectoryDownloadAction;
import com.elrorio.inet.mft.workflow.actions.TradingPartnerDirectoryDownloadSynchronizationAction;
import com.elrorio.inet.mft.workflow.actions.TradingPartnerDirectoryUploadAction;
import com.elrorio.inet.mft.workflow.actions.TradingPartnerDirectoryUploadSynchronizationAction;
import com.elrorio.inet.mft.workflow.actions.TradingPartnerFileDownloadAction;
import com.elrorio.inet.mft.workflow.actions.TradingPartnerFileUploadAction;
import com.elrorio.inet.mft.workflow.actions.TradingPartnerRegexFileDownloadAction;
import com.elrorio.inet.mft.workflow.actions.TradingPartnerRegexFileUploadAction;
import com.elrorio.inet.mft.workflow.actions.TradingPartnerRenameFileAction;
import com.elrorio.inet.mft.workflow.actions.TwitterDirectMessageAction;
import com.elrorio.inet.mft.workflow.actions.TwitterUpdateAction;
import com.elrorio.inet.mft.workflow.actions.UnzipFileAction;
import com.elrorio.inet.mft.workflow.actions.ZipDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.ZipFileAction;
import com.elrorio.inet.mft.workflow.actions.ZipRegexFileAction;
import com.elrorio.inet.SocketBinder;
import com.elrorio.inet.ssh.impl.common.CipherFactory;
import com.elrorio.inet.ssh.impl.common.CompressionFactory;
import com.elrorio.inet.ssh.impl.common.MacFactory;
import com.elrorio.inet.ssh.impl.common.NoneCipherFactory;
import com.elrorio.inet.ssh.impl.common.NoneCompressionFactory;
import com.elrorio.inet.ssh.impl.common.NoneMacFactory;
import com.elrorio.inet.ssh.impl.jce.JceCipherFactory;
import com.elrorio.inet.ssh.impl.jce.JceMacFactory;
import com.elrorio.inet.ssh.impl.v2.services.ServerDHKeyExchanger;
import com.elrorio.inet.ssh.impl.zlib.ZlibCompressionFactory;
import com.elrorio.inet.util.PortRange;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountPersistenceDelegate;
import com.elrorio.inet.vfs.DataLossPrevention;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.GroupPersistenceDelegate;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.Pair;
import com.elrorio.util.gui.ThemeInfo;
import com.elrorio.util.io.ComponentCodec;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.xml.EnumPersistenceDelegate;
import com.elrorio.util.io.xml.XMLDataReader;
import com.elrorio.util.io.xml.XMLDataWriter;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.swing.UIManager;

/**
 * Holds only static members. The private constructor near the end keeps it from being
 * instantiated.
 */
public class ApplicationDefaults {

    //region Fields
    public static final String appName = unscramble(scramble(""));
    /**
     * Each field initialized through unscramble is computed once during class initialization and
     * interned. It is therefore the same String object as any equal literal or interned string
     * elsewhere in the program.
     */
    public static final String appVersion = unscramble(scramble(""));
    public static final String vendorName = unscramble(scramble(""));
    public static final String configFileName = unscramble(scramble(""));
    public static final String logDirectoryName = unscramble(scramble(""));
    public static final String dataDirectoryName = unscramble(scramble(""));
    public static final String fileNamePattern = unscramble(scramble(""));
    /**
     * A plain literal, so unlike its neighbours this is a compile-time constant. The compiler
     * copies its value into the code that reads it, and such reads neither initialize this class
     * nor run its static blocks.
     */
    public static final String emptyString = "";
    public static final String instanceName = unscramble(scramble(""));
    public static final String sslProtocolName = unscramble(scramble(""));
    public static final String copyrightText = unscramble(scramble(""));
    public static final String supportEmail = unscramble(scramble(""));
    public static final String helpUrl = unscramble(scramble(""));
    public static final String userAgent = unscramble(scramble(""));
    public static final String defaultUserName = unscramble(scramble(""));
    public static final String adminUserName = unscramble(scramble(""));
    public static final String docsUrl = unscramble(scramble(""));
    public static final String bannerText = unscramble(scramble(""));
    public static final String ftpBanner = unscramble(scramble(""));
    public static final String sftpBanner = unscramble(scramble(""));
    public static final String primaryLabel = unscramble(scramble(""));
    public static final String tempDirectoryName = unscramble(scramble(""));
    public static final String nodeName = unscramble(scramble(""));
    public static final String productTitle = unscramble(scramble(""));
    public static final String serverName = unscramble(scramble(""));
    public static final String hostName = unscramble(scramble(""));
    public static final String displayName = unscramble(scramble(""));
    public static final String titleText = unscramble(scramble(""));
    public static final String descriptionText = unscramble(scramble(""));
    public static final String statusText = unscramble(scramble(""));
    public static final String messageText = unscramble(scramble(""));
    public static final String headerText = unscramble(scramble(""));
    public static final String footerText = unscramble(scramble(""));
    public static final String pathSeparator = unscramble(scramble(""));
    public static final String bodyName = unscramble(scramble(""));
    public static final String tagName = unscramble(scramble(""));
    public static final String xmlRootName = unscramble(scramble(""));
    public static final String recordPrefix = unscramble(scramble(""));
    public static final String dbName = unscramble(scramble(""));
    public static final String contactName = unscramble(scramble(""));
    public static final String mailboxName = unscramble(scramble(""));
    /**
     * Also a compile-time constant, so reading it triggers neither class initialization nor the
     * XML delegate registration at the bottom of the class.
     */
    public static final String emptyText = "";
    public static final String notificationText = unscramble(scramble(""));
    public static final String watchName = unscramble(scramble(""));
    public static final String outputName = unscramble(scramble(""));
    public static final String pollName = unscramble(scramble(""));
    /**
     * Read by selectableItem and by the first ThemeInfo in themes, so it must be initialized
     * before them. Keep it above both fields.
     */
    public static final String defaultThemeName = unscramble(scramble(""));
    public static final String reportName = unscramble(scramble(""));
    public static final String templateName = unscramble(scramble(""));
    public static final String exportPrefix = unscramble(scramble(""));
    public static final String urlPrefix = unscramble(scramble(""));
    public static final String wrapperName = unscramble(scramble(""));
    public static final String binaryPrefix = unscramble(scramble(""));
    public static final String cacheName = unscramble(scramble(""));
    public static final String dataPrefix = unscramble(scramble(""));
    public static final String gatewayName = unscramble(scramble(""));
    public static final String hashName = unscramble(scramble(""));
    public static final String ipPrefix = unscramble(scramble(""));
    public static final String jsonName = unscramble(scramble(""));
    public static final String keystoreName = unscramble(scramble(""));
    public static final String localeName = unscramble(scramble(""));
    public static final String mergeName = unscramble(scramble(""));
    public static final String networkName = unscramble(scramble(""));
    public static final String objectName = unscramble(scramble(""));
    public static final String passwordPrefix = unscramble(scramble(""));
    public static final String queueName = unscramble(scramble(""));
    public static final String resourceName = unscramble(scramble(""));
    public static final String sessionName = unscramble(scramble(""));
    public static final String tokenName = unscramble(scramble(""));
    public static final String uniqueName = unscramble(scramble(""));
    public static final String versionPrefix = unscramble(scramble(""));
    public static final String workspaceName = unscramble(scramble(""));
    public static final String xpathName = unscramble(scramble(""));
    public static final String yamlName = unscramble(scramble(""));
    public static final String zipName = unscramble(scramble(""));
    public static final String alphaName = unscramble(scramble(""));
    public static final String betaName = unscramble(scramble(""));
    public static final String gammaName = unscramble(scramble(""));
    public static final String deltaName = unscramble(scramble(""));
    public static final String epsilonName = unscramble(scramble(""));
    public static final String fileName = unscramble(scramble(""));
    public static final String groupName = unscramble(scramble(""));
    public static final String hostName1 = unscramble(scramble(""));
    public static final String itemName = unscramble(scramble(""));
    public static final String jobPrefix = unscramble(scramble(""));
    public static final String keyName = unscramble(scramble(""));
    public static final String lockName = unscramble(scramble(""));
    public static final String mapName = unscramble(scramble(""));
    public static final String nodeLabel = unscramble(scramble(""));
    public static final String outboxName = unscramble(scramble(""));
    public static final String pathName = unscramble(scramble(""));
    public static final String queryName = unscramble(scramble(""));
    public static final String rowName = unscramble(scramble(""));
    public static final String sourceName = unscramble(scramble(""));
    public static final String tableName = unscramble(scramble(""));
    public static final String urlName = unscramble(scramble(""));
    public static final String valueName = unscramble(scramble(""));
    public static final String wordName = unscramble(scramble(""));
    public static final String xmlName = unscramble(scramble(""));
    public static final String yieldName = unscramble(scramble(""));
    public static final String zoneName = unscramble(scramble(""));
    public static final String accessName = unscramble(scramble(""));
    public static final String bundleName = unscramble(scramble(""));
    public static final String categoryName = unscramble(scramble(""));
    public static final String accountsLabel = unscramble(scramble(""));
    public static final String groupsLabel = unscramble(scramble(""));
    public static final String accountLabel = unscramble(scramble(""));
    public static final String groupLabel = unscramble(scramble(""));
    public static final String serviceMapLabel = unscramble(scramble(""));
    public static final String channelName = unscramble(scramble(""));
    public static final String domainName = unscramble(scramble(""));
    public static final String entryName = unscramble(scramble(""));
    public static final String folderName = unscramble(scramble(""));
    public static final String guestName = unscramble(scramble(""));
    public static final String historyName = unscramble(scramble(""));
    public static final String indexName = unscramble(scramble(""));
    public static final String journalName = unscramble(scramble(""));
    public static final String kindName = unscramble(scramble(""));
    public static final String levelName = unscramble(scramble(""));
    public static final String styleName = unscramble(scramble(""));
    public static final String viewName = unscramble(scramble(""));
    /**
     * Passed to tableFormatter further down. Textual order guarantees it is already set when that
     * formatter is constructed.
     */
    public static final String tableLabel = unscramble(scramble(""));
    public static final String jobName = unscramble(scramble(""));
    public static final String handlerName = unscramble(scramble(""));
    public static final String inputName = unscramble(scramble(""));
    public static final String keyLabel = unscramble(scramble(""));

    /**
     * Must stay above defaultProtocols. getSupportedProtocols reads this array in its catch branch
     * while defaultProtocols is being initialized. If this field were declared later it would
     * still be null at that moment, and the fallback itself would throw NullPointerException.
     */
    private static final String[] fallbackProtocols = new String[]{unscramble(scramble("")), unscramble(scramble(""))};

    /**
     * The cipher suites supported by the JVM's default SSL socket factory, read once at class
     * initialization. ftpConfiguration and aftpServiceConfiguration each get their own clone of
     * this array.
     */
    public static final String[] supportedCipherSuites = ((SSLSocketFactory) SSLSocketFactory.getDefault()).getSupportedCipherSuites();
    /**
     * Comes from probing an unconnected SSL socket. webConfiguration, ftpConfiguration and
     * aftpServiceConfiguration each clone it. Strings are immutable, so a shallow clone is enough
     * for editing one configuration's protocol list to leave this array and the other
     * configurations untouched.
     */
    public static final String[] defaultProtocols = getSupportedProtocols();
    public static final String[] defaultHosts = new String[]{unscramble(scramble("")), unscramble(scramble(""))};
    public static final ServerLicense license = new ServerLicense(unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), null, null);
    /**
     * Each key gets its own provider instance. The two ServiceDescriptors values are separate
     * objects, and so are the two ServiceDescriptorRegistry values, so state held by one is not
     * visible through another key.
     */
    public static final Map<String, ServiceDescriptorProvider> serviceProviders = CollectionTools.map(Pair.pair(unscramble(scramble("")), new DefaultServiceDescriptorProvider()),
            Pair.pair(unscramble(scramble("")), new ServiceDescriptors()),
            Pair.pair(unscramble(scramble("")), new ServiceDescriptors()),
            Pair.pair(unscramble(scramble("")), new ServiceDescriptorRegistry2()),
            Pair.pair(unscramble(scramble("")), new ServiceDescriptorRegistry()),
            Pair.pair(unscramble(scramble("")), new ServiceDescriptorRegistry()));
    public static final AllowedValues[] descriptors = {new AllowedValues(unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble(""))),
            new AllowedValues(unscramble(scramble("")), unscramble(scramble("")))};
    /**
     * A different DefaultServiceDescriptorProvider object from the one stored in serviceProviders,
     * so the two do not share state.
     */
    public static final ServiceDescriptorProvider defaultProvider = new DefaultServiceDescriptorProvider();
    public static final SearchingServiceConfiguration searchingServiceConfiguration = new SearchingServiceConfiguration(null, false, false, false, false, 10);
    /**
     * A zero-length array has no elements to change. This one and the other empty byte arrays
     * below can therefore be handed to any number of users as one shared instance.
     */
    public static final byte[] emptyPublicKey = new byte[0];
    public static final byte[] emptyPrivateKey = new byte[0];
    /**
     * The IP access rule array is created inline, so only this configuration refers to it; both
     * rules pass true as their third argument.
     */
    public static final ManagementAccessServiceConfiguration managementAccessConfiguration = new ManagementAccessServiceConfiguration(new IPAccessRule[]{
            new IPAccessRule(unscramble(scramble("")), unscramble(scramble("")), true),
            new IPAccessRule(unscramble(scramble("")), unscramble(scramble("")), true)
    }, 10000L, 3, 60000L, 0L);
    public static final byte[] emptyCertificate = new byte[0];
    public static final byte[] emptyCertificateKey = new byte[0];
    /**
     * The list argument is Collections.emptyList(), which is immutable. Adding to that list object
     * directly throws UnsupportedOperationException.
     */
    public static final EmailServiceConfiguration emailServiceConfiguration = new EmailServiceConfiguration("",
            25, "", "", "", "", "",
            "", "", false, false, 1,
            new LinkExpiresRange(5, 90, 5),
            5, false, false, Collections.emptyList(), false);
    /**
     * One Properties object shared by the whole process. The static block right after it fills it,
     * so its declaration has to come first.
     */
    public static final Properties defaultProperties = new Properties();

    static {
        // Static initializers run in the order they appear. This block therefore runs after
        // defaultProperties exists and before any field below is set. Properties.setProperty
        // replaces an existing value, so for a repeated key the later call wins.
        defaultProperties.setProperty(unscramble(scramble("")), "");
        defaultProperties.setProperty(unscramble(scramble("")), "");
        defaultProperties.setProperty(unscramble(scramble("")), unscramble(scramble("")));
        defaultProperties.setProperty(unscramble(scramble("")), unscramble(scramble("")));
        defaultProperties.setProperty(unscramble(scramble("")), unscramble(scramble("")));
        defaultProperties.setProperty(unscramble(scramble("")), "");
        defaultProperties.setProperty(unscramble(scramble("")), unscramble(scramble("")));
        defaultProperties.setProperty(unscramble(scramble("")), unscramble(scramble("")));
        defaultProperties.setProperty(unscramble(scramble("")), unscramble(scramble("")));
        defaultProperties.setProperty(unscramble(scramble("")), unscramble(scramble("")));
    }

    public static final byte[] emptySalt = new byte[0];
    public static final byte[] emptyNonce = new byte[0];
    public static final byte[] emptyHash = new byte[0];
    public static final byte[] emptyMac = new byte[0];
    /**
     * A File only holds a path. Creating it here reads or creates nothing on disk, and the same
     * holds for the other File defaults below.
     */
    public static final File defaultConfigFile = new File(unscramble(scramble("")));
    /**
     * Reads defaultProtocols and clones it, so it relies on that field having been initialized
     * above. The clone gives this configuration its own protocol array.
     */
    public static final WebConfiguration webConfiguration = new WebConfiguration(false, unscramble(scramble("")), 80, false, unscramble(scramble("")), 443, "", null, ApplicationDefaults.defaultProtocols.clone(), true, false, true, false, "", false, "", 3, true, 1800000L);

    public static final File backupDirectory = new File(unscramble(scramble("")));
    public static final JmxServiceConfiguration jmxServiceConfiguration = new JmxServiceConfiguration(true, unscramble(scramble("")), 30050);
    public static final byte[] emptyIv = new byte[0];
    public static final byte[] emptyKeyBytes = new byte[0];
    /**
     * The ManagerConfiguration and NullSubstitutor are created inline and not shared with any
     * other field here.
     */
    public static final FailoverServiceConfiguration failoverServiceConfiguration = new FailoverServiceConfiguration(new ManagerConfiguration(unscramble(scramble("")), 10880, 10000L, "", ""), new IPSubstitutor.NullSubstitutor(), false, false);
    public static final File adminDirectory = new File(unscramble(scramble("")));
    public static final byte[] emptyBlock = new byte[0];
    public static final byte[] emptyChecksum = new byte[0];
    public static final File defaultLogFile = new File(unscramble(scramble("")));
    public static final File defaultTempFile = new File(unscramble(scramble("")));
    public static final File defaultLockFile = new File(unscramble(scramble("")));
    /**
     * 5 * 60 * 1000L and 60 * 1000L evaluate in long arithmetic to 300000 and 60000. The cipher
     * suite and protocol arrays are clones, so this configuration owns its copies.
     */
    public static final FtpConfiguration ftpConfiguration = new FtpConfiguration("", "", null, true, true, false, false, 5 * 60 * 1000L, 60 * 1000L, true, true, supportedCipherSuites.clone(), defaultProtocols.clone(), null, null, false);
    /**
     * Each algorithm name list is a fresh array, holding one, two, two and two entries in order. 5
     * * 60 * 1000L evaluates to 300000.
     */
    public static final SftpConfiguration sftpConfiguration = new SftpConfiguration("", unscramble(scramble("")), "", new String[]{unscramble(scramble(""))}, new String[]{unscramble(scramble("")), unscramble(scramble(""))}, new String[]{unscramble(scramble("")), unscramble(scramble(""))}, new String[]{unscramble(scramble("")), unscramble(scramble(""))}, 5 * 60 * 1000L, null, null);
    /**
     * Unlike its neighbours this field is not final, so code elsewhere can replace it at run time.
     * Like ftpConfiguration, it gets its own clones of the cipher suite and protocol arrays. 5 *
     * 60 * 1000L evaluates to 300000.
     */
    public static AftpServiceConfiguration aftpServiceConfiguration = new AftpServiceConfiguration(5 * 60 * 1000L, 60 * 1000L, 20, supportedCipherSuites.clone(), defaultProtocols.clone(), false);
    /**
     * Nine rules, each scoped to DlpRule.Scope.FILE_CONTENTS, turned into a list by
     * CollectionTools.list.
     */
    public static final List<DlpRule> dlpRules = CollectionTools.list(new DlpRule[]{
            new DlpRule(unscramble(scramble("")), unscramble(scramble("")), DlpRule.Scope.FILE_CONTENTS, unscramble(scramble(""))),
            new DlpRule(unscramble(scramble("")), unscramble(scramble("")), DlpRule.Scope.FILE_CONTENTS, unscramble(scramble(""))),
            new DlpRule(unscramble(scramble("")), unscramble(scramble("")), DlpRule.Scope.FILE_CONTENTS, unscramble(scramble(""))),
            new DlpRule(unscramble(scramble("")), unscramble(scramble("")), DlpRule.Scope.FILE_CONTENTS, unscramble(scramble(""))),
            new DlpRule(unscramble(scramble("")), unscramble(scramble("")), DlpRule.Scope.FILE_CONTENTS, unscramble(scramble(""))),
            new DlpRule(unscramble(scramble("")), unscramble(scramble("")), DlpRule.Scope.FILE_CONTENTS, unscramble(scramble(""))),
            new DlpRule(unscramble(scramble("")), unscramble(scramble("")), DlpRule.Scope.FILE_CONTENTS, unscramble(scramble(""))),
            new DlpRule(unscramble(scramble("")), unscramble(scramble("")), DlpRule.Scope.FILE_CONTENTS, unscramble(scramble(""))),
            new DlpRule(unscramble(scramble("")), unscramble(scramble("")), DlpRule.Scope.FILE_CONTENTS, unscramble(scramble("")))
    });
    /**
     * Holds a single entry, an exchanger built from ServerDHKeyExchanger's GROUP_1 base and
     * modulus constants.
     */
    public static final Map<String, SocketBinder> keyExchangers = CollectionTools.map(Pair.pair(unscramble(scramble("")),
            new ServerDHKeyExchanger(ServerDHKeyExchanger.GROUP_1_BASE, ServerDHKeyExchanger.GROUP_1_MODULUS, unscramble(scramble("")))));
    /**
     * Thirteen entries: twelve JceCipherFactory instances, each given two strings and two ints,
     * and one NoneCipherFactory.
     */
    public static final Map<String, CipherFactory> cipherFactories = CollectionTools.map(Pair.pair(unscramble(scramble("")), new JceCipherFactory(unscramble(scramble("")), unscramble(scramble("")), 16, 8)),
            Pair.pair(unscramble(scramble("")), new JceCipherFactory(unscramble(scramble("")), unscramble(scramble("")), 24, 8)),
            Pair.pair(unscramble(scramble("")), new JceCipherFactory(unscramble(scramble("")), unscramble(scramble("")), 32, 16)),
            Pair.pair(unscramble(scramble("")), new JceCipherFactory(unscramble(scramble("")), unscramble(scramble("")), 32, 16)),
            Pair.pair(unscramble(scramble("")), new JceCipherFactory(unscramble(scramble("")), unscramble(scramble("")), 32, 16)),
            Pair.pair(unscramble(scramble("")), new JceCipherFactory(unscramble(scramble("")), unscramble(scramble("")), 24, 16)),
            Pair.pair(unscramble(scramble("")), new JceCipherFactory(unscramble(scramble("")), unscramble(scramble("")), 16, 16)),
            Pair.pair(unscramble(scramble("")), new JceCipherFactory(unscramble(scramble("")), unscramble(scramble("")), 32, 16)),
            Pair.pair(unscramble(scramble("")), new JceCipherFactory(unscramble(scramble("")), unscramble(scramble("")), 24, 16)),
            Pair.pair(unscramble(scramble("")), new JceCipherFactory(unscramble(scramble("")), unscramble(scramble("")), 16, 16)),
            Pair.pair(unscramble(scramble("")), new JceCipherFactory(unscramble(scramble("")), unscramble(scramble("")), 16, 8)),
            Pair.pair(unscramble(scramble("")), new JceCipherFactory(unscramble(scramble("")), unscramble(scramble("")), 16, 8)),
            Pair.pair(unscramble(scramble("")), new NoneCipherFactory()));
    /**
     * Two JceMacFactory entries, with 20 and 16 as their last argument, plus one NoneMacFactory.
     */
    public static final Map<String, MacFactory> macFactories = CollectionTools.map(Pair.pair(unscramble(scramble("")), new JceMacFactory(unscramble(scramble("")), unscramble(scramble("")), 20)),
            Pair.pair(unscramble(scramble("")), new JceMacFactory(unscramble(scramble("")), unscramble(scramble("")), 16)),
            Pair.pair(unscramble(scramble("")), new NoneMacFactory()));
    /**
     * Two entries: a ZlibCompressionFactory and a NoneCompressionFactory.
     */
    public static final Map<String, CompressionFactory> compressionFactories = CollectionTools.map(Pair.pair(unscramble(scramble("")), new ZlibCompressionFactory()),
            Pair.pair(unscramble(scramble("")), new NoneCompressionFactory()));
    /**
     * Each of the four codecs pairs its own new XMLDataReader and XMLDataWriter. Account and Group
     * receive persistence delegates in the last static block. That block finishes before class
     * initialization completes, so no other thread can reach these codecs before registration.
     */
    public static final DataCodec<Account[]> accountsCodec = new ComponentCodec<>(new XMLDataReader<Account[]>(), new XMLDataWriter<Account[]>());
    public static final DataCodec<Group[]> groupsCodec = new ComponentCodec<>(new XMLDataReader<Group[]>(), new XMLDataWriter<Group[]>());
    public static final DataCodec<Account> accountCodec = new ComponentCodec<>(new XMLDataReader<Account>(), new XMLDataWriter<Account>());
    public static final DataCodec<Group> groupCodec = new ComponentCodec<>(new XMLDataReader<Group>(), new XMLDataWriter<Group>());
    public static final DirectoryMonitorServiceConfiguration directoryMonitorConfiguration = new DirectoryMonitorServiceConfiguration(10);
    /**
     * ServiceMapCodec and XMLMessageCodec are single instances shared by every user of these
     * fields.
     */
    public static final DataCodec<ServiceMap> subsystemCodec = new ServiceMapCodec();
    public static final DataCodec<Message> messageCodec = new XMLMessageCodec();
    /**
     * A compile-time constant, as are the four values after it. Its value is inlined where it is
     * read, so changing it also requires recompiling the code that uses it.
     */
    public static final int defaultPageSize = 1000;
    /**
     * 5 * 1000L is 5000 milliseconds, or five seconds, held as a long.
     */
    public static final long defaultTimeoutMillis = 5 * 1000L;
    public static final int defaultRetryCount = 3;
    /**
     * Computed in int arithmetic: 5 * 60 * 1000 is 300000 milliseconds, or five minutes, far below
     * Integer.MAX_VALUE.
     */
    public static final int defaultIdleMillis = 5 * 60 * 1000;
    /**
     * 10 * 60 * 1000 is 600000 milliseconds, or ten minutes, still in int arithmetic without
     * overflow.
     */
    public static final int defaultSessionMillis = 10 * 60 * 1000;
    /**
     * Reads defaultThemeName, which is already set above.
     */
    public static final SelectableItem selectableItem = new SelectableItem(defaultThemeName, true, true);
    public static final File configDirectory = new File(unscramble(scramble("")));
    public static final File dataDirectory = new File(unscramble(scramble("")));
    /**
     * LookAndFeelInfo only stores a name and a class name. Building it here neither loads nor
     * installs that look and feel.
     */
    public static final UIManager.LookAndFeelInfo lookAndFeelInfo = new UIManager.LookAndFeelInfo(unscramble(scramble("")), unscramble(scramble("")));
    /**
     * Four themes. Entry 0 uses defaultThemeName and is the one defaultTheme picks below, so it
     * must stay first.
     */
    public static final ThemeInfo[] themes = {new ThemeInfo(defaultThemeName, unscramble(scramble("")))
            , new ThemeInfo(unscramble(scramble("")), unscramble(scramble("")))
            , new ThemeInfo(unscramble(scramble("")), unscramble(scramble("")))
            , new ThemeInfo(unscramble(scramble("")), unscramble(scramble("")))};
    /**
     * Only English; defaultTheme takes element 0.
     */
    public static final Locale[] locales = {Locale.ENGLISH};
    /**
     * Built from the first theme and the first locale, so reordering either array changes the
     * default; its first argument is null.
     */
    public static final ThemeSetting defaultTheme = new ThemeSetting(null, themes[0], locales[0]);
    /**
     * Whatever locales the running JVM reports, captured once at class initialization. The list
     * can differ from one runtime to another.
     */
    public static final List<Locale> availableLocales = CollectionTools.list(Locale.getAvailableLocales());
    /**
     * This single table formatter is handed to every entry of metricsFormatters.
     */
    public static final TableFormatter tableFormatter = new TableFormatter(null, tableLabel);
    /**
     * One bar-chart formatter producing PNG images, shared by every entry of metricsFormatters.
     */
    public static final ChartFormatter chartFormatter = new BarChartFormatter(AbstractChartFormatter.ImageType.PNG);
    /**
     * Fourteen formatters, one per statistics kind. All of them hold the same chart and table
     * formatter objects, so any state those two keep is shared by every report.
     */
    public static final MetricsFormatter[] metricsFormatters = {new GeneralStatisticsFormatter(chartFormatter, tableFormatter)
            , new HourlyStatisticsFormatter(chartFormatter, tableFormatter)
            , new DailyStatisticsFormatter(chartFormatter, tableFormatter)
            , new MonthlyStatisticsFormatter(chartFormatter, tableFormatter)
            , new TopUsersFormatter(chartFormatter, tableFormatter)
            , new TopHostsFormatter(chartFormatter, tableFormatter)
            , new TopUploadsFormatter(chartFormatter, tableFormatter)
            , new TopExternalUploadsFormatter(chartFormatter, tableFormatter)
            , new TopDownloadsFormatter(chartFormatter, tableFormatter)
            , new TopExternalDownloadsFormatter(chartFormatter, tableFormatter)
            , new TopAttachmentsSentFormatter(chartFormatter, tableFormatter)
            , new TopAttachmentsReceivedFormatter(chartFormatter, tableFormatter)
            , new TopErrorsFormatter(chartFormatter, tableFormatter)
            , new LastUserLogonFormatter(chartFormatter, tableFormatter)};
    /**
     * The same fourteen statistics kinds as metricsFormatters, in a different order, so index i in
     * one array does not match index i in the other. Index 1, for example, is TopUsers here but
     * the hourly formatter there.
     */
    public static final Metrics[] metrics = {new GeneralStatistics()
            , new TopUsers()
            , new TopHosts()
            , new TopErrors()
            , new TopUploads()
            , new TopExternalUploads()
            , new TopDownloads()
            , new TopExternalDownloads()
            , new TopAttachmentsSent()
            , new TopAttachmentsReceived()
            , new HourlyStatistics()
            , new DailyStatistics()
            , new MonthlyStatistics()
            , new LastUserLogon()};
    /**
     * Fifty-nine event types, held as Class objects rather than instances. final fixes only the
     * array reference; its elements can still be replaced, as with the other arrays in this class.
     */
    public static final Class[] eventClasses = {AccountDeletedEvent.class
            , AccountDisabledEvent.class
            , AccountUpdatedEvent.class
            , AdministratorLoginEvent.class
            , AdministratorAddedEvent.class
            , AdministratorChangedEvent.class
            , AdministratorDeletedEvent.class
            , CommandReceivedEvent.class
            , CurrentTimeEvent.class
            , DirectoryChangeEvent.class
            , DirectoryCreateEvent.class
            , DirectoryDeleteEvent.class
            , DirectoryMonitorDeletedEvent.class
            , DirectoryMonitorFileAddedEvent.class
            , DirectoryMonitorFileChangedEvent.class
            , DirectoryMonitorFileDeletedEvent.class
            , DirectoryMonitorUpdatedEvent.class
            , DirectoryMonitorQuotaExceededEvent.class
            , DomainStartedEvent.class
            , DomainStoppedEvent.class
            , EmailFileRetrievedEvent.class
            , EmailFileSentEvent.class
            , ExternalFileDownloadEvent.class
            , ExternalFileUploadEvent.class
            , FailoverSynchronizationEvent.class
            , FileDeleteEvent.class
            , FileDownloadEvent.class
            , FileDownloadAbortedEvent.class
            , FileDownloadStartedEvent.class
            , FileDownloadQuotaExceededEvent.class
            , FileRenameEvent.class
            , FileUploadEvent.class
            , FileUploadAbortedEvent.class
            , FileUploadStartedEvent.class
            , FileUploadQuotaExceededEvent.class
            , FileTransferQuotaExceededEvent.class
            , GroupDeletedEvent.class
            , GroupUpdatedEvent.class
            , IPAccessRulesUpdatedEvent.class
            , IPBlockedEvent.class
            , LogRotatedEvent.class
            , LogUpdatedEvent.class
            , LogSearchCompletedEvent.class
            , ReplySentEvent.class
            , ReportCompletedEvent.class
            , ReverseProxyDeletedEvent.class
            , ReverseProxyUpdatedEvent.class
            , ServiceStartEvent.class
            , ServiceStopEvent.class
            , TriggerErrorEvent.class
            , UserConnectEvent.class
            , UserDisconnectEvent.class
            , UserLoginEvent.class
            , UserLogoutEvent.class
            , UserPasswordChangedEvent.class
            , TagChangedEvent.class
            , DlpRuleMatchedEvent.class
            , DropZoneUpdatedEvent.class
            , DropZoneDeletedEvent.class
    };
    /**
     * Ninety-four Action objects, each created once here. Every reader of this array gets the same
     * instances, so any state an action keeps is shared by all of them.
     */
    public static final Action[] actions = new Action[]{new AdHocEmailFileTransferAction()
            , new AftpFileDownloadAction()
            , new AftpFileUploadAction()
            , new AftpRegexFileDownloadAction()
            , new AftpRegexFileUploadAction()
            , new AftpCreateDirectoryAction()
            , new AftpDeleteDirectoryAction()
            , new AftpDeleteFileAction()
            , new AftpDirUploadAction()
            , new AftpDirDownloadAction()
            , new AppendFileAction()
            , new CheckEmailAction()
            , new ConvertFileAction()
            , new CopyDirectoryAction()
            , new CopyFileAction()
            , new CopyRegexFileAction()
            , new CreateDirectoryAction()
            , new DeleteAccountsAction()
            , new DeleteDirectoryAction()
            , new DeleteFileAction()
            , new DeleteFilesAction()
            , new DirectoryDownloadSynchronizationAction()
            , new DirectoryUploadSynchronizationAction()
            , new DisableAccountAction()
            , new DisableInactiveAccountsAction()
            , new FileTransferScriptAction()
            , new FtpCreateDirectoryAction()
            , new FtpDeleteDirectoryAction()
            , new FtpDeleteFileAction()
            , new FtpDirDownloadAction()
            , new FtpDirUploadAction()
            , new FtpFileDownloadAction()
            , new FtpFileUploadAction()
            , new FtpRegexFileDownloadAction()
            , new FtpRegexFileUploadAction()
            , new FtpRenameFileAction()
            , new FtpsCreateDirectoryAction()
            , new FtpsDeleteDirectoryAction()
            , new FtpsDeleteFileAction()
            , new FtpsDirDownloadAction()
            , new FtpsDirUploadAction()
            , new FtpsFileDownloadAction()
            , new FtpsFileUploadAction()
            , new FtpsRegexFileDownloadAction()
            , new FtpsRegexFileUploadAction()
            , new FtpsRenameFileAction()
            , new GunzipFileAction()
            , new GzipFileAction()
            , new HttpRequestAction()
            , new JudoScriptAction()
            , new MoveDirectoryAction()
            , new MoveFileAction()
            , new MoveRegexFileAction()
            , new PGPDecryptFileAction()
            , new PGPEncryptFileAction()
            , new RenameDirectoryAction()
            , new RenameFileAction()
            , new RunProcessAction()
            , new RunReportAction()
            , new ScpFileDownloadAction()
            , new ScpFileUploadAction()
            , new SendEmailAction()
            , new SftpCreateDirectoryAction()
            , new SftpDeleteDirectoryAction()
            , new SftpDeleteFileAction()
            , new SftpDirDownloadAction()
            , new SftpDirUploadAction()
            , new SftpFileDownloadAction()
            , new SftpFileUploadAction()
            , new SftpRegexFileDownloadAction()
            , new SftpRegexFileUploadAction()
            , new SftpRenameFileAction()
            , new SqlQueryAction()
            , new SystemConfigurationBackupAction()
            , new SystemOutAction()
            , new TarDirectoryAction()
            , new TradingPartnerCreateDirectoryAction()
            , new TradingPartnerDeleteDirectoryAction()
            , new TradingPartnerDeleteFileAction()
            , new TradingPartnerDirectoryDownloadAction()
            , new TradingPartnerDirectoryDownloadSynchronizationAction()
            , new TradingPartnerDirectoryUploadAction()
            , new TradingPartnerDirectoryUploadSynchronizationAction()
            , new TradingPartnerFileDownloadAction()
            , new TradingPartnerFileUploadAction()
            , new TradingPartnerRegexFileDownloadAction()
            , new TradingPartnerRegexFileUploadAction()
            , new TradingPartnerRenameFileAction()
            , new TwitterDirectMessageAction()
            , new TwitterUpdateAction()
            , new UnzipFileAction()
            , new ZipDirectoryAction()
            , new ZipFileAction()
            , new ZipRegexFileAction()
    };
    /**
     * Twenty-four function types, held as classes rather than instances.
     */
    public static final Class[] functionClasses = {FormatFunction.class, SubstringFunction.class, LengthFunction.class, ReplaceAllFunction.class
            , ReplaceFirstFunction.class, ToLowerCaseFunction.class, ToUpperCaseFunction.class, ConcatFunction.class, IndexOfFunction.class
            , LastIndexOfFunction.class, TrimFunction.class, AddFunction.class, SubtractFunction.class, DivideFunction.class, MultiplyFunction.class
            , ModulusFunction.class, GetServerVersionFunction.class, GetUserGroupFunction.class, GetUserRootDirectoryFunction.class, GetUserRootDirectoryExpandedFunction.class
            , GetGlobalVariableFunction.class, GetFileExistsFunction.class, GetFileSizeFunction.class, GetPathSeparatorFunction.class};
    //endregion Fields

    // Registers XML persistence delegates for types written by XMLDataWriter
    static {
        // Static blocks run in textual order, so this one runs last, after every field above has
        // been set.
        XMLDataWriter.registerDelegate(PortRange.class, new PortRange.Delegate());
        XMLDataWriter.registerDelegate(Account.class, new AccountPersistenceDelegate());
        XMLDataWriter.registerDelegate(Group.class, new GroupPersistenceDelegate());
        // Each of the six enum types registered here gets its own EnumPersistenceDelegate
        // instance. PortRange, Account and Group use dedicated delegates instead.
        XMLDataWriter.registerDelegate(AftpServiceDescriptor.TransportType.class, new EnumPersistenceDelegate());
        XMLDataWriter.registerDelegate(AftpReverseProxyDescriptor.TransportType.class, new EnumPersistenceDelegate());
        XMLDataWriter.registerDelegate(AftpReverseProxyDescriptor.SecurityMode.class, new EnumPersistenceDelegate());
        XMLDataWriter.registerDelegate(DlpRule.Scope.class, new EnumPersistenceDelegate());
        XMLDataWriter.registerDelegate(DataLossPrevention.Access.class, new EnumPersistenceDelegate());
        XMLDataWriter.registerDelegate(ErrorCode.class, new EnumPersistenceDelegate());
    }

    /**
     * Private and empty, so no instance can be made; every member is reached statically.
     */
    private ApplicationDefaults() {
    }

    /**
     * Runs during class initialization, from the initializer of defaultProtocols. It returns the
     * protocols reported by a socket from the default factory, and any Throwable, errors included,
     * leads to the fallback pair.
     */
    private static String[] getSupportedProtocols() {
        SSLSocket socket = null;
        try {
            SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
            // The no-argument createSocket yields an unconnected socket. No connection is made;
            // the socket is only asked which protocols it supports.
            socket = (SSLSocket) factory.createSocket();
            return socket.getSupportedProtocols();
        } catch (Throwable unused) {
            return new String[]{fallbackProtocols[0], fallbackProtocols[1]};
        } finally {
            // Runs on both the normal and the fallback path, so the probe socket is closed before
            // the protocol list is used.
            IOTools.close(socket);
        }
    }

    //region Methods
    private static char[] scramble(String value) {
        // toCharArray returns a new array, so the String argument is never modified.
        char[] inputChars = value.toCharArray();
        // For a one-character value, its only character is XORed with 122 before unscramble sees
        // it. Longer values pass through unchanged.
        if (inputChars.length < 2) {
            inputChars[0] ^= 122;
        }
        return inputChars;
    }

    // XORs each character with a key that cycles over five values
    private static String unscramble(char[] inputChars) {
        // Writes into a new array, leaving the input array as it was.
        char[] outputChars = new char[inputChars.length];
        for (int i = 0, l = outputChars.length; i < l; i++) {
            // The key depends only on i % 5, so positions 0, 5, 10 and so on share one key. XORing
            // twice with the same key returns the original character.
            outputChars[i] = (char) (inputChars[i] ^ (i%5==0?2:(i%5==1?86:(i%5==2?56:(i%5==3?11:122)))));
        }
        // Interning makes each decoded value the canonical String instance for its contents.
        return (new String(outputChars)).intern();
    }
    //endregion Methods

}
