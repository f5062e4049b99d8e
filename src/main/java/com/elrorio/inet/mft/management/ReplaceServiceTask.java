package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Replaces an existing service.
 */
public final class ReplaceServiceTask extends ManagementRequest {

    private String serviceName;
    private ServiceDescriptor currentDescriptor;
    private ServiceDescriptor newDescriptor;
    private boolean start;

    private static final String strings = decodeString(decodeChars(""));

    /**
     * Replaces an existing service.
     *
     * @param ctx event context
     * @param serviceName service alias
     * @param currentDescriptor service descriptor representing the service to replace <code>newDescriptor</code> with
     * @param newDescriptor the new service
     * @param start if <code>true</code>, the new service is started immediately; otherwise no automatic startup will be invoked
     */
    public ReplaceServiceTask(EventContext ctx,
                              String serviceName,
                              ServiceDescriptor currentDescriptor,
                              ServiceDescriptor newDescriptor,
                              boolean start) {
        super(ctx);

        setServiceName(serviceName);
        setCurrentDescriptor(currentDescriptor);
        setNewDescriptor(newDescriptor);
        this.start = start;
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
     * Returns the associated service descriptor, representing the
     * current service.
     *
     * @return service descriptor
     */
    public ServiceDescriptor getCurrentDescriptor() {
        return currentDescriptor;
    }

    /**
     * Sets the current service descriptor.
     *
     * @param currentDescriptor service descriptor
     */
    public void setCurrentDescriptor(ServiceDescriptor currentDescriptor) {
        this.currentDescriptor = currentDescriptor;
    }

    /**
     * Returns the new service descriptor.
     *
     * @return service descriptor
     */
    public ServiceDescriptor getNewDescriptor() {
        return newDescriptor;
    }

    /**
     * Sets the new service descriptor.
     *
     * @param newDescriptor new service descriptor
     */
    public void setNewDescriptor(ServiceDescriptor newDescriptor) {
        this.newDescriptor = newDescriptor;
    }

    /**
     * @throws Exception if an unexpected error occurs
     */
    @Override
    protected void execute() throws Exception {
        Manager manager = (Manager) Registry.get(strings);

        if (currentDescriptor != null)
            manager.deleteService(serviceName, currentDescriptor);

        if (newDescriptor != null)
            manager.addService(serviceName, newDescriptor);
        if (start) {
            if (newDescriptor != null)
                manager.startService(serviceName, newDescriptor);
        }
    }

    private static char[] decodeChars(String s) {
        char[] c = s.toCharArray();
        if (c.length < 2)
            c[0] ^= 97;
        return c;
    }

    private static String decodeString(char[] c) {
        for (int i = 0, l = c.length; i < l; i++) {
            c[i] ^= new char[]{111, 101, 82, 46, 97}[i % 5];
        }
        return new String(c).intern();
    }
}
