/*
 * Answers each NumericRequest that its event context routes to it with one fixed, non-negative
 * integer chosen at construction. Starting logs first and then attaches the handler to the
 * context, while stopping detaches first and then logs, so no request reaches a stopped service.
 * The logger name, the assertion message and all log text come from the static messages table. The
 * static initializer fills that table before any constructor can read it.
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

public class MaxSessionUploadsService extends AbstractService<EventContext> implements NumericRequestHandler {

	private static final String[] messages;

	private final int value;

	private final Logger logger;

	/**
	 * Assert rejects negative values, so 0 is the smallest accepted limit; the logger has to be
	 * assigned before logServiceCreated, which reads it.
	 */
	public MaxSessionUploadsService(int value) {
		Assert.greaterOrEqual(value, 0L, messages[6]);
		this.value = value;
		logger = Logger.getLogger(messages[5]);
		logServiceCreated();
	}

	public void handle(NumericRequest request, EventContext context) throws Request.RequestException {
		// Writes the configured value into the request's first int slot every time, without
		// inspecting the request or the context.
		request.setIntOne(value);
	}

	public String toString() {
		return messages[1] + value + '}';
	}

	protected void actualStart() throws Exception {
		logServiceStarted();
		attach();
	}

	protected void actualStop() {
		detach();
		logServiceStopped();
	}

	protected void actualDispose() {
		logServiceDisposed();
	}

	
	/**
	 * Registers and removes the handler on the inherited context for the same request class, so
	 * detach undoes exactly what attach did.
	 */
	protected void attach() {
		context.attach(this, NumericRequest.class);
	}

	protected void detach() {
		context.detach(this, NumericRequest.class);
	}

	private void logServiceCreated() {
		if (logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, messages[3]);
		}
	}

	/**
	 * Each message is guarded by isLoggable, so the String.format and toString work is skipped
	 * when its level is off; the configuration dump goes out at CONFIG, which is below INFO.
	 */
	private void logServiceStarted() {
		if (logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, String.format(messages[0], context.getName()));
		}
		if (logger.isLoggable(Level.CONFIG)) {
			logger.log(Level.CONFIG, toString());
		}
	}

	private void logServiceStopped() {
		if (logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, String.format(messages[4], context.getName()));
		}
	}

	private void logServiceDisposed() {
		if (logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, messages[2]);
		}
	}

	private static char[] toCipherChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 75;
		}
		return chars;
	}

	static {
		messages = new String[]{
			decipher(toCipherChars("")),
			decipher(toCipherChars("")),
			decipher(toCipherChars("")),
			decipher(toCipherChars("")),
			decipher(toCipherChars("")),
			decipher(toCipherChars("")),
			decipher(toCipherChars(""))
	};
	}

	// Decodes an encoded string constant with a rotating XOR key
	private static String decipher(char[] chars) {
		char[] buffer = chars;
		int length = buffer.length;
		for (int i = 0; length > i; ++i) {
			char c = chars[i];
			char tmp = c;
			// The key cycles every five characters: indexes 0 and 5 use the first value, index 7
			// uses the third, and index 9 uses the default; the array passed in is changed in
			// place before being interned.
			switch (i % 5) {
				case 0:
					tmp ^= 113;
					break;
				case 1:
					tmp ^= 70;
					break;
				case 2:
					tmp ^= 16;
					break;
				case 3:
					tmp ^= 43;
					break;
				default:
					tmp ^= 75;
					break;
			}
			chars[i] = tmp;
		}
		return new String(chars).intern();
	}
}
