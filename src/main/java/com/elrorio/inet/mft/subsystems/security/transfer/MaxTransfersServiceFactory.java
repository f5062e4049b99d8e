/*
 * Keeps one MaxTransfersService per name in the inherited services map, building each from a
 * MaxTransfersServiceDescriptor. It answers DomainStatisticsRequest with that service's limit and
 * the bytes counted so far. On disposal it first rewrites each stored descriptor from the live
 * quota and then saves, so counts and reset times can be restored by createService later. The
 * handle method is synchronized on the factory.
 */
package com.elrorio.inet.mft.subsystems.security.transfer;

import com.elrorio.inet.mft.DomainStatisticsRequest;
import com.elrorio.inet.mft.DomainStatisticsRequestHandler;
import com.elrorio.inet.mft.management.descriptors.MaxTransfersServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.TransferQuota;
import com.elrorio.inet.mft.subsystems.BaseService;
import com.elrorio.inet.mft.subsystems.DataFileProvider;
import com.elrorio.util.Pair;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.Service;

public class MaxTransfersServiceFactory extends BaseService implements DomainStatisticsRequestHandler {

	private static final String serviceKey;

	public MaxTransfersServiceFactory(String domainName, DataFileProvider dataFileProvider) {
		super(serviceKey, domainName, dataFileProvider);
	}

	/**
	 * A name with no entry in services returns without setting transfer limits; any failure
	 * looking up or casting the service is wrapped in a RequestException for this request.
	 */
	public synchronized void handle(DomainStatisticsRequest request, EventContext context) throws Request.RequestException {

		String accountName = request.getName();
		if (!services.containsKey(accountName)) return;

		try {
			MaxTransfersService service = (MaxTransfersService) getService(accountName);
			TransferQuota quota = service.getQuota();
			// Reports the configured limit together with the running byte count, both read from
			// the same quota object.
			request.setTransferLimits(quota.getValue(), quota.getTransferredBytes());
		} catch (Exception e) {
			throw new Request.RequestException(request, e);
		}

	}

	protected void actualDispose() {
		// Descriptors are refreshed from the live quotas before saveAll runs, and the base
		// disposal comes last.
		updateDescriptors();
		saveAll();
		super.actualDispose();
	}

	protected void attach() {
		super.attach();
		// Registers after the base class and, in detach, is removed before it, keeping the two in
		// mirror order.
		context.attach(this, DomainStatisticsRequest.class);
	}

	protected void detach() {
		context.detach(this, DomainStatisticsRequest.class);
		super.detach();
	}

	
	protected boolean supports(ServiceDescriptor descriptor) {
		// Exact class match, so descriptor subclasses are not handled by this factory.
		return MaxTransfersServiceDescriptor.class == descriptor.getClass();
	}

	
	protected ServiceDescriptor getDefaultDescriptor() {
		return null;
	}

	
	protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext context) throws Exception {
		// Passes all four persisted figures, which are the same four that updateDescriptors
		// writes, so a service rebuilt from a refreshed descriptor continues its count and its
		// next reset time.
		MaxTransfersServiceDescriptor maxTransfersDescriptor = (MaxTransfersServiceDescriptor) descriptor;
		return new MaxTransfersService(
				maxTransfersDescriptor.getValue(),
				maxTransfersDescriptor.getResetPeriod(),
				maxTransfersDescriptor.getTransferredBytes(),
				maxTransfersDescriptor.getNextResetTime());
	}

	private void updateDescriptors() {

		// Replaces only the descriptor half of each pair, in place, with a new descriptor built
		// from the current quota; the service half is left as it is. The cast to
		// AbstractBandwidthService relies only on getQuota.
		for (Pair<ServiceDescriptor, Service<EventContext>> item : services.values()) {
			AbstractBandwidthService service = (AbstractBandwidthService) item.getSecond();

			TransferQuota quota = service.getQuota();
			item.setFirst(new MaxTransfersServiceDescriptor(quota.getValue(), quota.getResetPeriod(), quota.getTransferredBytes(), quota.getNextResetTime()));
		}

	}

	private static char[] xorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 115;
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
			// Index i takes the value for i % 5, so index 10 wraps back to the first value.
			switch (i % 5) {
				case 0:
					tmp ^= 71;
					break;
				case 1:
					tmp ^= 27;
					break;
				case 2:
					tmp ^= 112;
					break;
				case 3:
					tmp ^= 54;
					break;
				default:
					tmp ^= 115;
					break;
			}
			chars[i] = tmp;
		}
		return new String(chars).intern();
	}

}
