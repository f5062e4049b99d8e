/*
 * Builds and owns every Swing panel shown for one domain from a DomainDescriptor, and hands them
 * out through the DomainEntry getters. The constructor creates the summary panel and its
 * DomainController, with separate busy and error dialogs per action task, and binds the controller
 * to the event context. It then builds each configuration panel, several of them as a view shared
 * by a tab wrapper and a presenter that loads the descriptor into it. applyStatistics forwards new
 * statistics to the controller and the logging presenter. destroy unbinds and releases the panels
 * when the domain entry is dropped.
 */
package com.elrorio.inet.mft.management.client.gui.domain;

import com.elrorio.inet.mft.DomainStatistics;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.management.client.common.DomainEntry;
import com.elrorio.inet.mft.management.client.common.DomainManager;
import com.elrorio.inet.mft.management.client.gui.domain.access.IpAccessPanel;
import com.elrorio.inet.mft.management.client.gui.domain.accounts.AccountsDomainNode;
import com.elrorio.inet.mft.management.client.gui.domain.authentication.PhoneFactorAuthenticationPanel;
import com.elrorio.inet.mft.management.client.gui.domain.datastore.DatastoreNode;
import com.elrorio.inet.mft.management.client.gui.domain.groups.GroupsTab;
import com.elrorio.inet.mft.management.client.gui.domain.monitor.MonitorDomainPanel;
import com.elrorio.inet.mft.management.client.gui.domain.password.PasswordServicePanel;
import com.elrorio.inet.mft.management.client.gui.domain.resources.ResourcesPanel;
import com.elrorio.inet.mft.management.client.gui.domain.security.SecurityController;
import com.elrorio.inet.mft.management.client.gui.domain.transport.TransportPanel;
import com.elrorio.inet.mft.management.client.gui.domain.triggers.TriggerPanel;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.subsystems.AddressBookSubsystem;
import com.elrorio.inet.mft.subsystems.ThemeEditorPresenter;
import com.elrorio.inet.mft.subsystems.TradingPartnerSubsystem;
import com.elrorio.inet.mft.subsystems.WebThemePanel;
import com.elrorio.inet.mft.subsystems.dropzone.DropZoneConfigPanel;
import com.elrorio.inet.mft.subsystems.dropzone.DropZoneController;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.gui.domain.dlp.DlpController;
import com.elrorio.inet.mft.subsystems.gui.domain.dlp.DlpPanel;
import com.elrorio.inet.mft.subsystems.gui.domain.dlp.DlpTab;
import com.elrorio.inet.mft.subsystems.gui.domain.logging.BufferedLogWriter;
import com.elrorio.inet.mft.subsystems.gui.domain.logging.FilterEditPanel;
import com.elrorio.inet.mft.subsystems.gui.domain.logging.LogConfigPresenter;
import com.elrorio.inet.mft.subsystems.gui.domain.logging.LogDomainManager;
import com.elrorio.inet.mft.subsystems.gui.domain.logging.LogSearchPanel;
import com.elrorio.inet.mft.subsystems.gui.domain.logging.LogSearchPresenter;
import com.elrorio.inet.mft.subsystems.gui.domain.logging.LogSettingsPanel;
import com.elrorio.inet.mft.subsystems.gui.domain.logging.LoggingSettingsPanel;
import com.elrorio.inet.mft.subsystems.gui.domain.logging.LoggingTab;
import com.elrorio.inet.mft.subsystems.gui.domain.logging.DomainRegistrationDispatcher;
import com.elrorio.inet.mft.subsystems.gui.domain.logging.SyslogSettingsPresenter;
import com.elrorio.inet.mft.subsystems.gui.domain.monitor.MonitorPresenter;
import com.elrorio.inet.mft.subsystems.gui.domain.name.DomainNamePresenter;
import com.elrorio.inet.mft.subsystems.gui.domain.name.DomainTab;
import com.elrorio.inet.mft.subsystems.gui.domain.reporting.ReportsPresenter;
import com.elrorio.inet.mft.subsystems.gui.domain.reporting.ReportsView;
import com.elrorio.inet.mft.subsystems.gui.domain.reporting.ReportTab;
import com.elrorio.inet.mft.subsystems.gui.domain.sessions.SessionListPresenter;
import com.elrorio.inet.mft.subsystems.gui.domain.sessions.SessionsTab;
import com.elrorio.inet.mft.subsystems.gui.operation.DeleteDomainTask;
import com.elrorio.inet.mft.subsystems.gui.operation.DomainStartTask;
import com.elrorio.inet.mft.subsystems.gui.operation.GetDomainStatisticsTask;
import com.elrorio.inet.mft.subsystems.gui.operation.PauseDomainTask;
import com.elrorio.inet.mft.subsystems.gui.operation.ResumeDomainTask;
import com.elrorio.inet.mft.subsystems.gui.operation.StopDomainTask;
import com.elrorio.inet.mft.subsystems.reporting.ReportFormatService;
import com.elrorio.inet.mft.subsystems.security.access.gui.TimeAccessPanel;
import com.elrorio.inet.mft.subsystems.security.access.gui.TimeAccessPresenter;
import com.elrorio.inet.mft.subsystems.security.transfer.gui.BannedFilesController;
import com.elrorio.inet.mft.subsystems.security.transfer.gui.BannedFilesPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.background.swing.BusyDialog;

import javax.swing.JComponent;
import javax.swing.JFrame;

public class DomainView implements DomainEntry {

    /**
     * Domain name taken from the descriptor. The controller, the sessions presenter and the
     * banned-files controller are all bound to this value, and getName returns it.
     */
    private final String appName;
    /**
     * Summary panel. The DomainController writes the state and counters into it.
     */
    private DomainPanel statusView;
    private DomainController domainController;
    /**
     * The tab wrapper returned by getNamePanel. The field below holds the presenter that loaded
     * the shared view.
     */
    private DomainTab nameModel;
    private DomainNamePresenter nameView;
    private TransportPanel transportPanel;
    private SessionsTab sessionsModel;
    private SessionListPresenter sessionsView;
    /**
     * LoggingTab holding the six logging panels. The LogDomainManager below edits them and
     * receives the filter from applyStatistics.
     */
    private LoggingTab loggingPanel;
    private LogDomainManager loggingView;
    private ReportTab reportingModel;
    private ReportsPresenter reportingView;
    private DatastoreNode datastorePanel;
    private IpAccessPanel accessPanel;
    private TimeAccessPanel timeAccessPanel;
    private BannedFilesPanel bannedFilesPanel;
    /**
     * Started in the constructor with bannedFilesPanel and stopped in destroy.
     */
    private BannedFilesController bannedFilesController;
    private PasswordServicePanel passwordPanel;
    private DlpTab dlpModel;
    private DlpController dlpView;
    private SecurityController securityPanel;
    private TriggerPanel triggersPanel;
    private PhoneFactorAuthenticationPanel authenticationPanel;
    private AccountsDomainNode accountsPanel;
    private GroupsTab groupsPanel;
    private ResourcesPanel resourcesPanel;
    private MonitorDomainPanel monitorPanel;
    private DropZoneConfigPanel dropZonePanel;
    /**
     * Theme registry taken from a ThemeEditorPresenter. It is disposed, not destroyed, in destroy.
     */
    private WebThemePanel ftpPanel;
    /**
     * getSubsystemPanel returns its partner model, not this object.
     */
    private TradingPartnerSubsystem subsystemPanel;
    private JComponent extraPanel;

    /**
     * Two Registry lookup keys built during class initialization. Index 0 gives the
     * ReportFormatService and index 1 gives the Metrics array, both used in initReportingPanel.
     */
    private static final String[] registryKeys = {
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    /**
     * appName is assigned first because the controller binding, initSessionsPanel and the
     * banned-files controller all read it. Each later step depends only on the descriptor, the
     * context or the frame.
     */
    public DomainView(EventContext context, DomainDescriptor domainDescriptor, DomainManager domainTreeModel) {
        appName = domainDescriptor.getName();

        statusView = new DomainPanel(appName);
        // The application frame owns the confirm dialog and every BusyDialog and ErrorReporter
        // created below.
        JFrame frame = Registry.getFrame();

        ConfirmDialog confirmDialog = new ConfirmDialog(frame);
        // Each of the six tasks gets its own BusyDialog and ErrorReporter instance, all owned by
        // the same frame.
        domainController = new DomainController(
                statusView,
                confirmDialog,
                new DomainStartTask(new BusyDialog(frame), new ErrorReporter(frame)),
                new StopDomainTask(new BusyDialog(frame), new ErrorReporter(frame)),
                new PauseDomainTask(new BusyDialog(frame), new ErrorReporter(frame)),
                new ResumeDomainTask(new BusyDialog(frame), new ErrorReporter(frame)),
                new GetDomainStatisticsTask(new BusyDialog(frame), new ErrorReporter(frame)),
                new DeleteDomainTask(new BusyDialog(frame), new ErrorReporter(frame)),
                domainTreeModel
        );
        // Gives the controller its domain name and DomainEvent subscription. Without this call,
        // its actions would run with a null name.
        domainController.bindEvents(context, appName);

        initNamePanel(context, domainDescriptor);
        transportPanel = new TransportPanel(context, domainDescriptor);
        initSessionsPanel(context);
        initLoggingPanel(domainDescriptor);
        initReportingPanel(domainDescriptor);
        datastorePanel = new DatastoreNode(context, domainDescriptor);
        accessPanel = new IpAccessPanel(context, domainDescriptor);
        timeAccessPanel = createTimeAccessPanel(context, domainDescriptor);
        bannedFilesPanel = new BannedFilesPanel();
        // Created with the domain name, then given the panel and the descriptor through start.
        // destroy calls stop on this same instance.
        bannedFilesController = new BannedFilesController(context, appName);
        bannedFilesController.start(bannedFilesPanel, domainDescriptor);
        passwordPanel = new PasswordServicePanel(context, domainDescriptor);
        initDlpPanel(domainDescriptor);
        securityPanel = new SecurityController(context, domainDescriptor);
        triggersPanel = new TriggerPanel(context, domainDescriptor);
        authenticationPanel = new PhoneFactorAuthenticationPanel(context, domainDescriptor);
        accountsPanel = new AccountsDomainNode(context, domainDescriptor);
        // Unlike the panels around it, GroupsTab receives only the domain name, not the whole
        // descriptor.
        groupsPanel = new GroupsTab(context, domainDescriptor.getName());
        resourcesPanel = new ResourcesPanel(context, domainDescriptor);
        initMonitorPanel(context, domainDescriptor);
        // Only the model is kept from the DropZoneController, and only the theme registry from the
        // ThemeEditorPresenter.
        dropZonePanel = new DropZoneController(context, domainDescriptor).getModel();
        ftpPanel = new ThemeEditorPresenter(context, domainDescriptor).getThemeRegistry();
        subsystemPanel = new TradingPartnerSubsystem(domainDescriptor);
        // Only the view of the AddressBookSubsystem is kept.
        extraPanel = new AddressBookSubsystem(domainDescriptor).getView();
    }

    /**
     * One DomainNameView is shared by the DomainTab and the presenter, so edits made by the
     * presenter show in the tab. The local variable shadows the nameView field, which is why the
     * presenter is stored through this.nameView.
     */
    private void initNamePanel(EventContext context, DomainDescriptor domainDescriptor) {
        com.elrorio.inet.mft.subsystems.gui.domain.name.DomainNameView nameView = new com.elrorio.inet.mft.subsystems.gui.domain.name.DomainNameView();
        nameModel = new com.elrorio.inet.mft.subsystems.gui.domain.name.DomainTab(nameView);
        this.nameView = com.elrorio.inet.mft.subsystems.gui.domain.name.DomainNamePresenter.create(Registry.getFrame(), nameView);
        this.nameView.load(domainDescriptor);
    }

    /**
     * Same shared-view pattern. The presenter is bound to the context for appName, and destroy
     * calls unbind on it.
     */
    private void initSessionsPanel(EventContext context) {
        com.elrorio.inet.mft.subsystems.gui.domain.sessions.SessionListPanel sessionListPanel = new com.elrorio.inet.mft.subsystems.gui.domain.sessions.SessionListPanel();
        sessionsModel = new com.elrorio.inet.mft.subsystems.gui.domain.sessions.SessionsTab(sessionListPanel);
        sessionsView = com.elrorio.inet.mft.subsystems.gui.domain.sessions.SessionListPresenter.create(Registry.getFrame(), sessionListPanel);
        sessionsView.bind(context, appName);
    }

    /**
     * DlpTab wraps the panel that getDlpPanel returns, while DlpController loads the domain into
     * that same panel.
     */
    private void initDlpPanel(DomainDescriptor domainDescriptor) {
        DlpPanel dlpPanel = new DlpPanel();
        dlpModel = new DlpTab(dlpPanel);
        dlpView = DlpController.create(Registry.getFrame(), dlpPanel);
        dlpView.loadDomain(domainDescriptor);
    }

    /**
     * Builds every logging panel first so that the LoggingTab and the presenters created
     * afterwards work on the same instances.
     */
    private void initLoggingPanel(DomainDescriptor domainDescriptor) {
        com.elrorio.inet.mft.subsystems.gui.domain.logging.LogSettingsPanel2 logSettingsPanel2 = new com.elrorio.inet.mft.subsystems.gui.domain.logging.LogSettingsPanel2();
        FilterEditPanel filterEditPanel = new FilterEditPanel();
        LogSearchPanel logSearchPanel = new LogSearchPanel();
        com.elrorio.inet.mft.subsystems.gui.domain.logging.file.FileLogPanel fileLogPanel = new com.elrorio.inet.mft.subsystems.gui.domain.logging.file.FileLogPanel();
        com.elrorio.inet.mft.subsystems.gui.domain.logging.db.DbLogPanel dbLogPanel = new com.elrorio.inet.mft.subsystems.gui.domain.logging.db.DbLogPanel();
        // The file and database panels are nested inside LogSettingsPanel, and each of their
        // controllers also receives that outer panel.
        LogSettingsPanel logSettingsPanel = new LogSettingsPanel(fileLogPanel, dbLogPanel);
        LoggingSettingsPanel loggingSettingsPanel = new LoggingSettingsPanel();
        com.elrorio.inet.mft.subsystems.gui.domain.logging.LogSettingsPanel3 logSettingsPanel3 = new com.elrorio.inet.mft.subsystems.gui.domain.logging.LogSettingsPanel3();
        loggingPanel = new LoggingTab(logSettingsPanel2, filterEditPanel, logSearchPanel, logSettingsPanel, loggingSettingsPanel, logSettingsPanel3);
        JFrame frame = Registry.getFrame();
        com.elrorio.inet.mft.subsystems.gui.domain.logging.file.FileLogController fileLogController = com.elrorio.inet.mft.subsystems.gui.domain.logging.file.FileLogController.create(frame, fileLogPanel, logSettingsPanel);
        com.elrorio.inet.mft.subsystems.gui.domain.logging.db.DbLogController dbLogController = com.elrorio.inet.mft.subsystems.gui.domain.logging.db.DbLogController.create(frame, dbLogPanel, logSettingsPanel);
        // Groups the five logging presenters. LogSearchPresenter also gets the LoggingTab itself,
        // so loggingPanel must be assigned before this point.
        loggingView = new LogDomainManager(
                new BufferedLogWriter(logSettingsPanel2),
                LogSearchPresenter.create(frame, filterEditPanel, logSearchPanel, loggingPanel),
                new DomainRegistrationDispatcher(fileLogController, dbLogController),
                SyslogSettingsPresenter.create(frame, loggingSettingsPanel),
                LogConfigPresenter.create(frame, logSettingsPanel3)
        );
        // Loads the descriptor only after all presenters exist.
        loggingView.applyDescriptor(domainDescriptor);
    }

    private void initReportingPanel(DomainDescriptor domainDescriptor) {
        com.elrorio.inet.mft.subsystems.gui.domain.reporting.ReportsView reportsView = new ReportsView();
        reportingModel = new ReportTab(reportsView);
        // The Registry values are cast without checks, so a wrong stored type throws
        // ClassCastException during construction.
        reportingView = ReportsPresenter.create(
                Registry.getFrame(),
                reportsView,
                (Metrics[]) (Registry.get(registryKeys[1])),
                (ReportFormatService) Registry.get(registryKeys[0])
        );
        reportingView.loadDomain(domainDescriptor);
    }

    /**
     * Adds the MonitorView's component as a tab of MonitorDomainPanel under the view's own title.
     * The presenter lives only in a local variable after loading the descriptor.
     */
    private void initMonitorPanel(EventContext context, DomainDescriptor domainDescriptor) {
        com.elrorio.inet.mft.subsystems.gui.domain.monitor.MonitorView monitorView = new com.elrorio.inet.mft.subsystems.gui.domain.monitor.MonitorView();
        monitorPanel = new MonitorDomainPanel(context, domainDescriptor);
        monitorPanel.addTabPanel(monitorView.getComponent(), monitorView.getTitle());
        MonitorPresenter monitorPresenter = MonitorPresenter.create(Registry.getFrame(), monitorView);
        monitorPresenter.load(domainDescriptor);
    }

    /**
     * The presenter and the panel get the same descriptor, and the panel also gets the
     * descriptor's name.
     */
    private TimeAccessPanel createTimeAccessPanel(EventContext context, DomainDescriptor domainDescriptor) {
        return new TimeAccessPanel(new TimeAccessPresenter(context, domainDescriptor), domainDescriptor.getName());
    }

    @Override
    public String getName() {
        return appName;
    }

    @Override
    public JComponent getSummary() {
        // Returns the component of the panel the controller updates.
        return statusView.getComponent();
    }

    @Override
    public JComponent getNamePanel() {
        // Getters for tab-wrapped panels return their wrapper's asJComponent. The others return
        // the stored component itself.
        return nameModel.asJComponent();
    }

    @Override
    public JComponent getTransportPanel() {
        return transportPanel;
    }

    @Override
    public JComponent getSessionsPanel() {
        return sessionsModel.asJComponent();
    }

    @Override
    public JComponent getLoggingPanel() {
        return loggingPanel.asJComponent();
    }

    @Override
    public JComponent getReportingPanel() {
        return reportingModel.asJComponent();
    }

    @Override
    public JComponent getDatastorePanel() {
        return datastorePanel;
    }

    @Override
    public JComponent getAccessPanel() {
        return accessPanel;
    }

    @Override
    public JComponent getTimeAccessPanel() {
        return timeAccessPanel;
    }

    @Override
    public JComponent getBannedFilesPanel() {
        return bannedFilesPanel.asJComponent();
    }

    @Override
    public JComponent getPasswordPanel() {
        return passwordPanel;
    }

    @Override
    public JComponent getDlpPanel() {
        return dlpModel.asJComponent();
    }

    @Override
    public JComponent getSecurityPanel() {
        return securityPanel;
    }

    @Override
    public JComponent getTriggersPanel() {
        return triggersPanel;
    }

    @Override
    public JComponent getAuthenticationPanel() {
        return authenticationPanel;
    }

    @Override
    public JComponent getAccountsPanel() {
        return accountsPanel;
    }

    @Override
    public JComponent getGroupsPanel() {
        return groupsPanel;
    }

    @Override
    public JComponent getResourcesPanel() {
        return resourcesPanel;
    }

    @Override
    public JComponent getMonitorPanel() {
        return monitorPanel;
    }

    @Override
    public JComponent getDropZonePanel() {
        return dropZonePanel;
    }

    @Override
    public JComponent getFtpPanel() {
        return ftpPanel;
    }

    @Override
    public JComponent getSubsystemPanel() {
        // Returns the subsystem's partner model as the panel.
        return subsystemPanel.getPartnerModel();
    }

    @Override
    public JComponent getExtraPanel() {
        return extraPanel;
    }

    /**
     * Both calls dereference the statistics, so it must be non-null. The first refreshes the
     * summary panel, and the second passes the statistics' log to the logging filter.
     */
    public void applyStatistics(DomainStatistics statistics) {
        domainController.onStatistics(statistics);
        loggingView.applyFilter(statistics.getLog());
    }

    /**
     * Calls unbindEvents first, which relies on the constructor having bound the controller. The
     * panels are torn down afterwards.
     */
    public void destroy() {
        domainController.unbindEvents();
        transportPanel.destroy();
        // Undoes the bind made in initSessionsPanel.
        sessionsView.unbind();
        datastorePanel.destroy();
        accessPanel.destroy();
        bannedFilesController.stop();
        passwordPanel.destroy();
        securityPanel.destroy();
        triggersPanel.destroy();
        authenticationPanel.destroy();
        resourcesPanel.destroy();
        accountsPanel.destroy();
        groupsPanel.destroy();
        monitorPanel.destroy();
        // The theme registry is released with dispose.
        ftpPanel.dispose();
    }

    // First stage of decoding an obfuscated string constant.
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            int index = 0;
            chars[index] = (char)(chars[index] ^ 38);
        }

        return chars;
    }

    // Second stage: XOR with a repeating five-value key.
    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] buffer = chars;

        for(int i = 0; length > i; ++i) {
            char[] target = buffer;
            int position = i;
            char current = buffer[i];
            char key;
            switch(i % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = '+';
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = '/';
                    break;
                default:
                    key = '&';
            }

            target[position] = (char)(current ^ key);
        }

        String result = new String(buffer);
        return result.intern();
    }
}
