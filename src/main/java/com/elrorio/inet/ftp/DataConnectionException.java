/*
 * Exception bound to a Request, raised when a data connection cannot be used; listing handlers
 * answer it with a can't-open-data-connection reply.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.Request;

public class DataConnectionException extends Request.RequestException {

	public DataConnectionException(Request request) {
		super(request);
	}
}
