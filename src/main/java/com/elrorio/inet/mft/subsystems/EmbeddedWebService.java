/*
 * Runs an embedded Jetty server that hosts one web application and keeps its HTTP and HTTPS
 * connectors in step with a WebConfiguration stored in a data file. The constructor builds the
 * server and web app context but adds no connectors. actualStart loads the configuration,
 * registers the service's event and request handlers, starts the server and then adds the
 * connectors. Update requests save resources, swap connectors, persist the new configuration and
 * post a change event, and keystore events rebuild only the HTTPS connector. Building the HTTPS
 * connector first rewrites the keystore file with the key pair for the configured alias.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.KeyStoreEvent;
import com.elrorio.inet.mft.KeyPairRequest;
import com.elrorio.inet.mft.ListenerRequestHandler;
import com.elrorio.inet.mft.NamedFlagRequest;
import com.elrorio.inet.mft.ReportRequestHandler;
import com.elrorio.inet.mft.UriRequest;
import com.elrorio.inet.mft.UriRequestHandler;
import com.elrorio.inet.mft.WebConfigurationRequest;
import com.elrorio.inet.mft.WebConfigurationRequestHandler;
import com.elrorio.inet.mft.WebConfigurationUpdateRequest;
import com.elrorio.inet.mft.events.DomainCreatedEvent;
import com.elrorio.inet.mft.events.DomainDeletedEvent;
import com.elrorio.inet.mft.events.KeystoreChangedEvent;
import com.elrorio.inet.mft.events.WebServiceConfigurationChangedEvent;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContext;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContextImpl;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.io.FileSource;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyStoreTools;
import com.elrorio.util.keystore.files.jce.JCE;
import com.elrorio.util.service.AbstractService;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jetty.http.ssl.SslContextFactory;
import org.eclipse.jetty.server.AbstractConnector;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.server.session.HashSessionManager;
import org.eclipse.jetty.server.ssl.SslConnector;
import org.eclipse.jetty.webapp.WebAppContext;

public class EmbeddedWebService extends AbstractService<EventContext> implements DomainCreatedEvent.Handler, DomainDeletedEvent.Handler, ListenerRequestHandler, WebConfigurationRequestHandler, KeystoreChangedEvent.Handler, UriRequestHandler, ReportRequestHandler {
    private final DataFile<WebConfiguration> configFile;
    private final WebConfiguration defaultConfiguration;
    private final WebServiceParameters settings;
    private final File keystoreFile;
    private final String keystorePassword;
    private final Server server;
    private final WebAppContext webAppContext;
    private final Logger logger;
    /**
     * Assigned in actualStart and replaced only by saveConfiguration; the handlers that read it
     * are registered only after it has been loaded.
     */
    WebConfiguration configuration;
    /**
     * Each connector field holds the connector currently installed on the server, or null when
     * that protocol is disabled; it is only assigned from the return value of replaceConnector.
     */
    private Connector httpConnector;
    private Connector httpsConnector;
    /**
     * Static and shared by all instances: when set, handleUriRequest answers enabled requests with
     * the HTTP address and port, and copyCertificates stops after its first certificate.
     */
    public static boolean fallbackEnabled;
    public static boolean useApache;

    /**
     * All five arguments must be non-null or Assert rejects them before the server is built; no
     * connectors exist until actualStart.
     */
    public EmbeddedWebService(DataFile<WebConfiguration> configFile, WebConfiguration defaultConfiguration, WebServiceParameters settings, File keystoreFile, String keystorePassword) throws Exception {
        super();
        boolean fallback = fallbackEnabled;
        Assert.notNull(configFile);
        this.configFile = configFile;
        Assert.notNull(defaultConfiguration);
        this.defaultConfiguration = defaultConfiguration;
        Assert.notNull(settings);
        this.settings = settings;
        Assert.notNull(keystoreFile);
        this.keystoreFile = keystoreFile;
        Assert.notNull(keystorePassword);
        this.keystorePassword = keystorePassword;
        this.server = new Server();
        // The web application path and context path both come from settings; the same context path
        // is reused later when handleUriRequest builds URIs.
        this.webAppContext = new WebAppContext(this.settings.getWebAppPath(), this.settings.getContextPath());
        this.logger = Logger.getLogger(encodedStrings[4]);
        this.configureServer();
        this.logStartup();
        if (AbstractEvent.flipped) {
            fallbackEnabled = !fallback;
        }

    }

    /**
     * When a domain is created, this service registers on that domain for UriRequest, so URI
     * requests posted there are answered from this service's configuration; the delete handler
     * undoes exactly this registration.
     */
    public void handle(DomainCreatedEvent event, EventContext context) {
        event.getDomain().attach((Request.RequestHandler)this, UriRequest.class);
    }

    public void handle(DomainDeletedEvent event, EventContext context) {
        event.getDomain().detach((Request.RequestHandler)this, UriRequest.class);
    }

    /**
     * Synchronized with the update and keystore handlers, so the reply never mixes a half-applied
     * update with the old configuration.
     */
    public synchronized void handleListener(WebConfigurationRequest request, EventContext context) {
        request.update(this.configuration, this.settings.getProperties(), this.settings.getZipBytes());
    }

    /**
     * The steps run in a fixed order: resources are saved, connectors are swapped against the
     * still-old configuration field, the file and field are updated, and only then is the event
     * posted. The first failure stops the sequence and is wrapped in a RequestException, leaving
     * earlier steps in effect, for example saved resources alongside the old configuration.
     */
    public synchronized void handleConfigurationUpdate(WebConfigurationUpdateRequest request, EventContext context) throws Request.RequestException {
        WebConfiguration newConfiguration = request.getConfiguration();
        TaggedProperties[] entries = request.getEntries();
        // The zip array must be non-null because saveResources reads its length; an empty array
        // leaves the stored zip untouched.
        byte[] zipBytes = request.getZipBytes();

        try {
            this.saveResources(entries, zipBytes);
            this.applyConfigurationChange(newConfiguration);
            this.saveConfiguration(newConfiguration);
            this.postConfigurationChanged();
        } catch (Throwable e) {
            throw new Request.RequestException(request, e);
        }
    }

    /**
     * The new connector is built before replaceConnector runs, so if ensureKeyEntry or the SSL
     * setup throws, the old HTTPS connector stays in place and the error is only logged.
     */
    public synchronized void handle(KeystoreChangedEvent event, EventContext context) {
        if (this.configuration.getHttpsEnabled()) {
            try {
                this.httpsConnector = this.replaceConnector(this.httpsConnector, this.createHttpsConnector(this.configuration));
            } catch (Exception e) {
                this.logError(e);
            }

        }
    }

    /**
     * An enabled request normally gets the scheme in table entry 21 with the HTTPS address and
     * port, and a disabled one gets entry 20 with the HTTP address and port. For example, with the
     * HTTPS port at 8443, context path /app and a server name set, the URI is that scheme followed
     * by the server name, :8443 and /app.
     */
    public void handleUriRequest(UriRequest request, EventContext context) throws Request.RequestException {
        String scheme;
        String address;
        int port;
        if (request.isEnabled()) {
            scheme = encodedStrings[21];
            address = this.configuration.getHttpsAddress();
            port = this.configuration.getHttpsPort();
            if (fallbackEnabled) {
                scheme = encodedStrings[20];
                address = this.configuration.getHttpAddress();
                port = this.configuration.getHttpPort();
            }
        } else {
            scheme = encodedStrings[20];
            address = this.configuration.getHttpAddress();
            port = this.configuration.getHttpPort();
        }

        String serverName = this.configuration.getServerName();
        String contextPath = this.settings.getContextPath();

        URI uri;
        try {
            // A configured server name takes precedence over the bind address, so clients get a
            // name they can resolve rather than a listening interface.
            String host = StringTools.isValidString(serverName) ? serverName : address;
            uri = new URI(scheme, null, host, port, contextPath, null, null);
        } catch (URISyntaxException e) {
            // This fallback formats the bind address, not the server name, and URI.create throws
            // IllegalArgumentException if that text is also invalid.
            uri = URI.create(String.format(encodedStrings[19], scheme, address, port, contextPath));
        }

        // normalize removes . and .. segments that a context path may contain.
        request.setUri(uri.normalize());
    }

    /**
     * The flag is only ever set to true, when HTTPS is on and the name equals the configured key
     * alias; otherwise the request keeps whatever value it already had.
     */
    public void handle(NamedFlagRequest request, EventContext context) {
        if (this.configuration.getHttpsEnabled() && request.getName().equals(this.configuration.getKeyAlias())) {
            request.setEnabled(true);
        }

    }

    @Override
    public String toString() {
        // Written to the log at CONFIG level on startup and after start; the keystore password is
        // not part of the text.
        return encodedStrings[7] + this.configFile + encodedStrings[10] + this.defaultConfiguration + encodedStrings[12] + this.settings + encodedStrings[15] + this.keystoreFile + encodedStrings[13] + encodedStrings[11] + this.configuration + encodedStrings[14] + this.server + encodedStrings[9] + this.httpConnector + encodedStrings[8] + this.httpsConnector + '}';
    }

    @Override
    protected void actualStart() throws Exception {
        // The configuration must be loaded first because the connector builders and the handlers
        // read it, and the context attribute is set before server.start so the web app has it when
        // it starts. Exceptions from starting the server or building connectors are logged and not
        // rethrown, so actualStart returns normally, and if server.start fails the connector
        // fields stay as they were.
        this.configuration = this.loadConfiguration();
        this.configureContext();
        this.attachHandlers();

        try {
            this.server.start();
            this.httpConnector = this.replaceConnector(this.httpConnector, this.createHttpConnector(this.configuration));
            this.httpsConnector = this.replaceConnector(this.httpsConnector, this.createHttpsConnector(this.configuration));
            this.logRunning();
        } catch (Exception e) {
            this.logStartFailure(e);
        }

    }

    @Override
    protected void actualStop() {
        // Only the handlers are detached; the server and its connectors are left running, and
        // setStopAtShutdown in configureServer stops the server when the JVM shuts down.
        this.detachHandlers();
        this.logStopped();
    }

    @Override
    protected void actualDispose() {
        this.logDisposed();
    }

    /**
     * Registers for three event types and three request types, and must stay in step with
     * detachHandlers so a stop removes everything that start added; UriRequest is registered per
     * domain instead.
     */
    private void attachHandlers() {
        ((EventContext)this.context).attach((Event.EventHandler)this, DomainCreatedEvent.class);
        ((EventContext)this.context).attach((Event.EventHandler)this, DomainDeletedEvent.class);
        ((EventContext)this.context).attach((Event.EventHandler)this, KeystoreChangedEvent.class);
        ((EventContext)this.context).attach((Request.RequestHandler)this, WebConfigurationRequest.class);
        ((EventContext)this.context).attach((Request.RequestHandler)this, WebConfigurationUpdateRequest.class);
        ((EventContext)this.context).attach((Request.RequestHandler)this, NamedFlagRequest.class);
    }

    private void detachHandlers() {
        ((EventContext)this.context).detach((Event.EventHandler)this, DomainCreatedEvent.class);
        ((EventContext)this.context).detach((Event.EventHandler)this, DomainDeletedEvent.class);
        ((EventContext)this.context).detach((Event.EventHandler)this, KeystoreChangedEvent.class);
        ((EventContext)this.context).detach((Request.RequestHandler)this, WebConfigurationRequest.class);
        ((EventContext)this.context).detach((Request.RequestHandler)this, WebConfigurationUpdateRequest.class);
        ((EventContext)this.context).detach((Request.RequestHandler)this, NamedFlagRequest.class);
    }

    /**
     * Never propagates a read failure: an unreadable file or an exception from read both yield the
     * default configuration, and the exception is logged at WARNING.
     */
    private WebConfiguration loadConfiguration() {
        if (!this.configFile.readAllowed()) {
            this.logDefaultConfigUsed();
            return this.defaultConfiguration;
        } else {
            try {
                return this.configFile.read();
            } catch (Exception e) {
                this.logFailure(e);
                return this.defaultConfiguration;
            }
        }
    }

    /**
     * Called once from the constructor: session cookies are marked HttpOnly, the temp directory
     * comes from settings, both lifecycle listeners get this service, and the server version
     * header is suppressed.
     */
    private void configureServer() {
        HashSessionManager sessionManager = new HashSessionManager();
        sessionManager.setHttpOnly(true);
        this.webAppContext.getSessionHandler().setSessionManager(sessionManager);
        this.webAppContext.setTempDirectory(new File(this.settings.getTempDirectory()));
        this.webAppContext.addLifeCycleListener(new SessionTimeoutLifeCycle(this));
        this.webAppContext.addLifeCycleListener(new TempDirectoryLifeCycle(this));
        this.server.setHandler(this.webAppContext);
        this.server.setStopAtShutdown(true);
        this.server.setSendServerVersion(false);
    }

    private void configureContext() {
        // Makes the service's event context available to the web application under
        // APPLICATION_CONTEXT_KEY.
        this.webAppContext.setAttribute(WebApplicationContext.APPLICATION_CONTEXT_KEY, new WebApplicationContextImpl(this.context));
    }

    /**
     * Returning null for a disabled protocol makes replaceConnector only remove the old connector.
     */
    private Connector createHttpConnector(WebConfiguration config) {
        if (!config.getHttpEnabled()) {
            return null;
        } else {
            Connector connector = new SelectChannelConnector();
            connector.setHost(config.getHttpAddress());
            connector.setPort(config.getHttpPort());
            this.applyHostHeader(connector, config);
            return connector;
        }
    }

    /**
     * ensureKeyEntry runs first so the keystore file holds the configured alias before the factory
     * opens it; the same file and password serve as key store, key manager password and trust
     * store. Excluded ciphers are set only when the configuration provides a list, otherwise the
     * factory defaults apply.
     */
    private SslConnector createHttpsConnector(WebConfiguration config) throws Exception {
        if (!config.getHttpsEnabled()) {
            return null;
        } else {
            this.ensureKeyEntry(config.getKeyAlias());
            SslContextFactory factory = new SslContextFactory();
            factory.setKeyStore(this.keystoreFile.getAbsolutePath());
            factory.setKeyStorePassword(this.keystorePassword);
            factory.setKeyManagerPassword(this.keystorePassword);
            factory.setTrustStore(this.keystoreFile.getAbsolutePath());
            factory.setTrustStorePassword(this.keystorePassword);
            factory.setNeedClientAuth(config.isClientCertificateRequired());
            factory.setAllowRenegotiate(config.isSslRenegotiationAllowed());
            if (config.getExcludedCiphers() != null) {
                factory.setExcludeCipherSuites(config.getExcludedCiphers());
            }

            SecureConnector connector = new SecureConnector(factory);
            connector.setHost(config.getHttpsAddress());
            connector.setPort(config.getHttpsPort());
            connector.setEnabledSslProtocols(config.getEnabledSslProtocols());
            this.applyHostHeader(connector, config);
            return connector;
        }
    }

    /**
     * The old connector is stopped and removed before the new one is added, so when a port is
     * unchanged the two never try to bind it at the same time. Either argument may be null, and a
     * start failure is only logged while the connector stays on the server.
     */
    private Connector replaceConnector(Connector oldConnector, Connector newConnector) {
        if (oldConnector != null) {
            this.stopConnector(oldConnector);
            this.server.removeConnector(oldConnector);
        }

        if (newConnector != null) {
            this.server.addConnector(newConnector);
            this.startConnector(newConnector);
        }

        return newConnector;
    }

    /**
     * Applies only when a valid server name is set and the connector is an AbstractConnector; the
     * host header is built from table entry 5 with the server name and the connector's own port,
     * and forwarded-header handling is turned on.
     */
    private void applyHostHeader(Connector connector, WebConfiguration config) {
        String serverName = config.getServerName();
        if (StringTools.isValidString(serverName) && AbstractConnector.class.isAssignableFrom(connector.getClass())) {
            AbstractConnector abstractConnector = (AbstractConnector)connector;
            abstractConnector.setHostHeader(String.format(encodedStrings[5], serverName, connector.getPort()));
            abstractConnector.setForwarded(true);
            abstractConnector.setForwardedForHeader("");
            abstractConnector.setForwardedHostHeader("");
            abstractConnector.setForwardedServerHeader("");
        }

    }

    /**
     * Uses WebConfiguration.equals, so an identical configuration leaves both connectors alone,
     * while any difference rebuilds both. If building the HTTPS connector throws, HTTP has already
     * been swapped and the exception stops the update before the configuration is saved.
     */
    private void applyConfigurationChange(WebConfiguration newConfiguration) throws Exception {
        if (!this.configuration.equals(newConfiguration)) {
            this.httpConnector = this.replaceConnector(this.httpConnector, this.createHttpConnector(newConfiguration));
            this.httpsConnector = this.replaceConnector(this.httpsConnector, this.createHttpsConnector(newConfiguration));
        }

    }

    /**
     * Properties are always saved, but the zip is written only when non-empty, so a request
     * without new zip content keeps the stored one.
     */
    private void saveResources(TaggedProperties[] entries, byte[] zipBytes) throws IOException {
        this.settings.saveProperties(entries);
        if (zipBytes.length > 0) {
            this.settings.saveZipBytes(zipBytes);
        }

    }

    /**
     * The field changes only after the file write succeeds, so a failed write leaves memory and
     * disk on the old configuration.
     */
    private void saveConfiguration(WebConfiguration newConfiguration) throws IOException {
        this.configFile.write(newConfiguration);
        this.configuration = newConfiguration;
    }

    /**
     * The event carries the configuration just saved and re-reads properties and zip bytes from
     * settings, so listeners see what was persisted.
     */
    private void postConfigurationChanged() {
        ((EventContext)this.context).post(new WebServiceConfigurationChangedEvent(this.configuration, this.settings.getProperties(), this.settings.getZipBytes()));
    }

    /**
     * Builds a new in-memory keystore of the type in table entry 22, asks the event context for
     * the key pair of the alias, and stores it under the keystore password. Certificates from the
     * keystore event are added when a map is returned, and then the whole store is written over
     * keystoreFile, so entries not rebuilt here do not survive.
     */
    private void ensureKeyEntry(String keyAlias) throws Exception {
        char[] password = this.keystorePassword.toCharArray();
        KeyStore keyStore = KeyStoreTools.create(encodedStrings[22], "", null);
        KeyPairRequest keyPair = ((EventContext)this.context).post(new KeyPairRequest(keyAlias));
        keyStore.setKeyEntry(keyAlias, keyPair.getPrivateKey(), password, keyPair.getCertificates());
        CertificateMap certificateMap = new KeyStoreEvent(this.context).dispatch().getCertificateMap();
        if (certificateMap != null) {
            this.copyCertificates(certificateMap, keyStore, keyAlias);
        }

        JCE.keyStoreFile(new FileSource(this.keystoreFile), this.keystorePassword).write(keyStore);
    }

    private void copyCertificates(CertificateMap certificateMap, KeyStore keyStore, String keyAlias) throws KeyStoreException {
        boolean fallback = fallbackEnabled;
        List<String> aliases = Arrays.asList(certificateMap.getAliases());

        for (String alias : aliases) {
            // A certificate whose alias equals the key alias gets a new alias, because
            // setCertificateEntry on an alias that already holds a key entry throws
            // KeyStoreException. For example, with key alias web and aliases web and web0, the
            // certificate goes in as web1.
            Certificate certificate = certificateMap.get(alias).getCertificate();
            String entryAlias;
            if (alias.equals(keyAlias)) {
                entryAlias = this.uniqueAlias(alias, aliases);
            } else {
                entryAlias = alias;
            }

            keyStore.setCertificateEntry(entryAlias, certificate);
            if (fallback) {
                break;
            }
        }

    }

    // Appends the smallest counter that yields an alias not yet in the list.
    private String uniqueAlias(String alias, List<String> aliases) {
        // Candidates are checked only against the certificate map's aliases, starting at the alias
        // with 0 appended and counting up.
        int counter = 0;

        while(true) {
            String candidate = alias + counter;
            if (!aliases.contains(candidate)) {
                return candidate;
            }

            ++counter;
        }
    }

    /**
     * Start failures are logged and swallowed, so replaceConnector still returns the connector
     * even when it is not running.
     */
    private void startConnector(Connector connector) {
        try {
            connector.start();
        } catch (Exception e) {
            this.logError(e);
        }

    }

    private void stopConnector(Connector connector) {
        try {
            connector.stop();
        } catch (Exception e) {
            this.logKeyStoreError(e);
        }

    }

    /**
     * The isLoggable checks avoid building the toString text when CONFIG logging is off.
     */
    private void logStartup() {
        if (this.logger.isLoggable(Level.INFO)) {
            this.logger.log(Level.INFO, encodedStrings[18], (Throwable)null);
        }

        if (this.logger.isLoggable(Level.CONFIG)) {
            this.logger.log(Level.CONFIG, this.toString(), (Throwable)null);
        }

    }

    private void logDefaultConfigUsed() {
        if (this.logger.isLoggable(Level.CONFIG)) {
            this.logger.log(Level.CONFIG, encodedStrings[17], (Throwable)null);
        }

    }

    private void logFailure(Throwable e) {
        if (this.logger.isLoggable(Level.WARNING)) {
            this.logger.log(Level.WARNING, encodedStrings[3], e);
        }

    }

    private void logRunning() {
        if (this.logger.isLoggable(Level.INFO)) {
            this.logger.log(Level.INFO, encodedStrings[16], (Throwable)null);
        }

        if (this.logger.isLoggable(Level.CONFIG)) {
            this.logger.log(Level.CONFIG, this.toString(), (Throwable)null);
        }

    }

    private void logStartFailure(Exception e) {
        if (this.logger.isLoggable(Level.WARNING)) {
            this.logger.log(Level.WARNING, encodedStrings[2], e);
        }

    }

    private void logStopped() {
        if (this.logger.isLoggable(Level.INFO)) {
            this.logger.log(Level.INFO, encodedStrings[1], (Throwable)null);
        }

    }

    private void logDisposed() {
        if (this.logger.isLoggable(Level.INFO)) {
            this.logger.log(Level.INFO, encodedStrings[6], (Throwable)null);
        }

    }

    private void logError(Throwable e) {
        if (this.logger.isLoggable(Level.WARNING)) {
            this.logger.log(Level.WARNING, encodedStrings[0], e);
        }

    }

    private void logKeyStoreError(Exception e) {
        if (this.logger.isLoggable(Level.WARNING)) {
            this.logger.log(Level.WARNING, encodedStrings[23], e);
        }

    }

    // Decoding of the obfuscated string table.
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 0x30);
        }

        return chars;
    }

    /**
     * Each character is XORed in place with one of five keys chosen by its index modulo 5, and the
     * result is interned.
     */
    private static String xorDecode(char[] chars) {
        int length = chars.length;

        for(int i = 0; length > i; ++i) {
            char[] target = chars;
            int index = i;
            char current = chars[i];
            int key;
            switch(i % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 48;
            }

            target[index] = (char)(current ^ key);
        }

        return (new String(chars)).intern();
    }

    private static final String[] encodedStrings = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
}
