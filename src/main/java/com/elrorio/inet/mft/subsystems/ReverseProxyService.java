/*
 * Service that holds resource descriptors indexed by name, together with a quota-managed resource
 * pool, and answers three request types on its event context. A request can ask for one descriptor
 * by name, for the pool, or for all descriptors. Starting launches the pool's importer and then
 * attaches the handlers; stopping detaches them before stopping the pool. addResource and
 * removeResource change the map and fire updated or deleted events carrying the host and port
 * taken from the descriptor. Every method that touches the map is synchronized on the service, so
 * handlers and mutators see a single consistent map.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.ConnectionRequestHandler3;
import com.elrorio.inet.mft.DataHandler;
import com.elrorio.inet.mft.ResourceArrayRequest;
import com.elrorio.inet.mft.ResourceArrayRequestHandler;
import com.elrorio.inet.mft.ResourcePoolRequest;
import com.elrorio.inet.mft.ResourceRequest;
import com.elrorio.inet.mft.resources.ReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyUpdatedEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.resources.QuotedResourcePool;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.ResourceFactory;
import com.elrorio.util.service.AbstractService;

import java.util.Collection;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ReverseProxyService extends AbstractService<EventContext>
    implements ConnectionRequestHandler3, DataHandler, ResourceArrayRequestHandler
{
    /**
     * Keyed by descriptor name; adding a descriptor whose name is already present replaces the
     * earlier one.
     */
    private final Map<String, ResourceDescriptor> descriptors;
    private final ResourceFactory resourceFactory;
    private final QuotedResourcePool resourcePool;
    private final Logger logger;
    private static final String[] strings;

    /**
     * Number of importer threads given to the pool when the service starts.
     */
    private static final int importThreads = 10;
    /**
     * Importer timeout: 60 × 1000 = 60000 milliseconds.
     */
    private static final int importTimeout = 60 * 1000;

    public ReverseProxyService(final ResourceDescriptor[] inDescriptors, final ResourceFactory factory)
        throws Exception
    {
        descriptors = indexByName(inDescriptors);
        // The factory is checked with Assert.notNull after the descriptors have been indexed.
        Assert.notNull(factory);
        resourceFactory = factory;
        resourcePool = new QuotedResourcePool();
        logger = Logger.getLogger(strings[1]);
        logCreated();
    }

    public synchronized void handle(final ResourceRequest request, final EventContext context)
        throws Request.RequestException
    {
        final String name = request.getName();
        final ResourceDescriptor joinResult = descriptors.get(name);
        // An unknown name raises a RequestException whose message is formatted with that name; a
        // known name puts its descriptor on the request.
        if (joinResult == null)
        {
            throw new Request.RequestException(request, String.format(strings[3], name));
        }
        request.setResource(joinResult);
    }

    public synchronized void handle(final ResourcePoolRequest request, final EventContext context)
        throws Request.RequestException
    {
        // Every caller receives the same pool instance owned by this service.
        request.setPool(resourcePool);
    }

    public synchronized void handleResourceArrayRequest(final ResourceArrayRequest request, final EventContext context)
        throws Request.RequestException
    {
        final Collection<ResourceDescriptor> values = descriptors.values();
        // The array is a new copy sized to the map, so later additions or removals do not change
        // it.
        request.setResources(values.toArray(new ResourceDescriptor[values.size()]));
    }

    public synchronized void addResource(final ResourceDescriptor resource)
    {
        // The updated event fires both for a new name and for a replaced descriptor.
        descriptors.put(resource.getName(), resource);
        fireUpdated(resource);
    }

    public synchronized void removeResource(final String name)
    {
        final ResourceDescriptor resource = descriptors.remove(name);
        // Removing an unknown name changes nothing and fires no event.
        if (resource != null)
        {
            fireDeleted(resource);
        }
    }

    public synchronized ResourceDescriptor[] getResources()
    {
        return Algorithms.toArray(descriptors.values(), ResourceDescriptor.class);
    }

    public String toString()
    {
        // Combines the map's and the pool's own string forms; logStart writes it at CONFIG level.
        return (strings[6] + descriptors + strings[5] + resourcePool) + '}';
    }

    // service lifecycle -----------------------------------------------------

    protected void actualStart()
        throws Exception
    {
        // The pool is started before the handlers are attached, so a ResourcePoolRequest handled
        // after attachment gets a running pool.
        resourcePool.start(new QuotedResourcePool.Importer(resourceFactory, importThreads, importTimeout));
        logStart();
        attachListeners();
    }

    protected void actualStop()
    {
        // The handlers are detached first, so no new requests reach this service while the pool is
        // stopping.
        detachListeners();
        resourcePool.stop();
        logStop();
    }

    protected void actualDispose()
    {
        // Disposal only logs; the pool has already been stopped by actualStop.
        logDispose();
    }

    protected void attachListeners()
    {
        // context is the EventContext held by AbstractService; each request class is attached
        // separately and detached in the same order in detachListeners.
        context.attach(this, ResourceRequest.class);
        context.attach(this, ResourcePoolRequest.class);
        context.attach(this, ResourceArrayRequest.class);
    }

    protected void detachListeners()
    {
        context.detach(this, ResourceRequest.class);
        context.detach(this, ResourcePoolRequest.class);
        context.detach(this, ResourceArrayRequest.class);
    }

    private Map<String, ResourceDescriptor> indexByName(final ResourceDescriptor[] inDescriptors)
    {
        final int state = RuntimeFlags.state;
        final Map<String, ResourceDescriptor> result;
        result = CollectionTools.newMap();
        for (final ResourceDescriptor inDescriptor : inDescriptors)
        {
            // For duplicate names, the later descriptor in the array wins.
            result.put(inDescriptor.getName(), inDescriptor);
            if (state != 0)
            {
                break;
            }
        }
        return result;
    }

    private void fireUpdated(final ResourceDescriptor source)
    {
        final ResourceHostPortHandler resourceHostPort;
        // ResourceHostPortHandler extracts the host and port from the descriptor, and these go
        // into the event alongside the descriptor itself.
        resourceHostPort = new ResourceHostPortHandler().fromDescriptor(source);
        (new ReverseProxyUpdatedEvent(context, source, resourceHostPort.host,
                resourceHostPort.port)).fire();
    }

    private void fireDeleted(final ResourceDescriptor source)
    {
        final ResourceHostPortHandler resourceHostPort;
        resourceHostPort = new ResourceHostPortHandler().fromDescriptor(source);
        (new ReverseProxyDeletedEvent(context, source, resourceHostPort.host,
                resourceHostPort.port)).fire();
    }

    private void logCreated()
    {
        // The level checks skip building messages when the level is off; logStart also dumps the
        // full toString at CONFIG level.
        if (logger.isLoggable(Level.INFO))
        {
            logger.log(Level.INFO, strings[4]);
        }
    }

    private void logStart()
    {
        if (logger.isLoggable(Level.INFO))
        {
            logger.log(Level.INFO, String.format(strings[7], context.getName()));
        }
        if (logger.isLoggable(Level.CONFIG))
        {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logStop()
    {
        if (logger.isLoggable(Level.INFO))
        {
            logger.log(Level.INFO, String.format(strings[0], context.getName()));
        }
    }

    private void logDispose()
    {
        if (logger.isLoggable(Level.INFO))
        {
            logger.log(Level.INFO, strings[2]);
        }
    }
    private static char[] scrambleChars(final String chars)
    {
        char[] charArray;
        charArray = chars.toCharArray();
        if (charArray.length < 2)
        {
            charArray[0] = (char)(charArray[0] ^ 2);
        }
        return charArray;
    }
    /**
     * Each character is XOR-ed with one of five keys chosen by its position modulo 5, and the
     * resulting string is interned.
     */
    private static String unscramble(char[] charArray)
    {
        int length = charArray.length;
        for (int i = 0; i < length; i++)
        {
            char[] referenceArray = charArray;
            int index = i;
            char c = referenceArray[index];
            int keyChar;
            switch (i % 5)
            {
                case 0:
                    keyChar = 79;
                    break;
                case 1:
                    keyChar = 1;
                    break;
                case 2:
                    keyChar = 7;
                    break;
                case 3:
                    keyChar = 48;
                    break;
                default:
                    keyChar = 2;
                    break;
            }
            referenceArray[index] = (char)(c ^ keyChar);
        }
        return (new String(charArray)).intern();
    }

    /**
     * Fills the table of logger name, log messages and format patterns; static initialization runs
     * it before the constructor can use strings.
     */
    static
    {
        Object object;
        object = (new String[]{
                unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars(""))
        });
        strings = ((String []) (object));

    }
}
