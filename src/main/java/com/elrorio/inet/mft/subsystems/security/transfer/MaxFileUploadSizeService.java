/*
 * Publishes a fixed maximum upload file size to each NumericRequest in its event context while the
 * service is started. The value is set once and must not be negative. handle writes it to the
 * request's first long slot, leaving the second long slot to the download size service. Start logs
 * and then attaches as a NumericRequest handler, stop detaches and then logs, and dispose only
 * logs. The logger name and log texts come from a static message table built when the class loads.
 */
package com.elrorio.inet.mft.subsystems.security.transfer;

import com.elrorio.inet.NumericRequest;
import com.elrorio.inet.NumericRequestHandler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.AbstractService;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MaxFileUploadSizeService extends AbstractService<EventContext> implements NumericRequestHandler {

	private final long value;
	private final Logger logger;
	private static final String[] messages = {
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars(""))
	};
	
	public MaxFileUploadSizeService(long value) {
		// Zero passes the assertion; a negative value is checked before anything is stored.
		Assert.greaterOrEqual(value, 0L, messages[3]);
		this.value = value;
		this.logger = Logger.getLogger(messages[4]);
		logServiceCreated();
	}

	public void handle(NumericRequest request, EventContext context) throws Request.RequestException {
		// Only the first long slot is set, so the download size and session download handlers can
		// fill other slots of the same request.
		request.setLongOne(value);
	}

	@Override
	public String toString() {
		// Same shape as the download size service's output: a message prefix, the value, then a
		// closing brace.
		return messages[2] + value + '}';
	}

	@Override
	protected void actualStart() throws Exception {
		logServiceStarted();
		// Logs first, then registers as a NumericRequest handler, so requests reach this service
		// only after the start message.
		attach();
	}

	@Override
	protected void actualStop() {
		detach();
		// Detaches before logging, so no request is handled after the stop message.
		logServiceStopped();
	}

	@Override
	protected void actualDispose() {
		logServiceDisposed();
	}

	protected void attach() {
		context.attach(this, NumericRequest.class);
	}

	protected void detach() {
		context.detach(this, NumericRequest.class);
	}

	private void logServiceCreated() {
		if (logger.isLoggable(Level.INFO))
			logger.log(Level.INFO, messages[5]);
	}

	private void logServiceStarted() {
		if (logger.isLoggable(Level.INFO))
			logger.log(Level.INFO, String.format(messages[1], context.getName()));
		// The full toString, which includes the limit, appears only at CONFIG level.
		if (logger.isLoggable(Level.CONFIG))
			logger.log(Level.CONFIG, toString());
	}

	private void logServiceStopped() {
		if (logger.isLoggable(Level.INFO))
			logger.log(Level.INFO, String.format(messages[0], context.getName()));
	}

	private void logServiceDisposed() {
		if (logger.isLoggable(Level.INFO))
			logger.log(Level.INFO, messages[6]);
	}
	
	private static char[] toChars(String ips) {
		char[] cs = ips.toCharArray();
		if (cs.length < 2)
			cs[0] = (char) ((cs[0]) ^ 15);
		return cs;
	}

	private static String decode(char[] ec) {
		int ecLength = ec.length;
		for (int i = 0; ecLength > i; i++) {
			ec[i] = (char) (ec[i] ^ (i % 5 == 0 ? 5 : (i % 5 == 1 ? 120 : (i % 5 == 2 ? 70 : (i % 5 == 3 ? 17 : 15)))));
		}
		return (new String(ec)).intern();
	}
}
