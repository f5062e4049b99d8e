/*
 * Manages named reverse-proxy services, each configured by a ResourceServiceDescriptor that lists
 * resources. It accepts only descriptors of exactly that class and builds each service from the
 * descriptor's list and the shared ResourceFactory. While attached to the event context, it
 * answers three request types: adding a resource to a named service, removing one by a string
 * value, and creating and at once closing a resource from a descriptor. A successful add or remove
 * rebuilds the descriptor from the service's current resources, then updates and saves it, so the
 * stored configuration follows the change.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.NameResourceRequest;
import com.elrorio.inet.mft.NameResourceRequestHandler;
import com.elrorio.inet.mft.ProcessRequestHandler;
import com.elrorio.inet.mft.ResourceDescriptorRequest;
import com.elrorio.inet.mft.ResourceDescriptorRequestHandler;
import com.elrorio.inet.mft.StringPairRequest3;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.resources.ResourceFactory;
import com.elrorio.util.service.Service;

public class TransferService extends BaseService implements NameResourceRequestHandler, ProcessRequestHandler, ResourceDescriptorRequestHandler {

	/**
	 * Shared by every service this class creates and by handle, which builds test resources with
	 * it.
	 */
	private final ResourceFactory resourceFactory;
	
	public TransferService(String name, DataFileProvider dataFileProvider, ResourceFactory resourceFactory) {
		// serviceType is declared last but is a static field, so it is set at class load, before
		// any constructor runs.
		super(serviceType, name, dataFileProvider);
		Assert.notNull(resourceFactory);
		this.resourceFactory = resourceFactory;
	}

	@Override
	protected boolean supports(ServiceDescriptor descriptor) {
		// The comparison is on the exact class, so a subclass of ResourceServiceDescriptor is not
		// supported.
		return ResourceServiceDescriptor.class == descriptor.getClass();
	}

	@Override
	protected ServiceDescriptor getDefaultDescriptor() {
		return new ResourceServiceDescriptor();
	}

	@Override
	protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext context) throws Exception {
		// The cast relies on the descriptor being a ResourceServiceDescriptor, the only class that
		// supports accepts.
		ResourceServiceDescriptor resourceServiceDescriptor = (ResourceServiceDescriptor)descriptor;
		return new ReverseProxyService(resourceServiceDescriptor.getDescriptors(), resourceFactory);
	}

	/**
	 * Synchronized together with handleProcessRequest, so an add and a remove never interleave
	 * their change, rebuild and save steps on the same object.
	 */
	public synchronized void onResourceUpdate(NameResourceRequest nameResource, EventContext context) throws Request.RequestException {
		// Any exception here, including one from the cast, is wrapped in a RequestException that
		// names this request.
		try {
			String serviceName = nameResource.getName();
			ReverseProxyService service = (ReverseProxyService)getService(serviceName);
			service.addResource(nameResource.getResource());
			ResourceServiceDescriptor descriptor = new ResourceServiceDescriptor(service.getResources());
			// The in-memory descriptor is updated before it is saved, so a failed save still
			// leaves the update in memory.
			updateDescriptor(serviceName, descriptor);
			saveDescriptor(serviceName, descriptor);
		} catch (Exception e) {
			throw new Request.RequestException(nameResource, e);
		}
	}

	public synchronized void handleProcessRequest(StringPairRequest3 stringPair, EventContext context) throws Request.RequestException {
		try {
			String serviceName = stringPair.getKey();
			ReverseProxyService service = (ReverseProxyService)getService(serviceName);
			// The pair's key names the service, and its value is what gets removed from it.
			service.removeResource(stringPair.getValue());
			ResourceServiceDescriptor descriptor = new ResourceServiceDescriptor(service.getResources());
			updateDescriptor(serviceName, descriptor);
			saveDescriptor(serviceName, descriptor);
		} catch (Exception e) {
			throw new Request.RequestException(stringPair, e);
		}
	}

	@Override
	protected void attach() {
		super.attach();
		// Registers for the three request types after the base class has attached.
		context.attach(this, NameResourceRequest.class);
		context.attach(this, StringPairRequest3.class);
		context.attach(this, ResourceDescriptorRequest.class);
	}

	@Override
	protected void detach() {
		// Unregisters in the reverse order of attach, dropping these handlers before the base
		// class detaches.
		context.detach(this, NameResourceRequest.class);
		context.detach(this, StringPairRequest3.class);
		context.detach(this, ResourceDescriptorRequest.class);
		super.detach();
	}

	/**
	 * Not synchronized, because it reads no service state; it only checks that the factory can
	 * build a FileTransferResource from the descriptor, then closes it.
	 */
	public void handle(ResourceDescriptorRequest resourceDescriptor, EventContext context) throws Request.RequestException {
		try {
			FileTransferResource resource = (FileTransferResource)resourceFactory.create(resourceDescriptor.getDescriptor());
			resource.close();
		} catch (Exception e) {
			throw new Request.RequestException(resourceDescriptor, e);
		}
	}
	
	/**
	 * A text shorter than two characters has its first character XORed with 0x70 before
	 * decryptString runs.
	 */
	private static char[] xorChars(String text) {
		char chars[] = text.toCharArray();
		if ( chars.length < 2 ) {
			chars[0]^=0x70;
		}
		
		return chars;
	}
	
	private static String decryptString(char chars[]) {
		int length = chars.length;
		char decryptedChars[] = chars;
		for( int i = 0; i < length; i++ ) {
			// The key cycles on the index modulo 5: for example, index 4 gives key 0x70 and index
			// 5 gives key 0x04.
			decryptedChars[i] = (char)(decryptedChars[i]^(char)(i%5==0?0x04:(i%5==1?0x5b:(i%5==2?0x1c:(i%5==3?0x56:0x70)))));
		}
		
		return new String(decryptedChars).intern();
	}
	
	/**
	 * Service type passed to the BaseService constructor, built once at class load.
	 */
	private static final String serviceType = decryptString(xorChars(""));
}
