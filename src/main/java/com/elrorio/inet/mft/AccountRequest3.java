/*
 * Carries a name-keyed request for an Account through an AccountRequestHandler. The constructor
 * fixes the name, and accept hands the request to the handler and returns the handler's own
 * boolean. setAccount fills the slot that getAccount later returns. onNotHandled throws
 * RequestNotHandledException wrapping this request, and toString places two decoded labels around
 * the name and the account.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Represents a request for an {@link com.elrorio.inet.vfs.Account}.
 */
public final class AccountRequest3 implements Request<AccountRequestHandler> {

	private final String name;
	/**
	 * Null until setAccount is called, so getAccount returns null before then and toString prints
	 * null.
	 */
	private Account account;
	
	public static boolean enabled = false;

	/**
	 * Labels used only by toString, built once at class load by passing each through toChars and
	 * then decode.
	 */
	private static final String str[] = new String[] {
		decode(toChars("")),
		decode(toChars(""))
	};

    public AccountRequest3(final String name) {
        Assert.notNull(name);
        this.name = name;
    }
    
    public boolean accept(AccountRequestHandler handler, EventContext context) throws RequestException {
        return handler.handle(this, context);
    }
    
    public void onNotHandled() throws RequestException {
    	throw new RequestNotHandledException(this);
    }
    
    public String getName() {
        return name;
    }
    
    public Account getAccount() {
        return account;
    }
    
    public void setAccount(final Account account) {
        Assert.notNull(account);
        this.account = account;
    }

    public String toString() {
        return str[1] + name + '\'' + str[0] + account + '}';
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 4;
        }
        return chars;
    }

    // decodes the encoded string constants
    private static String decode(char[] chars) {
        // Each char is XORed in place with a key picked by its index modulo 5; index 7, for
        // example, gives 7 % 5 = 2 and key 102. The result is then interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
}
