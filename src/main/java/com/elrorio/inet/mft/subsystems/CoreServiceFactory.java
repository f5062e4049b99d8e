/*
 * Plugs into BaseService as the variant whose services are DomainStatisticsCollector instances.
 * supports accepts only statistics descriptors, getDefaultDescriptor supplies one, and
 * createService makes a new collector for each domain it is given. While attached, the object is
 * registered with its event context for DomainStatisticsRequest. handle then looks up the
 * collector kept under the requested name.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.DomainStatistics;
import com.elrorio.inet.mft.DomainStatisticsRequest;
import com.elrorio.inet.mft.DomainStatisticsRequestHandler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.Service;

/**
 * Runs the statistics collector of each domain that holds a statistics service descriptor,
 * and answers the statistics requests of the domains from their collectors.
 */
public class CoreServiceFactory extends BaseService implements DomainStatisticsRequestHandler {

    public CoreServiceFactory(String storeKey, DataFileProvider store) {
        super(CoreServiceFactory.class.getSimpleName(), storeKey, store);
    }

    /**
     * If the name has no service, the method returns without setting any statistics on the
     * request. Any failure while fetching is rethrown as a RequestException bound to that request.
     */
    public synchronized void handle(DomainStatisticsRequest request, EventContext context) throws Request.RequestException {
        String name = request.getName();
        if (!services.containsKey(name)) return;

        try {
            DomainStatisticsCollector collector = getService(name);
            // a collector that never ran has counted nothing: the domain has not started
            request.setStatistics(collector.isStarted() ? collector.getStatistics()
                    : new DomainStatistics(name, null, null, 0, 0, 0, 0, 0, 0, 0, 0));
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }
    }

    @Override
    protected void attach() {
        super.attach();
        // Registration happens after the base attach, and detach removes it before the base
        // detach, in the reverse order.
        context.attach(this, DomainStatisticsRequest.class);
    }

    @Override
    protected void detach() {
        context.detach(this, DomainStatisticsRequest.class);
        super.detach();
    }

    @Override
    protected ServiceDescriptor getDefaultDescriptor() {
        return new StatisticsServiceDescriptor();
    }

    @Override
    protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext domain) {
        return new DomainStatisticsCollector();
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        return descriptor instanceof StatisticsServiceDescriptor;
    }
}
