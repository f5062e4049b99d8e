/*
 * Carries the outcome of one login attempt on a transport connection as an immutable event, built
 * through success (username from the account's login, no message) or failure (the attempted login,
 * an empty session id, no account and a message). Handlers implementing the nested Handler
 * interface receive it through accept, which casts the generic handler, so passing a handler of
 * another type throws ClassCastException. The texts array is filled once in the static initializer
 * through xorDecode and supplies the labels that toString joins with the fields and the resource
 * name that getHelp wraps.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.net.TransportAddress;

public class UserLoginEvent extends AbstractTransportEvent {

	private final String                 username;
	private final String                 sessionid;
	/**
	 * Null for failed logins, which is why the email and name getters fall back to an empty
	 * string.
	 */
	private final Account                account;
	private final boolean                success;
	/**
	 * Null for successful logins and set only by failure, so toString prints "null" in that case.
	 */
	private final String                 message;

	private static final String[] texts;

	public static Resources getHelp() {
		// Takes the last entry of texts as the resource name; each call builds a new Resources
		// object.
		return new Resources(texts[5]);
	}

    static {
        texts = new String[]{xorDecode(toXorKey("")), xorDecode(toXorKey("")),
                xorDecode(toXorKey("")),
                xorDecode(toXorKey("")), xorDecode(toXorKey("")),
                xorDecode(toXorKey(""))};
    }

	public static UserLoginEvent success(EventContext context, TransportAddress local, TransportAddress remote,
			String sessionid, Account account) {
		// Requires a non-null account because the login name is read from it; a null account
		// throws NullPointerException before the event exists.
		return new UserLoginEvent(context, local, remote, account.getLogin(), sessionid, account, true, null);
	}

	public static UserLoginEvent failure(EventContext context, TransportAddress local, TransportAddress remote,
			String login, String message) {
		// Uses an empty session id rather than null, so getSessionid on a failed login can be
		// compared without a null check.
		return new UserLoginEvent(context, local, remote, login, "", null, false, message);
	}

	public UserLoginEvent(EventContext context, TransportAddress local, TransportAddress remote, String username, String sessionid,
			Account account, boolean success, String message) {
		super(context, local, remote);
		this.username = username;
		this.sessionid = sessionid;
		this.account = account;
		this.success = success;
		this.message = message;
	}

	public String getSessionid() {
		return sessionid;
	}

	public String getUsername() {
		return username;
	}

	public String getUsernameEmail() {
		// Returns an empty string instead of null when no account is attached, as on every event
		// built by failure.
		return account != null ? account.getEmailAddress() : "";
	}

	public String getUsernameName() {
		return account != null ? account.getUsername() : "";
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		if (traceEnabled)
			AbstractEvent.flipped = !AbstractEvent.flipped;
		// Labels from texts alternate with the field values; null fields appear as "null" through
		// string concatenation.
		return
				texts[2] +
						username +
						'\'' +
						texts[4] +
						sessionid +
						'\'' +
						texts[1] +
						account +
						texts[0] +
						success +
						texts[3] +
						message +
						'\'' +
						'}';
	}

	@Override
	protected void accept(EventHandler handler) {
		((Handler)handler).handle(this);
	}

	public interface Handler extends EventHandler {
		public void handle(UserLoginEvent event);
	}

	// decodes an obfuscated string literal in place
	private static String xorDecode(char[] chars) {
        // Each character is XORed with a key picked by its position modulo 5, so the five keys
        // repeat every five characters; XOR is its own inverse, and the array is changed in place
        // before the result is interned so equal texts share one String.
        for (int i = 0, chars_length = chars.length; i < chars_length; i++) {
            final int c = (i % 5);
            int d;
            switch (c) {
                case 0:
                    d = 16;
                    break;
                case 1:
                    d = 109;
                    break;
                case 2:
                    d = 111;
                    break;
                case 3:
                    d = 16;
                    break;
                default:
                    d = 95;
                    break;
            }
            chars[i] = (char) (((int) chars[i]) ^ d);
        }
        return new String(chars).intern();
    }

	private static char[] toXorKey(String var) {
		char[] elements = var.toCharArray();
		if (elements.length < 2)
			elements[0] ^= 0x5f;
		return elements;
	}

}
