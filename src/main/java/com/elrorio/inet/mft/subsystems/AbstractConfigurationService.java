/*
 * Keeps one Configuration per domain for a service, read from per-domain data files, and falls
 * back to a single default configuration when a domain has no entry, reading is not allowed, or
 * loading fails. actualStart asks the event context for the domain list, rebuilds the
 * configuration map, disposes and reloads the services, then logs and attaches handlers. The added
 * ConfigurationListRequest and ConfigurationRequest registrations sit on top of the base class's
 * and are removed before the base ones. handleServiceConfiguration and handleProxy are
 * synchronized on the instance and read or prune the shared map.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.ConfigurationListRequest;
import com.elrorio.inet.mft.ConfigurationRequest;
import com.elrorio.inet.mft.ConfigurationRequestHandler2;
import com.elrorio.inet.mft.ConnectionEventHandler;
import com.elrorio.inet.mft.DomainListRequest;
import com.elrorio.inet.mft.NameRequest;
import com.elrorio.inet.mft.ServiceConfigurationRequest;
import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.service.Service;

import java.util.Collection;
import java.util.Map;
import java.util.logging.Level;

public abstract class AbstractConfigurationService extends BaseService
    implements ConnectionEventHandler, ConfigurationRequestHandler2 {

    /**
     * Fallback for every lookup miss and load failure; the constructor asserts it is non-null.
     */
    protected Configuration defaultConfiguration;
    /**
     * Keyed by domain name; replaced wholesale by actualStart and pruned by handleProxy.
     */
    protected Map<String, Configuration> configurations;

    protected AbstractConfigurationService(String commandPrefix, String commandPrefix2, DataFileProvider storeProvider,
                                        Configuration defaultConfiguration) {
        super(commandPrefix, commandPrefix2, storeProvider);

        Assert.notNull(defaultConfiguration);
        this.defaultConfiguration = defaultConfiguration;
        // Starts empty, so until actualStart runs every getConfiguration call yields the default.
        configurations = CollectionTools.newMap();
    }

    @Override
    public synchronized void handleServiceConfiguration(ServiceConfigurationRequest request, EventContext eventContext) {
        String domainName = request.getName();

        // The base class's services map uses the same domain-name key; a domain with no registered
        // service still gets a configuration added below.
        Pair<ServiceDescriptor, Service<EventContext>> pair = services.get(domainName);
        if (pair != null) {
            request.addService(pair.getFirst());
        }

        request.addConfiguration(getConfiguration(domainName));
    }

    @Override
    public synchronized void handleProxy(NameRequest requestt, EventContext eventContext) throws Request.RequestException {
        // The base handler runs first; if it throws RequestException, the domain's configuration
        // entry is left in place.
        super.handleProxy(requestt, eventContext);
        configurations.remove(requestt.getName());
    }

    public void handleConfigurationList(ConfigurationListRequest request, EventContext eventContext) {
        // Only the default configuration is reported, not the per-domain ones.
        request.addConfiguration(defaultConfiguration);
    }

    @Override
    protected void actualStart() throws Exception {
        Collection<Domain> domains = context.post(new DomainListRequest()).getDomains();

        // Configurations are rebuilt before services are disposed and reloaded, and attach comes
        // last, so the handlers it registers only start receiving requests once both maps are
        // rebuilt.
        configurations = restoreServices(domains);
        disposeServices();
        services = loadServices(domains);

        logStarted();
        attach();
    }

    @Override
    protected void actualDispose() {
        super.actualDispose();
    }

    @Override
    protected void attach() {
        super.attach();
        context.attach(this, ConfigurationListRequest.class);
        context.attach(this, ConfigurationRequest.class);
    }

    @Override
    protected void detach() {
        context.detach(this, ConfigurationListRequest.class);
        context.detach(this, ConfigurationRequest.class);
        super.detach();
    }

    /**
     * Builds a fresh map instead of editing the field; if two domains share a name, the later
     * one's configuration overwrites the earlier.
     */
    protected Map<String, Configuration> restoreServices(Collection<Domain> domains) {
        boolean flag = stopIterating;
        Map<String, Configuration> configs = CollectionTools.newMap();
        for (Domain domain : domains) {
            String name = domain.getName();
            configs.put(name, loadConfiguration(name));

            if (flag) {
                break;
            }
        }
        return configs;
    }

    /**
     * Every failure path yields the default: a denied read is logged at INFO, and any exception
     * from creating or reading the data file is logged at WARNING with its cause.
     */
    protected Configuration loadConfiguration(String domainName) {
        try {
            Configuration conf;

            DataFile<Configuration> dataFile = store.createDataFile(domainName, storeKey);
            if (!dataFile.readAllowed()) {
                logReadNotAllowed(domainName);
                conf = defaultConfiguration;
            }
            else {
                conf = dataFile.read();
            }
            return conf;
        }
        catch (Exception e) {
            logLoadError(domainName, e);
            return defaultConfiguration;
        }
    }

    /**
     * Exceptions from creating or writing the data file are not caught here and reach the caller.
     */
    protected void saveConfiguration(String name, Configuration instance) throws Exception {
        store.createDataFile(name, storeKey).write(instance);
    }

    /**
     * The cast to T is unchecked, so a caller asking for the wrong Configuration subtype gets a
     * ClassCastException where it uses the result. A key mapped to null returns null rather than
     * the default, because containsKey is tested instead of the value.
     */
    protected <T extends Configuration> T getConfiguration(String domainName) {
        if (configurations.containsKey(domainName)) {
            return (T)configurations.get(domainName);
        }
        else {
            return (T)defaultConfiguration;
        }
    }

    protected void logReadNotAllowed(String domainName) {
        // The isLoggable guard skips String.format when the level is off; each log helper fills
        // its message pattern with the service label and the domain name.
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(messageKeys[2], label, domainName));
        }
    }

    protected void logLoadError(String domainName, Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, String.format(messageKeys[1], label, domainName), e);
        }
    }

    protected void logSaveError2(String domainName, Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, String.format(messageKeys[0], label, domainName), e);
        }
    }

    private static final String messageKeys[] = {
        decryptString(xorChars("")), decryptString(xorChars("")), decryptString(xorChars(""))
    };

    // First stage of decoding the obfuscated string constants.
    private static char[] xorChars(String s) {
        char[] chars1 = s.toCharArray();
        if (chars1.length < 2)
            chars1[0] ^= 49;
        return chars1;
    }

    // Second stage: XORs each character with a rotating five-value key.
    private static String decryptString(char chars[]) {
        for (int i = 0; i < chars.length; i++) {
            int j;
            switch (i % 5) {
            case 0:
                j = 109;
                break;

            case 1:
                j = 34;
                break;

            case 2:
                j = 85;
                break;

            case 3:
                j = 4;
                break;

            default:
                j = 49;
                break;
            }
            chars[i] = (char) (chars[i] ^ j);
        }
        return (new String(chars)).intern();
    }
}
