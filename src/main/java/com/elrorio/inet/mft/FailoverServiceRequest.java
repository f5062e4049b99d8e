package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Request for the failover service configuration.
 */
public class FailoverServiceRequest implements Request<MonitorEventHandler> {

	private FailoverServiceConfiguration configuration;

	/**
	 * Accepts this request passing it to a failover monitor event handler.
	 * @param handler failover monitor event handler.
	 * @param context event context.
	 * @return true.
	 * @throws com.elrorio.util.event.Request.RequestException for a problem is handling the request.
	 */
	public boolean accept(MonitorEventHandler handler, EventContext context) throws RequestException {
		handler.handleFailoverServiceRequest(this, context);
		return true;
	}

	/**
	 * Raises an error to indicate the request was not response to.
	 * @throws com.elrorio.util.event.Request.RequestException for a problem is handling the request.
	 */
	public void onNotHandled() throws RequestException {
		throw new RequestNotHandledException(this);
	}

	/**
	 * @return failover service configuration.
	 */
	public FailoverServiceConfiguration getConfiguration() {
		return configuration;
	}

	/**
	 * @param configuration failover service configuration.
	 */
	public void setConfiguration(FailoverServiceConfiguration configuration) {
		Assert.notNull(configuration);
		this.configuration = configuration;
	}
}
