/*
 * Builds and manages one trigger-executing service for each named event context, and keeps each
 * service in step with its stored configuration. When a service is created, it gets its own
 * executor, its own transport file system and an expression factory bound to the context's domain.
 * A configuration request saves the new settings and then gives any running service a fresh
 * executor and new global variables. While attached, the factory also answers requests that list
 * trigger states or cancel a trigger by its long value. All request handlers synchronize on the
 * factory, so they never overlap.
 */
package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.DomainRequest3;
import com.elrorio.inet.mft.NamedLongRequest;
import com.elrorio.inet.mft.NamedLongRequestHandler;
import com.elrorio.inet.mft.TriggerListRequest;
import com.elrorio.inet.mft.TriggerListRequestHandler;
import com.elrorio.inet.mft.TriggerServiceConfiguration;
import com.elrorio.inet.mft.ConfigurationRequest;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.AbstractConfigurationService;
import com.elrorio.inet.mft.subsystems.DataFileProvider;
import com.elrorio.inet.mft.subsystems.DlpRuleService;
import com.elrorio.inet.mft.subsystems.ServiceNotFoundException;
import com.elrorio.inet.mft.subsystems.searching.SearchingService;
import com.elrorio.inet.mft.subsystems.transport.TransportFileSystem;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.NamedThreadFactory;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.service.Service;

import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

public class TriggerServiceFactory extends AbstractConfigurationService implements TriggerListRequestHandler,
    NamedLongRequestHandler {
    
    /**
     * Property contexts support these six value types, the same set that VALUE_FACTORY can create.
     */
    private static final PropertyContextFactory PROPERTY_FACTORY =
        new PropertyContextFactory(String.class, long.class, int.class, short.class, byte.class, boolean.class);
    private static final DynamicAttributeContextFactory ATTRIBUTE_FACTORY =
        new DynamicAttributeContextFactory(decryptString(xorChars("")), decryptString(xorChars("")));
    /**
     * Each type sits at the same index as its creator in the second array, for example int at
     * index 3 with IntegerCreator, so the two lists must be reordered together.
     */
    private static final ValueFactory VALUE_FACTORY = new CreatorsValueFactory(CollectionTools.map(
        new Class[]{boolean.class, byte.class, short.class, int.class, long.class, String.class},
        CollectionTools.array(new UnaryFunction[] {
            new CreatorsValueFactory.BooleanCreator(),
            new CreatorsValueFactory.ByteCreator(),
            new CreatorsValueFactory.ShortCreator(),
            new CreatorsValueFactory.IntegerCreator(),
            new CreatorsValueFactory.LongCreator(),
            new CreatorsValueFactory.StringCreator()
        }
    )));
    /**
     * Passed unchanged to every TriggerService this factory creates.
     */
    private static final int MAX_STATISTICS_SIZE = 1000;
    
    /**
     * Handed to each FunctionsFactory built in createFactory.
     */
    private final Collection<Class> functionClasses;
    /**
     * dlpService and searchingService are only passed on to the TransportFileSystem of each
     * created service.
     */
    private final DlpRuleService dlpService;
    private final SearchingService searchingService;

    private static final String[] encodedStrings = {
        decryptString(xorChars("")), decryptString(xorChars("")), decryptString(xorChars(""))
    };

    /**
     * Null collaborators fail here at construction rather than later when a service is first
     * created.
     */
    public TriggerServiceFactory(String name, DataFileProvider dataFileProvider, Collection<Class> functionClasses,
        TriggerServiceConfiguration configuration, DlpRuleService dlpService, SearchingService searchingService) {
        super(encodedStrings[0], name, dataFileProvider, configuration);
        Assert.notNull(functionClasses);
        this.functionClasses = functionClasses;
        Assert.notNull(dlpService);
        this.dlpService = dlpService;
        Assert.notNull(searchingService);
        this.searchingService = searchingService;
    }

    /**
     * Only a configuration of exactly the TriggerServiceConfiguration class is handled; a subclass
     * or any other type returns silently. The configuration is saved and put into configurations
     * before the service is looked up, so when no service exists yet (ServiceNotFoundException)
     * the new settings are still kept. A running service gets a new executor built from the new
     * execution parameters, plus the new global variables. Any other failure is wrapped in a
     * RequestException.
     */
    public synchronized void handle(final ConfigurationRequest request, EventContext context)
        throws Request.RequestException {
        Configuration configuration = request.getConfiguration();
        if (TriggerServiceConfiguration.class != configuration.getClass()) {
            return;
        }
        String name = request.getContext().getName();
        TriggerServiceConfiguration configuration2 = (TriggerServiceConfiguration) configuration;
        try {
            // first save the new configuration
            saveConfiguration(name, configuration2);
            configurations.put(name, configuration2);
            TriggerService service = (TriggerService) getService(name);
            // then reconfigure service
            service.setExecutorService(createExecutorService(context, configuration2));
            service.setGlobalVariables(configuration2.getGlobalVariables());
        } catch (ServiceNotFoundException e) {
            return;
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }
    }

    /**
     * Copies the trigger states of the named service into the request; a missing service or any
     * other failure becomes a RequestException.
     */
    public synchronized void handle(TriggerListRequest request, EventContext context) throws Request.RequestException {
        try {
            TriggerService service = (TriggerService) getService(request.getName());
            request.setTriggers(service.getTriggerStates());
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }
    }

    /**
     * The request's long value identifies the trigger to cancel in the named service.
     */
    public synchronized void handle(NamedLongRequest request, EventContext context) throws Request.RequestException {
        try {
            TriggerService service = (TriggerService) getService(request.getName());
            service.cancelTrigger(request.getValue());
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }
    }

    /**
     * Exact class match, so subclasses of EventServiceDescriptor are not supported.
     */
    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        return EventServiceDescriptor.class == descriptor.getClass();
    }

    @Override
    protected ServiceDescriptor getDefaultDescriptor() {
        return new EventServiceDescriptor();
    }

    /**
     * The configuration stored under the context's name is cast, so it must be a
     * TriggerServiceConfiguration.
     */
    @Override
    protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext context) throws Exception {
        return createService(descriptor, (TriggerServiceConfiguration) getConfiguration(context.getName()), context);
    }
    
    /**
     * Each service gets its own TransportFileSystem and executor, and is built from the
     * descriptor's triggers, the shared VALUE_FACTORY and the configuration's global variables.
     */
    private Service<EventContext> createService(ServiceDescriptor descriptor, TriggerServiceConfiguration configuration,
        EventContext context) throws Exception {
        EventServiceDescriptor descriptor2 = (EventServiceDescriptor) descriptor;
        TransportFileSystem fileSystem = new TransportFileSystem(context, encodedStrings[2], dlpService, searchingService);
        return new TriggerService(createFactory(context.getName()), VALUE_FACTORY,
            createExecutorService(context, configuration), descriptor2.getTriggers(), fileSystem, MAX_STATISTICS_SIZE,
            configuration.getGlobalVariables());
    }

    /**
     * Registers for trigger list and cancel requests after the base setup; detach undoes this in
     * reverse order.
     */
    @Override
    protected void attach() {
        super.attach();
        ((EventContext) context).attach(this, TriggerListRequest.class);
        ((EventContext) context).attach(this, NamedLongRequest.class);
    }

    @Override
    protected void detach() {
        ((EventContext) context).detach(this, TriggerListRequest.class);
        ((EventContext) context).detach(this, NamedLongRequest.class);
        super.detach();
    }

    /**
     * With execution parameters, the pool keeps one core thread and queues tasks up to the
     * configured queue size. It only grows toward getMaxThreadCount() once that queue is full, and
     * idle extra threads end after 60 seconds. When the queue is full and every thread is busy,
     * DiscardLoggingPolicy throws, so the submitter gets a RejectedExecutionException. Without
     * parameters an unbounded cached pool is used. In both cases the threads are daemons whose
     * name is formatted from the context name.
     */
    private ExecutorService createExecutorService(EventContext context, TriggerServiceConfiguration configuration) {
        String name = String.format(encodedStrings[1], new Object[]{context.getName()});
        return null != configuration.getExecutionParameters() ? new ThreadPoolExecutor(
            1,
            configuration.getExecutionParameters().getMaxThreadCount(),
            60L, TimeUnit.SECONDS,
            new TriggerTaskQueue(configuration.getExecutionParameters().getMaxEventQueueSize()),
            NamedThreadFactory.daemonsFactory(name),
            new DiscardLoggingPolicy()
        ) : Executors.newCachedThreadPool(NamedThreadFactory.daemonsFactory(name));
    }

    /**
     * Posts a DomainRequest3 for the named domain on the event context and reads the domain from
     * the returned request. The resulting factory combines property and attribute contexts with
     * functions from functionClasses bound to that domain.
     */
    private ExpressionContextFactory createFactory(String domainName) throws Exception {
        Domain domain = ((EventContext) context).post(new DomainRequest3(domainName)).getDomain();
        return new ExpressionContextFactory.ComponentFactory(PROPERTY_FACTORY, ATTRIBUTE_FACTORY,
            new FunctionsFactory(domain, functionClasses));
    }

    private static char[] xorChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 47;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key that repeats every five positions (i % 100 % 5
     * equals i % 5), then interns the result.
     */
    private static String decryptString(char[] encoded) {
        char[] decoded = encoded;
        for (int i = 0, n = decoded.length; i < n; i++) {
            decoded[i] = (char) (decoded[i] ^ (i % 100 % 5 == 0 ? 113 : i % 100 % 5 == 1 ? 5 :
                i % 100 % 5 == 2 ? 33 : i % 100 % 5 == 3 ? 123 : 47));
        }
        return new String(decoded).intern();
    }

    /**
     * Rejects by throwing, so the task does not run and the caller of execute gets the exception.
     */
    private static class DiscardLoggingPolicy implements RejectedExecutionHandler {

        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            throw new RejectedExecutionException();
        }
    }
    
    /**
     * Bounded task queue whose overrides only delegate, so offer returns false once capacity is
     * reached; that is what makes the pool add threads or reject.
     */
    private static class TriggerTaskQueue extends LinkedBlockingQueue<Runnable> {
    
        private static final String loggerName = decodeString(toXorChars(""));
        private final Logger logger = Logger.getLogger(loggerName);
    
        /**
         * Capacity comes from getMaxEventQueueSize(); LinkedBlockingQueue throws
         * IllegalArgumentException for a value below one.
         */
        private TriggerTaskQueue(int capacity) {
            super(capacity);
        }
    
        @Override
        public void put(Runnable runnable) throws InterruptedException {
            super.put(runnable);
        }
    
        @Override
        public boolean offer(Runnable runnable, long timeout, TimeUnit unit) throws InterruptedException {
            return super.offer(runnable, timeout, unit);
        }
    
        @Override
        public boolean offer(Runnable runnable) {
            return super.offer(runnable);
        }
        
        private static char[] toXorChars(String encoded) {
            char[] chars = encoded.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 8;
            }
            return chars;
        }

        private static String decodeString(char[] encoded) {
            char[] decoded = encoded;
            for (int i = 0, n = decoded.length; i < n; i++) {
                decoded[i] = (char) (decoded[i] ^ (i % 100 % 5 == 0 ? 122 : i % 100 % 5 == 1 ? 57 :
                    i % 100 % 5 == 2 ? 105 : i % 100 % 5 == 3 ? 111 : 8));
            }
            return new String(decoded).intern();
        }
    }
}
