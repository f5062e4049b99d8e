/*
 * Enforces an upload-only byte quota. Like the transfers service, it refuses file operation
 * requests while the shared TransferQuota is exceeded. Only FileUploadEvent bytes are counted, and
 * file access requests are not handled, so download traffic never adds to this quota. When the
 * limit is crossed, it fires a FileUploadQuotaExceededEvent with the limit, session id and login.
 */
package com.elrorio.inet.mft.subsystems.security.transfer;

import com.elrorio.inet.mft.common.FileUploadQuotaExceededEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.vfs.FileOperationRequest;
import com.elrorio.inet.vfs.FileOperationRequestHandler;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class MaxUploadsService extends AbstractBandwidthService implements FileOperationRequestHandler, FileUploadEvent.Handler {

	private static final String[] messages;

	/**
	 * The quota figures reach the base class unchanged, so a quota restored from a descriptor
	 * keeps its count and schedule.
	 */
	public MaxUploadsService(long value, long resetPeriod, long transferredBytes, long nextResetTime) {
		super(messages[2], value, resetPeriod, transferredBytes, nextResetTime);
		logServiceCreated();
	}

	/**
	 * Every FileOperationRequest is refused once the quota is exceeded, whatever operation it asks
	 * for.
	 */
	public synchronized void handle(FileOperationRequest fileOperationRequest, EventContext eventContext) throws Request.RequestException {
		if (quota.isExceeded()) {
			throw new Request.RequestException(fileOperationRequest, messages[0]);
		}
		return;
	}

	public synchronized void handle(FileUploadEvent fileUploadEvent) {
		// Counting happens before the check: with a limit of 100 and 95 counted, a 10-byte upload
		// makes 105 and the event fires, and it fires again on each upload after that while the
		// quota stays exceeded.
		quota.onBytesTransferred(fileUploadEvent.getBytes());
		if (quota.isExceeded()) {
			(new FileUploadQuotaExceededEvent(context, quota.getValue(), messages[1], fileUploadEvent.getSessionid(), fileUploadEvent.getAccount().getLogin())).fire();
		}
	}

	/**
	 * Base registrations come first here and are removed last in detach.
	 */
	protected void attach() {
		super.attach();
		context.attach(this, FileOperationRequest.class);
		context.bind(FileUploadEvent.class, this);
	}

	protected void detach() {
		context.detach(this, FileOperationRequest.class);
		context.unbind(FileUploadEvent.class, this);
		super.detach();
	}

	private static char[] toCipherChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 36;
		}
		return chars;
	}

	static {
		messages = new String[]{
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
			// The key depends on i % 5, so index 3 and index 8 use the same value.
			switch (i % 5) {
				case 0:
					tmp ^= 101;
					break;
				case 1:
					tmp ^= 59;
					break;
				case 2:
					tmp ^= 91;
					break;
				case 3:
					tmp ^= 127;
					break;
				default:
					tmp ^= 36;
					break;
			}
			chars[i] = tmp;
		}
		return new String(chars).intern();
	}

}
