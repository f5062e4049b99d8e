/*
 * Records the end of a session on a transport connection, holding the session id and the account,
 * which may be null. The login name, email and display name are all derived from the account on
 * each call, and become empty strings when there is none. As with the other events, accept casts
 * the handler to the nested Handler, and the static texts array, built once through xorDecode,
 * provides the toString labels and the getHelp resource name.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.net.TransportAddress;

public class UserLogoutEvent extends AbstractTransportEvent {

	private final String  sessionid;
	private final Account account;

	private static final String[] texts;

	public static Resources getHelp() {
		return new Resources(texts[0]);
	}

    static {
        texts = new String[]{xorDecode(toXorKey("")),
                xorDecode(toXorKey("")), xorDecode(toXorKey(""))};
    }

    public UserLogoutEvent(EventContext context, TransportAddress local, TransportAddress remote, String sessionid,
			Account account) {
		super(context, local, remote);
		this.sessionid = sessionid;
		this.account = account;
	}

	public String getUsername() {
		// Unlike the login event, no username is stored; it is read from the account's login each
		// time.
		return account != null ? account.getLogin() : "";
	}

	public String getUsernameEmail() {
		return account != null ? account.getEmailAddress() : "";
	}

	public String getUsernameName() {
		return account != null ? account.getUsername() : "";
	}

	public String getSessionid() {
		return sessionid;
	}

	public Account getAccount() {
		return account;
	}

	@Override
	public String toString() {
		// Prints only the session id and the account, using the second and third entries of texts
		// as labels.
		return texts[2] +
					sessionid +
					'\'' +
					texts[1] +
					account +
					'}';
	}

	@Override
	protected void accept(EventHandler handler) {
		((Handler)handler).handle(this);
	}

	public interface Handler extends EventHandler {
		public void handle(UserLogoutEvent event);
	}

	// decodes an obfuscated string literal in place
	private static String xorDecode(char[] chars) {
        // Same position-keyed XOR as the login event but with its own five keys, changing the
        // array in place and interning the result.
        for (int i = 0, chars_length = chars.length; i < chars_length; i++) {
            final int c = (i % 5);
            int d;
            switch (c) {
                case 0:
                    d = 2;
                    break;
                case 1:
                    d = 81;
                    break;
                case 2:
                    d = 111;
                    break;
                case 3:
                    d = 22;
                    break;
                default:
                    d = 3;
                    break;
            }
            chars[i] = (char) (((int) chars[i]) ^ d);
        }
        return new String(chars).intern();
    }

	private static char[] toXorKey(String var) {
		char[] elements = var.toCharArray();
		if (elements.length < 2)
			elements[0] ^= 0x3;
		return elements;
	}

}
