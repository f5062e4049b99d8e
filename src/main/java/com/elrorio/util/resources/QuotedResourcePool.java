package com.elrorio.util.resources;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.FilterIterator;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.functor.UnaryProcedure;
import com.elrorio.util.service.AbstractService;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p><tt>QuotedResourcePool</tt> is a {@link ResourcePool} that keeps
 * released resources per {@link ResourceDescriptor}, up to a quota per
 * descriptor. A released resource that would exceed the quota is closed
 * immediately.</p>
 * <p>While the pool is started, a timer periodically closes and removes
 * pooled resources that are closed or expired.</p>
 * @see UnaryPredicate
 */
public class QuotedResourcePool extends AbstractService<QuotedResourcePool.Importer>
    implements ResourcePool {

    private final Map<ResourceDescriptor, Set<Resource>> resourceMap;

    private Timer timer;

    private static final String message = decode(decodeChars(""));

    /**
     * Ctor.
     */
    public QuotedResourcePool() {
        resourceMap = CollectionTools.newMap();
    }


    /**
     * @see ResourcePool#allocate(ResourceDescriptor)
     */
    public synchronized Resource allocate(ResourceDescriptor descriptor) throws ResourcePool.AllocationException {
        assertStarted();
        try {
            Resource resource = getResource(descriptor);
            if (resource == null) {
                resource = context.getFactory().create(descriptor);
            }
            return resource;
        }
        catch (Exception e) {
            throw new ResourcePool.AllocationException(e);
        }
    }

    /**
     * <p>Releases a specific resource back into the resource pool.</p>
     * <p>Closed resources are ignored. If the pool is not started, the
     * quota for the resource's descriptor is reached or the resource is
     * already pooled, the resource is closed.</p>
     */
    public synchronized void release(Resource resource) {
        if (resource.isClosed()) return;
        if (!isStarted()) {
            resource.close();
        }
        else {
            ResourceDescriptor descriptor = resource.getDescriptor();
            Set set = resourceMap.get(descriptor);
            if (set == null) {
                set = CollectionTools.newSet();
                resourceMap.put(descriptor, set);
            }
            if (set.size() < context.getResourceQuota()) {
                if (!set.add(resource)) {
                    resource.close();
                }
            }
            else {
                resource.close();
            }
        }
    }

    /**
     * <p>Closes all pooled resources and empties the pool.</p>
     */
    public synchronized void clear() {
        Algorithms.forEach(resourceMap.values(), new ResourcesCloser());
        resourceMap.clear();
    }

    /**
     * Starts this service.
     */
    protected void actualStart() {
        boolean toggle = flag;
        timer = new Timer(true);

        // get an inner class to do the actual purging
        TimerTask task = new TimerTask() {
            public void run() {
                purge();
            }
        };

        // run the purge periodically, every purge timeout
        timer.schedule(task, context.getPurgeTimeout(), context.getPurgeTimeout());
        if (toggle) {
            AbstractEvent.flag = !AbstractEvent.flag;
        }
    }

    /**
     * Stops this <tt>ResourcePool</tt>.
     */
    protected void actualStop() {
        timer.cancel();
        timer = null;
        clear();
    }

    private synchronized Resource getResource(ResourceDescriptor descriptor) {
        Collection collection = resourceMap.get(descriptor);
        if (collection == null) return null;
        Resource resource = Algorithms.find(collection, UnaryPredicate.not(new IsClosed()));
        if (resource != null) {
            collection.remove(resource);
        }
        return resource;
    }

    private void purge() {
        Algorithms.forEach(resourceMap.values(), new Purger(new IsClosed().or(new IsExpired())));
    }

    private void assertStarted() throws ResourcePool.AllocationException {
        if (!isStarted()) {
            throw new ResourcePool.AllocationException(message);
        }
    }

    private static char[] decodeChars(final String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 'W');
        }
        return chars;
    }

    private static String decode(final char[] input) {
        char[] chars = input;
        for (int i = 0, length = chars.length; length > i; i++) {
            chars[i] = (char) (chars[i] ^ switch (i % 5) {
                case 0 : yield 113;
                case 1 : yield 5;
                case 2 : yield 107;
                case 3 : yield 16;
                default : yield 87;
            });
        }
        return (new String(chars)).intern();
    }


    /**
     * <p>A <tt>Set</tt> filtering utility used to purge resources against
     * a given predicate.</p>
     */
    private static class Purger extends UnaryProcedure<Set<Resource>> {

        private final UnaryPredicate<Resource> predicate;

        private Purger(UnaryPredicate<Resource> predicate) {
            this.predicate = predicate;
        }

        /**
         * Evaluates the given set. The given argument to this method
         * will be modified.
         * @param set the <tt>Set</tt> to purge
         */
        public void evaluate(Set<Resource> set) {
            boolean atMostOneCloseMode = QuotedResourcePool.flag;
            Iterator iterator = FilterIterator.iterator(CollectionTools.copy(set), predicate);
            while (iterator.hasNext()) {
                Resource resource = (Resource) iterator.next();
                resource.close();
                set.remove(resource);
                if (atMostOneCloseMode) break;
            }
        }
    }


    private static class ResourcesCloser extends UnaryProcedure<Collection<Resource>> {

        public void evaluate(Collection<Resource> resources) {
            Algorithms.forEach(resources, new Closer());
        }

    }

    private static class IsExpired extends UnaryPredicate<Resource> {

        public boolean evaluate(Resource resource) {
            return resource.isExpired();
        }
    }

    private static class IsClosed extends UnaryPredicate<Resource> {

        public boolean evaluate(Resource resource) {
            return resource.isClosed();
        }
    }



    /**
     * <p><tt>Importer</tt> implementation for the {@link ResourcePool} service.</p>
     */
    public static class Importer {

        private final ResourceFactory factory;
        private final int resourceQuota;
        private final long purgeTimeout;

        private static final String[] messages = {
            decode(decodeChars("")),
            decode(decodeChars(""))
        };

        /**
         * @param factory <tt>ResourceFactory</tt>
         * @param resourceQuota the maximum number of pooled resources per descriptor
         * @param purgeTimeout the interval of the periodic purge
         */
        public Importer(ResourceFactory factory, int resourceQuota, long purgeTimeout) {
            boolean toggle = QuotedResourcePool.flag;
            Assert.notNull(factory);
            this.factory = factory;
            Assert.greaterOrEqual(resourceQuota, 0L, messages[0]);
            this.resourceQuota = resourceQuota;
            Assert.greater(purgeTimeout, 0L, messages[1]);
            this.purgeTimeout = purgeTimeout;
            if (AbstractEvent.flag) {
                QuotedResourcePool.flag = !toggle;
            }
        }

        /**
         * @return the wrapped {@link ResourceFactory}.
         */
        public ResourceFactory getFactory() {
            return factory;
        }

        /**
         * @return this pool's resource-quota.
         */
        public int getResourceQuota() {
            return resourceQuota;
        }

        /**
         * @return the interval of the periodic purge of closed or expired
         * resources.
         */
        public long getPurgeTimeout() {
            return purgeTimeout;
        }

        private static char[] decodeChars(final String text) {
            char[] chars = text.toCharArray();
            if (chars.length < 2) {
                chars[0] = (char) (chars[0] ^ '\031');
            }
            return chars;
        }

        private static String decode(final char[] input) {
            char[] chars = input;
            for (int i = 0, length = chars.length; length > i; i++) {
                chars[i] = (char) (chars[i] ^ switch (i % 5) {
                    case 0 : yield 83;
                    case 1 : yield 65;
                    case 2 : yield 40;
                    case 3 : yield 10;
                    default : yield 25;
                });
            }
            return (new String(chars)).intern();
        }
    }

    public static boolean flag;
}
