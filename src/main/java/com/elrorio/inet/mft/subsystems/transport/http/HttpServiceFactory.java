/*
 * Builds and manages one HTTP transport service per domain, using an HTTP configuration that is
 * stored per domain and a default configuration loaded from language resource files. On start,
 * actualStart loads the defaults first, restores the saved configurations and then builds and
 * starts the domain services. Each service is built in createService around its own event context,
 * in which initMessageHandlers binds the account, storage, ad hoc transfer, viewer, form,
 * keystore, search and tagging handlers. Later ConfigurationRequest events save the new settings
 * and rebuild the running service of that domain.
 */
package com.elrorio.inet.mft.subsystems.transport.http;

import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.DomainListRequest;
import com.elrorio.inet.mft.ConfigurationRequest;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.HttpConfiguration;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.DomainRequest3;
import com.elrorio.inet.mft.subsystems.adhoctransfer.AdHocTransferStore;
import com.elrorio.inet.mft.subsystems.adhoctransfer.AdHocTransferManager;
import com.elrorio.inet.mft.subsystems.adhoctransfer.EmailNotifier;
import com.elrorio.inet.mft.subsystems.adhoctransfer.web.AdHocTransferHandler;
import com.elrorio.inet.mft.subsystems.adhoctransfer.web.AdHocTransferController;
import com.elrorio.inet.mft.subsystems.adhoctransfer.web.AdHocTransferWebHandler;
import com.elrorio.inet.mft.subsystems.authentication.keystore.web.KeystoreAccountHandler;
import com.elrorio.inet.mft.subsystems.AbstractConfigurationService;
import com.elrorio.inet.mft.subsystems.docviewer.web.DocumentViewerMessageHandler;
import com.elrorio.inet.mft.subsystems.DataFileProvider;
import com.elrorio.inet.mft.subsystems.DlpRuleService;
import com.elrorio.inet.mft.subsystems.AccountResourceResolver;
import com.elrorio.inet.mft.subsystems.PasswordChangeHandler;
import com.elrorio.inet.mft.subsystems.searching.SearchingService;
import com.elrorio.inet.mft.subsystems.tagging.web.TagUpdateHandler;
import com.elrorio.inet.mft.subsystems.tagging.web.TagCloudHandler;
import com.elrorio.inet.mft.subsystems.transport.AccountAuthenticator;
import com.elrorio.inet.mft.subsystems.transport.ConnectionEventListener;
import com.elrorio.inet.mft.subsystems.transport.TransportFileSystem;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web.UploadFormMessageHandler;
import com.elrorio.inet.mft.subsystems.transport.TransportUserEventBridge;
import com.elrorio.inet.mft.subsystems.transport.CommandEventBridge;
import com.elrorio.inet.mft.transport.web.accounts.LogoutHandler;
import com.elrorio.inet.mft.transport.web.accounts.ManageAccountHandler;
import com.elrorio.inet.mft.transport.web.accounts.addressbook.ManageContactsHandler;
import com.elrorio.inet.mft.transport.web.accounts.branding.ManageBrandingHandler;
import com.elrorio.inet.mft.transport.web.accounts.dropzone.ManageDropZonesHandler;
import com.elrorio.inet.mft.transport.web.accounts.users.ChangePasswordHandler;
import com.elrorio.inet.mft.transport.web.accounts.users.ManageDataLossPreventionHandler;
import com.elrorio.inet.mft.transport.web.accounts.users.ManageIpAccessHandler;
import com.elrorio.inet.mft.transport.web.accounts.users.ManageUsersHandler;
import com.elrorio.inet.mft.transport.web.accounts.users.ManageVirtualPathsHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.CwdMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.DeleteMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.DownloadMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.ListMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.MakeDirMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.MoveMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.RenameMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.SearchMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.SwitchUiMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.UploadMessageHandler;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.io.FileSource;
import com.elrorio.util.io.TaggedPropertiesFile;
import com.elrorio.util.service.Service;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class HttpServiceFactory extends AbstractConfigurationService {

    /**
     * Decoded once at class load and set as the logo of the default configuration in initDefaults.
     */
    private static final String DEFAULT_LOGO = decryptString(xorChars(
                        "") );

    /**
     * Decoded once at class load along with the other constants.
     */
    private static final String EMAIL_FILE_NAME = decryptString(xorChars(
                        "") );

    /**
     * Six decoded constants, read by index: 0 is the format of the missing resource error, 1 goes
     * to the superclass constructor, 2 names both the file system and the connection listener, 3
     * names the ad hoc data file, 4 is the warning text for unreadable resources and 5 is the logo
     * key in the icon map.
     */
    private static final String[] decodedStrings;
    static {
        // Each entry is written at i and i is then advanced, so the six calls fill slots 0 to 5 in
        // the order written.
        int i = 0;
        decodedStrings = new String[6];

        decodedStrings[i++] = decryptString(xorChars(
            "") );
        decodedStrings[i++] = decryptString(xorChars(
            "") );
        decodedStrings[i++] = decryptString(xorChars(
            "") );
        decodedStrings[i++] = decryptString(xorChars(
            "") );
        decodedStrings[i++] = decryptString(xorChars(
            "") );
        decodedStrings[i++] = decryptString(xorChars(
            "") );
    }

    /**
     * Directory that initDefaults searches for language resource files.
     */
    private final String resourcePath;
    /**
     * File name prefix that a resource file needs in order to be read, checked by
     * ResourceFilenameFilter.
     */
    private final String resourceBasename;
    /**
     * Passed to the TransportFileSystem that each domain service gets, together with
     * searchingService.
     */
    private final DlpRuleService dlpService;
    private final SearchingService searchingService;

    public HttpServiceFactory(String subsystemName, DataFileProvider dataFileProvider, String resourcePath, String resourceBasename, DlpRuleService dlpService, SearchingService searchingService) {
        // A new, empty HttpConfiguration is handed to the superclass here; the real defaults are
        // not built until initDefaults runs in actualStart.
        super(decodedStrings[1], subsystemName, dataFileProvider, new HttpConfiguration());

        Assert.notNull(resourcePath);
        this.resourcePath = resourcePath;

        Assert.notNull(resourceBasename);
        this.resourceBasename = resourceBasename;

        Assert.notNull(dlpService);
        this.dlpService = dlpService;

        Assert.notNull(searchingService);
        this.searchingService = searchingService;
    }

    /**
     * Synchronized, so that two configuration updates cannot dispose and rebuild the same domain's
     * service at the same time.
     */
    public synchronized void handle(ConfigurationRequest configurationRequest, EventContext handlerContext)
            throws Request.RequestException {

        Configuration configuration = configurationRequest.getConfiguration();
        // The check compares the exact class, not instanceof, so a subclass of HttpConfiguration
        // is ignored here just like any other configuration type.
        if (HttpConfiguration.class != configuration.getClass()) {
            return;
        }

        String domain = configurationRequest.getContext().getName();
        HttpConfiguration httpConfiguration = (HttpConfiguration) configuration;
        try {
            // The configuration is saved and cached before the service lookup, so it is kept even
            // for a domain that has no service yet. If saving throws, the map is not updated and
            // the error is wrapped below.
            saveConfiguration(domain, httpConfiguration);
            configurations.put(domain, httpConfiguration);

            Pair<ServiceDescriptor, Service<EventContext>> pair = services.get(domain);
            // If the domain has no service, there is nothing to rebuild, and the saved
            // configuration is used when one is created later.
            if (pair == null) {
                return;
            }

            HttpServiceDescriptor descriptor = (HttpServiceDescriptor) pair.getFirst();
            // The running state is read before dispose, so the new service is started only when
            // the old one was running.
            boolean started = pair.getSecond().isStarted();
            pair.getSecond().dispose();
            // The pair is changed in place, so the entry in the services map now holds the new
            // service without being put again.
            pair.setSecond(createService(descriptor, configurationRequest.getContext()));
            if (started) {
                startService(configurationRequest.getContext(), descriptor, pair.getSecond());
            }
        }
        catch (Exception e) {
            // Any failure while saving, disposing, creating or starting is wrapped with the
            // request, so the caller sees a single RequestException type.
            throw new Request.RequestException(configurationRequest, e);
        }
    }

    @Override
    protected void actualStart() throws Exception {
        // Must run first, because getLanguages reads the defaultConfiguration that is set here,
        // and a missing resource directory stops the start with an exception.
        initDefaults();

        Collection<Domain> domains = context.post(new DomainListRequest()).getDomains();

        // Configurations are restored before services are loaded, so that createService finds each
        // domain's settings in place. Old services are disposed before the map is replaced.
        configurations = restoreServices(domains);
        disposeServices();
        services = loadServices(domains);

        // Services are started only after all of them are built, and attach is called last.
        startServices(domains);

        attach();
    }

    @Override
    protected boolean supports(ServiceDescriptor serviceDescriptor) {
        // The check compares the exact class, so only plain HttpServiceDescriptor instances are
        // handled, and subclasses are not.
        return HttpServiceDescriptor.class.equals(serviceDescriptor.getClass());
    }

    @Override
    protected ServiceDescriptor getDefaultDescriptor() {
        return null;
    }

    @Override
    protected Service<EventContext> createService(ServiceDescriptor serviceDescriptor, EventContext domainContext) throws Exception {
        // The static flag is copied once, so if it changes while the method runs, this call does
        // not see it.
        boolean debug = debugMode;
        HttpServiceDescriptor descriptor = (HttpServiceDescriptor) serviceDescriptor;

        HttpConfiguration httpConfiguration = getConfiguration(domainContext.getName());
        CommonEventContext httpContext = new CommonEventContext();

        // The same file system instance is shared by the message handlers and the HttpService, so
        // all of them see one view of the domain's storage.
        TransportFileSystem ftpFileSystem = new TransportFileSystem(domainContext, decodedStrings[2], dlpService, searchingService);
        initMessageHandlers(httpContext, domainContext, ftpFileSystem);

        // The ad hoc transfer data file is opened under the domain's name, so each domain keeps
        // its own transfer store.
        DataFile adHocDataFile = store.openDataFile(domainContext.getName(), decodedStrings[3]);

        // Descriptor values (whether HTTP and HTTPS are allowed) come from the service descriptor,
        // and the UI and timeout settings come from the domain's HttpConfiguration. The languages
        // are first merged with the defaults by getLanguages.
        HttpService httpService = new HttpService(httpContext,
                descriptor.getHttpAllowed(),
                descriptor.getHttpsAllowed(),
                httpConfiguration.getRedirectionUrl(),
                httpConfiguration.getShowLoginInfo(),
                httpConfiguration.getShowAccountLink(),
                httpConfiguration.getShowButtonsShortcuts(),
                httpConfiguration.getShowTransferType(),
                httpConfiguration.getShowSearch(),
                httpConfiguration.getDocumentViewerEnabled(),
                httpConfiguration.getEmailFileTransferEnabled(),
                httpConfiguration.getConnectionTimeout(),
                getLanguages(httpConfiguration),
                getIcons(httpConfiguration),
                httpConfiguration.getAutoLogoutTimeout(),
                Arrays.asList(httpConfiguration.getUploadForms()),
                new AdHocTransferStore(adHocDataFile),
                new ConnectionEventListener(domainContext, decodedStrings[2]),
                new AccountAuthenticator(domainContext, new AccountResourceResolver(domainContext, true)),
                ftpFileSystem,
                new TransportUserEventBridge(domainContext),
                new CommandEventBridge(domainContext),
                new PasswordChangeHandler(domainContext));

        if (debug) {
            AbstractEvent.debugMode = !AbstractEvent.debugMode;
        }
        return httpService;
    }

    /**
     * Merges every default language pack into the domain configuration, then indexes the domain's
     * packs by tag. If two packs share a tag, the later one replaces the earlier one, and with no
     * packs the map is empty.
     */
    private Map<String, TaggedProperties> getLanguages(HttpConfiguration httpConfiguration) {
        boolean debug = debugMode;
        Map<String, TaggedProperties> languagesMap = CollectionTools.newMap();
        
        for (TaggedProperties defaultLanguagePack : ((HttpConfiguration)defaultConfiguration).getLanguages()) {
            // adjustLanguages changes the domain's configuration object itself, so the merged
            // packs stay in it after this call.
            httpConfiguration.adjustLanguages(defaultLanguagePack);
            if (debug) {
                break;
            }
        }

        for (TaggedProperties languagePack : httpConfiguration.getLanguages()) {
            languagesMap.put(languagePack.getTag(), languagePack);
            if (debug) {
                break;
            }
        }

        return languagesMap;
    }

    /**
     * Returns a map with a single entry that maps the logo key to the configured logo bytes.
     */
    private Map<String, byte[]> getIcons(HttpConfiguration httpConfiguration) {
        Map<String, byte[]> icons = CollectionTools.newMap();
        icons.put(decodedStrings[5], httpConfiguration.getLogoBytes());
        return icons;
    }

    private void initDefaults() throws Exception {
        boolean debug = debugMode;
        // The directory is resolved only when the service starts, so resourcePath can name a place
        // that does not exist until then.
        File resourceDir = new File(resourcePath);

        FilenameFilter filenameFilter = new ResourceFilenameFilter(resourceBasename);
        // listFiles returns null when the path is not a directory or cannot be read, and both that
        // case and an empty match end the start with the formatted error.
        File[] resourceFiles = resourceDir.listFiles(filenameFilter);
        if (resourceFiles == null || resourceFiles.length == 0) {
            throw new Exception(String.format(decodedStrings[0], resourceBasename, resourcePath));
        }

        List<TaggedProperties> languages = CollectionTools.newLinkedList();
        // A file that fails to read is logged and skipped, so the defaults can have fewer language
        // packs than there are matching files.
        for (File resourceFile : resourceFiles) {
            restoreLanguages(resourceFile, languages);
            if (debug) {
                break;
            }
        }

        TaggedProperties[] languagesArray = languages.toArray(new TaggedProperties[languages.size()]);
        // A new default object replaces any earlier one, so a restart reloads the language packs
        // instead of adding to them.
        defaultConfiguration = new HttpConfiguration();
        ((HttpConfiguration) defaultConfiguration).setLogo(DEFAULT_LOGO);
        ((HttpConfiguration) defaultConfiguration).setLanguages(languagesArray);
        ((HttpConfiguration) defaultConfiguration).setRedirectionUrl("");
    }

    /**
     * Adds the parsed pack to the list passed in. The exception is caught and logged rather than
     * rethrown, so one bad file does not stop the others from loading.
     */
    private void restoreLanguages(File resourceFile, List<TaggedProperties> languages) {
        try {
            TaggedPropertiesFile taggedPropertiesFile = new TaggedPropertiesFile(new FileSource(resourceFile));
            languages.add(taggedPropertiesFile.read());
        }
        catch (Exception e) {
            logErrorRestoreResource(e);
        }
    }

    /**
     * Binds every handler to ResultEvent on the domain's HTTP context, so that context is ready
     * for each one before the HttpService is built. The storage, viewer, search and tagging
     * handlers all work on the shared file system.
     */
    private void initMessageHandlers(EventContext httpContext, EventContext domainContext, FileSystemProvider ftpFileSystem) throws Request.RequestException {
        httpContext.bind(ResultEvent.class, new ManageAccountHandler());
        httpContext.bind(ResultEvent.class, new ManageUsersHandler());
        httpContext.bind(ResultEvent.class, new ManageVirtualPathsHandler());
        httpContext.bind(ResultEvent.class, new ManageDataLossPreventionHandler());
        httpContext.bind(ResultEvent.class, new ManageIpAccessHandler());
        httpContext.bind(ResultEvent.class, new ManageBrandingHandler());
        httpContext.bind(ResultEvent.class, new ManageDropZonesHandler());
        httpContext.bind(ResultEvent.class, new ManageContactsHandler());
        httpContext.bind(ResultEvent.class, new ChangePasswordHandler());

        httpContext.bind(ResultEvent.class, new CwdMessageHandler(ftpFileSystem));
        httpContext.bind(ResultEvent.class, new DeleteMessageHandler(ftpFileSystem));
        httpContext.bind(ResultEvent.class, new DownloadMessageHandler(ftpFileSystem));
        httpContext.bind(ResultEvent.class, new ListMessageHandler(ftpFileSystem));
        httpContext.bind(ResultEvent.class, new LogoutHandler());
        httpContext.bind(ResultEvent.class, new MakeDirMessageHandler(ftpFileSystem));
        httpContext.bind(ResultEvent.class, new RenameMessageHandler(ftpFileSystem));
        httpContext.bind(ResultEvent.class, new MoveMessageHandler(ftpFileSystem));
        httpContext.bind(ResultEvent.class, new UploadMessageHandler(ftpFileSystem));
        httpContext.bind(ResultEvent.class, new SwitchUiMessageHandler(ftpFileSystem));

        // A single manager is shared by the web handler and the controller below, so both work on
        // the same ad hoc transfer state, and it sends mail through an EmailNotifier tied to the
        // domain.
        AdHocTransferManager adHocTransferManager = new AdHocTransferManager(domainContext, ftpFileSystem, new EmailNotifier(domainContext));
        httpContext.bind(ResultEvent.class, new AdHocTransferHandler(domainContext, ftpFileSystem));
        httpContext.bind(ResultEvent.class, new AdHocTransferWebHandler(adHocTransferManager, ftpFileSystem));
        httpContext.bind(ResultEvent.class, new AdHocTransferController(adHocTransferManager));
        httpContext.bind(ResultEvent.class, new DocumentViewerMessageHandler(ftpFileSystem));

        httpContext.bind(ResultEvent.class, new UploadFormMessageHandler());

        httpContext.bind(ResultEvent.class, new KeystoreAccountHandler());
        httpContext.bind(ResultEvent.class, new SearchMessageHandler(ftpFileSystem));
        httpContext.bind(ResultEvent.class, new TagUpdateHandler(ftpFileSystem));
        httpContext.bind(ResultEvent.class, new TagCloudHandler(ftpFileSystem));
    }

    /**
     * Looks a domain context up by name by posting a DomainRequest3 on the factory's own context.
     */
    private EventContext findDomain(String domain) throws Request.RequestException {
        return context.post(new DomainRequest3(domain)).getDomain();
    }

    private void logErrorRestoreResource(Exception e) {
        // The level is checked first, so that no log record is built when warnings are turned off.
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, decodedStrings[4], e);
        }
    }

    /**
     * Accepts a file only when its name begins with the basename and ends with the decoded suffix.
     * For example, with basename "web", a name that starts with "myweb" is rejected whatever its
     * ending.
     */
    protected static class ResourceFilenameFilter implements FilenameFilter {

        private final String basename;

        /**
         * Decoded with the filter's own key, unlike the outer class's constants.
         */
        private final static String fileSuffix = xorDecodeString(xorFilterChars(
                            "") );

        public ResourceFilenameFilter(String basename) {
            this.basename = basename;
        }

        public boolean accept(File dir, String name) {
            // startsWith and endsWith are case sensitive, so a name that differs only in case is
            // not accepted.
            return name.startsWith(basename) && name.endsWith(fileSuffix);
        }
    }

    // Pre-decoding step for the outer class's string constants: single-char strings get their char flipped.
    private static char[] xorChars(String xorString) {
        char[] chars = xorString.toCharArray();
        
        // Arrays of two or more chars come back unchanged, as the same array that was passed in.
        if (chars.length < 2) {
            chars[0] ^= 0x5A;
        }

        return chars;
    }

    // Pre-decoding step for the filter's string constant: single-char strings get their char flipped.
    private static char[] xorFilterChars(String xorString) {
        char[] chars = xorString.toCharArray();

        // Uses a different flip value from xorChars, so each helper only fits the constants it is
        // paired with.
        if (chars.length < 2) {
            chars[0] ^= 0x39;
        }

        return chars;
    }

    /**
     * A public static flag that createService, getLanguages and initDefaults each copy into a
     * local when they are entered.
     */
    public static boolean debugMode = false;

    /**
     * Applies XOR to each char with a key that repeats every five positions. For example, 'A'
     * (0x41) at index 0 becomes 0x41 ^ 0x36 = 0x77, and index 5 uses 0x36 again. The passed array
     * is changed in place, and applying the same key twice gives back the input.
     */
    private static String decryptString(char[] encryptedChars) {
        char[] result = encryptedChars;

        for (int i = 0, length; (length = result.length) > i; i++) {
            int xorChar;
            switch (i % 5) {
                case 0:
                    xorChar = 0x36;
                    break;
                case 1:
                    xorChar = 0x4A;
                    break;
                case 2:
                    xorChar = 0x17;
                    break;
                case 3:
                    xorChar = 0x5C;
                    break;
                default:
                    xorChar = 0x5A;
            }
            result[i] ^= xorChar;
        }

        // intern returns the canonical String instance, so equal decoded constants share one
        // object.
        return new String(result).intern();
    }

    /**
     * Works like decryptString but with the filter's five-value key. For example, a char at index
     * 2 is XORed with 0x09, so 'A' (0x41) becomes 0x48.
     */
    private static String xorDecodeString(char[] xorChars) {
        char[] resultChars = xorChars;

        for (int i = 0, length; (length = resultChars.length) > i; i++) {
            // Every branch of the switch assigns a key, so the starting value is never used.
            int xorChar = -1;

            switch (i % 5) {
                case 0:
                    xorChar = 0x75;
                    break;
                case 1:
                    xorChar = 0x19;
                    break;
                case 2:
                    xorChar = 0x09;
                    break;
                case 3:
                    xorChar = 0x37;
                    break;
                default:
                    xorChar = 0x39;
            }

            // The cast is needed because XOR promotes char to int, and the result is written back
            // into the caller's array.
            resultChars[i] = (char) (resultChars[i] ^ xorChar);
        }

        return new String(resultChars).intern();
    }

}
