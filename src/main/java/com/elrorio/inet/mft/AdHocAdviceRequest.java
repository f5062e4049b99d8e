/*
 * Bundles ad hoc transfer advices, passed as varargs, into a request for an
 * AdHocAdviceRequestHandler. accept returns the handler's boolean unchanged, and onNotHandled
 * throws RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.Arrays;
import java.util.Collection;

public class AdHocAdviceRequest implements Request<AdHocAdviceRequestHandler> {
	private final Collection<AdHocTransferAdvice> advices;

	public AdHocAdviceRequest(AdHocTransferAdvice... advices) {
		Assert.notNull(advices);
		// Arrays.asList gives a fixed-size list backed by the varargs array: callers of getAdvices
		// cannot add or remove, and a call with no arguments yields an empty list.
		this.advices = Arrays.asList(advices);
	}

	public Collection<AdHocTransferAdvice> getAdvices() {
		return advices;
	}

	public boolean accept(AdHocAdviceRequestHandler handler, EventContext context)
		throws RequestException {

		return handler.handle(this, context);
	}

	public void onNotHandled()
		throws RequestException {

		throw new RequestNotHandledException(this);
	}
}
