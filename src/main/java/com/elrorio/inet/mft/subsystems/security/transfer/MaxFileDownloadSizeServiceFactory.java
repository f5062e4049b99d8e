/*
 * Turns MaxFileDownloadSizeServiceDescriptor entries into MaxFileDownloadSizeService instances
 * under the BaseService lifecycle. supports admits only that exact descriptor class, so
 * createService can cast it and pass its value straight to the service constructor, which asserts
 * the value is not negative. No default descriptor is offered, and the factory keeps no live state
 * of its own to write back.
 */
package com.elrorio.inet.mft.subsystems.security.transfer;

import com.elrorio.inet.mft.management.descriptors.MaxFileDownloadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.BaseService;
import com.elrorio.inet.mft.subsystems.DataFileProvider;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.Service;

/**
 * Factory for creating services for limiting maximum file download size.
 */
public class MaxFileDownloadSizeServiceFactory extends BaseService {

	private static final String typeName = decryptString(xorChars(""));

	public MaxFileDownloadSizeServiceFactory(String name, DataFileProvider dataFileProvider) {
		super(typeName, name, dataFileProvider);
	}

	@Override
	protected boolean supports(ServiceDescriptor descriptor) {
		// Compares classes with ==, so a subclass of the descriptor is rejected.
		return MaxFileDownloadSizeServiceDescriptor.class == descriptor.getClass();
	}

	@Override
	protected ServiceDescriptor getDefaultDescriptor() {
		// Returns null, so no default descriptor is supplied.
		return null;
	}

	@Override
	protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext context) throws Exception {
        // The cast depends on supports having accepted only this descriptor class.
        return new MaxFileDownloadSizeService(((MaxFileDownloadSizeServiceDescriptor) descriptor).getValue());
    }
	
	private static char[] xorChars(String ips) {
		char[] cs = ips.toCharArray();
		if (cs.length < 2)
			cs[0] = (char) ((cs[0]) ^ 94);
		return cs;
	}

	private static String decryptString(char[] ec) {
		int ecLength = ec.length;
		// Rewrites each char in place by XOR with one of five constants picked by index modulo 5,
		// then interns the resulting string.
		for (int i = 0; ecLength > i; i++) {
			ec[i] = (char) (ec[i] ^ (i % 5 == 0 ? 90 : (i % 5 == 1 ? 14 : (i % 5 == 2 ? 47 : (i % 5 == 3 ? 86 : 94)))));
		}
		return (new String(ec)).intern();
	}
}
