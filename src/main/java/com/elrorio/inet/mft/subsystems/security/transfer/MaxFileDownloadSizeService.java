/*
 * Publishes a fixed maximum download file size to each NumericRequest raised in its event context.
 * The value is checked against zero at construction and never changes afterwards. While started,
 * the service is attached as a NumericRequest handler and writes the value into the request's
 * second long slot. Start logs and then attaches, stop detaches and then logs, so requests are
 * handled only between the two. The logger name and all log texts come from a static message table
 * built when the class loads.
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

public class MaxFileDownloadSizeService extends AbstractService<EventContext> implements NumericRequestHandler {

	/**
	 * Zero is accepted; the constructor asserts the value is not negative.
	 */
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

	/**
	 * The assertion runs before the field is set, and the logger exists before logServiceCreated
	 * uses it.
	 */
	public MaxFileDownloadSizeService(long value) {
		Assert.greaterOrEqual(value, 0L, messages[3]);
		this.value = value;
		this.logger = Logger.getLogger(messages[2]);
		logServiceCreated();
	}

	public void handle(NumericRequest request, EventContext context) throws Request.RequestException {
		// Only the second long slot is written; the upload size service fills the first long slot,
		// so both limits can sit in one request.
		request.setLongTwo(value);
	}

	@Override
	public String toString() {
		// Output is a message prefix, the value and a closing brace; it is logged at CONFIG level
		// when the service starts.
		StringBuilder sb = new StringBuilder();
		sb.append(messages[6]);
		sb.append(value);
		sb.append('}');
		return sb.toString();
	}

	@Override
	protected void actualStart() throws Exception {
		logServiceStarted();
		// Attaching on start and detaching on stop ties request handling to the running state of
		// the service.
		attach();
	}

	@Override
	protected void actualStop() {
		detach();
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
			logger.log(Level.INFO, messages[4]);
	}

	private void logServiceStarted() {
		// The context name is filled into the message with String.format.
		if (logger.isLoggable(Level.INFO))
			logger.log(Level.INFO, String.format(messages[5], context.getName()));
		// The full toString, including the limit, is written only when CONFIG logging is on.
		if (logger.isLoggable(Level.CONFIG))
			logger.log(Level.CONFIG, toString());
	}

	private void logServiceStopped() {
		if (logger.isLoggable(Level.INFO))
			logger.log(Level.INFO, String.format(messages[0], context.getName()));
	}

	private void logServiceDisposed() {
		if (logger.isLoggable(Level.INFO))
			logger.log(Level.INFO, messages[1]);
	}
	
	private static char[] toChars(String ips) {
		char[] cs = ips.toCharArray();
		if (cs.length < 2)
			cs[0] = (char) ((cs[0]) ^ 27);
		return cs;
	}

	private static String decode(char[] ec) {
		int ecLength = ec.length;
		for (int i = 0; ecLength > i; i++) {
			ec[i] = (char) (ec[i] ^ (i % 5 == 0 ? 106 : (i % 5 == 1 ? 67 : (i % 5 == 2 ? 76 : (i % 5 == 3 ? 120 : 27)))));
		}
		return (new String(ec)).intern();
	}
}
