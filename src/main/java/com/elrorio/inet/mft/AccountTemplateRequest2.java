/*
 * Asks for an account template by name. The name is fixed at construction, and accept hands the
 * request to an AccountTemplateRequestHandler. The template field holds whatever is later passed
 * to setTemplate. An unhandled request throws RequestNotHandledException. toString joins two fixed
 * prefixes, built once at class load by decode, with the name and the template.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class AccountTemplateRequest2 implements Request<AccountTemplateRequestHandler>
{
    private final String name;
    /**
     * Null until setTemplate runs, so getTemplate and toString can see null.
     */
    private AccountTemplate template;

    public AccountTemplateRequest2(String name)
    {
        Assert.notNull(name);
        this.name = name;
    }

    public boolean accept(AccountTemplateRequestHandler handler, EventContext context)
            throws RequestException
    {
        handler.handle(this,context);
        // Returns true whenever handle completes without throwing.
        return true;
    }

    public void onNotHandled() throws RequestException
    {
        throw new RequestNotHandledException(this);
    }

    public String getName()
    {
        return name;
    }

    public AccountTemplate getTemplate()
    {
        return template;
    }

    public void setTemplate(AccountTemplate template)
    {
        Assert.notNull(template);
        this.template = template;
    }

    public String toString() {
        // Output order is strings[1], the name followed by a quote, strings[0], the template
        // (printed as null if unset), then a closing brace.
        return strings[1] + name + '\'' + strings[0] + template + '}';
    }

/**
 * Filled once during class initialisation; each entry comes from its own char array passed through
 * toChars and then decode.
 */
private static final String[] strings
        = new String[]{decode(toChars("")), decode(toChars(""))};

/**
 * Returns the string's characters as a fresh array from toCharArray, which decode then rewrites in
 * place.
 */
private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x05;
        }
        return chars;
    }

    
    /**
     * XORs every character in place with a key chosen by its index modulo 5, so the five keys
     * repeat every five characters; index 7 gives 7 % 5 = 2, which selects key 85.
     */
    private static String decode(char[] chars)
    {
        int length = chars.length;
        char[] buffer = chars;
        for (int i = 0; (length = length) > i; i++) {
            char[] target = buffer;
            int index = i;
            char c = target[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 26;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 5;
                    break;
            }

            target[index] = (char) (c ^ key);
        }
        // The result is interned, so equal decoded texts share one String instance.
        return new String(buffer).intern();
    }

}
