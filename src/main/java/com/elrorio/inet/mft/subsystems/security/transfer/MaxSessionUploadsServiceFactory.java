/*
 * Plugs MaxSessionUploadsService into BaseService under the key in serviceKey. It accepts only
 * descriptors whose runtime class is exactly MaxSessionUploadsServiceDescriptor and builds one
 * service from each accepted descriptor's value. getDefaultDescriptor returns null rather than a
 * fallback descriptor.
 */
package com.elrorio.inet.mft.subsystems.security.transfer;

import com.elrorio.inet.mft.management.descriptors.MaxSessionUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.BaseService;
import com.elrorio.inet.mft.subsystems.DataFileProvider;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.Service;

public class MaxSessionUploadsServiceFactory extends BaseService {

	private static final String serviceKey;

	/**
	 * serviceKey is static and set in the static initializer, so it is ready before any
	 * constructor hands it to BaseService.
	 */
	public MaxSessionUploadsServiceFactory(String domainName, DataFileProvider dataFileProvider) {
		super(serviceKey, domainName, dataFileProvider);
	}

	protected boolean supports(ServiceDescriptor descriptor) {
		// Compares classes for equality, so a subclass of the descriptor type is not accepted, as
		// it would be with instanceof.
		return MaxSessionUploadsServiceDescriptor.class == descriptor.getClass();
	}

	protected ServiceDescriptor getDefaultDescriptor() {
		return null;
	}

	protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext context) throws Exception {
		// The cast relies on supports having accepted this descriptor; a negative value is
		// rejected by the service constructor's assertion.
		MaxSessionUploadsServiceDescriptor sessionUploadsDescriptor = (MaxSessionUploadsServiceDescriptor)descriptor;
		return new MaxSessionUploadsService(sessionUploadsDescriptor.getValue());
	}

	private static char[] xorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 69;
		}
		return chars;
	}

	static {
		serviceKey = decryptString(xorChars(""));
	}

	// Decodes an encoded string constant with a rotating XOR key
	private static String decryptString(char[] chars) {
		char[] buffer = chars;
		int length = buffer.length;
		for (int i = 0; length > i; ++i) {
			char c = chars[i];
			char tmp = c;
			// Index i uses the value for i % 5, so index 6 takes the second value and index 4 the
			// default.
			switch (i % 5) {
				case 0:
					tmp ^= 10;
					break;
				case 1:
					tmp ^= 18;
					break;
				case 2:
					tmp ^= 23;
					break;
				case 3:
					tmp ^= 12;
					break;
				default:
					tmp ^= 69;
					break;
			}
			chars[i] = tmp;
		}
		return new String(chars).intern();
	}

}
