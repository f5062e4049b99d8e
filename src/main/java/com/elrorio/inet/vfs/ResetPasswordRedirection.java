/*
 * Immutable login redirection that carries an account and an optional target string. It uses
 * double dispatch: accept hands this object to a Handler, and the String the handler returns
 * becomes the result. Only the account is required; target may be null, which is what the
 * one-argument constructor passes.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

public class ResetPasswordRedirection implements LoginRedirection<ResetPasswordRedirection.Handler> {
    private final Account account;
    private final String target;

    public ResetPasswordRedirection(Account account) {
        this(account, null);
    }

    public ResetPasswordRedirection(Account account, String target) {
        Assert.notNull(account);
        this.account = account;
        this.target = target;
    }

    public Account getAccount() {
        return account;
    }

    public String getTarget() {
        return target;
    }

    /**
     * The result is decided entirely by the handler's handle method.
     */
    public String accept(ResetPasswordRedirection.Handler handler) {
        return handler.handle(this);
    }

    public String toString() {
        // The target is not included in this text.
        return string + account + '}';
    }

    /**
     * Built once when the class loads and used only by toString.
     */
    private static final String string;

    static {
        string = decode(toChars(""));
    }

    /**
     * Only a one-character input is altered, XORed with 0x0047.
     */
    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= 0x0047;
        }

        return chars;
    }

    /**
     * XORs each character in place with a key chosen by index mod 5, then returns the interned
     * result.
     */
    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x0008;
                    break;
                case 1:
                    chars[i] ^= 0x001a;
                    break;
                case 2:
                    chars[i] ^= 0x005b;
                    break;
                case 3:
                    chars[i] ^= 0x0028;
                    break;
                default:
                    chars[i] ^= 0x0047;
                    break;
            }
        }

        return new String(chars).intern();
    }

    @SuppressObfuscation
    public interface Handler extends LoginRedirection.HandlerBase {
        public String handle(ResetPasswordRedirection redirection);
    }
}
