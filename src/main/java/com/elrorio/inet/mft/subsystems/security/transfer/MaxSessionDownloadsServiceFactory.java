/*
 * Turns MaxSessionDownloadsServiceDescriptor entries into MaxSessionDownloadsService instances
 * under the BaseService lifecycle. supports admits only that exact descriptor class, so
 * createService can cast it and pass its value to the service's int constructor, where a negative
 * value fails the assertion. No default descriptor is offered, and the factory keeps no
 * per-service state of its own.
 */
package com.elrorio.inet.mft.subsystems.security.transfer;

import com.elrorio.inet.mft.management.descriptors.MaxSessionDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.BaseService;
import com.elrorio.inet.mft.subsystems.DataFileProvider;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.Service;

/**
 * Factory for creating services for limiting maximum file downloads per session.
 */
public class MaxSessionDownloadsServiceFactory extends BaseService {

	private static final String typeName = decryptString(xorChars(""));

	public MaxSessionDownloadsServiceFactory(String name, DataFileProvider dataFileProvider) {
		super(typeName, name, dataFileProvider);
	}

	@Override
	protected boolean supports(ServiceDescriptor descriptor) {
		// Exact class comparison with ==, so descriptor subclasses are rejected.
		return MaxSessionDownloadsServiceDescriptor.class == descriptor.getClass();
	}

	@Override
	protected ServiceDescriptor getDefaultDescriptor() {
		// Returns null, so no default descriptor is supplied.
		return null;
	}

	@Override
	protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext context) throws Exception {
        // The cast depends on supports having accepted only this descriptor class.
        return new MaxSessionDownloadsService(((MaxSessionDownloadsServiceDescriptor) descriptor).getValue());
    }

	private static char[] xorChars(String ips) {
		char[] cs = ips.toCharArray();
		if (cs.length < 2)
			cs[0] = (char) ((cs[0]) ^ 48);
		return cs;
	}

	private static String decryptString(char[] ec) {
		int ecLength = ec.length;
		for (int i = 0; ecLength > i; i++) {
			// Rewrites each char in place by XOR with one of five constants picked by index modulo
			// 5, then interns the resulting string.
			ec[i] = (char) (ec[i] ^ (i % 5 == 0 ? 6 : (i % 5 == 1 ? 29 : (i % 5 == 2 ? 91 : (i % 5 == 3 ? 44 : 48)))));
		}
		return (new String(ec)).intern();
	}
}
