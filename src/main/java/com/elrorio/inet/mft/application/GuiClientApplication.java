/*
 * Starts the desktop management client and wires its windows, menus, settings dialog and server
 * connection. main sets up logging, registers the BouncyCastle security provider and default SSL
 * parameters, then builds the application. The private constructor runs a fixed chain of init
 * steps. Each step builds objects, keeps some in fields and publishes others through Registry
 * under keys taken from lookupStrings. Later steps read fields that earlier steps filled, so the
 * call order in the constructor and in initUI must be kept. start then registers the application
 * controller and hands window start-up to the Swing event thread.
 */
package com.elrorio.inet.mft.application;

import com.incors.plaf.alloy.AlloyLookAndFeel;
import com.elrorio.inet.mft.Function;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.management.client.gui.domain.authentication.panels.SecondAuthenticationPanelFactory;
import com.elrorio.inet.mft.management.client.gui.domain.authentication.panels.FifthAuthenticationPanelFactory;
import com.elrorio.inet.mft.management.client.gui.domain.transport.panels.FifthTransportPanelFactory;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfigurationFile;
import com.elrorio.inet.mft.subsystems.ReplacerFactory;
import com.elrorio.inet.mft.subsystems.gui.ThemeSetting;
import com.elrorio.inet.mft.subsystems.gui.UIConfigurationFile;
import com.elrorio.inet.mft.subsystems.gui.domain.triggers.TriggerPresenter;
import com.elrorio.inet.mft.subsystems.gui.domain.triggers.TriggerListDialog;
import com.elrorio.inet.mft.subsystems.gui.domain.triggers.TriggerInfoDialog;
import com.elrorio.inet.mft.subsystems.gui.domain.triggers.TriggerPresenter2;
import com.elrorio.inet.mft.subsystems.gui.MainWindow;
import com.elrorio.inet.mft.subsystems.gui.menu.connect.ConnectAction;
import com.elrorio.inet.mft.subsystems.gui.menu.keymanager.KeyStrokeAction;
import com.elrorio.inet.mft.subsystems.gui.menu.keymanager.KeyManagerController;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.connections.ConnectionsMenuItem;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.email.EmailPropertiesPanel;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.email.EmailSettingsGroup;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.email.EmailSettingsController;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.manageraccess.IPAccessRulesPresenter;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.manageraccess.IpAccessRulesPanel;
import com.elrorio.inet.mft.subsystems.gui.ApplicationController;
import com.elrorio.inet.mft.subsystems.gui.ClipboardMenuHandler;
import com.elrorio.inet.mft.subsystems.gui.SelectableItem;
import com.elrorio.inet.mft.subsystems.gui.SettingsDataFile;
import com.elrorio.inet.mft.subsystems.gui.FrameController;
import com.elrorio.inet.mft.subsystems.gui.FrameAdapter;
import com.elrorio.inet.mft.subsystems.gui.ManagerConnectionStore;
import com.elrorio.inet.mft.subsystems.gui.ManagerConnectionRepository;
import com.elrorio.inet.mft.subsystems.management.SocketConnectorFactory;
import com.elrorio.inet.mft.subsystems.management.service.ClientManager;
import com.elrorio.inet.mft.subsystems.management.service.HeartBeat;
import com.elrorio.inet.mft.subsystems.reporting.FormatterEnvironment;
import com.elrorio.inet.mft.subsystems.reporting.MetricsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.TemplateFormatService;
import com.elrorio.inet.mft.subsystems.triggers.gui.ActionItem;
import com.elrorio.inet.mft.subsystems.triggers.gui.ActionItemFactory;
import com.elrorio.inet.mft.subsystems.triggers.gui.EditActionController;
import com.elrorio.inet.mft.subsystems.triggers.gui.EditActionDialog;
import com.elrorio.inet.mft.subsystems.triggers.gui.EditActionMessageController;
import com.elrorio.inet.mft.subsystems.triggers.gui.NewActionController;
import com.elrorio.inet.mft.subsystems.triggers.gui.NewActionDialog;
import com.elrorio.inet.mft.subsystems.triggers.gui.NewActionMessageController;
import com.elrorio.inet.mft.subsystems.triggers.gui.items.BooleanPanel;
import com.elrorio.inet.mft.subsystems.triggers.gui.items.ChoicePanel;
import com.elrorio.inet.mft.subsystems.triggers.gui.items.CommonItemFactory;
import com.elrorio.inet.mft.subsystems.triggers.gui.items.DirectoryPanel;
import com.elrorio.inet.mft.subsystems.triggers.gui.items.DisableAccountItem;
import com.elrorio.inet.mft.subsystems.triggers.gui.items.FilePanel;
import com.elrorio.inet.mft.subsystems.triggers.gui.items.IntegerPanel;
import com.elrorio.inet.mft.subsystems.triggers.gui.items.MemoPanel;
import com.elrorio.inet.mft.subsystems.triggers.gui.items.PasswordPanel;
import com.elrorio.inet.mft.subsystems.triggers.gui.items.PathPanel;
import com.elrorio.inet.mft.subsystems.triggers.gui.items.PropertyPanelFactory;
import com.elrorio.inet.mft.subsystems.triggers.gui.items.StringPanel;
import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.JarClassLoader;
import com.elrorio.util.NamedThreadFactory;
import com.elrorio.util.Pair;
import com.elrorio.util.Resources;
import com.elrorio.util.StringTools;
import com.elrorio.util.browser.Browser;
import com.elrorio.util.browser.CompoundBrowserFactory;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.functor.IsNull;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.gui.LFService;
import com.elrorio.util.gui.alloy.AlloyThemeService;
import com.elrorio.util.gui.background.EDT;
import com.elrorio.util.gui.background.swing.SwingProvider;
import com.elrorio.util.gui.clipboard.ClipboardMenuController;
import com.elrorio.util.gui.tools.GetStringRequest;
import com.elrorio.util.io.ComponentCodec;
import com.elrorio.util.io.ComponentFile;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.io.EncipheredSource;
import com.elrorio.util.io.FileSource;
import com.elrorio.util.io.xml.XMLDataReader;
import com.elrorio.util.io.xml.XMLDataWriter;
import com.elrorio.util.jar.ManifestClassProvider;
import com.elrorio.util.keystore.files.jce.JCE;
import com.elrorio.util.log.LogManagerTools;
import com.elrorio.util.net.socket.SocketSslConnectionProtector;
import com.elrorio.util.net.ssl.KeystoreSSLContextFactory;
import com.elrorio.util.net.ssl.SSLContextTools;
import com.elrorio.util.net.ssl.SSLParametersFile;

import java.awt.datatransfer.Clipboard;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.security.Security;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Only main creates an instance, because the constructor is private. As a CommonEventContext it is
 * passed to the panel factories and menu entries. After attach binds it, it answers
 * GetStringRequest events from its resources.
 */
public final class GuiClientApplication extends CommonEventContext implements GetStringRequest.Handler {

    /**
     * Static fields are set up before any instance exists, so lookupStrings is already filled when
     * this instance field is created, even though it is declared further down.
     */
    private final Logger logger = Logger.getLogger(lookupStrings[25]);

    /**
     * Stored through createDataFile, so it is Blowfish-enciphered XML on disk. The connect,
     * reconnect and startup presenters and the connections settings step all share this one
     * repository instance.
     */
    private ManagerConnectionRepository connectionRepository;
    /**
     * Shared by every connect-related presenter and by the connections settings step. It must be
     * set before initUI, because initStartupConnectController reads it there.
     */
    private DataFile<SelectableItem> connectConfigFile;
    /**
     * Passed to the connect, reconnect and startup presenters. Like connectConfigFile, it must
     * exist before initUI runs.
     */
    private DataFile<ManagerConfiguration> managerConfigFile;
    /**
     * Set before initUI because initFrameMenu hands it to the help and about actions. If creation
     * throws, it falls back to a NullBrowser.
     */
    private Browser browser;
    /**
     * Filled by initUIConfiguration and read by initLF and initTheme, which run right after it in
     * initUI.
     */
    private ThemeSetting uiConfiguration;

    /**
     * Set in initResources. handle and initStandardButtons read it, so attach and the button setup
     * run after initResources in initUI.
     */
    private Resources resources;
    /**
     * Created in initFrame. The clipboard controller, startup connect presenter, menus and
     * settings dialog all take it or its JFrame, so they are built after it.
     */
    private MainWindow frame;

    /**
     * Built in initFrame around the frame's JFrame. The exit menu entry also uses it.
     */
    private FrameController frameController;
    /**
     * Built in initFrame. start calls register on it, and initManager hands it to the HeartBeat,
     * so initManager must run after initUI.
     */
    private ApplicationController applicationController;
    /**
     * Created in initStartupConnectController during initUI, just before initFrameMenu, which adds
     * the menu entries to it as listeners.
     */
    com.elrorio.inet.mft.subsystems.gui.menu.connect.AutoConnectPresenter startupConnectController;

    /**
     * Sorted function instances. initFunctionsHelp reads them to build the help maps.
     */
    private List<Function> functions;
    /**
     * Sorted action instances. getActionItems turns them into the items shown by the new-action
     * and edit-action dialogs.
     */
    private List<Action> actions;
    /**
     * Maps each template name to the help of the function that owns it. It is filled in
     * initFunctions, which runs before initActions, because both trigger presenters built in
     * initActions receive this map.
     */
    private Map<String, Resources> helpResources;

    /**
     * Read only once, in initFunctionsHelp. It must be set before the instance is constructed to
     * have any effect.
     */
    public static boolean stopAfterFirstTemplate;
    public static boolean modeFlag;

    /**
     * Built once when the class is loaded, by passing each literal through decodeChars and then
     * decodeString. The code reads entries only by index, as logger names, file paths, keys,
     * registry keys, resource codes and URLs, so the position of each entry must not change.
     */
    private static final String[] lookupStrings = {decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    /**
     * A composite of one panel factory per property kind. It is shared by every action item
     * through actionItemFactory.
     */
    private static final PropertyPanelFactory propertyPanelFactory;
    static {
        // The ChoicePanel factory gets a fixed map of seven pairs, each side decoded the same way
        // as lookupStrings.
        propertyPanelFactory = new PropertyPanelFactory.ComponentFactory(
                new BooleanPanel.Factory(),
                new IntegerPanel.Factory(),
                new StringPanel.Factory(),
                new PasswordPanel.Factory(),
                new MemoPanel.Factory(),
                new FilePanel.Factory(),
                new DirectoryPanel.Factory(),
                new PathPanel.Factory(),
                new ChoicePanel.Factory(CollectionTools.map(
                        Pair.pair(decodeString(decodeChars("")), decodeString(decodeChars(""))), Pair.pair(decodeString(decodeChars("")), decodeString(decodeChars(""))),
                        Pair.pair(decodeString(decodeChars("")), decodeString(decodeChars(""))), Pair.pair(decodeString(decodeChars("")), decodeString(decodeChars(""))),
                        Pair.pair(decodeString(decodeChars("")), decodeString(decodeChars(""))), Pair.pair(decodeString(decodeChars("")), decodeString(decodeChars(""))),
                        Pair.pair(decodeString(decodeChars("")), decodeString(decodeChars(""))))));
    }

    /**
     * Static blocks run in source order. This one therefore runs after propertyPanelFactory is
     * set, and it needs that value for CommonItemFactory.
     */
    private static final ActionItemFactory actionItemFactory;
    static {
        // Combines the factory for the account-disabling item with a general item factory that
        // builds its property panels from propertyPanelFactory.
        actionItemFactory = new ActionItemFactory.ComponentFactory(
                new DisableAccountItem.Factory(),
                new CommonItemFactory(propertyPanelFactory));
    }

    /**
     * Stacks three layers. The file source is wrapped in a Blowfish enciphering source keyed by
     * key, and that is wrapped in a ComponentFile that reads and writes T as XML. A write
     * therefore goes through XML encoding first and then encryption, and a read goes the opposite
     * way.
     */
    private static <T> DataFile<T> createDataFile(String filePath, String key) {
        return new ComponentFile<T>(EncipheredSource.createBlowfishSource(new FileSource(filePath), key), new ComponentCodec<T>(new XMLDataReader<T>(), new XMLDataWriter<T>()));
    }

    /**
     * Logging is set up first so that every later step can log. The BouncyCastle provider is added
     * before the SSL defaults and before initManager opens its keystore through JCE. Any exception
     * thrown while building the application leaves main, and start is not reached.
     */
    public static void main(String[] args) throws Exception {
        LogManagerTools.initLogManager(new FileSource(lookupStrings[35]));
        logApplicationVersion();
        Security.addProvider(new BouncyCastleProvider());
        // The same path, lookupStrings[23], is read again in initManager as the SSLParametersFile
        // for the manager connection.
        SSLContextTools.initDefaultParameters(lookupStrings[23]);
        new GuiClientApplication().start();
    }
    
    /**
     * Uses lookupStrings[27] as the format and lookupStrings[26] as its only argument. The same
     * lookupStrings[26] is shown in the about dialog. The method is static, so it fetches the
     * logger by name instead of using the instance field.
     */
    private static void logApplicationVersion() {
    	Logger.getLogger(lookupStrings[25]).log(Level.INFO, String.format(lookupStrings[27], lookupStrings[26]));
    }

    /**
     * The order matters. The repository, config files and browser come before initUI, whose frame
     * menu and startup presenter use them. initFunctions comes before initActions, which needs
     * helpResources. initUI comes before initManager, which needs applicationController.
     */
    private GuiClientApplication() throws Exception {
        initManagerConnectionRepository();
        initConnectConfigurationFile();
        initManagerConfigurationFile();
        initBrowser();
        initUI();
        initFunctions();
        initActions();
        initMetrics();
        initReportFormatter();
        initEvents();
        initWebLocales();
        initFactories();
        initManager();
    }

    /**
     * Looks up the request's code in resources and writes the text back into the request. The
     * request object carries the answer back to whoever raised it.
     */
    public void handle(GetStringRequest request) {
        request.setValue(resources.getString(request.getCode()));
    }

    /**
     * register runs on the calling thread. Showing the window is queued on the Swing event thread
     * through StartRunnable, so start returns without waiting.
     */
    private void start() {
        applicationController.register();
        SwingUtilities.invokeLater(new StartRunnable(this));
    }

    /**
     * lookupStrings[0] is the file path and lookupStrings[1] the cipher key. The raw DataFile type
     * lets the generic result fit ManagerConnectionStore.
     */
    private void initManagerConnectionRepository() {
        DataFile file = createDataFile(lookupStrings[0], lookupStrings[1]);
        connectionRepository = new ManagerConnectionStore(file);
    }

    /**
     * A plain FileSource with no encryption, unlike the connection repository.
     */
    private void initConnectConfigurationFile() {
        connectConfigFile = new SettingsDataFile(new FileSource(lookupStrings[16]));
    }

    private void initManagerConfigurationFile() {
        managerConfigFile = new ManagerConfigurationFile(new FileSource(lookupStrings[28]));
    }

    /**
     * If the browser factory throws, the error is logged at WARNING and a NullBrowser stands in,
     * so help and about links still get a browser object.
     */
    private void initBrowser() {
        try {
            browser = CompoundBrowserFactory.defaultFactory().create();
        } catch (Exception e) {
            logError(lookupStrings[24], e);
            browser = new Browser.NullBrowser();
        }
    }

    /**
     * EDT provider first. Then the UI configuration, which the look and feel and the theme read.
     * Then resources, which attach and the button labels need. Then the frame, which the clipboard
     * controller and the startup presenter take. The frame menu comes last, since it registers
     * listeners on the startup presenter.
     */
    private void initUI() throws Exception {
        initEDT();
        initUIConfiguration();
        initLF();
        initTheme();
        initResources();
        attach();
        initStandardButtons();
        initFrame();
        initClipboardMenuController();
        initStartupConnectController();
        initFrameMenu();
    }

    /**
     * Class names come from the manifests in the config directory under attribute
     * lookupStrings[13], plus the default names. Each name is turned into an object by
     * ObjectCreatorFunction, and names that produce null are dropped. The rest are sorted,
     * published, and then indexed for help. The help step follows the sort, so its linked maps
     * keep the sorted order.
     */
    private void initFunctions() throws Exception {
        Collection names = new ManifestClassProvider(ApplicationDefaults.configDirectory, lookupStrings[13]).getClasses();
        CollectionTools.add(names, ApplicationDefaults.functionClasses);
        functions = Algorithms.copyIf(TransformIterator.iterator(names, new ObjectCreatorFunction(lookupStrings[15])), UnaryPredicate.not(new IsNull<>()));
        Collections.sort(functions, new FunctionComparator(this));
        Registry.set(lookupStrings[14], functions);
        initFunctionsHelp();
    }

    /**
     * Action classes are loaded from jars in the admin directory that pass ActionClassFilter,
     * instantiated, and those that produce null are dropped. Unlike initFunctions, the defaults
     * are added here as ready objects, after creation, and then the whole list is sorted.
     */
    private void initActions() {
        actions = Algorithms.copyIf(TransformIterator.iterator(JarClassLoader.loadClasses(ApplicationDefaults.adminDirectory,
                new com.elrorio.inet.mft.management.client.gui.ActionClassFilter()), new ObjectCreatorFunction(lookupStrings[47])), UnaryPredicate.not(new IsNull<>()));
        CollectionTools.add(actions, ApplicationDefaults.actions);
        Collections.sort(actions, new ActionComparator(this));
        Registry.set(lookupStrings[46], actions);
        // Both controllers call getActionItems, so they are built only after actions is sorted and
        // registered.
        initNewActionController();
        initEditActionController();
    }

    /**
     * Same pattern as initActions: instances from manifest class names, nulls dropped, then
     * default metrics appended. The result is registered as a Metrics array, not a list.
     */
    private void initMetrics() throws Exception {
        Collection names = new ManifestClassProvider(ApplicationDefaults.configDirectory, lookupStrings[7]).getClasses();
        List metrics = Algorithms.copyIf(TransformIterator.iterator(names, new ObjectCreatorFunction(lookupStrings[6])), UnaryPredicate.not(new IsNull<>()));
        CollectionTools.add(metrics, ApplicationDefaults.metrics);
        Registry.set(lookupStrings[5], metrics.toArray(new Metrics[metrics.size()]));
    }

    /**
     * The format service combines three things: the default temp file environment, the template
     * file, and the formatters. The formatters are gathered the same way as the metrics.
     */
    private void initReportFormatter() throws Exception {
        FormatterEnvironment environment = new FormatterEnvironment(ApplicationDefaults.defaultTempFile);
        Collection<MetricsFormatter> formatters = getMetricsFormatters();
        TemplateFormatService formatService = new TemplateFormatService(new FileSource(ApplicationDefaults.templateName), environment, formatters);
        Registry.set(lookupStrings[34], formatService);
    }

    /**
     * Publishes the default event classes under lookupStrings[9]. Nothing is loaded dynamically
     * here.
     */
    private void initEvents() {
        Registry.set(lookupStrings[9], ApplicationDefaults.eventClasses);
    }

    /**
     * Publishes the default locales under lookupStrings[8].
     */
    private void initWebLocales() {
        Registry.set(lookupStrings[8], ApplicationDefaults.availableLocales);
    }

    /**
     * The window gets this object as its event context. The FrameController wraps its JFrame, and
     * the ApplicationController takes both. The JFrame is also published through
     * Registry.setFrame.
     */
    private void initFrame() throws Exception {
        frame = new MainWindow(this);
        frameController = new FrameController(new FrameAdapter(frame.getFrame()));
        applicationController = new ApplicationController(frame, frameController);
        Registry.setFrame(frame.getFrame());
    }

    /**
     * The system clipboard comes from the frame's toolkit, so this must run after initFrame.
     */
    private void initClipboardMenuController() {
        Clipboard clipboard = frame.getFrame().getToolkit().getSystemClipboard();
        Registry.setClipboardMenuController(new ClipboardMenuController(clipboard, new ClipboardMenuHandler()));
    }

    /**
     * Must be first in initUI, so that code using EDT during UI setup finds the Swing provider.
     */
    private void initEDT() {
        EDT.setProvider(new SwingProvider());
    }
    
    /**
     * If reading the UI configuration file throws, for example because the file is missing or
     * malformed, the default theme is used instead.
     */
    private void initUIConfiguration() {
        try {
            uiConfiguration = new UIConfigurationFile(new FileSource(ApplicationDefaults.configFileName), ApplicationDefaults.themes).read();
        } catch (Exception e) {
            uiConfiguration = ApplicationDefaults.defaultTheme;
        }
    }
    
    /**
     * The Alloy property is set before any look and feel is applied. The configured name is used
     * when StringTools accepts it as valid, otherwise the default class name. If applying it
     * fails, the error is only logged and the current look and feel stays.
     */
    private void initLF() {
        AlloyLookAndFeel.setProperty(lookupStrings[33], lookupStrings[32]);
        try {
            new LFService().applyLookAndFeel(StringTools.isValidString(uiConfiguration.name) ? uiConfiguration.name : ApplicationDefaults.lookAndFeelInfo.getClassName());
        } catch (Exception e) { logError(lookupStrings[31], e); }
    }

    /**
     * Applies the Alloy theme from the configuration read earlier. A failure is logged and
     * start-up continues.
     */
    private void initTheme() {
        try {
            new AlloyThemeService().apply(uiConfiguration.theme);
        } catch (Exception e) {
            logError(lookupStrings[36], e);
        }
    }

    /**
     * The bundle named by lookupStrings[10]. Both handle and initStandardButtons read from it.
     */
    private void initResources() {
        resources = new Resources(lookupStrings[10]);
    }

    /**
     * Puts four UIManager defaults, each set to a localized string from resources under its own
     * code. It runs only after initResources.
     */
    private void initStandardButtons() {
        UIManager.put(lookupStrings[41], resources.getString(lookupStrings[40]));
        UIManager.put(lookupStrings[44], resources.getString(lookupStrings[39]));
        UIManager.put(lookupStrings[43], resources.getString(lookupStrings[42]));
        UIManager.put(lookupStrings[38], resources.getString(lookupStrings[37]));
    }

    /**
     * Builds two linked maps. One maps function name to help, and the other maps each template
     * name to the help of its function. A repeated name overwrites the earlier entry. Example:
     * functions A (templates t1, t2) and B (t3) give {A, B} and {t1, t2, t3}. With the flag set,
     * the result is {A} and {t1}.
     */
    private void initFunctionsHelp() {
        // Copies the static flag once, so both break checks in the loop use the same value.
        final boolean TEST__StopAfterFirstTemplate = stopAfterFirstTemplate;
        Map<String, Resources> functionHelp = CollectionTools.newLinkedMap();
        helpResources = CollectionTools.newLinkedMap();

        for (Function function : functions) {
            String name = function.getName();
            Resources help = function.getHelp();
            functionHelp.put(name, help);
            for (String templateName : function.getTemplates().keySet()) {
                helpResources.put(templateName, help);

                // Leaves the template loop after the first template. The check below then leaves
                // the function loop too.
                if (TEST__StopAfterFirstTemplate) {
                    break;
                }
            }

            if (TEST__StopAfterFirstTemplate) {
                break;
            }
        }

        // Publishes both maps. helpResources is also kept in the field for the trigger presenters
        // built later.
        Registry.set(lookupStrings[11], helpResources);
        Registry.set(lookupStrings[12], functionHelp);
    }

    /**
     * The new-action dialog has no owner and lists the current action items. The trigger and
     * trigger-list dialogs are owned by that dialog, and each is paired with its presenter. The
     * function presenter also gets helpResources. All parts go into one NewActionController
     * registered under lookupStrings[4].
     */
    private void initNewActionController() {
        NewActionDialog dialog = new NewActionDialog(null, getActionItems());
        NewActionMessageController messageController = new NewActionMessageController(dialog.getDialog());

        com.elrorio.inet.mft.subsystems.gui.domain.triggers.TriggerDialog triggerPanelController = new com.elrorio.inet.mft.subsystems.gui.domain.triggers.TriggerDialog(dialog.getDialog());
        TriggerPresenter2 triggerController = new TriggerPresenter2(triggerPanelController, new com.elrorio.inet.mft.subsystems.gui.domain.triggers.AlertDialog(triggerPanelController.getDialog()));

        TriggerListDialog functionPanelController = new TriggerListDialog(dialog.getDialog());
        TriggerPresenter functionController = new TriggerPresenter(functionPanelController, new TriggerInfoDialog(functionPanelController.getDialog()), helpResources);

        NewActionController controller = new NewActionController(dialog, messageController, triggerController, functionController);

        Registry.set(lookupStrings[4], controller);
    }

    /**
     * The same wiring as initNewActionController, with the edit dialog and controller types,
     * registered under lookupStrings[45]. getActionItems builds a fresh item array for this
     * dialog.
     */
    private void initEditActionController() {
        EditActionDialog dialog = new EditActionDialog(null, getActionItems());
        EditActionMessageController messageController = new EditActionMessageController(dialog.getDialog());

        com.elrorio.inet.mft.subsystems.gui.domain.triggers.TriggerDialog triggerPanelController = new com.elrorio.inet.mft.subsystems.gui.domain.triggers.TriggerDialog(dialog.getDialog());
        TriggerPresenter2 triggerController = new TriggerPresenter2(triggerPanelController, new com.elrorio.inet.mft.subsystems.gui.domain.triggers.AlertDialog(triggerPanelController.getDialog()));

        TriggerListDialog functionPanelController = new TriggerListDialog(dialog.getDialog());
        TriggerPresenter functionController = new TriggerPresenter(functionPanelController, new TriggerInfoDialog(functionPanelController.getDialog()), helpResources);

        EditActionController controller = new EditActionController(dialog, messageController, triggerController, functionController);

        Registry.set(lookupStrings[45], controller);
    }
    
    /**
     * The objects created here are discarded at once. Anything these lines do comes from each
     * constructor using this context. Removing a line removes whatever that constructor registers.
     */
    private void initFactories() {
        new com.elrorio.inet.mft.subsystems.authentication.phone.none.NoneAuthenticationModule(this);
        new com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui.PhoneFactorSubviewRegistrar(this);

        new com.elrorio.inet.mft.management.client.gui.domain.transport.panels.FirstTransportPanelFactory(this);
        new com.elrorio.inet.mft.management.client.gui.domain.transport.panels.SecondTransportPanelFactory(this);
        new com.elrorio.inet.mft.management.client.gui.domain.transport.panels.ThirdTransportPanelFactory(this);
        new com.elrorio.inet.mft.management.client.gui.domain.transport.panels.FourthTransportPanelFactory(this);
        new FifthTransportPanelFactory(this);

        new com.elrorio.inet.mft.management.client.gui.domain.logging.panels.FirstLoggingPanelFactory(this);
        new com.elrorio.inet.mft.management.client.gui.domain.logging.panels.SecondLoggingPanelFactory(this);

        new com.elrorio.inet.mft.management.client.gui.domain.datastore.panels.FirstDatastorePanelFactory(this);
        new com.elrorio.inet.mft.management.client.gui.domain.datastore.panels.SecondDatastorePanelFactory(this);
        new com.elrorio.inet.mft.management.client.gui.domain.datastore.panels.ThirdDatastorePanelFactory(this);

        new com.elrorio.inet.mft.management.client.gui.domain.authentication.panels.FirstAuthenticationPanelFactory(this);
        new SecondAuthenticationPanelFactory(this);
        new com.elrorio.inet.mft.management.client.gui.domain.authentication.panels.ThirdAuthenticationPanelFactory(this);
        new com.elrorio.inet.mft.management.client.gui.domain.authentication.panels.FourthAuthenticationPanelFactory(this);
        new FifthAuthenticationPanelFactory(this);
        new com.elrorio.inet.mft.subsystems.authentication.ntlm.NtlmAuthenticationPanelFactory(this);
        new com.elrorio.inet.mft.management.client.gui.domain.authentication.panels.SixthAuthenticationPanelFactory(this);
        new com.elrorio.inet.mft.subsystems.authentication.pam.PamAuthenticationPanelFactory(this);

        new com.elrorio.inet.mft.management.client.gui.domain.resources.panels.FirstResourcesPanelFactory(this);
        new com.elrorio.inet.mft.management.client.gui.domain.resources.panels.SecondResourcesPanelFactory(this);
        new com.elrorio.inet.mft.management.client.gui.domain.resources.panels.ThirdResourcesPanelFactory(this);
        new com.elrorio.inet.mft.management.client.gui.domain.resources.panels.FourthResourcesPanelFactory(this);
    }
    
    /**
     * After this binding, GetStringRequest events in this context reach handle.
     */
    private void attach() {
        bind(GetStringRequest.class, this);
    }

    /**
     * Formatter instances come from manifest class names under lookupStrings[2], with nulls
     * dropped, and then the default formatters are appended. The raw list is returned as a typed
     * collection without checks.
     */
    private Collection<MetricsFormatter> getMetricsFormatters() throws Exception {
        Collection names = new ManifestClassProvider(ApplicationDefaults.configDirectory, lookupStrings[2]).getClasses();
        List formatters = Algorithms.copyIf(TransformIterator.iterator(names, new ObjectCreatorFunction(lookupStrings[3])), UnaryPredicate.not(new IsNull<>()));
        CollectionTools.add(formatters, ApplicationDefaults.metricsFormatters);
        return formatters;
    }

    /**
     * Builds each menu entry with its shortcut and command, adds them to the File and Tools menus
     * and the domain area, and subscribes them to the four connection-state sources. Two
     * new-domain entries are made: the menu one uses Ctrl+N and the domain-area one has no
     * shortcut.
     */
    private void initFrameMenu() throws Exception {
        com.elrorio.inet.mft.subsystems.gui.menu.newdomain.NewDomainMenuEntry newDomainController = new com.elrorio.inet.mft.subsystems.gui.menu.newdomain.NewDomainMenuEntry(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK), com.elrorio.inet.mft.subsystems.gui.menu.newdomain.NewDomainConstants.create(frame.getFrame(), this, frame));
        com.elrorio.inet.mft.subsystems.gui.menu.newdomain.NewDomainMenuEntry newDomainButtonController = new com.elrorio.inet.mft.subsystems.gui.menu.newdomain.NewDomainMenuEntry(null, com.elrorio.inet.mft.subsystems.gui.menu.newdomain.NewDomainConstants.create(frame.getFrame(), this, frame));
        com.elrorio.inet.mft.subsystems.gui.menu.startdomains.StartDomainsMenuItem startDomainsController = new com.elrorio.inet.mft.subsystems.gui.menu.startdomains.StartDomainsMenuItem(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), com.elrorio.inet.mft.subsystems.gui.menu.startdomains.StartDomainsPresenter.create(frame.getFrame()));
        com.elrorio.inet.mft.subsystems.gui.menu.stopdomains.StopDomainsMenuItem stopDomainsController = new com.elrorio.inet.mft.subsystems.gui.menu.stopdomains.StopDomainsMenuItem(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), com.elrorio.inet.mft.subsystems.gui.menu.stopdomains.StopDomainsPresenter.create(frame.getFrame()));
        com.elrorio.inet.mft.subsystems.gui.menu.refreshdomains.RefreshDomainsAction refreshDomainsController = new com.elrorio.inet.mft.subsystems.gui.menu.refreshdomains.RefreshDomainsAction(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), new com.elrorio.inet.mft.subsystems.gui.menu.refreshdomains.RefreshDomainsCommand(this, frame));
        com.elrorio.inet.mft.subsystems.gui.menu.connect.ConnectionManagerPresenter connectController = com.elrorio.inet.mft.subsystems.gui.menu.connect.ConnectionManagerPresenter.create(connectConfigFile, ApplicationDefaults.selectableItem, connectionRepository, managerConfigFile, frame);
        ConnectAction connectButtonController = new ConnectAction(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), connectController);
        com.elrorio.inet.mft.subsystems.gui.menu.disconnect.DisconnectController disconnectService = new com.elrorio.inet.mft.subsystems.gui.menu.disconnect.DisconnectController(frame);
        com.elrorio.inet.mft.subsystems.gui.menu.disconnect.DisconnectAction disconnectController = new com.elrorio.inet.mft.subsystems.gui.menu.disconnect.DisconnectAction(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), disconnectService);
        com.elrorio.inet.mft.subsystems.gui.menu.reconnect.ReconnectMenuItem reconnectService = com.elrorio.inet.mft.subsystems.gui.menu.reconnect.ReconnectMenuItem.create(connectConfigFile, ApplicationDefaults.selectableItem, connectionRepository, managerConfigFile, frame);
        com.elrorio.inet.mft.subsystems.gui.menu.reconnect.ReconnectAction reconnectController = new com.elrorio.inet.mft.subsystems.gui.menu.reconnect.ReconnectAction(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), reconnectService);
        KeyStrokeAction keysController = new KeyStrokeAction(KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), KeyManagerController.create(frame.getFrame()));
        com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsFlow settingsController = createSettingsController();
        com.elrorio.inet.mft.subsystems.gui.menu.settings.ConnectionsMenuItem settingsButtonController = new com.elrorio.inet.mft.subsystems.gui.menu.settings.ConnectionsMenuItem(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), settingsController);
        com.elrorio.inet.mft.subsystems.gui.menu.exit.ExitMenuItem exitController = new com.elrorio.inet.mft.subsystems.gui.menu.exit.ExitMenuItem(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.ALT_MASK), frameController);

        // F1 opens the URL in lookupStrings[30] in the browser. If that string is not a valid URL,
        // the constructor throws MalformedURLException, which ends the constructor chain.
        com.elrorio.inet.mft.subsystems.gui.menu.help.HelpMenuItem helpController = new com.elrorio.inet.mft.subsystems.gui.menu.help.HelpMenuItem(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), new com.elrorio.inet.mft.subsystems.gui.menu.help.BrowserAction(browser, new URL(lookupStrings[30])));

        // Alt+F1 opens the about dialog. It shows lookupStrings[26], the same value logged at
        // start-up, with a link to lookupStrings[29] opened through the same browser.
        com.elrorio.inet.mft.subsystems.gui.menu.about.KeyStrokeMenuItem aboutController =
                new com.elrorio.inet.mft.subsystems.gui.menu.about.KeyStrokeMenuItem(KeyStroke.getKeyStroke(KeyEvent.VK_F1, InputEvent.ALT_MASK),
                        new com.elrorio.inet.mft.subsystems.gui.menu.about.UrlLinkAction(new com.elrorio.inet.mft.subsystems.gui.menu.about.AboutDialog(frame.getFrame()), lookupStrings[26], new URL(lookupStrings[29]), browser));

        // The add calls set the menu layout: new domain, then the domain start/stop/refresh group,
        // then connect/disconnect/reconnect, then keys and settings, then exit. Separators divide
        // the groups.
        frame.addFileMenuItem(newDomainController);
        frame.addFileSeparator();
        frame.addFileMenuItem(startDomainsController);
        frame.addFileMenuItem(stopDomainsController);
        frame.addFileMenuItem(refreshDomainsController);
        frame.addFileSeparator();
        frame.addFileMenuItem(connectButtonController);
        frame.addFileMenuItem(disconnectController);
        frame.addFileMenuItem(reconnectController);
        frame.addFileSeparator();
        frame.addFileMenuItem(keysController);
        frame.addFileMenuItem(settingsButtonController);
        frame.addFileSeparator();
        frame.addFileMenuItem(exitController);
        frame.addToolsMenuItem(helpController);
        frame.addToolsMenuItem(aboutController);
        frame.addDomainItem(newDomainButtonController);

        // The connect presenter notifies eight entries: new domain (menu), start, stop, refresh,
        // reconnect, disconnect, keys and settings.
        connectController.addListener(newDomainController);
        connectController.addListener(startDomainsController);
        connectController.addListener(stopDomainsController);
        connectController.addListener(refreshDomainsController);
        connectController.addListener(reconnectController);
        connectController.addListener(disconnectController);
        connectController.addListener(keysController);
        connectController.addListener(settingsButtonController);

        // The reconnect source notifies seven entries, the same as connect except for the
        // reconnect entry itself.
        reconnectService.addListener(newDomainController);
        reconnectService.addListener(startDomainsController);
        reconnectService.addListener(stopDomainsController);
        reconnectService.addListener(refreshDomainsController);
        reconnectService.addListener(disconnectController);
        reconnectService.addListener(keysController);
        reconnectService.addListener(settingsButtonController);

        // The disconnect source notifies six entries. It leaves out both the reconnect and the
        // disconnect entries.
        disconnectService.addListener(newDomainController);
        disconnectService.addListener(startDomainsController);
        disconnectService.addListener(stopDomainsController);
        disconnectService.addListener(refreshDomainsController);
        disconnectService.addListener(keysController);
        disconnectService.addListener(settingsButtonController);

        // The startup auto-connect notifies the same eight entries as the connect presenter.
        startupConnectController.addListener(newDomainController);
        startupConnectController.addListener(startDomainsController);
        startupConnectController.addListener(stopDomainsController);
        startupConnectController.addListener(refreshDomainsController);
        startupConnectController.addListener(reconnectController);
        startupConnectController.addListener(disconnectController);
        startupConnectController.addListener(keysController);
        startupConnectController.addListener(settingsButtonController);
    }
    
    /**
     * One settings dialog and one flow are shared by all modules. Each init call adds its tab item
     * to the dialog and one or more steps to the flow, in the order the calls appear. The modules
     * read connectionRepository and connectConfigFile, so this runs inside initFrameMenu, after
     * those fields are set.
     */
    private com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsFlow createSettingsController() {
        com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsDialog configuration = new com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsDialog(frame.getFrame());
        com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsFlow settingsController = new com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsFlow(configuration);
        initConnectionsModule(configuration, settingsController);
        initManagerServiceModule(configuration, settingsController);
        initDomainsAutoStartModule(configuration, settingsController);
        initWebModule(configuration, settingsController);
        initDBDriversModule(configuration, settingsController);
        initEmailModule(configuration, settingsController);
        initFailoverModule(configuration, settingsController);
        initSearchingModule(configuration, settingsController);
        initJmxModule(configuration, settingsController);
        initUIConfigurationModule(configuration, settingsController);

        return settingsController;
    }

    /**
     * The same ConnectionsPanel instance goes to both the tab item and the presenter. The
     * presenter also gets the connection repository and the connect config file.
     */
    private void initConnectionsModule(com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsDialog configuration, com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsFlow settingsController) {
        com.elrorio.inet.mft.subsystems.gui.menu.settings.connections.ConnectionsPanel connectionsModel = new com.elrorio.inet.mft.subsystems.gui.menu.settings.connections.ConnectionsPanel();
        ConnectionsMenuItem connectionsItem = new ConnectionsMenuItem(connectionsModel);
        configuration.addItem(connectionsItem);
        settingsController.addStep(com.elrorio.inet.mft.subsystems.gui.menu.settings.connections.ConnectionsPresenter.create(configuration.getDialog(), connectionsModel,
                connectionRepository, connectConfigFile, ApplicationDefaults.selectableItem));
    }
    
    /**
     * One tab holds three panels: server management, IP access rules and administrators. Each
     * panel gets its own step, added in that order.
     */
    private void initManagerServiceModule(com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsDialog configuration, com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsFlow settingsController) {
        com.elrorio.inet.mft.subsystems.gui.menu.settings.managerservice.ServerManagementForm configurationModel = new com.elrorio.inet.mft.subsystems.gui.menu.settings.managerservice.ServerManagementForm();
        IpAccessRulesPanel accessModel = new IpAccessRulesPanel();
        com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators.AdministratorPanel administratorsModel = new com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators.AdministratorPanel();
        com.elrorio.inet.mft.subsystems.gui.menu.settings.managerservice.ServerManagementTab managerServiceItem = new com.elrorio.inet.mft.subsystems.gui.menu.settings.managerservice.ServerManagementTab(configurationModel, accessModel, administratorsModel);
        configuration.addItem(managerServiceItem);
        settingsController.addStep(com.elrorio.inet.mft.subsystems.gui.menu.settings.managerservice.ServerManagementServicePresenter.create(configuration.getDialog(), configurationModel));
        settingsController.addStep(IPAccessRulesPresenter.create(configuration.getDialog(), accessModel));
        settingsController.addStep(com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators.AdministratorsController.create(configuration.getDialog(), administratorsModel));
    }

    /**
     * One panel is shared by the tab item and its controller step.
     */
    private void initDomainsAutoStartModule(com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsDialog configuration, com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsFlow settingsController) {
        com.elrorio.inet.mft.subsystems.gui.menu.settings.autostart.AutoStartPanel domainsModel = new com.elrorio.inet.mft.subsystems.gui.menu.settings.autostart.AutoStartPanel();
        com.elrorio.inet.mft.subsystems.gui.menu.settings.autostart.AutoStartMenuItem domainsItem = new com.elrorio.inet.mft.subsystems.gui.menu.settings.autostart.AutoStartMenuItem(domainsModel);
        configuration.addItem(domainsItem);
        settingsController.addStep(com.elrorio.inet.mft.subsystems.gui.menu.settings.autostart.AutoStartController.create(configuration.getDialog(), domainsModel));
    }
    
    /**
     * Four panels go into one tab. The first three share one controller step, and the fourth has
     * its own step.
     */
    private void initWebModule(com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsDialog configuration, com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsFlow settingsController) {
        com.elrorio.inet.mft.subsystems.gui.menu.settings.web.WebSettingsPanel webExternalModel = new com.elrorio.inet.mft.subsystems.gui.menu.settings.web.WebSettingsPanel();
        com.elrorio.inet.mft.subsystems.gui.menu.settings.web.WebSettingsPanel2 webExternalAuthModel = new com.elrorio.inet.mft.subsystems.gui.menu.settings.web.WebSettingsPanel2();
        com.elrorio.inet.mft.subsystems.gui.menu.settings.web.WebPropertiesPanel webExternalSSLModel = new com.elrorio.inet.mft.subsystems.gui.menu.settings.web.WebPropertiesPanel();
        com.elrorio.inet.mft.subsystems.gui.menu.settings.web.WebConnectionPanel webInternalSSLModel = new com.elrorio.inet.mft.subsystems.gui.menu.settings.web.WebConnectionPanel();
        com.elrorio.inet.mft.subsystems.gui.menu.settings.web.WebSettingsTabItem webItem = new com.elrorio.inet.mft.subsystems.gui.menu.settings.web.WebSettingsTabItem(webExternalModel, webExternalAuthModel, webExternalSSLModel, webInternalSSLModel);
        configuration.addItem(webItem);
        settingsController.addStep(com.elrorio.inet.mft.subsystems.gui.menu.settings.web.WebSettingsController.create(configuration.getDialog(), webExternalModel, webExternalAuthModel, webExternalSSLModel));
        settingsController.addStep(com.elrorio.inet.mft.subsystems.gui.menu.settings.web.WebSettingsStep.create(configuration.getDialog(), webInternalSSLModel));
    }

    /**
     * One driver list panel is shared by the tab item and its presenter.
     */
    private void initDBDriversModule(com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsDialog configuration, com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsFlow settingsController) {
        com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers.DriverListPanel dbDriversModel = new com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers.DriverListPanel();
        com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers.DbDriverAction dbDriversItem = new com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers.DbDriverAction(dbDriversModel);
        configuration.addItem(dbDriversItem);
        settingsController.addStep(com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers.DriverListPresenter.create(configuration.getDialog(), dbDriversModel));
    }

    /**
     * The item takes the panels in the order notifications, account types, alert filter. The
     * controller takes them as notifications, alert filter, the date parts from ReplacerFactory,
     * then account types.
     */
    private void initEmailModule(com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsDialog configuration, com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsFlow settingsController) {
        com.elrorio.inet.mft.subsystems.gui.menu.settings.email.EmailSettingsPanel notificationsModel = new com.elrorio.inet.mft.subsystems.gui.menu.settings.email.EmailSettingsPanel();
        EmailPropertiesPanel alertFilterModel = new EmailPropertiesPanel();
        com.elrorio.inet.mft.subsystems.gui.menu.settings.email.EmailSettingsPanel2 accountTypesModel = new com.elrorio.inet.mft.subsystems.gui.menu.settings.email.EmailSettingsPanel2();
        EmailSettingsGroup notificationsItem =  new EmailSettingsGroup(notificationsModel, accountTypesModel, alertFilterModel);
        configuration.addItem(notificationsItem);
        settingsController.addStep(EmailSettingsController.create(configuration.getDialog(), notificationsModel, alertFilterModel, ReplacerFactory.dateParts, accountTypesModel));
    }

    /**
     * Two panels share one tab and one controller step.
     */
    private void initFailoverModule(com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsDialog configuration, com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsFlow settingsController) {
        com.elrorio.inet.mft.subsystems.gui.menu.settings.failover.FailoverSettingsPanel clusterModel = new com.elrorio.inet.mft.subsystems.gui.menu.settings.failover.FailoverSettingsPanel();
        com.elrorio.inet.mft.subsystems.gui.menu.settings.failover.FailoverPanel heartbeatModel = new com.elrorio.inet.mft.subsystems.gui.menu.settings.failover.FailoverPanel();
        com.elrorio.inet.mft.subsystems.gui.menu.settings.failover.FailoverMenuItem failoverItem = new com.elrorio.inet.mft.subsystems.gui.menu.settings.failover.FailoverMenuItem(clusterModel, heartbeatModel);
        configuration.addItem(failoverItem);
        settingsController.addStep(com.elrorio.inet.mft.subsystems.gui.menu.settings.failover.FailoverController.create(configuration.getDialog(), clusterModel, heartbeatModel));
    }

    /**
     * One panel is shared by the tab item and its presenter.
     */
    private void initSearchingModule(com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsDialog configuration, com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsFlow settingsController) {
        com.elrorio.inet.mft.subsystems.gui.menu.settings.searching.SearchingSettingsPanel search = new com.elrorio.inet.mft.subsystems.gui.menu.settings.searching.SearchingSettingsPanel();
        com.elrorio.inet.mft.subsystems.gui.menu.settings.searching.SearchSettingsItem searchItem = new com.elrorio.inet.mft.subsystems.gui.menu.settings.searching.SearchSettingsItem(search);
        configuration.addItem(searchItem);
        settingsController.addStep(com.elrorio.inet.mft.subsystems.gui.menu.settings.searching.SearchingServicePresenter.create(configuration.getDialog(), search));
    }

    /**
     * One view is shared by the tab item and its presenter.
     */
    private void initJmxModule(com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsDialog configuration, com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsFlow settingsController) {
        com.elrorio.inet.mft.subsystems.gui.menu.settings.jmx.JmxSettingsView jmxModel = new com.elrorio.inet.mft.subsystems.gui.menu.settings.jmx.JmxSettingsView();
        com.elrorio.inet.mft.subsystems.gui.menu.settings.jmx.JmxSettingsItem jmxItem = new com.elrorio.inet.mft.subsystems.gui.menu.settings.jmx.JmxSettingsItem(jmxModel);
        configuration.addItem(jmxItem);
        settingsController.addStep(com.elrorio.inet.mft.subsystems.gui.menu.settings.jmx.JmxSettingsPresenter.create(configuration.getDialog(), jmxModel));
    }


    /**
     * Opens a new UIConfigurationFile on the same file that initUIConfiguration read. The step
     * gets the themes, locales and default theme along with it.
     */
    private void initUIConfigurationModule(com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsDialog configuration, com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsFlow settingsController) {
        com.elrorio.inet.mft.subsystems.gui.menu.settings.uiconfiguration.UiConfigurationView model = new com.elrorio.inet.mft.subsystems.gui.menu.settings.uiconfiguration.UiConfigurationView();
        com.elrorio.inet.mft.subsystems.gui.menu.settings.uiconfiguration.UiConfigurationItem uiConfigItem = new com.elrorio.inet.mft.subsystems.gui.menu.settings.uiconfiguration.UiConfigurationItem(model);
        configuration.addItem(uiConfigItem);

        UIConfigurationFile uiConfigFile = new UIConfigurationFile(new FileSource(ApplicationDefaults.configFileName), ApplicationDefaults.themes);
        com.elrorio.inet.mft.subsystems.gui.menu.settings.uiconfiguration.UiConfigurationController uiConfigStep = new com.elrorio.inet.mft.subsystems.gui.menu.settings.uiconfiguration.UiConfigurationController(model, ApplicationDefaults.themes, ApplicationDefaults.locales, uiConfigFile, ApplicationDefaults.defaultTheme);
        settingsController.addStep(uiConfigStep);
    }

    /**
     * Builds the socket connector factory on a cached thread pool, which reuses idle threads and
     * makes new ones on demand. The SSL context factory takes the keystore file and the parameter
     * file at lookupStrings[23] that main also used. lookupStrings[22] is passed twice, once to
     * open the keystore and once to the factory. The client manager and HeartBeat are published.
     */
    private void initManager() throws Exception {
        SocketConnectorFactory connectorFactory = new SocketConnectorFactory(
                5, null, null, Executors.newCachedThreadPool(NamedThreadFactory.daemonsFactory(lookupStrings[18])), ApplicationDefaults.messageCodec
        );
        SocketSslConnectionProtector protector = new SocketSslConnectionProtector<>();
        KeystoreSSLContextFactory registry = new KeystoreSSLContextFactory(lookupStrings[17], JCE.keyStoreFile(new FileSource(lookupStrings[20]), lookupStrings[22]), lookupStrings[22], new SSLParametersFile(new FileSource(lookupStrings[23])), false);
        ClientManager service = new ClientManager(3, connectorFactory, registry, protector, new ManagerConfiguration());
        Registry.set(lookupStrings[21], service);
        // HeartBeat gets applicationController, which exists only because initUI ran earlier in
        // the constructor.
        HeartBeat heartBeat = new HeartBeat(5000L, applicationController);
        Registry.set(lookupStrings[19], heartBeat);
    }

    /**
     * Built from the same config files and repository as the connect presenter, and given the
     * frame. It must exist before initFrameMenu adds listeners to it.
     */
    private void initStartupConnectController() {
        startupConnectController = com.elrorio.inet.mft.subsystems.gui.menu.connect.AutoConnectPresenter.create(connectConfigFile, ApplicationDefaults.selectableItem, connectionRepository, managerConfigFile, frame);
    }

    /**
     * Turns each action, in sorted order, into an item through actionItemFactory. A new array is
     * built on every call.
     */
    private ActionItem[] getActionItems() {
        return Algorithms.toArray(TransformIterator.iterator(actions, new ActionItemFunction(actionItemFactory)), ActionItem.class);
    }

    /**
     * Checks the level first, so no record is built when WARNING is turned off.
     */
    private void logError(String message, Throwable error) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, message, error);
        }
    }

    // First stage of the string table decoding: single-character strings get an extra XOR.
    private static char[] decodeChars(String viaString) {
        // toCharArray returns a new array, so the XOR changes that copy and not the literal. A
        // one-character input is XORed with 0x53 here and, at index 0, with 0x49 again in
        // decodeString.
        char[] chars = viaString.toCharArray();
        int decode = 0x53;
        if (chars.length < 2) {
            chars[0] = (char) ((int) chars[0] ^ decode);
        }

        return chars;
    }

    /**
     * Returns the character at index XORed with n, where n is the key. Because XOR undoes itself,
     * applying the same key twice gives back the original character.
     */
    private static int decode(int n, int index, char[] chars) {
        int out = (int) chars[index];
        out = out ^ n;
        return out;
    }

    // Second stage: XOR each character with a key that repeats every five positions.
    private static String decodeString(char[] chars) {
        int n;
        // n starts as the length, and the increment also writes to n, but the switch always
        // overwrites n before decode reads it.
        for (int index = 0, len = n = chars.length; index < len; index = n = index + 0x1) {
            // For example, index 7 gives 7 % 5 = 2 and key 0x31, index 9 gives 4 and falls to the
            // default 0x53, and index 10 wraps back to 0x49.
            switch (index % 0x5) {
                case 0x2:
                    n = 0x31;
                    break;
                case 0x3:
                    n = 0x46;
                    break;
                case 0x1:
                    n = 0x7f;
                    break;
                case 0x0:
                    n = 0x49;
                    break;
                default:
                    n = 0x53;
                    break;
            }

            chars[index] = (char) decode(n, index, chars);
        }

        // intern returns the pooled instance, so equal decoded strings share one object.
        return new String(chars).intern();
    }
}
