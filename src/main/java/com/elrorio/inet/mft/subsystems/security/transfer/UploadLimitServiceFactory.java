/*
 * Builds upload-limit services for the service framework. It accepts only descriptors whose
 * runtime class is exactly UploadLimitServiceDescriptor and offers no default descriptor. For an
 * accepted descriptor it creates an UploadLimitService from the descriptor's rule set and enabled
 * flag. The service type handed to the superclass is a static constant computed once, when the
 * class loads.
 */
package com.elrorio.inet.mft.subsystems.security.transfer;

import com.elrorio.inet.mft.UploadLimitServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.BaseService;
import com.elrorio.inet.mft.subsystems.DataFileProvider;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.Service;

public class UploadLimitServiceFactory extends BaseService {

    private static final String serviceType = decryptString(xorChars(""));

    public UploadLimitServiceFactory(String serviceId, DataFileProvider storage) {
        super(serviceType, serviceId, storage);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // This compares exact classes rather than using instanceof, so a subclass of
        // UploadLimitServiceDescriptor is not supported, and a null descriptor throws
        // NullPointerException here.
        return UploadLimitServiceDescriptor.class == descriptor.getClass();
    }

    @Override
    protected ServiceDescriptor getDefaultDescriptor() {
        return null;
    }

    @Override
    protected Service<EventContext> createService(ServiceDescriptor serviceDescriptor, EventContext context) throws Exception {
        // The cast succeeds only for UploadLimitServiceDescriptor, the single class supports()
        // accepts; any other descriptor type throws ClassCastException.
        UploadLimitServiceDescriptor uploadLimitServiceDescriptor = (UploadLimitServiceDescriptor) serviceDescriptor;
        // The context argument is not passed on; the created service reads its context from its
        // AbstractService base.
        return new UploadLimitService(uploadLimitServiceDescriptor.getRules(), uploadLimitServiceDescriptor.isEnabled());
    }

    /**
     * Inputs of two or more characters pass through unchanged; a one-character input has its only
     * character XORed with 'a' before decryptString runs.
     */
    private static char[] xorChars(String str) {
        char[] arr = str.toCharArray();
        int t = arr.length;
        if (2 > t) {
            arr[0] = (char) (arr[0] ^ 'a');
        }
        return arr;
    }

    // XOR-decodes an obfuscated string constant with a repeating five-character key
    private static String decryptString(char[] chars) {
        int t = chars.length;
        char[] ca = chars;
        int length = t;
        int i = 0;
        while (true) {
            if (length > i) {
                char k;
                switch (i % 5) {
                    case 0:
                        k = 20;
                        break;
                    case 1:
                        k = 'W';
                        break;
                    case 2:
                        k = 44;
                        break;
                    case 3:
                        k = '1';
                        break;
                    default:
                        k = 'a';
                        break;
                }
                // Each character is XORed with the key for its position modulo 5; for example,
                // position 7 gives 7 % 5 = 2, so the key is 44.
                ca[i] = (char) (ca[i] ^ k);
                i++;
            } else {
                // intern() returns the pooled instance, so equal decoded constants share one
                // String object.
                return new String(ca).intern();
            }
        }
    }
}
