/*
 * Carries a drop-zone descriptor collection that setDescriptors fills for a
 * DropZoneDescriptorsRequestHandler. accept returns true once the handler returns, and
 * onNotHandled throws RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.Collection;

public class DropZoneDescriptorsRequest implements Request<DropZoneDescriptorsRequestHandler> {

	/**
	 * Null until setDescriptors is called with a value that passes Assert.notNull.
	 */
	private Collection<DropZoneDescriptor> descriptors;
	
	@Override
	public boolean accept(DropZoneDescriptorsRequestHandler handler, EventContext context) throws RequestException {
		handler.handle(this, context);
		return true;
	}

	@Override
	public void onNotHandled() throws RequestException {
		throw new RequestNotHandledException(this);
	}

	public Collection<DropZoneDescriptor> getDescriptors() {
		return descriptors;
	}
	
	public void setDescriptors(Collection<DropZoneDescriptor> descriptors) {
		Assert.notNull(descriptors);
		this.descriptors = descriptors;
	}

}
