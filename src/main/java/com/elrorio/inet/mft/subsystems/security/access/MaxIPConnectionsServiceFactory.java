/*
 * Builds a MaxIPConnectionsService from a MaxIPConnectionsServiceDescriptor for the BaseService
 * framework. supports admits only that exact descriptor class, and createService casts the
 * descriptor and passes its single value to the new service. No default descriptor is offered. The
 * type name given to the superclass is computed once at class load by the two static helpers.
 */
package com.elrorio.inet.mft.subsystems.security.access;

import com.elrorio.inet.mft.management.descriptors.MaxIPConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.BaseService;
import com.elrorio.inet.mft.subsystems.DataFileProvider;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.Service;

public class MaxIPConnectionsServiceFactory extends BaseService {

    /**
     * Computed once when the class loads: xorChars runs first, then decryptString transforms its
     * result.
     */
    private static final String typeName = decryptString(xorChars(""));

    public MaxIPConnectionsServiceFactory(String name, DataFileProvider dataFileProvider) {
        super(typeName, name, dataFileProvider);
    }

    @Override
    protected boolean supports(ServiceDescriptor serviceDescriptor) {
        // Classes are compared with equals, so a subclass of the descriptor is not supported, and
        // the cast in createService relies on this.
        return MaxIPConnectionsServiceDescriptor.class.equals(serviceDescriptor.getClass());
    }

    @Override
    protected ServiceDescriptor getDefaultDescriptor() {
        return null;
    }

    @Override
    protected Service<EventContext> createService(ServiceDescriptor serviceDescriptor,
            EventContext context) throws Exception {
        MaxIPConnectionsServiceDescriptor desc = (MaxIPConnectionsServiceDescriptor)serviceDescriptor;
        return new MaxIPConnectionsService(desc.getValue());
    }

    private static char[] xorChars(String encryptedString) {
        char[] encryptedBuff = encryptedString.toCharArray();
        if (encryptedBuff.length < 2) {
            // A one-character input gets that character XORed with 49 before decryptString applies
            // its own keys.
            encryptedBuff[0] = (char) (encryptedBuff[0] ^ 49);
        }
        return encryptedBuff;
    }

    private static String decryptString(char[] buff) {
        char k;
        for (int i = 0, len = buff.length; i < len; ++i) {
            // Each character is XORed with a key chosen by its index mod 5; for example, index 7
            // uses the case 2 key. buff is overwritten in place and the result is interned.
            switch (i % 5) {
                case 0:
                    k = 23;
                    break;
                case 1:
                    k = 90;
                    break;
                case 2:
                    k = 27;
                    break;
                case 3:
                    k = 2;
                    break;
                default:
                    k = 49;
                    break;
            }
            buff[i] = (char) (buff[i] ^ k);
        }
        return new String(buff).intern();
    }
}
