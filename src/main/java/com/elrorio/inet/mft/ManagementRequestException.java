/*
 * Request-bound exception whose four constructors pass the request, with an optional message and
 * cause, unchanged to Request.RequestException, so callers can choose any mix of message and
 * cause.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.Request;

public class ManagementRequestException extends Request.RequestException {
	
	public ManagementRequestException(Request request) {
		super(request);
	}

	public ManagementRequestException(Request request, String message) {
		super(request, message);
	}

	public ManagementRequestException(Request request, String message, Throwable cause) {
		super(request, message, cause);
	}

	public ManagementRequestException(Request request, Throwable cause) {
		super(request, cause);
	}

}
