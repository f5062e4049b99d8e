/*
 * Holds the email configuration and mail properties, loads them from two data files at start with
 * supplied defaults as fallback, hands them to configuration queries, persists and announces
 * updates, and sends mail by filling a SendEmailAction from the current configuration. Start loads
 * both values first and only then attaches this object to the event context for configuration
 * queries, service updates and domain-created events; stop detaches those same registrations. Each
 * created domain then gets this object attached for EmailRequest and EmailConfigRequest. The
 * request handlers are synchronized on this object, so the config and properties pair is read and
 * replaced as one unit.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.EmailConfigRequest;
import com.elrorio.inet.mft.EmailRequest;
import com.elrorio.inet.mft.EmailRequestHandler;
import com.elrorio.inet.mft.EmailServiceRequest;
import com.elrorio.inet.mft.EmailServiceRequestHandler;
import com.elrorio.inet.mft.MailboxRequestHandler;
import com.elrorio.inet.mft.events.DomainCreatedEvent;
import com.elrorio.inet.mft.events.EmailServiceConfigurationChangedEvent;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.workflow.actions.SendEmailAction;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.service.AbstractService;

import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EmailService extends AbstractService<EventContext>
        implements MailboxRequestHandler, EmailServiceRequestHandler, DomainCreatedEvent.Handler, EmailRequestHandler {

    /**
     * Store that actualStart reads the configuration from and handleConfigurationUpdate writes to
     * before swapping the in-memory value.
     */
    private final DataFile<EmailServiceConfiguration> configFile;
    /**
     * Used whole, by reference, when the config file may not be read or its read throws.
     */
    private final EmailServiceConfiguration defaultConfig;

    private final DataFile<Properties> propertiesFile;
    /**
     * Used whole when the properties file cannot be read; otherwise its keys only fill gaps in the
     * loaded properties through mergeDefaults.
     */
    private final Properties defaultProperties;

    private final Logger logger;

    /**
     * Current configuration and properties: null until actualStart loads them, then replaced
     * together under the object lock by handleConfigurationUpdate.
     */
    private EmailServiceConfiguration config;
    private Properties properties;

    /**
     * Rejects a null for any of the four arguments through Assert.notNull and reads no file;
     * loading waits for actualStart, so the toString logged by logCreated still shows null config
     * and properties.
     */
    public EmailService(DataFile<EmailServiceConfiguration> configFile, EmailServiceConfiguration defaultConfig, DataFile<Properties> propertiesFile, Properties defaultProperties) {
        boolean test = active;

        Assert.notNull(configFile);
        this.configFile = configFile;

        Assert.notNull(defaultConfig);
        this.defaultConfig = defaultConfig;

        Assert.notNull(propertiesFile);
        this.propertiesFile = propertiesFile;

        Assert.notNull(defaultProperties);
        this.defaultProperties = defaultProperties;

        this.logger = Logger.getLogger(encodedStrings[7]);

        logCreated();

        if (AbstractEvent.flipped) {
            active = !test;
        }
    }

    /**
     * Lets the request copy what it needs from the current pair; being synchronized, it never sees
     * the config of one update alongside the properties of another.
     */
    public synchronized void handleMailbox(EmailConfigRequest request, EventContext context) {
        request.update(config, properties);
    }

    /**
     * Writes both files before touching memory, so a failed write leaves the in-memory pair
     * unchanged and posts no event; a failure in the properties write comes after the config file
     * has already been rewritten. Properties are stored exactly as given, without the default
     * merge that loadProperties applies.
     */
    public synchronized void handleConfigurationUpdate(EmailServiceRequest request, EventContext context) throws Request.RequestException {
        boolean test = active;

        EmailServiceConfiguration config = request.getConfiguration();
        Properties properties = request.getProperties();

        try {
            configFile.write(config);
            propertiesFile.write(properties);

            this.config = config;
            this.properties = properties;

            // The event carries the new pair itself, read from the fields just assigned.
            this.context.post(new EmailServiceConfigurationChangedEvent(this.config, this.properties));
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }

        if (test) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    /**
     * Any failure, including the disabled-service exception from sendEmail, reaches the caller as
     * a RequestException tied to this request.
     */
    public synchronized void handleEmailRequest(EmailRequest request, EventContext context) throws Request.RequestException {
        try {
            sendEmail(request.getRecipient(), request.getSender(), request.getSubject(), request.getBody());
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }
    }

    /**
     * Registers this service on the newly created domain for EmailRequest and EmailConfigRequest;
     * EmailRequest is attached only per domain, not on the service context in attachHandlers.
     */
    public void handle(DomainCreatedEvent event, EventContext context) {
        Domain domain = event.getDomain();
        domain.attach((Request.RequestHandler) this, EmailRequest.class);
        domain.attach((Request.RequestHandler) this, EmailConfigRequest.class);
    }

    /**
     * Loads configuration and properties before attaching handlers, so no request or domain event
     * can reach this service while config and properties are still null.
     */
    @Override
    protected void actualStart() throws Exception {
        loadConfig();
        loadProperties();

        logStarted();

        attachHandlers();
    }

    /**
     * Removes the three context registrations made by attachHandlers.
     */
    @Override
    protected void actualStop() {
        detachHandlers();

        logStopped();
    }

    @Override
    protected void actualDispose() {
        logDisposed();
    }

    @Override
    public String toString() {
        return encodedStrings[11] + configFile +
                encodedStrings[10] + propertiesFile +
                encodedStrings[12] + config +
                encodedStrings[13] + properties +
                '}';
    }

    /**
     * The casts state which handler role the context should register this object under for each
     * type.
     */
    private void attachHandlers() {
        context.attach((Request.RequestHandler) this, EmailConfigRequest.class);
        context.attach((Request.RequestHandler) this, EmailServiceRequest.class);
        context.attach((Event.EventHandler) this, DomainCreatedEvent.class);
    }

    /**
     * Must mirror attachHandlers type for type so that stop removes every registration that start
     * made.
     */
    private void detachHandlers() {
        context.detach((Request.RequestHandler) this, EmailConfigRequest.class);
        context.detach((Request.RequestHandler) this, EmailServiceRequest.class);
        context.detach((Event.EventHandler) this, DomainCreatedEvent.class);
    }

    /**
     * Three outcomes: a file that may not be read gives defaultConfig with a CONFIG message, a
     * read that throws gives defaultConfig with a WARNING carrying the exception, and otherwise
     * the file content is used as read.
     */
    private void loadConfig() {
        if (!configFile.readAllowed()) {
            logConfigUnreadable();

            config = defaultConfig;
            return;
        }

        try {
            config = configFile.read();
        } catch (Exception e) {
            logConfigReadFailure(e);

            config = defaultConfig;
        }
    }

    /**
     * Same pattern as loadConfig, except that a successful read is merged with the defaults so
     * keys absent from the file still get a value.
     */
    private void loadProperties() {
        if (!propertiesFile.readAllowed()) {
            logPropertiesUnreadable();

            properties = defaultProperties;
            return;
        }

        try {
            Properties loadedProperties = propertiesFile.read();
            properties = mergeDefaults(defaultProperties, loadedProperties);
        } catch (Exception e) {
            logPropertiesReadFailure(e);

            properties = defaultProperties;
        }
    }

    /**
     * Fills loadedProperties in place with default keys it lacks and returns that same object;
     * values already loaded win. For example, defaults {host=h, port=25} and loaded {port=587}
     * give {port=587, host=h}.
     */
    private Properties mergeDefaults(Properties defaultProperties, Properties loadedProperties) {
        boolean test = active;

        Set entrySet = defaultProperties.keySet();
        for (Object aKeySet : entrySet) {
            String key = aKeySet.toString();

            if (!loadedProperties.containsKey(key)) {
                loadedProperties.setProperty(key, defaultProperties.getProperty(key));
            }

            if (test) {
                break;
            }
        }

        return loadedProperties;
    }

    /**
     * Throws before building anything when the configuration is disabled, so no connection is
     * attempted; otherwise host, port, connection type, credentials, key aliases and debug file
     * all come from the current config.
     */
    private void sendEmail(String recipient, String sender, String subject, String body) throws Exception {
        if (!config.isEnabled()) {
            throw new Exception(encodedStrings[0]);
        }

        SendEmailAction action = new SendEmailAction();
        action.setHostname(config.getHost());
        action.setPort(config.getPort());
        action.setConnectionType(config.getConnectionType());
        action.setUsername(config.getUsername());
        action.setPassword(config.getPassword());
        action.setPublicEncryptionKey(config.getEncryptionKeyAlias());
        action.setPrivateSigningKey(config.getSigningKeyAlias());
        // The request's sender is used when StringTools.isValidString accepts it; otherwise the
        // configured sender is used, so a request with a rejected or absent sender still gets a
        // From address.
        action.setFrom(StringTools.isValidString(sender) ? sender : config.getSender());
        action.setTo(recipient);
        action.setSubject(subject);
        action.setBody(body);
        action.setDebugFile(config.getDebugFile());

        action.execute(new Domain("", ""), "");
    }

    private void logCreated() {
        log(Level.INFO, encodedStrings[1]);
        log(Level.CONFIG, toString());
    }

    /**
     * Logged after loading, so the CONFIG dump shows the configuration actually in use, fallbacks
     * included.
     */
    private void logStarted() {
        log(Level.INFO, encodedStrings[5]);
        log(Level.CONFIG, toString());
    }

    private void logStopped() {
        log(Level.INFO, encodedStrings[2]);
    }

    private void logDisposed() {
        log(Level.INFO, encodedStrings[6]);
    }

    private void logConfigUnreadable() {
        log(Level.CONFIG, encodedStrings[8]);
    }

    private void logConfigReadFailure(Throwable e) {
        log(Level.WARNING, encodedStrings[4], e);
    }

    private void logPropertiesUnreadable() {
        log(Level.CONFIG, encodedStrings[3]);
    }

    private void logPropertiesReadFailure(Throwable e) {
        log(Level.WARNING, encodedStrings[9], e);
    }

    /**
     * Delegates with no throwable attached.
     */
    private void log(Level level, String message) {
        log(level, message, null);
    }

    private void log(Level level, String message, Throwable error) {
        if (logger.isLoggable(level)) {
            logger.log(level, message, error);
        }
    }

    public static boolean active;

    private final static String[] encodedStrings = new String[]{
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
    };

    private static char[] prepareChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 't';
        }

        return chars;
    }

    private static String decodeString(char[] str) {
        char xor = 0;
        for (int i = 0, length = str.length; i < length; i++) {
            char c = str[i];

            switch (i % 5) {
                case 0:
                    xor = '\'';
                    break;
                case 1:
                    xor = ':';
                    break;
                case 2:
                    xor = 'w';
                    break;
                case 3:
                    xor = '\u0014';
                    break;
                default:
                    xor = 't';
                    break;
            }

            str[i] = (char) (c ^ xor);
        }

        return new String(str).intern();
    }
}
