/*
 * Base for a server subsystem that keeps at most one service per domain, each built from a stored
 * descriptor of the kind the subclass supports. The services map, keyed by domain name, pairs each
 * descriptor with its service. The request handlers add, start, stop, remove and report entries in
 * it. The lifecycle hooks fill the map from storage on start, attach the handlers to the context,
 * and dispose everything on dispose. Subclasses supply the default descriptor, the supports test
 * and createService.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.ActionRequestHandler2;
import com.elrorio.inet.mft.BooleanRequestHandler;
import com.elrorio.inet.mft.ConnectionRequestHandler;
import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.DomainListRequest;
import com.elrorio.inet.mft.DomainRequest4;
import com.elrorio.inet.mft.DomainServiceDescriptorRequest;
import com.elrorio.inet.mft.DuplicateServiceException;
import com.elrorio.inet.mft.NameRequest;
import com.elrorio.inet.mft.ProxyRequestHandler;
import com.elrorio.inet.mft.ServerRequestHandler;
import com.elrorio.inet.mft.ServiceConfigurationRequest;
import com.elrorio.inet.mft.ServiceConfigurationRequestHandler;
import com.elrorio.inet.mft.ServiceDescriptorRequest;
import com.elrorio.inet.mft.ServiceDescriptorRequest4;
import com.elrorio.inet.mft.ServiceDescriptorRequest5;
import com.elrorio.inet.mft.ServiceDescriptorRequestHandler;
import com.elrorio.inet.mft.ServiceRequest2;
import com.elrorio.inet.mft.ServiceRequestHandler3;
import com.elrorio.inet.mft.UnhandledRequest;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.service.AbstractService;
import com.elrorio.util.service.Service;

import java.util.Collection;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class BaseService extends AbstractService<EventContext> implements ServiceConfigurationRequestHandler, ServerRequestHandler,
        ServiceDescriptorRequestHandler, BooleanRequestHandler, ConnectionRequestHandler, ProxyRequestHandler,
        ServiceRequestHandler3, ActionRequestHandler2 {

    /**
     * Formatted into every log message of this service.
     */
    protected final String label;
    /**
     * Second key of every data file; together with the domain name it picks the file that holds
     * that domain's descriptor.
     */
    protected final String storeKey;
    protected final DataFileProvider store;
    protected final Logger logger;
    /**
     * Maps domain name to (descriptor, service); actualStart replaces it wholesale, so a reference
     * kept across a restart goes stale.
     */
    protected Map<String, Pair<ServiceDescriptor, Service<EventContext>>> services;

    protected BaseService(String label, String storeKey, DataFileProvider store) {
        Assert.notNull(label);
        this.label = label;

        Assert.notNull(storeKey);
        this.storeKey = storeKey;

        Assert.notNull(store);
        this.store = store;

        // The logger name comes from an entry of the static message table.
        this.logger = Logger.getLogger(messages[5]);
        this.services = CollectionTools.newMap();

        // Runs while the subclass is still being constructed, so an overriding toString, logged at
        // CONFIG, would see subclass fields at their defaults.
        logCreated();
    }

    /**
     * Adds the stored descriptor for the named domain when one exists, and does nothing otherwise.
     */
    public synchronized void handleServiceConfiguration(ServiceConfigurationRequest request, EventContext context) {
        Pair<ServiceDescriptor, Service<EventContext>> entry = services.get(request.getName());
        if (entry != null)
            request.addService(entry.getFirst());
    }

    /**
     * Creates and registers a service when the descriptor is of a supported kind. A domain may
     * hold only one: a second request for it throws DuplicateServiceException carrying the
     * existing descriptor. The entry is put before saving, and save errors are only logged, so a
     * failed write still leaves the service registered. A createService failure is wrapped in
     * RequestException and leaves the map unchanged.
     */
    public synchronized boolean handleServer(ServiceRequest2 request, EventContext context) throws Request.RequestException {
        ServiceDescriptor descriptor = request.getDescriptor();
        if (supports(descriptor)) {
            String name = request.getContext().getName();
            if (services.containsKey(name))
                throw new DuplicateServiceException(request, services.get(name).getFirst());

            try {
                Service<EventContext> service = createService(descriptor, request.getContext());
                services.put(name, Pair.pair(descriptor, service));
                saveDescriptor(name, descriptor);
                request.setService(service);
                return true;
            } catch (Exception e) {
                throw new Request.RequestException(request, e);
            }
        }
        return false;
    }

    /**
     * Disposes the service and deletes its stored descriptor file; returns true for a supported
     * descriptor even when the domain had no service.
     */
    public synchronized boolean handleRemoveService(ServiceDescriptorRequest4 request, EventContext context) throws Request.RequestException {
        if (supports(request.getDescriptor())) {
            String name = request.getName();
            Pair<ServiceDescriptor, Service<EventContext>> datum = services.remove(name);
            if (datum != null) {
                datum.getSecond().dispose();
                store.deleteDataFile(name, storeKey);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns false when the domain has no entry; otherwise starts the service unless it is
     * already started, wrapping any failure in RequestException.
     */
    public synchronized boolean handleStartService(DomainServiceDescriptorRequest request, EventContext context) throws Request.RequestException {
        if (supports(request.getDescriptor())) {
            EventContext domain = request.getDomain();
            Pair<ServiceDescriptor, Service<EventContext>> datum = services.get(domain.getName());
            if (datum == null)
                return false;
            try {
                startService(domain, datum.getFirst(), datum.getSecond());
                return true;
            } catch (Exception e) {
                throw new Request.RequestException(request, e);
            }
        }
        return false;
    }

    /**
     * Stops the service but leaves its entry and stored descriptor in place.
     */
    public synchronized boolean handleRequest(ServiceDescriptorRequest5 request, EventContext context) throws Request.RequestException {
        if (supports(request.getDescriptor())) {
            try {
                Pair<ServiceDescriptor, Service<EventContext>> entry = services.get(request.getName());
                if (entry == null)
                    return false;
                entry.getSecond().stop();
                return true;
            } catch (Exception e) {
                throw new Request.RequestException(request, e);
            }
        }
        return false;
    }

    /**
     * Drops and disposes the domain's service for any descriptor kind but, unlike
     * handleRemoveService, keeps the stored descriptor file.
     */
    public synchronized void handleProxy(NameRequest request, EventContext context) throws Request.RequestException {
        Pair<ServiceDescriptor, Service<EventContext>> datum = services.remove(request.getName());
        if (datum != null)
            datum.getSecond().dispose();
    }

    /**
     * Start failures here are logged, not thrown, so one failing service does not fail the domain
     * start request.
     */
    public synchronized void handleDomainStart(DomainRequest4 request, EventContext context) throws Request.RequestException {
        EventContext domain = request.getDomain();
        Pair<ServiceDescriptor, Service<EventContext>> datum = services.get(domain.getName());
        if (datum == null)
            return;
        try {
            startService(domain, datum.getFirst(), datum.getSecond());
        } catch (Exception e) {
            logStartError(domain, e);
        }
    }

    public synchronized void handleAction(UnhandledRequest request, EventContext context) {
    }

    protected void actualStart() throws Exception {
        // Domains come from a DomainListRequest posted to the service's context.
        Collection<Domain> domains = context.post(new DomainListRequest()).getDomains();
        // Old services are disposed before reloading, so a restart does not leave the previous
        // instances running beside the new ones.
        disposeServices();
        services = loadServices(domains);
        restoreServices(domains);
        logStarted();
        // Handlers are attached last, after the map is loaded and the services are started, so no
        // request reaches this object before then.
        attach();
    }

    /**
     * Stopping only detaches and logs; the services stay in the map and are not stopped until
     * actualDispose or the next actualStart.
     */
    protected void actualStop() {
        detach();
        logStopped();
    }

    protected void actualDispose() {
        disposeServices();
        logDisposed();
    }

    /**
     * Only the instances are disposed; their stored descriptor files stay, so the next start
     * rebuilds the same services.
     */
    protected void disposeServices() {
        for (Pair<ServiceDescriptor, Service<EventContext>> datum : services.values())
            datum.getSecond().dispose();
        services.clear();
    }

    /**
     * Each attach here needs a matching call in detach, or the context keeps calling this object
     * after stop.
     */
    protected void attach() {
        context.attach(this, ServiceConfigurationRequest.class);
        context.attach(this, ServiceRequest2.class);
        context.attach(this, ServiceDescriptorRequest4.class);
        context.attach(this, DomainServiceDescriptorRequest.class);
        context.attach(this, ServiceDescriptorRequest5.class);
        context.attach(this, NameRequest.class);
        context.attach(this, DomainRequest4.class);
        context.attach(this, UnhandledRequest.class);
    }

    protected void detach() {
        context.detach(this, ServiceConfigurationRequest.class);
        context.detach(this, ServiceRequest2.class);
        context.detach(this, ServiceDescriptorRequest4.class);
        context.detach(this, DomainServiceDescriptorRequest.class);
        context.detach(this, ServiceDescriptorRequest5.class);
        context.detach(this, NameRequest.class);
        context.detach(this, DomainRequest4.class);
        context.detach(this, UnhandledRequest.class);
    }

    protected Map<String, Pair<ServiceDescriptor, Service<EventContext>>> loadServices(Collection<Domain> domains) {
        Map<String, Pair<ServiceDescriptor, Service<EventContext>>> map = CollectionTools.newMap();
        for (Domain d : domains) {
            loadService(d, map);
            // stopIterating is a shared static flag: once set, loading stops after the current
            // domain, and later domains get no service.
            if (stopIterating)
                break;
        }
        return map;
    }

    /**
     * Skips a domain whose descriptor reads as null; any failure while reading or creating is
     * logged, and that domain is left out of the map.
     */
    protected void loadService(EventContext domain, Map<String, Pair<ServiceDescriptor, Service<EventContext>>> map) {
        try {
            ServiceDescriptor descriptor = readDescriptor(domain, descriptorFile(domain));
            if (descriptor == null)
                return;
            Service<EventContext> service = createService(descriptor, domain);
            map.put(domain.getName(), Pair.pair(descriptor, service));
        } catch (Exception e) {
            logLoadError(domain, e);
        }
    }

    private ServiceDescriptor readDescriptor(EventContext domain, DataFile<ServiceDescriptor> descriptorFile) {
        // A file that cannot be read is not an error: the domain falls back to the subclass
        // default, with an info log.
        if (!descriptorFile.readAllowed()) {
            logDescriptorDefault(domain);
            return getDefaultDescriptor();
        }
        // getDefaultDescriptor runs here even when the read succeeds, since its result is passed
        // in as an argument.
        return readDescriptorOrDefault(domain, descriptorFile, getDefaultDescriptor());
    }

    protected abstract ServiceDescriptor getDefaultDescriptor();

    protected abstract Service<EventContext> createService(ServiceDescriptor descriptor, EventContext domain) throws Exception;

    protected abstract boolean supports(ServiceDescriptor descriptor);

    protected DataFile<ServiceDescriptor> descriptorFile(EventContext domain) throws DataFileException {
        return store.openDataFile(domain.getName(), storeKey);
    }

    protected void saveDescriptor(String name, ServiceDescriptor descriptor) {
        try {
            store.openDataFile(name, storeKey).write(descriptor);
        } catch (Exception e) {
            logSaveError(name, e);
        }
    }

    /**
     * The cast to T is unchecked, so asking for the wrong subtype fails with ClassCastException at
     * the caller, not here.
     */
    protected <T extends Service<EventContext>> T getService(String name) throws ServiceNotFoundException {
        Pair<ServiceDescriptor, Service<EventContext>> datum = services.get(name);
        if (datum == null)
            throw new ServiceNotFoundException();
        return (T)datum.getSecond();
    }

    protected void startService(EventContext domain, ServiceDescriptor descriptor, Service<EventContext> service) throws Exception {
        // Services that are already started are left alone, which lets both restore and
        // domain-start requests call this for the same domain.
        if (!service.isStarted()) {
            // The descriptor is posted before start; if posting throws, the service is not
            // started.
            postStarting(domain, descriptor);
            service.start(domain);
        }
    }

    protected void postStarting(EventContext domain, ServiceDescriptor descriptor) throws Exception {
        context.post(new ServiceDescriptorRequest(descriptor));
    }

    /**
     * Starts the services of the domains that are already running.
     */
    protected void startServices(Collection<Domain> domains) {
        // Unlike restoreServices, this starts only the domains that report running, and it ignores
        // stopIterating.
        for (Domain d : domains) {
            Pair<ServiceDescriptor, Service<EventContext>> datum = services.get(d.getName());
            if (datum != null && d.isRunning())
                startServiceSafely(d, datum.getFirst(), datum.getSecond());
        }
    }

    /**
     * Starts every loaded service whatever the domain's state; errors are logged per domain, so
     * later domains still get started.
     */
    private void restoreServices(Collection<Domain> domains) {
        for (Domain d : domains) {
            Pair<ServiceDescriptor, Service<EventContext>> datum = services.get(d.getName());
            if (datum != null)
                startServiceSafely(d, datum.getFirst(), datum.getSecond());
            if (stopIterating)
                break;
        }
    }

    private void startServiceSafely(EventContext domain, ServiceDescriptor descriptor, Service<EventContext> service) {
        try {
            startService(domain, descriptor, service);
        } catch (Exception e) {
            logStartError(domain, e);
        }
    }

    /**
     * Changes the descriptor in memory only; it reaches storage on the next saveDescriptor or
     * saveAll.
     */
    protected void updateDescriptor(String name, ServiceDescriptor descriptor) {
        Pair<ServiceDescriptor, Service<EventContext>> datum = services.get(name);
        if (datum != null)
            datum.setFirst(descriptor);
    }

    /**
     * Write errors are logged per entry and do not stop the loop; only stopIterating does.
     */
    protected void saveAll() {
        for (Map.Entry<String, Pair<ServiceDescriptor, Service<EventContext>>> entry : services.entrySet()) {
            saveDescriptor(entry.getKey(), entry.getValue().getFirst());
            if (stopIterating)
                break;
        }
    }

    /**
     * A failed read is logged as a load error and the given default is returned, so callers never
     * see the exception.
     */
    protected ServiceDescriptor readDescriptorOrDefault(EventContext domain,
                                                        DataFile<ServiceDescriptor> file, ServiceDescriptor defaultDescriptor) {
        try {
            return file.read();
        } catch (Exception e) {
            logLoadError(domain, e);
            return defaultDescriptor;
        }
    }

    protected void logCreated() {
        // Each log method tests the level first, so String.format runs only when the message will
        // be written.
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, String.format(messages[4], label));
        if (logger.isLoggable(Level.CONFIG))
            logger.log(Level.CONFIG, toString());
    }

    protected void logStarted() {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, String.format(messages[3], label));
    }

    protected void logStopped() {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, String.format(messages[2], label));
    }

    protected void logDisposed() {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, String.format(messages[7], label));
    }

    protected void logDescriptorDefault(EventContext domain) {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, String.format(messages[1], label, domain.getName()));
    }

    /**
     * Warnings carry the exception, so the stack trace reaches the log.
     */
    protected void logLoadError(EventContext domain, Exception e) {
        if (logger.isLoggable(Level.WARNING))
            logger.log(Level.WARNING, String.format(messages[0], label, domain.getName()), e);
    }

    protected void logSaveError(String name, Exception e) {
        if (logger.isLoggable(Level.WARNING))
            logger.log(Level.WARNING, String.format(messages[8], label, name), e);
    }

    protected void logStartError(EventContext domain, Exception e) {
        if (logger.isLoggable(Level.WARNING))
            logger.log(Level.WARNING, String.format(messages[6], label, domain.getName()), e);
    }

    /**
     * Public and static, so every BaseService shares it; the loops that check it read it and never
     * reset it.
     */
    public static boolean stopIterating;

    private static final String[] messages = {
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
    };

    private static char[] xorChars(String msg) {
        char key = 'e';
        char[] array = msg.toCharArray();
        if (array.length < 2)
            array[0] = (char)(array[0] ^ key);
        return array;
    }

    private static String decryptString(char[] mask) {
        char[] array = mask;
        for (int i = 0, l = mask.length; i < l; i++)
            array[i] = (char)(array[i] ^ (i % 5 == 1 ? '5' : (i % 5 == 0 ? '\t' : (i % 5 == 2 ? 'M' : (i % 5 == 3 ? 18 : 101)))));
        return new String(array).intern();
    }
}
