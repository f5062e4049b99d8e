/*
 * Builds download-quota services from descriptors and answers domain statistics requests with each
 * domain's quota. supports admits only MaxDownloadsServiceDescriptor, and createService turns one
 * into a MaxDownloadsService seeded with its limit, reset period, transferred bytes and next reset
 * time. attach also registers the factory for DomainStatisticsRequest, and handle looks the
 * request name up in the shared services map to report that domain's limit and the bytes
 * transferred so far. On dispose the live quota state of every service is copied back into new
 * descriptors before saveAll runs.
 */
package com.elrorio.inet.mft.subsystems.security.transfer;

import com.elrorio.inet.mft.DomainStatisticsRequest;
import com.elrorio.inet.mft.DomainStatisticsRequestHandler;
import com.elrorio.inet.mft.management.descriptors.MaxDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.TransferQuota;
import com.elrorio.inet.mft.subsystems.BaseService;
import com.elrorio.inet.mft.subsystems.DataFileProvider;
import com.elrorio.util.Pair;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.Service;

/**
 * Factory for creating services supporting quotas for maximum downloads.
 */
public class MaxDownloadsServiceFactory extends BaseService implements DomainStatisticsRequestHandler {

	/**
	 * Type name handed to BaseService, built once when the class loads from the two char helpers
	 * below.
	 */
	private static final String typeName = decryptString(xorChars(""));

	public MaxDownloadsServiceFactory(String name, DataFileProvider dataFileProvider) {
		super(typeName, name, dataFileProvider);
	}

	/**
	 * Returns without touching the request when no service is registered under its name. A failure
	 * in the lookup, the cast or the quota read is wrapped in a RequestException tied to this
	 * request. The method is synchronized on the factory.
	 */
	public synchronized void handle(DomainStatisticsRequest request, EventContext context) throws Request.RequestException {
		String key = request.getName();
		if (!services.containsKey(key))
			return;
		try {
			MaxDownloadsService service = (MaxDownloadsService) getService(key);
			TransferQuota quota = service.getQuota();
			request.setDownloadLimits(quota.getValue(), quota.getTransferredBytes());
		}
		catch (Exception e) {
			throw new Request.RequestException(request, e);
		}
	}

	@Override
	protected void actualDispose() {
		// Must run before saveAll, so that saveAll sees descriptors holding the current
		// transferred bytes and next reset time rather than the values the services were created
		// from.
		updateDescriptors();
		saveAll();
		super.actualDispose();
	}

	@Override
	protected void attach() {
		super.attach();
		// Registration for domain statistics comes after the base attach, and detach undoes the
		// two steps in reverse order.
		context.attach(this, DomainStatisticsRequest.class);
	}

	@Override
	protected void detach() {
		context.detach(this, DomainStatisticsRequest.class);
		super.detach();
	}

	@Override
	protected boolean supports(ServiceDescriptor descriptor) {
		// Compares classes with ==, so a subclass of the descriptor is not accepted.
		return MaxDownloadsServiceDescriptor.class == descriptor.getClass();
	}

	@Override
	protected ServiceDescriptor getDefaultDescriptor() {
		// Returns null, so this factory offers no default descriptor of its own.
		return null;
	}

	@Override
	protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext context) throws Exception {
		// The cast relies on supports having admitted only this exact descriptor class.
		MaxDownloadsServiceDescriptor maxDownloadsDescriptor = (MaxDownloadsServiceDescriptor) descriptor;
		return new MaxDownloadsService(
			maxDownloadsDescriptor.getValue(), 
			maxDownloadsDescriptor.getResetPeriod(), 
			maxDownloadsDescriptor.getTransferredBytes(),
			maxDownloadsDescriptor.getNextResetTime()
		);
	}

	/**
	 * Replaces the descriptor half of each pair in services with a new descriptor built from that
	 * service's current TransferQuota, casting each service to AbstractBandwidthService.
	 */
	private void updateDescriptors() {
		for (Pair<ServiceDescriptor, Service<EventContext>> pair : services.values()) {
			AbstractBandwidthService tqs = (AbstractBandwidthService) pair.getSecond();
			TransferQuota quota = tqs.getQuota();
			pair.setFirst(new MaxDownloadsServiceDescriptor(
				quota.getValue(), quota.getResetPeriod(), quota.getTransferredBytes(), quota.getNextResetTime()
			));
		}
	}
	
	private static char[] xorChars(String ips) {
		char[] cs = ips.toCharArray();
		if (cs.length < 2)
			cs[0] = (char) ((cs[0]) ^ 109);
		return cs;
	}

	/**
	 * Rewrites each char in place by XOR with one of five constants picked by index modulo 5, then
	 * interns the resulting string.
	 */
	private static String decryptString(char[] ec) {
		int ecLength = ec.length;
		for (int i = 0; ecLength > i; i++) {
			ec[i] = (char) (ec[i] ^ (i % 5 == 0 ? 98 : (i % 5 == 1 ? 103 : (i % 5 == 2 ? 1 : (i % 5 == 3 ? 127 : 109)))));
		}
		return (new String(ec)).intern();
	}
}
