/*
 * Builds, starts and rebuilds one web session service per domain, serving both WebDAV clients and
 * the browser interface. On start it reads language property files from a root directory into a
 * default configuration, restores the stored per-domain configurations, recreates the services and
 * starts them. Each service gets two fresh event contexts: one bound to WebDAV method handlers and
 * one bound to browser and account-management handlers, both sharing one lock manager as their
 * file system. A configuration request for a domain saves and caches the new configuration, then
 * disposes and rebuilds that domain's service, restarting it only if it was running.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.mft.ConfigurationRequest;
import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.DomainListRequest;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavConfiguration;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.inet.mft.subsystems.AbstractConfigurationService;
import com.elrorio.inet.mft.subsystems.DataFileProvider;
import com.elrorio.inet.mft.subsystems.DlpRuleService;
import com.elrorio.inet.mft.subsystems.AccountResourceResolver;
import com.elrorio.inet.mft.subsystems.PasswordChangeHandler;
import com.elrorio.inet.mft.subsystems.adhoctransfer.AdHocTransferManager;
import com.elrorio.inet.mft.subsystems.adhoctransfer.EmailNotifier;
import com.elrorio.inet.mft.subsystems.adhoctransfer.web.AdHocTransferController;
import com.elrorio.inet.mft.subsystems.authentication.keystore.web.KeystoreAccountHandler;
import com.elrorio.inet.mft.subsystems.docviewer.web.DocumentViewerMessageHandler;
import com.elrorio.inet.mft.subsystems.searching.SearchingService;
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
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.AppletUiMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.CopyMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.DeleteMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.GetMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.LockMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.MkcolMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.MoveMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.OptionsMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.PropfindMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.ProppatchMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.PutMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.RefreshMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.SwitchUiMsgHandler;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.FileSource;
import com.elrorio.util.io.TaggedPropertiesFile;
import com.elrorio.util.service.Service;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class WebDavServiceFactory extends AbstractConfigurationService {

   /**
    * Language tag handed to the default configuration built in loadLanguages.
    */
   private static final String defaultTag;

   /**
    * Directory scanned for language property files on every start.
    */
   private final String rootDirectory;
   /**
    * Pattern given to PrefixSuffixFilter to select language files; also named in the error raised
    * when nothing matches.
    */
   private final String filterPattern;
   /**
    * Passed unchanged to every WebDavLockManager2 this factory creates, together with the indexer
    * below.
    */
   private final DlpRuleService ruleStore;
   private final SearchingService indexer;

   
   public static boolean abortRequested;

   

   /**
    * Constants used by position: [0] names the lock manager and connection listener, [1] is the
    * service type given to the superclass, [2] is the format for the no-language-files error, [3]
    * is the warning text for unreadable language files, [4] is the key for the logo bytes.
    */
   private static final String[] lookupStrings;

   static {
      // Runs once at class load, so every entry is filled before any constructor reads
      // lookupStrings[1].
      String[] tempArray = new String[5];
      defaultTag = decryptString(xorChars(""));
      tempArray[0] = decryptString(xorChars(""));
      tempArray[1] = decryptString(xorChars(""));
      tempArray[2] = decryptString(xorChars(""));
      tempArray[3] = decryptString(xorChars(""));
      tempArray[4] = decryptString(xorChars(""));
      lookupStrings = tempArray;
   }
   
   /**
    * Each of the four factory-specific arguments must be non-null; Assert.notNull checks it before
    * it is stored. The superclass starts with an empty WebDavConfiguration, which actualStart
    * later replaces with the default built from the language files.
    */
   public WebDavServiceFactory(final String name, final DataFileProvider dataFileProvider,
      final String rootDirectory, final String filterPattern, final DlpRuleService ruleStore, final SearchingService indexer) {
      super(lookupStrings[1], name, dataFileProvider, new WebDavConfiguration());
      Assert.notNull(rootDirectory);
      this.rootDirectory = rootDirectory;
      Assert.notNull(filterPattern);
      this.filterPattern = filterPattern;
      Assert.notNull(ruleStore);
      this.ruleStore = ruleStore;
      Assert.notNull(indexer);
      this.indexer = indexer;
   }

   /**
    * Synchronized so that saving, caching and replacing a domain's service cannot interleave with
    * another configuration request on this factory. Only an exact WebDavConfiguration is handled;
    * subclasses and other configuration types return silently.
    */
   public synchronized void handle(
      ConfigurationRequest configurationRequest, EventContext eventContext
   ) throws Request.RequestException {
      Configuration configuration = configurationRequest.getConfiguration();
      if (WebDavConfiguration.class != configuration.getClass()) {
         return;
      }
      String name = configurationRequest.getContext().getName();
      WebDavConfiguration webdavConfiguration = (WebDavConfiguration) configuration;
      try {
         // Saving comes first, so if it throws, the cache and the running service stay as they
         // were and the error is wrapped below.
         saveConfiguration(name, webdavConfiguration);
         // This must come before createService further down, because createService reads the
         // configuration back by domain name through getConfiguration.
         configurations.put(name, webdavConfiguration);
         Pair<ServiceDescriptor, Service<EventContext>> pair = services.get(name);
         // With no service yet for this domain, the configuration is only stored and will be
         // picked up when the service is first created.
         if (pair == null) {
            return;
         }
         WebDavServiceDescriptor descriptor = (WebDavServiceDescriptor)pair.getFirst();
         // The running state is read before dispose so that the replacement is started only if the
         // old instance was started.
         boolean started = pair.getSecond().isStarted();
         pair.getSecond().dispose();
         Service<EventContext> service = createService(descriptor, configurationRequest.getContext());
         // The pair is updated in place, so the services map keeps the same descriptor and only
         // the service instance changes.
         pair.setSecond(service);
         if (started) {
            startService(configurationRequest.getContext(), descriptor, service);
         }
      } catch (Exception e) {
         // Any failure, including a failed save or a failed restart, is reported as a
         // RequestException tied to this request.
         throw new Request.RequestException(configurationRequest, e);
      }
   }

   /**
    * Order matters: loadLanguages must set defaultConfiguration before any service is built,
    * because buildLanguages reads it. Configurations are restored before loadServices, since
    * createService looks them up by domain name. Old services are disposed before the new map
    * replaces them. attach runs last, after the services exist. If no language file matches,
    * loadLanguages throws and the start is aborted.
    */
   @Override
   protected void actualStart() throws Exception {
      loadLanguages();
      Collection<Domain> domains = context.post(new DomainListRequest()).getDomains();
      configurations = this.restoreServices(domains);
      disposeServices();
      services = this.loadServices(domains);
      startServices(domains);
      attach();
   }

   @Override
   protected boolean supports(ServiceDescriptor descriptor) {
      // Exact class comparison, so descriptor subclasses are not handled by this factory.
      return WebDavServiceDescriptor.class.equals(descriptor.getClass());
   }

   @Override
   protected ServiceDescriptor getDefaultDescriptor() {
	   // No default descriptor is offered, so services come only from the stored descriptors.
	   return null;
   }

   @Override
   protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext context) throws Exception {
      boolean cond = abortRequested;
      WebDavServiceDescriptor webdavServiceDescriptor = (WebDavServiceDescriptor) descriptor;
      WebDavConfiguration configuration = getConfiguration(context.getName());
      CommonEventContext webdavContext = new CommonEventContext();
      WebDavLockManager2 lockManager = new WebDavLockManager2(context, lookupStrings[0], ruleStore, indexer);
      bindWebDavHandlers(webdavContext, context, lockManager);
      CommonEventContext webContext = new CommonEventContext();
      bindWebHandlers(webContext, lockManager);

      WebSessionService service = new WebSessionService(
         webdavContext,
         webContext,
         webdavServiceDescriptor.getHttpAllowed(),
         webdavServiceDescriptor.getHttpsAllowed(),
         configuration.getAppletAllowed(),
         configuration.getShowLoginInfo(),
         configuration.getShowAccountLink(),
         configuration.getDocumentViewerEnabled(),
         configuration.getRedirectionUrl(),
         buildLanguages(configuration),
         buildLogos(configuration),         
         new ConnectionEventListener(context, lookupStrings[0]),
         new AccountAuthenticator(context, new AccountResourceResolver(context, true)),
         lockManager,
         new TransportUserEventBridge(context),
         new CommandEventBridge(context),
         new PasswordChangeHandler(context)
      );
      if (cond) AbstractEvent.flipped = !AbstractEvent.flipped;
      return service;
   }

   /**
    * The configuration is first adjusted with each default language, then every configured
    * language is stored under its tag. If two languages share a tag, the later one wins.
    * defaultConfiguration must already be the WebDavConfiguration built by loadLanguages, or the
    * cast fails.
    */
   private Map<String, TaggedProperties> buildLanguages(WebDavConfiguration configuration) {
	   
	   boolean cond = abortRequested;
	   
      Map<String, TaggedProperties> languages = CollectionTools.newMap();
      TaggedProperties[] defaultLanguages = ((WebDavConfiguration) defaultConfiguration).getLanguages();
      int y = defaultLanguages.length;
      for (int x = 0; x < y; ++x) {
         configuration.adjustLanguages(defaultLanguages[x]);
         if (cond) break;
      }
      TaggedProperties[] configuredLanguages;
      int j = (configuredLanguages = configuration.getLanguages()).length;
      for (int i1 = 0; i1 < j; ++i1) {
         TaggedProperties languageProperties = configuredLanguages[i1];
         languages.put(languageProperties.getTag(), languageProperties);
         if (cond) break;
      }
      return languages;
   }

   /**
    * Builds a single-entry map keyed by lookupStrings[4]. WebSessionService answers a DataEvent
    * for that path with these bytes, but only when the value is non-null.
    */
   private Map<String, byte[]> buildLogos(WebDavConfiguration configuration) {
      Map<String, byte[]> logos = CollectionTools.newMap();
      logos.put(lookupStrings[4], configuration.getLogoBytes());
      return logos;
   }

   /**
    * Reads the language catalogue that every service's languages are merged from.
    */
   private void loadLanguages() throws Exception {
      boolean cond = abortRequested;
      File root = new File(rootDirectory);
      PrefixSuffixFilter filter = new PrefixSuffixFilter(filterPattern);
      // listFiles returns null when the root is not a readable directory, which is treated the
      // same as finding no matching files.
      File[] files = root.listFiles(filter);
      if (files == null || files.length == 0)
         throw new Exception(String.format(lookupStrings[2], filterPattern, rootDirectory));
      List<TaggedProperties> languages = CollectionTools.newLinkedList();
      int j = files.length;
      // Each file is read on its own, and a file that fails to parse is logged and skipped. Start
      // therefore succeeds as long as at least one file matched, even if none could be read,
      // leaving an empty language array. Languages appear in the order listFiles returns them.
      for (int i = 0; i < j; i++) {
         loadLanguageFile(files[i], languages);
         if (cond) break;
      }
      TaggedProperties[] languagesArray = languages.toArray(new TaggedProperties[languages.size()]);
      defaultConfiguration = new WebDavConfiguration(
         languagesArray,
         defaultTag,
         true,
         "",
         true,
         true,
         false
      );
   }

   /**
    * Binds one handler per WebDAV method to ResultEvent on the WebDAV context, all sharing the
    * same file system. WebSessionService dispatches a ResultEvent on this context for every new
    * WebDAV session, which is how these handlers see it.
    */
   private void bindWebDavHandlers(
      EventContext context, EventContext fileVisitorContext, TransportFileSystem fileSystem
   ) throws Request.RequestException {
      context.bind(ResultEvent.class, new CopyMsgHandler(fileSystem));
      context.bind(ResultEvent.class, new DeleteMsgHandler(fileSystem));
      context.bind(ResultEvent.class, new GetMsgHandler(fileSystem));
      context.bind(ResultEvent.class, new MkcolMsgHandler(fileSystem));
      context.bind(ResultEvent.class, new MoveMsgHandler(fileSystem));
      context.bind(ResultEvent.class, new OptionsMsgHandler(fileSystem));
      context.bind(ResultEvent.class, new PropfindMsgHandler(fileSystem));
      context.bind(ResultEvent.class, new ProppatchMsgHandler(fileSystem));
      context.bind(ResultEvent.class, new PutMsgHandler(fileSystem));
      context.bind(ResultEvent.class, new LockMsgHandler(fileSystem));
   }

   /**
    * Binds the browser interface, account management and ad-hoc transfer handlers to ResultEvent
    * on the web context. Only the UI and document viewer handlers receive the file system.
    */
   private void bindWebHandlers(EventContext context, TransportFileSystem fileSystem) {
      context.bind(ResultEvent.class, new SwitchUiMsgHandler(fileSystem));
      context.bind(ResultEvent.class, new AppletUiMsgHandler(fileSystem));
      context.bind(ResultEvent.class, new RefreshMsgHandler(fileSystem));
      context.bind(ResultEvent.class, new LogoutHandler());
      context.bind(ResultEvent.class, new DocumentViewerMessageHandler(fileSystem));
      context.bind(ResultEvent.class, new ManageAccountHandler());
      context.bind(ResultEvent.class, new ManageUsersHandler());
      context.bind(ResultEvent.class, new ManageVirtualPathsHandler());
      context.bind(ResultEvent.class, new ManageDataLossPreventionHandler());
      context.bind(ResultEvent.class, new ManageIpAccessHandler());
      context.bind(ResultEvent.class, new ManageBrandingHandler());
      context.bind(ResultEvent.class, new ManageDropZonesHandler());
      context.bind(ResultEvent.class, new ChangePasswordHandler());
      context.bind(ResultEvent.class, new KeystoreAccountHandler());
      context.bind(ResultEvent.class, new ManageContactsHandler());
      // The transfer manager and its email notifier use the factory's own context rather than the
      // per-service web context, while still sharing this service's file system.
      AdHocTransferManager manager = new AdHocTransferManager(this.context, fileSystem, new EmailNotifier(this.context));
      context.bind(ResultEvent.class, new AdHocTransferController(manager));
   }

   /**
    * A file that cannot be read or parsed is logged and leaves the list unchanged, so one bad file
    * does not stop the others from loading.
    */
   private void loadLanguageFile(File file, List<TaggedProperties> languages) {
      try {
         TaggedPropertiesFile propertiesFile = new TaggedPropertiesFile(new FileSource(file));
         languages.add(propertiesFile.read());
      } catch (Exception e) {
         logError(e);
      }
   }

   private void logError(Exception e) {
      // Checks the level first so the warning is only built when it would be written.
      if (logger.isLoggable(Level.WARNING)) {
         logger.log(Level.WARNING, lookupStrings[3], e);
      }
   }

   // First step of decoding an obfuscated string constant.
   private static char[] xorChars(String v)
     {
       char[] chars = v.toCharArray();
       if (chars.length < 2) {
         chars[0] = (char)(chars[0] ^ 0x3D);
       }
       return chars;
     } 
     
     // Second step: XORs every character with a repeating five-value key.
     private static String decryptString(char[] str) {
       int length = str.length; for (int i = 0; length > i; i++) { char[] buffer = str; int k = i; char ch = buffer[k];
         int key = 0; switch (i % 5) {
         case 0:  key = 100; break;
         case 1:  key = 22; break;
         case 2:  key = 40; break;
         case 3:  key = 7; break;
         default: key = 61;
         }  buffer[k] = ((char)(ch ^ key));
       }
       return new String(str).intern();
     }

}
