package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.Service;

/**
 * Runs the statistics collector of each domain that holds a statistics service descriptor.
 */
public class CoreServiceFactory extends BaseService {

    public CoreServiceFactory(String storeKey, DataFileProvider store) {
        super(CoreServiceFactory.class.getSimpleName(), storeKey, store);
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
