/*
 * Keeps the management-access configuration and runs an IP authorization service and an IP access
 * service built from it. On start it loads the configuration from its data file, or uses the
 * default, then builds and starts the sub-services, and only then registers for configuration
 * queries, configuration updates and rule-update events. An update request writes the file first,
 * then replaces the in-memory configuration, posts a change event and rebuilds the sub-services. A
 * rule-update event changes the in-memory rules and posts the change before writing, so a failed
 * write is only logged. All three handlers lock on the instance and share the configuration field.
 */
package com.elrorio.inet.mft.subsystems.security.access;

import com.elrorio.inet.mft.ManagementAccessServiceConfiguration;
import com.elrorio.inet.mft.ManagementAccessServiceConfigurationRequest;
import com.elrorio.inet.mft.ManagementAccessConfigRequest;
import com.elrorio.inet.mft.ManagementAccessConfigRequestHandler;
import com.elrorio.inet.mft.ResetRequestHandler;
import com.elrorio.inet.mft.events.ManagementAccessServiceConfigurationChangedEvent;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.service.AbstractService;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ManagementAccessService extends AbstractService<EventContext>
        implements ResetRequestHandler, ManagementAccessConfigRequestHandler, IPAccessRulesUpdatedEvent.Handler {

    /**
     * Read once during start and written on every configuration change or rule update.
     */
    private final DataFile<ManagementAccessServiceConfiguration> configurationFile;
    /**
     * Required non-null, because restoreConfiguration returns it whenever the file is not
     * readable, holds nothing or fails to parse.
     */
    private final ManagementAccessServiceConfiguration defaultConfiguration;

    private final Logger logger;

    /**
     * Null until actualStart; attach runs after it is set, so the handlers never see null.
     */
    private ManagementAccessServiceConfiguration configuration;

    /**
     * Created only when the configuration sets a maximum number of authentication attempts, so it
     * can stay null; stopServices and disposeServices check for that.
     */
    private IPAuthorizationService authorizationService;
    private IPAccessService accessService;

    public ManagementAccessService(DataFile<ManagementAccessServiceConfiguration> configurationFile,
                                   ManagementAccessServiceConfiguration defaultConfiguration) {
        Assert.notNull(configurationFile);
        this.configurationFile = configurationFile;

        Assert.notNull(defaultConfiguration);
        this.defaultConfiguration = defaultConfiguration;

        // The logger is set before logServiceCreated, which needs it; toString at this point shows
        // a null configuration and null services.
        logger = Logger.getLogger(encryptedStrings[5]);
        logServiceCreated();
    }

    /**
     * Answers a query by handing the current configuration object to the request, under the same
     * lock that the update handlers take.
     */
    public synchronized void handle(ManagementAccessServiceConfigurationRequest request, EventContext context) {
        request.setConfiguration(configuration);
    }

    public synchronized void handle(ManagementAccessConfigRequest request, EventContext context)
            throws Request.RequestException {
        // Writing before the assignment means a failed write leaves the in-memory configuration,
        // listeners and services as they were. If initServices fails afterwards, the new
        // configuration is already stored and announced. Either failure reaches the caller wrapped
        // in a RequestException.
        try {
            ManagementAccessServiceConfiguration configuration = request.getConfiguration();
            configurationFile.write(configuration);
            this.configuration = configuration;
            // Listeners receive the new configuration before the sub-services are rebuilt from it.
            this.context.post(new ManagementAccessServiceConfigurationChangedEvent(this.configuration));
            initServices();
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }
    }

    /**
     * The rules are changed in place on the current configuration object, and the event is posted
     * before the write. If the write fails, memory and listeners are ahead of the file until the
     * next successful write.
     */
    public synchronized void handle(IPAccessRulesUpdatedEvent event) {
        configuration.setRules(event.getRules());
        context.post(new ManagementAccessServiceConfigurationChangedEvent(configuration));
        try {
            configurationFile.write(configuration);
        } catch (Exception e) {
            logErrorStoreConfiguration(e);
        }
    }

    /**
     * Logged at CONFIG level at creation and at start, so it must tolerate null fields.
     */
    public String toString() {
        return encryptedStrings[11] + configurationFile +
                encryptedStrings[8] + defaultConfiguration +
                encryptedStrings[9] + configuration +
                encryptedStrings[12] + authorizationService +
                encryptedStrings[10] + accessService +
                '}';
    }

    /**
     * Order matters: the configuration must be set before initServices reads it, and the handlers
     * are attached last so no request arrives before the services exist.
     */
    protected void actualStart() throws Exception {
        configuration = restoreConfiguration();
        initServices();

        logServiceStarted();

        attach();
    }

    /**
     * Detaching first stops new requests and events from reaching the service while its
     * sub-services shut down.
     */
    protected void actualStop() {
        detach();
        stopServices();

        logServiceStopped();
    }

    protected void actualDispose() {
        disposeServices();

        logServiceDisposed();
    }

    private void attach() {
        context.attach(this, ManagementAccessServiceConfigurationRequest.class);
        context.attach(this, ManagementAccessConfigRequest.class);

        context.bind(IPAccessRulesUpdatedEvent.class, this);
    }

    private void detach() {
        context.detach(this, ManagementAccessServiceConfigurationRequest.class);
        context.detach(this, ManagementAccessConfigRequest.class);

        context.unbind(IPAccessRulesUpdatedEvent.class, this);
    }

    /**
     * Falls back to the default in three cases: reading is not allowed (logged at CONFIG), the
     * read returns null, or the read throws (logged at FINE with the exception).
     */
    private ManagementAccessServiceConfiguration restoreConfiguration() {
        if (!configurationFile.readAllowed()) {
            logNoConfiguration();
            return defaultConfiguration;
        }
        try {
            ManagementAccessServiceConfiguration configuration = configurationFile.read();
            return configuration != null ? configuration : defaultConfiguration;
        } catch (Exception e) {
            logErrorReadConfiguration(e);
            return defaultConfiguration;
        }
    }

    /**
     * A null restoring timeout becomes 0L. For example, 3 attempts with no restoring timeout gives
     * IPAuthorizationService(3, the maximum authentication timeout, 0L). The access service is
     * always built from the current rules. Both are started on this service's context, and any
     * exception goes to the caller.
     */
    private void initServices() throws Exception {
        if (configuration.getMaxAuthenticationAttempts() != null) {
            long l = (configuration.getRestoringTimeout() != null) ? configuration.getRestoringTimeout().longValue() : 0L;
            authorizationService = new IPAuthorizationService(configuration.getMaxAuthenticationAttempts(),
                    configuration.getMaxAuthenticationTimeout(), l);
            authorizationService.start(context);
        }
        accessService = new IPAccessService(configuration.getRules());
        accessService.start(context);
    }

    private void stopServices() {
        if (authorizationService != null) {
            authorizationService.stop();
        }
        if (accessService != null) {
            accessService.stop();
        }
    }

    private void disposeServices() {
        if (authorizationService != null) {
            authorizationService.dispose();
        }
        if (accessService != null) {
            accessService.dispose();
        }
    }

    private void logServiceCreated() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, encryptedStrings[4]);
        }

        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logServiceStarted() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, encryptedStrings[1]);
        }

        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logServiceStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, encryptedStrings[7]);
        }
    }

    private void logServiceDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, encryptedStrings[6]);
        }
    }

    /**
     * Write failures are logged at WARNING with the exception. Read failures in
     * logErrorReadConfiguration are logged only at FINE.
     */
    private void logErrorStoreConfiguration(Exception e) {
    	if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, encryptedStrings[0], e);
        }
	}

    private void logErrorReadConfiguration(Throwable e) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, encryptedStrings[2], e);
        }
    }

    private void logNoConfiguration() {
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, encryptedStrings[3]);
        }
    }

    /**
     * XOR decoding of the obfuscated string constants.
     */

    private static char[] stringToChars(String aString) {
        char[] chars = aString.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x7a;
        }
        return chars;
    }

    /**
     * Changes the array in place: each char is XORed with one of five keys, chosen by its index
     * modulo 5. The result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int len = chars.length, i = 0 ; i < len; i++) {
            switch(i % 5) {
                case 0 : chars[i] ^= 0x26; break;
                case 1 : chars[i] ^= 0x7c; break;
                case 2 : chars[i] ^= 0x37; break;
                case 3 : chars[i] ^= 0x50; break;
                case 4 : chars[i] ^= 0x7a; break;
            }
        }
        return new String(chars).intern();
    }

	private static final String[]  encryptedStrings = { /* 0 */
			decodeString(stringToChars("")),
/* 1 */         decodeString(stringToChars("")),
/* 2 */         decodeString(stringToChars("")),
/* 3 */         decodeString(stringToChars("")),
/* 4 */         decodeString(stringToChars("")),
/* 5 */         decodeString(stringToChars("")),
/* 6 */         decodeString(stringToChars("")),
/* 7 */         decodeString(stringToChars("")),
/* 8 */         decodeString(stringToChars("")),
/* 9 */         decodeString(stringToChars("")),
/* 10 */        decodeString(stringToChars("")),
/* 11 */        decodeString(stringToChars("")),
/* 12 */        decodeString(stringToChars(""))
         };
}
