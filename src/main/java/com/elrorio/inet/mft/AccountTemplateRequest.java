/*
 * Wraps a non-null name and account template as a request for an import handler. accept forwards
 * it to handleImport and always returns true, while onNotHandled throws a not-handled exception.
 * toString places both values between two label strings, which are decoded once when the class
 * loads.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class AccountTemplateRequest implements Request<ImportRequestHandler> {

    private final String name;
    private final AccountTemplate template;

    /**
     * The name is checked before the template, so a null name fails before the template is
     * examined.
     */
    public AccountTemplateRequest(String name, AccountTemplate template) {
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(template);
        this.template = template;
    }

    public boolean accept(ImportRequestHandler h, EventContext cntxt) throws Request.RequestException {
        h.handleImport(this, cntxt);
        return true;
    }

    public void onNotHandled() throws Request.RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    public String getName() {
        return name;
    }

    public AccountTemplate getTemplate() {
        return template;
    }

    /**
     * Output order is strings[1], the name, a quote, strings[0], the template and a closing brace,
     * so the two labels are used in reverse array order.
     */
    public String toString() {
        return strings[1] +
                name + '\'' +
                strings[0] +
                template +
                '}';
    }

    private static final String[] strings = new String[] {
            decodeString(decodeToChars("")),
            decodeString(decodeToChars(""))
    };

    /**
     * Input shorter than two characters has its first character XORed with one extra constant
     * before decodeString runs; longer input is returned unchanged as a char array.
     */
    private static char[] decodeToChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 0x5d;
        return chars;
    }

    // Reverses the XOR applied to embedded strings, using a five-value cycling key
    private static String decodeString(char[] chars) {
        // Each character is XORed with the key chosen by its position modulo 5, so position 7
        // gives 7 % 5 = 2 and uses the case-2 key; the decoded result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 22; break;
                case 1: key = 94; break;
                case 2: key = 91; break;
                case 3: key = 70; break;
                default: key = 93; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
