/*
 * Runs a JMX remote connector behind an RMI registry, using a stored configuration that supplies
 * host, port and an enabled flag. Remote logins are checked against enabled administrators. On
 * start, the service loads the configuration (or the default), takes the platform MBean server,
 * starts the connector if it is enabled, and then subscribes to configuration queries and updates
 * on the event context. An update is saved to the file first and then applied by starting,
 * stopping or restarting the connector. Stop shuts down the connector before the registry and then
 * unsubscribes.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.JmxConfigRequest;
import com.elrorio.inet.mft.JmxServiceConfiguration;
import com.elrorio.inet.mft.JmxServiceConfigurationRequest;
import com.elrorio.inet.mft.JmxServiceConfigurationRequestHandler;
import com.elrorio.inet.mft.RecordRequestHandler;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.service.AbstractService;

import java.lang.management.ManagementFactory;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.security.auth.Subject;

/**
 * Provides functionality of JMX protocol.
 */
public class JmxServiceManager extends AbstractService<EventContext>
        implements JMXAuthenticator, RecordRequestHandler, JmxServiceConfigurationRequestHandler {

    private static final String urlFormat;
    private static final String nameFormat;

    private final DataFile<JmxServiceConfiguration> configFile;
    private final JmxServiceConfiguration defaultConfiguration;
    private final AdministratorSynchronizer administratorLookup;
    private final Logger logger;

    /**
     * Set by loadConfiguration before any listener is attached, so request handlers see a loaded
     * value once the service has started.
     */
    private JmxServiceConfiguration configuration;
    /**
     * Both registry and connectorServer are non-null only while something is exported. The stop
     * helpers reset them to null only on success, which lets stopJmxServer run repeatedly.
     */
    private Registry registry;
    /**
     * Obtained in actualStart, so registerMBean and startJmxServer need the service to have been
     * started first.
     */
    private MBeanServer mbeanServer;
    private JMXConnectorServer connectorServer;

    private static final String[] strings;

    static {
        String[] values = new String[14];
        urlFormat = xorDecode(prepareChars(""));
        nameFormat = xorDecode(prepareChars(""));
        values[0] = xorDecode(prepareChars(""));
        values[1] = xorDecode(prepareChars(""));
        values[2] = xorDecode(prepareChars(""));
        values[3] = xorDecode(prepareChars(""));
        values[4] = xorDecode(prepareChars(""));
        values[5] = xorDecode(prepareChars(""));
        values[6] = xorDecode(prepareChars(""));
        values[7] = xorDecode(prepareChars(""));
        values[8] = xorDecode(prepareChars(""));
        values[9] = xorDecode(prepareChars(""));
        values[10] = xorDecode(prepareChars(""));
        values[11] = xorDecode(prepareChars(""));
        values[12] = xorDecode(prepareChars(""));
        values[13] = xorDecode(prepareChars(""));
        strings = values;
    }

    /**
     * Each collaborator passes through Assert.notNull before it is stored. The logger must exist
     * before logStartup runs.
     */
    public JmxServiceManager(DataFile<JmxServiceConfiguration> configFile,
                             JmxServiceConfiguration defaultConfiguration,
                             AdministratorSynchronizer administratorLookup) {
        Assert.notNull(configFile);
        this.configFile = configFile;
        Assert.notNull(defaultConfiguration);
        this.defaultConfiguration = defaultConfiguration;
        Assert.notNull(administratorLookup);
        this.administratorLookup = administratorLookup;
        logger = Logger.getLogger(strings[4]);
        logStartup();
    }

    /**
     * The credentials must be a String array holding the username and then the password. A wrong
     * type, a short array, or any failure from the lookup or the enabled check becomes a
     * SecurityException, which the JMX connector treats as a refused login. Success returns an
     * empty Subject with no principals.
     */
    public Subject authenticate(Object credentials) {
        try {
            String[] userCredentials = (String[]) credentials;
            checkCredentials(userCredentials[0], userCredentials[1]);
            return new Subject();
        } catch (Exception e) {
            throw new SecurityException(strings[9]);
        }
    }

    /**
     * Answers a configuration query with the configuration object the service currently holds.
     */
    public void handleRequest(JmxConfigRequest request, EventContext request1) {
        request.setJmxConfiguration(configuration);
    }

    /**
     * The new configuration is written before it is applied. If the write throws, the previous
     * configuration stays active and the error comes back wrapped in a RequestException.
     */
    public void handle(JmxServiceConfigurationRequest request, EventContext request1) throws Request.RequestException {
        try {
            JmxServiceConfiguration configuration = request.getConfiguration();
            JmxServiceConfiguration previousConfiguration = this.configuration;
            saveConfiguration(configuration);
            this.configuration = configuration;
            // Transitions by the enabled flag: off to on starts the connector, on to off stops it,
            // on to on restarts it, and off to off does nothing. Start failures are logged rather
            // than thrown.
            if (configuration.isEnabled() && !previousConfiguration.isEnabled()) {
                startJmxServerSafely();
            }
            if (!configuration.isEnabled() && previousConfiguration.isEnabled()) {
                stopJmxServer();
            }
            // A restart lets host or port changes take effect. Stopping first releases the
            // existing registry and connector before new ones are created.
            if (configuration.isEnabled() && previousConfiguration.isEnabled()) {
                stopJmxServer();
                startJmxServerSafely();
            }
        } catch (Throwable e) {
            throw new Request.RequestException(request, e);
        }
    }

    /**
     * The bean name is substituted into the name format. An invalid result throws
     * MalformedObjectNameException, and registering the same name twice makes the MBean server
     * throw.
     */
    public void registerMBean(String beanName, Object object) throws Exception {
        ObjectName name = new ObjectName(String.format(nameFormat, beanName));
        mbeanServer.registerMBean(object, name);
    }

    @Override
    public String toString() {
        return strings[6] + configFile +
                strings[5] + configuration +
                '}';
    }

    /**
     * The order matters: configuration and MBean server are needed to start the connector, and
     * listeners are attached last so no request arrives before that state is ready.
     */
    @Override
    protected void actualStart() throws Exception {
        loadConfiguration();
        mbeanServer = ManagementFactory.getPlatformMBeanServer();
        if (configuration.isEnabled()) {
            startJmxServerSafely();
        }
        attachListeners();
        logStarted();
    }

    /**
     * Shutdown errors are logged inside stopJmxServer instead of being thrown, so listeners are
     * still detached after a failed stop.
     */
    @Override
    protected void actualStop() {
        stopJmxServer();
        detachListeners();
        logStopped();
    }

    @Override
    protected void actualDispose() {
        logDisposed();
    }

    private void attachListeners() {
        context.attach(this, JmxConfigRequest.class);
        context.attach(this, JmxServiceConfigurationRequest.class);
    }

    private void detachListeners() {
        context.detach(this, JmxConfigRequest.class);
        context.detach(this, JmxServiceConfigurationRequest.class);
    }

    /**
     * Creates a fresh RMI registry in this JVM on the configured port, builds the service URL from
     * host and port, and passes this object in a one-entry environment map so that authenticate
     * handles client logins. If a later step throws, the fields already set keep their values, and
     * the next stopJmxServer cleans them up.
     */
    private void startJmxServer() throws Exception {
        registry = LocateRegistry.createRegistry(configuration.getPort());
        String address = String.format(urlFormat, configuration.getHost(), configuration.getPort());
        connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(
                new JMXServiceURL(address),
                CollectionTools.map(Pair.pair(strings[1], this)),
                mbeanServer
        );
        connectorServer.start();
    }

    /**
     * The connector is stopped before the registry it is reached through. Each helper returns
     * early on null, so calling this when nothing runs does nothing.
     */
    private void stopJmxServer() {
        stopConnectorServer();
        unexportRegistry();
    }

    /**
     * A bad host or a port already in use only produces a WARNING log; the service keeps running
     * with the connector off.
     */
    private void startJmxServerSafely() {
        try {
            startJmxServer();
        } catch (Throwable e) {
            logStartFailure(e);
        }
    }

    /**
     * Falls back to the default when the file may not be read or reading throws. The default is
     * not written back, so the file changes only when an update request is saved.
     */
    private void loadConfiguration() {
        if (!configFile.readAllowed()) {
            logDefaultConfiguration();
            configuration = defaultConfiguration;
            return;
        }
        try {
            configuration = configFile.read();
        } catch (Exception e) {
            logLoadFailure(e);
            configuration = defaultConfiguration;
        }
    }

    private void saveConfiguration(JmxServiceConfiguration configuration) throws Exception {
        configFile.write(configuration);
    }

    /**
     * Forced unexport removes the registry even if calls are in progress. On failure the reference
     * is kept and the error is logged.
     */
    private void unexportRegistry() {
        if (registry == null) {
            return;
        }
        try {
            UnicastRemoteObject.unexportObject(registry, true);
            registry = null;
        } catch (Throwable e) {
            logShutdownFailure(e);
        }
    }

    /**
     * connectorServer is cleared only after stop succeeds; an exception is logged and leaves the
     * reference in place.
     */
    private void stopConnectorServer() {
        if (connectorServer == null) {
            return;
        }
        try {
            connectorServer.stop();
            connectorServer = null;
        } catch (Exception e) {
            logShutdownFailure(e);
        }
    }

    /**
     * Passes only when the lookup yields an enabled administrator. A disabled one raises an
     * exception, and anything the lookup throws propagates; authenticate turns both into a
     * SecurityException.
     */
    private void checkCredentials(String username, String password) throws Exception {
        if (administratorLookup.findAdministrator(username, password).isEnabled()) {
            return;
        }
        throw new Exception(strings[3]);
    }

    /**
     * Runs from the constructor, so the CONFIG entry built by toString shows the configuration as
     * null.
     */
    private void logStartup() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[11]);
        }
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logStarted() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[8]);
        }
    }

    private void logStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[12]);
        }
    }

    private void logDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[7]);
        }
    }

    private void logShutdownFailure(Throwable e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, strings[0], e);
        }
    }

    private void logDefaultConfiguration() {
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, strings[13]);
        }
    }

    private void logLoadFailure(Throwable e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, strings[10], e);
        }
    }

    private void logStartFailure(Throwable e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, strings[2], e);
        }
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x3c;
        }
        return chars;
    }

    // Reverses the XOR encoding of the embedded strings with a five-value key cycle.
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 60;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
