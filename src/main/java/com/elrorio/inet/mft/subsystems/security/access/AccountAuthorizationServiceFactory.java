/*
 * Plugs the account authorization service into the BaseService framework. It accepts only
 * descriptors whose class is exactly AccountAuthorizationServiceDescriptor. From such a descriptor
 * it builds an AccountAuthorizationService using the maximum attempts, maximum timeout and
 * restoring timeout. The service name is decoded once at class load and passed to the BaseService
 * constructor along with the prefix and the data file provider.
 */
package com.elrorio.inet.mft.subsystems.security.access;

import com.elrorio.inet.mft.management.descriptors.AccountAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.DataFileProvider;
import com.elrorio.inet.mft.subsystems.BaseService;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.Service;

public class   AccountAuthorizationServiceFactory extends BaseService {

    private final static char[] keyX = {0x10, 0x21, 0x30, 0x52, 0x35};

	private static final String serviceName = decryptString(xorChars(""));

    public AccountAuthorizationServiceFactory(String prefix, DataFileProvider dataFileProvider) {
        super(serviceName, prefix, dataFileProvider);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // Compares exact classes, so a subclass of the descriptor is not accepted.
        return AccountAuthorizationServiceDescriptor.class == descriptor.getClass();
    }

    @Override
    protected ServiceDescriptor getDefaultDescriptor() {
        // No default descriptor is supplied; this returns null.
        return null;
    }

    @Override
    protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext container) throws Exception {
        // The cast depends on supports having accepted the descriptor. The values are checked only
        // by the service constructor, which rejects negative ones.
        AccountAuthorizationServiceDescriptor serviceDescriptor = (AccountAuthorizationServiceDescriptor) descriptor;
        int maxAttempts = serviceDescriptor.getMaxAttempts();
        long maxTimeout = serviceDescriptor.getMaxTimeout();
        long restoringTimeout = serviceDescriptor.getRestoringTimeout();
        return new AccountAuthorizationService(maxAttempts, maxTimeout, restoringTimeout);
    }
    
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x35);
        }
        return chars;
    }

    private static String decryptString(char[] encoded) {
        char[] decoded = encoded;
        for (int i = 0; i < decoded.length; i++) {
            decoded[i] = (char) (decoded[i] ^ keyX[i % 5]);
        }
        return (new String(decoded)).intern();
    }
}
