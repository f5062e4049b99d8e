/*
 * Registers under a fixed service type and creates a MaxConcurrentConnectionsService from a
 * MaxConcurrentConnectionsServiceDescriptor, whose value becomes the connection limit. There is no
 * default descriptor.
 */
package com.elrorio.inet.mft.subsystems.security.access;

import com.elrorio.inet.mft.management.descriptors.MaxConcurrentConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.BaseService;
import com.elrorio.inet.mft.subsystems.DataFileProvider;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.Service;

public class MaxConcurrentConnectionsServiceFactory extends BaseService {

    /**
     * Computed once when the class loads and passed to the superclass for every instance.
     */
    private static final String serviceType = decryptString(xorChars(""));

    public MaxConcurrentConnectionsServiceFactory(String name, DataFileProvider dataFileProvider) {
        super(serviceType, name, dataFileProvider);
    }

    protected boolean supports(ServiceDescriptor descriptor) {
        // Compares classes exactly rather than using instanceof, so a subclass of the descriptor
        // is not accepted.
        return (MaxConcurrentConnectionsServiceDescriptor.class == descriptor.getClass());
    }

    protected ServiceDescriptor getDefaultDescriptor() {
        // Returns null, so this factory offers no default descriptor.
        return null;
    }

    protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext context) throws Exception {
        // The cast assumes the descriptor is the exact type that supports accepts. A negative
        // value fails the service constructor's assertion.
        MaxConcurrentConnectionsServiceDescriptor maxDescriptor = (MaxConcurrentConnectionsServiceDescriptor) descriptor;
        return new MaxConcurrentConnectionsService(maxDescriptor.getValue());
    }

	private static char[] xorChars(String aString) {
    	char[] chars = aString.toCharArray();
    	if (chars.length < 2) {
    		chars[0] ^= 0x1c;
    	}
    	return chars;
    }

	/**
	 * Changes the array in place: each char is XORed with one of five keys, chosen by its index
	 * modulo 5. The result is interned.
	 */
	private static String decryptString(char[] chars) {
		for (int len = chars.length, i = 0 ; i < len; i++) {
			switch(i % 5) {
			case 0 : chars[i] ^= 0x54; break;
			case 1 : chars[i] ^= 0x72; break;
			case 2 : chars[i] ^= 0x7a; break;
			case 3 : chars[i] ^= 0x71; break;
			case 4 : chars[i] ^= 0x1c; break;
			}
		}
		return new String(chars).intern();
	}

}
