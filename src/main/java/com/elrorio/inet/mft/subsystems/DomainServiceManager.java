/*
 * Base for subsystems that keep, per domain, a map from ServiceDescriptor to a Service plus a
 * per-domain Configuration, answering requests posted on an EventContext. actualStart posts a
 * DomainListRequest and loads each domain's configuration and stored descriptor list through the
 * DataFileProvider. It builds services with the subclass's createService and only then attaches
 * itself for ten request types, which actualStop detaches. Handlers add, remove, start and stop
 * services, drop a domain, and report services and configurations; the descriptor-carrying ones
 * ignore descriptors that supportsDescriptor rejects. After each add or remove the domain's
 * descriptor set is written back. Every handler except handleConfigurationList is synchronized on
 * the manager, which guards the two maps.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.ActionRequestHandler2;
import com.elrorio.inet.mft.BooleanRequestHandler;
import com.elrorio.inet.mft.ConfigurationListRequest;
import com.elrorio.inet.mft.ConfigurationRequest;
import com.elrorio.inet.mft.ConfigurationRequestHandler2;
import com.elrorio.inet.mft.ConnectionEventHandler;
import com.elrorio.inet.mft.ConnectionRequestHandler;
import com.elrorio.inet.mft.ServiceRequest2;
import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.DomainListRequest;
import com.elrorio.inet.mft.DomainServiceDescriptorRequest;
import com.elrorio.inet.mft.DomainRequest4;
import com.elrorio.inet.mft.DuplicateServiceException;
import com.elrorio.inet.mft.NameRequest;
import com.elrorio.inet.mft.ProxyRequestHandler;
import com.elrorio.inet.mft.ServiceDescriptorRequest4;
import com.elrorio.inet.mft.ServerRequestHandler;
import com.elrorio.inet.mft.ServiceConfigurationRequest;
import com.elrorio.inet.mft.ServiceConfigurationRequestHandler;
import com.elrorio.inet.mft.ServiceDescriptorRequest;
import com.elrorio.inet.mft.ServiceDescriptorRequestHandler;
import com.elrorio.inet.mft.ServiceRequestHandler3;
import com.elrorio.inet.mft.ServiceDescriptorRequest5;
import com.elrorio.inet.mft.UnhandledRequest;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.service.AbstractService;
import com.elrorio.util.service.Service;

import java.util.Collection;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <dl>
 * <dt>Purpose:
 * <dd>
 * Abstract base class for per-domain service managers.
 *
 */
public abstract class DomainServiceManager extends AbstractService<EventContext>
        implements ServiceConfigurationRequestHandler, ServerRequestHandler, ServiceDescriptorRequestHandler,
                   BooleanRequestHandler, ConnectionRequestHandler, ConnectionEventHandler, ConfigurationRequestHandler2,
                   ProxyRequestHandler, ServiceRequestHandler3, ActionRequestHandler2 {

    /**
     * Inserted into every log message.
     */
    protected final String subsystemName;

    /**
     * Passed with the domain name to the store when reading or writing both configurations and
     * descriptor lists.
     */
    protected final String fileSuffix;

    protected final DataFileProvider store;

    /**
     * Returned for a domain with no loaded configuration or an unreadable or failing configuration
     * file, and the only entry handleConfigurationList offers.
     */
    protected final Configuration defaultConfiguration;

    protected final Logger logger;

    /**
     * Keyed by domain name; replaced as a whole by actualStart.
     */
    protected Map<String, Configuration> configurations;

    /**
     * Domain name to descriptor to service; replaced as a whole by actualStart, changed in place
     * by the handlers.
     */
    protected Map<String, Map<ServiceDescriptor, Service<EventContext>>> services;

    /**
     * Strings built at class load: index 9 names the logger, and the others are format patterns
     * used by the log methods.
     */
    private static final String[] encodedStrings = {xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars(""))};

    /**
     * All four arguments must be non-null. The maps start empty and stay so until actualStart
     * loads them.
     */
    protected DomainServiceManager(String subsystemName, String fileSuffix, DataFileProvider store,
                                   Configuration defaultConfiguration) {
        Assert.notNull(subsystemName);
        this.subsystemName = subsystemName;

        Assert.notNull(fileSuffix);
        this.fileSuffix = fileSuffix;

        Assert.notNull(store);
        this.store = store;

        Assert.notNull(defaultConfiguration);
        this.defaultConfiguration = defaultConfiguration;

        this.logger = Logger.getLogger(encodedStrings[9]);
        this.configurations = CollectionTools.newMap();
        this.services = CollectionTools.newMap();
        logConstruction();
    }

    /**
     * Adds each descriptor of the named domain and then its configuration; an unknown domain adds
     * nothing, not even the default configuration.
     */
    public synchronized void handleServiceConfiguration(ServiceConfigurationRequest request, EventContext context) {
        boolean stopIterating = IterationFlags.stopIterating;
        String domainName = request.getName();

        Map<ServiceDescriptor, Service<EventContext>> serviceMap = services.get(domainName);
        if (serviceMap == null) return;

        for (ServiceDescriptor serviceDescriptor : serviceMap.keySet()) {
            request.addService(serviceDescriptor);
            if (stopIterating) break;
        }
        request.addConfiguration(getConfiguration(domainName));
    }

    /**
     * Returns false for an unsupported descriptor, leaving the request unhandled. The domain's map
     * is created on first use, and a descriptor already present throws DuplicateServiceException
     * before anything is created. createService runs before put, so a creation failure leaves the
     * map unchanged and is wrapped in RequestException. The new service is stored and saved but
     * not started.
     */
    public synchronized boolean handleServer(ServiceRequest2 request, EventContext context) throws Request.RequestException {
        ServiceDescriptor descriptor = request.getDescriptor();
        if (!supportsDescriptor(descriptor)) return false;

        EventContext domain = request.getContext();
        Map<ServiceDescriptor, Service<EventContext>> serviceMap = services.get(domain.getName());
        if (serviceMap == null) {
            serviceMap = CollectionTools.newMap();
            services.put(domain.getName(), serviceMap);
        }

        if (serviceMap.containsKey(descriptor)) throw new DuplicateServiceException(request, descriptor);

        try {
            Service service = createService(descriptor, domain);
            serviceMap.put(descriptor, service);
            saveServiceDescriptors(domain.getName(), serviceMap.keySet());
            request.setService(service);
            return true;
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }
    }

    /**
     * An unknown domain or descriptor still returns true, without saving; a removed service is
     * disposed before the remaining descriptor set is written.
     */
    public synchronized boolean handleRemoveService(ServiceDescriptorRequest4 request, EventContext context) throws Request.RequestException {
        ServiceDescriptor descriptor = request.getDescriptor();
        if (!supportsDescriptor(descriptor)) return false;

        String domainName = request.getName();
        Map<ServiceDescriptor, Service<EventContext>> serviceMap = services.get(domainName);
        if (serviceMap == null) return true;

        Service service = serviceMap.remove(descriptor);
        if (service == null) return true;

        service.dispose();
        saveServiceDescriptors(domainName, serviceMap.keySet());
        return true;
    }

    /**
     * Returns false for an unknown domain or descriptor. Otherwise it starts the service only if
     * it is stopped, with failures from announcing or starting wrapped in RequestException.
     */
    public synchronized boolean handleStartService(DomainServiceDescriptorRequest request, EventContext context) throws Request.RequestException {
        ServiceDescriptor descriptor = request.getDescriptor();
        if (!supportsDescriptor(descriptor)) return false;

        Domain domain = request.getDomain();
        Map<ServiceDescriptor, Service<EventContext>> serviceMap = services.get(domain.getName());
        if (serviceMap == null) return false;

        try {
            Service service = serviceMap.get(descriptor);
            if (service == null) return false;

            startIfStopped(domain, descriptor, service);
            return true;
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }
    }

    /**
     * Stops the named domain's service for the descriptor without disposing it, so it stays
     * registered and can be started again.
     */
    public synchronized boolean handleRequest(ServiceDescriptorRequest5 request, EventContext context) throws Request.RequestException {
        ServiceDescriptor descriptor = request.getDescriptor();
        if (!supportsDescriptor(descriptor)) return false;

        Map<ServiceDescriptor, Service<EventContext>> serviceMap = services.get(request.getName());
        if (serviceMap == null) return false;

        try {
            Service service = serviceMap.get(request.getDescriptor());
            if (service == null) return false;

            service.stop();
            return true;
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }
    }

    /**
     * Forgets the domain: its configuration entry is dropped and its services are disposed. The
     * stored files are not touched.
     */
    public synchronized void handleProxy(NameRequest request, EventContext context) throws Request.RequestException {
        boolean stopIterating = IterationFlags.stopIterating;
        String domainName = request.getName();
        configurations.remove(domainName);
        Map<ServiceDescriptor, Service<EventContext>> serviceMap = services.remove(domainName);
        if (serviceMap == null) return;

        for (Service service : serviceMap.values()) {
            service.dispose();
            if (stopIterating) break;
        }

    }

    /**
     * Starts the domain's stopped services; a failure is logged with logServiceFailure instead of
     * being thrown to the poster.
     */
    public synchronized void handleDomainStart(DomainRequest4 request, EventContext context) throws Request.RequestException {
        boolean stopIterating = IterationFlags.stopIterating;
        EventContext domain = request.getDomain();
        Map<ServiceDescriptor, Service<EventContext>> serviceMap = services.get(domain.getName());
        if (serviceMap == null) return;

        for (Map.Entry<ServiceDescriptor, Service<EventContext>> entry : serviceMap.entrySet()) {
            try {
                startIfStopped(domain, entry.getKey(), entry.getValue());
            } catch (Exception e) {
                logServiceFailure(domain, e);
            }
            if (stopIterating) break;
        }
    }

    /**
     * Stops the named domain's services but keeps them in the map.
     */
    public synchronized void handleAction(UnhandledRequest request, EventContext context) {
        boolean stopIterating = IterationFlags.stopIterating;
        Map<ServiceDescriptor, Service<EventContext>> serviceMap = services.get(request.getName());
        if (serviceMap == null) return;

        for (Service service : serviceMap.values()) {
            service.stop();
            if (stopIterating) break;
        }

    }

    /**
     * Offers only the default configuration, never a per-domain one; it reads no shared map.
     */
    public void handleConfigurationList(ConfigurationListRequest request, EventContext context) {
        request.addConfiguration(defaultConfiguration);
    }

    /**
     * Called while loading stored descriptors and when a service is added. Exceptions are logged
     * during loading and wrapped in RequestException during an add.
     */
    protected abstract Service<EventContext> createService(ServiceDescriptor serviceDescriptor, EventContext domain)
            throws Exception;

    /**
     * Gate checked first by every handler whose request carries a descriptor.
     */
    protected abstract boolean supportsDescriptor(ServiceDescriptor descriptor);

    /**
     * Both maps are loaded before attachListeners, so no handled request reaches this manager
     * while they are being filled. Earlier map contents are discarded.
     */
    @Override
    protected void actualStart() throws Exception {
        DomainListRequest request = new DomainListRequest();
        request = ((EventContext) context).post(request);
        Collection<Domain> domains = request.getDomains();
        this.configurations = loadConfigurations(domains);
        this.services = loadAllServices(domains);
        logStart();
        attachListeners();
    }

    /**
     * Only detaches and logs; services are neither stopped nor disposed here.
     */
    @Override
    protected void actualStop() {
        detachListeners();
        logStop();
    }

    @Override
    protected void actualDispose() {
        logDispose();
    }

    /**
     * Registers for ten request types; detachListeners mirrors this list, so a new handled type
     * must be added to both.
     */
    protected void attachListeners() {
        boolean stopIterating = IterationFlags.stopIterating;
        ((EventContext) context).attach(this, ServiceConfigurationRequest.class);
        ((EventContext) context).attach(this, ServiceRequest2.class);
        ((EventContext) context).attach(this, ServiceDescriptorRequest4.class);
        ((EventContext) context).attach(this, DomainServiceDescriptorRequest.class);
        ((EventContext) context).attach(this, ServiceDescriptorRequest5.class);
        ((EventContext) context).attach(this, ConfigurationListRequest.class);
        ((EventContext) context).attach(this, ConfigurationRequest.class);
        ((EventContext) context).attach(this, NameRequest.class);
        ((EventContext) context).attach(this, DomainRequest4.class);
        ((EventContext) context).attach(this, UnhandledRequest.class);
        if (AbstractEvent.controlFlag) {
            IterationFlags.stopIterating = !stopIterating;
        }
    }

    protected void detachListeners() {
        boolean stopIterating = IterationFlags.stopIterating;
        ((EventContext) context).detach(this, ServiceConfigurationRequest.class);
        ((EventContext) context).detach(this, ServiceRequest2.class);
        ((EventContext) context).detach(this, ServiceDescriptorRequest4.class);
        ((EventContext) context).detach(this, DomainServiceDescriptorRequest.class);
        ((EventContext) context).detach(this, ServiceDescriptorRequest5.class);
        ((EventContext) context).detach(this, ConfigurationListRequest.class);
        ((EventContext) context).detach(this, ConfigurationRequest.class);
        ((EventContext) context).detach(this, NameRequest.class);
        ((EventContext) context).detach(this, DomainRequest4.class);
        ((EventContext) context).detach(this, UnhandledRequest.class);
        if (stopIterating) {
            AbstractEvent.controlFlag = !AbstractEvent.controlFlag;
        }
    }

    /**
     * Every listed domain gets an entry, the default configuration when its own cannot be read.
     */
    private Map<String, Configuration> loadConfigurations(Collection<Domain> domains) {
        boolean stopIterating = IterationFlags.stopIterating;
        Map<String, Configuration> configs = CollectionTools.newMap();
        for (Domain domain : domains) {
            Configuration configuration = loadConfiguration(domain.getName());
            configs.put(domain.getName(), configuration);
            if (stopIterating) break;
        }
        return configs;
    }

    /**
     * An unreadable file is logged at INFO and gives the default. Any exception, including a
     * failed cast of what was read, is logged as a warning and also gives the default.
     */
    protected Configuration loadConfiguration(String domainName) {
        try {
            DataFile df = store.createDataFile(domainName, fileSuffix);
            if (!df.readAllowed()) {
                logMissingConfiguration(domainName);
                return defaultConfiguration;
            }
            return (Configuration) df.read();
        } catch (Exception e) {
            logConfigFailure(domainName, e);
        }
        return defaultConfiguration;
    }

    /**
     * Exceptions reach the caller; the configurations map is not updated here.
     */
    protected void saveConfiguration(String domainName, Configuration configuration) throws Exception {
        DataFile df = store.createDataFile(domainName, fileSuffix);
        df.write(configuration);
    }

    /**
     * Builds a new map rather than changing the services field; actualStart assigns the result.
     */
    protected Map<String, Map<ServiceDescriptor, Service<EventContext>>> loadAllServices(Collection<Domain> domains) {
        boolean stopIterating = IterationFlags.stopIterating;
        Map<String, Map<ServiceDescriptor, Service<EventContext>>> services = CollectionTools.newMap();
        for (Domain domain : domains) {
            loadServices(domain, services);
            if (stopIterating) break;
        }
        return services;
    }

    /**
     * An unreadable file is logged and the domain gets no entry. The domain's map is stored only
     * after every descriptor is built, so one createService failure drops the whole domain, logged
     * by logLoadFailure.
     */
    protected void loadServices(EventContext domain, Map<String, Map<ServiceDescriptor, Service<EventContext>>> services) {
        boolean stopIterating = IterationFlags.stopIterating;
        try {
            DataFile df = store.openDataFile(domain.getName(), fileSuffix);
            if (!df.readAllowed()) {
                logMissingServices(domain);
                return;
            }
            ServiceDescriptor[] descriptors = (ServiceDescriptor[]) df.read();
            Map<ServiceDescriptor, Service<EventContext>> serviceMap = CollectionTools.newMap();
            for (ServiceDescriptor descriptor : descriptors) {
                serviceMap.put(descriptor, createService(descriptor, domain));
                if (stopIterating) break;
            }
            services.put(domain.getName(), serviceMap);
        } catch (Exception e) {
            logLoadFailure(domain, e);
        }
    }

    /**
     * Writes the descriptors as an array; a failure is only logged, so the file can fall behind
     * the in-memory map.
     */
    protected void saveServiceDescriptors(String domainName, Collection<ServiceDescriptor> descriptors) {
        try {
            DataFile df = store.openDataFile(domainName, fileSuffix);
            ServiceDescriptor[] serviceDescriptors = new ServiceDescriptor[descriptors.size()];
            df.write(descriptors.toArray(serviceDescriptors));
        } catch (Exception e) {
            logSaveFailure(domainName, e);
        }
    }

    /**
     * Posts a ServiceDescriptorRequest for the descriptor on this manager's context.
     */
    protected void announceService(ServiceDescriptor descriptor) throws Exception {
        ((EventContext) context).post(new ServiceDescriptorRequest(descriptor));
    }

    /**
     * Unchecked cast to the caller's type; asking for the wrong subtype fails with
     * ClassCastException at the call site.
     */
    protected <T extends Configuration> T getConfiguration(String domainName) {
        if (configurations.containsKey(domainName)) return (T) configurations.get(domainName);
        return (T) defaultConfiguration;

    }

    /**
     * A started service is left alone. The descriptor is announced before the start, so a failed
     * announcement prevents the start.
     */
    protected void startIfStopped(EventContext domain, ServiceDescriptor descriptor, Service<EventContext> service)
            throws Exception {
        if (service.isStarted()) return;
        announceService(descriptor);
        service.start(domain);
    }

    /**
     * At CONFIG level the manager's toString is logged as well.
     */
    protected void logConstruction() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(encodedStrings[7], subsystemName));
        }
        if (logger.isLoggable(Level.CONFIG)) logger.log(Level.CONFIG, toString());
    }

    /**
     * Each log method checks the level first so the message is formatted only when it will be
     * written.
     */
    protected void logStart() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(encodedStrings[2], subsystemName));
        }
    }

    protected void logStop() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(encodedStrings[1], subsystemName));
        }
    }

    protected void logDispose() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(encodedStrings[5], subsystemName));
        }
    }

    private void logMissingServices(EventContext domain) {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(encodedStrings[8], subsystemName, domain.getName()));
        }
    }

    /**
     * The exception is attached to the record, so its stack trace is logged too.
     */
    private void logLoadFailure(EventContext domain, Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, String.format(encodedStrings[10], subsystemName, domain.getName()), e);
        }
    }

    private void logSaveFailure(String domainName, Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, String.format(encodedStrings[4], subsystemName, domainName), e);
        }
    }

    protected void logMissingConfiguration(String domainName) {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(encodedStrings[6], subsystemName, domainName));
        }
    }

    protected void logConfigFailure(String domainName, Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, String.format(encodedStrings[0], subsystemName, domainName), e);
        }
    }

    protected void logServiceFailure(EventContext domain, Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, String.format(encodedStrings[3], subsystemName, domain.getName()), e);
        }
    }

    // First step of decoding the string table entries.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) chars[0] ^= 82;
        return chars;
    }

    // Second step of decoding: XOR with a five-value repeating key.
    private static String xorToString(char ac[]) {
        for (int i = 0; i < ac.length; i++)
            ac[i] = (char) (ac[i] ^ ((char) (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ?
                                                                                  82 : 111 : 21 : 73 : 116)));
        return new String(ac).intern();
    }
}
