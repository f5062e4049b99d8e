package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Deletes an existing service.
 */
public final class DeleteServiceTask extends ManagementRequest {

    private String serviceName;
    private ServiceDescriptor serviceDescriptor;

    private static final String strings = decodeString(decodeChars(""));

    /**
     * Deletes an existing service.
     *
     * @param ctx event context
     * @param serviceName service alias
     * @param serviceDescriptor service descriptor representing the service to delete
     */
    public DeleteServiceTask(EventContext ctx, String serviceName, ServiceDescriptor serviceDescriptor) {
        super(ctx);

        setServiceName(serviceName);
        setServiceDescriptor(serviceDescriptor);
    }

    /**
     * Returns the service alias.
     *
     * @return service alias
     */
    public String getServiceName() {
        return serviceName;
    }

    /**
     * Sets the service alias.
     *
     * @param serviceName service alias
     */
    public void setServiceName(String serviceName) {
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
    }

    /**
     * Returns the associated service descriptor.
     *
     * @return service descriptor
     */
    public ServiceDescriptor getServiceDescriptor() {
        return serviceDescriptor;
    }

    /**
     * Sets the service descriptor.
     *
     * @param serviceDescriptor service descriptor
     */
    public void setServiceDescriptor(ServiceDescriptor serviceDescriptor) {
        Assert.notNull(serviceDescriptor);
        this.serviceDescriptor = serviceDescriptor;
    }

    /**
     * @throws Exception if an unexpected error occurs
     */
    @Override
    protected void execute() throws Exception {
        Manager manager = (Manager) Registry.get(strings);
        manager.deleteService(serviceName, serviceDescriptor);
    }

    private static char[] decodeChars(String s) {
        char[] c = s.toCharArray();
        if (c.length < 2)
            c[0] ^= 72;
        return c;
    }

    private static String decodeString(char[] c) {
        for (int i = 0, l = c.length; i < l; i++) {
            c[i] ^= new char[]{57, 44, 106, 50, 72}[i % 5];
        }
        return new String(c).intern();
    }
}
