/*
 * Announces a password change as a domain event, with no local or remote addresses, holding the
 * session id, the account and the new password. The constructor passes every argument to
 * Assert.notNull before storing it. toString shows the session id and account but leaves the
 * password out, so logging the event does not print it. Handlers implement the nested Handler and
 * receive the event through accept, and the static texts array, built once through decodeText,
 * provides the labels and the getHelp resource name.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class UserPasswordChangedEvent extends AbstractDomainEvent {

	private final String  sessionid;
	private final Account account;
	private final String  password;

	private static final String[] texts;

	public static Resources getHelp() {
		return new Resources(texts[0]);
	}

    static {
        texts = new String[]{decodeText(toXorChars("")),
                decodeText(toXorChars("")),
                decodeText(toXorChars(""))};
    }

	/**
	 * Each value is checked right before it is assigned, so a rejected argument stops construction
	 * before the next one is checked.
	 */
	public UserPasswordChangedEvent(EventContext context, String sessionid, Account account, String password) {
		super(context);

		Assert.notNull(sessionid);
		this.sessionid = sessionid;
		Assert.notNull(account);
		this.account = account;
		Assert.notNull(password);
		this.password = password;
	}

	public String getUsername() {
		return account != null ? account.getLogin() : "";
	}

	public String getUsernameEmail() {
		return account != null ? account.getEmailAddress() : "";
	}

	public String getUsernameName() {
		return account != null ? account.getUsername() : "";
	}

	/**
	 * Returns the password exactly as given to the constructor; callers holding the event can read
	 * it.
	 */
	public String getPassword() {
		return password;
	}

	public String getSessionid() {
		return sessionid;
	}

	public Account getAccount() {
		return account;
	}

	@Override
	public String toString() {
		// The password field is deliberately not part of this string, unlike the session id and
		// the account.
		return texts[1] +
				sessionid +
				'\'' +
				texts[2] +
				account +
				'}';
	}

	@Override
	protected void accept(EventHandler handler) {
		((Handler)handler).handle(this);
	}

	public interface Handler extends EventHandler {
		public void handle(UserPasswordChangedEvent event);
	}

	private static char[] toXorChars(String var) {
		char[] elements = var.toCharArray();
		if (elements.length < 2)
			elements[0] ^= 0x5c;
		return elements;
	}

	// decodes an obfuscated string literal in place
	private static String decodeText(char[] chars) {
        // Characters are XORed in place with a key that cycles every five positions, and the
        // result is interned.
        for (int i = 0, chars_length = chars.length; i < chars_length; i++) {
            final int c = (i % 5);
            int d;
            switch (c) {
                case 0:
                    d = 8;
                    break;
                case 1:
                    d = 83;
                    break;
                case 2:
                    d = 112;
                    break;
                case 3:
                    d = 23;
                    break;
                default:
                    d = 92;
                    break;
            }
            chars[i] = (char) (((int) chars[i]) ^ d);
        }
        return new String(chars).intern();
    }

}
