/*
 * Turns MaxFileUploadSizeServiceDescriptor entries into MaxFileUploadSizeService instances under
 * the BaseService lifecycle. supports admits only that exact descriptor class, so createService
 * can cast it and hand its value to the service constructor, which asserts it is not negative. No
 * default descriptor is offered, and no quota state is copied back on dispose.
 */
package com.elrorio.inet.mft.subsystems.security.transfer;

import com.elrorio.inet.mft.management.descriptors.MaxFileUploadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.BaseService;
import com.elrorio.inet.mft.subsystems.DataFileProvider;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.Service;

/**
 * Factory for creating services for limiting maximum file upload size.
 */
public class MaxFileUploadSizeServiceFactory extends BaseService {

	private static final String typeName = decryptString(xorChars(""));

	public MaxFileUploadSizeServiceFactory(String name, DataFileProvider dataFileProvider) {
		super(typeName, name, dataFileProvider);
	}

	@Override
	protected boolean supports(ServiceDescriptor descriptor) {
		// Class identity check; subclasses of the descriptor are not accepted.
		return MaxFileUploadSizeServiceDescriptor.class == descriptor.getClass();
	}

	@Override
	protected ServiceDescriptor getDefaultDescriptor() {
		// Returns null, so this factory adds no default descriptor.
		return null;
	}

	@Override
	protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext context) throws Exception {
        // The cast relies on supports having accepted only this descriptor class.
        return new MaxFileUploadSizeService(((MaxFileUploadSizeServiceDescriptor) descriptor).getValue());
    }
	
	private static char[] xorChars(String ips) {
		char[] cs = ips.toCharArray();
		if (cs.length < 2)
			cs[0] = (char) ((cs[0]) ^ 67);
		return cs;
	}

	private static String decryptString(char[] ec) {
		int ecLength = ec.length;
		for (int i = 0; ecLength > i; i++) {
			// Rewrites each char in place by XOR with one of five constants picked by index modulo
			// 5, then interns the result.
			ec[i] = (char) (ec[i] ^ (i % 5 == 0 ? 62 : (i % 5 == 1 ? 118 : (i % 5 == 2 ? 12 : (i % 5 == 3 ? 94 : 67)))));
		}
		return (new String(ec)).intern();
	}
}
