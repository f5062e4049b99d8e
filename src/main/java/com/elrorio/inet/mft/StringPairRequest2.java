/*
 * Carries a required key and value pair, both fixed at construction, to a
 * StringPairRequestHandler. accept returns true after handle runs. An unhandled request throws
 * RequestNotHandledException. toString prints the key and the value in quotes after two fixed
 * prefixes built at class load.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class StringPairRequest2 implements Request<StringPairRequestHandler>
{
    /**
     * Both fields are final and asserted non-null in the constructor, so the getters return what
     * was passed in.
     */
    private final String key;
    private final String value;

    public StringPairRequest2(String key, String value)
    {
        Assert.notNull(key);
        this.key = key;

        Assert.notNull(value);
        this.value = value;
    }

    public boolean accept(StringPairRequestHandler handler, EventContext context)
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

    public String getKey()
    {
        return key;
    }

    public String getValue()
    {
        return value;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Output order is strings[1], the key in quotes, strings[0], the value in quotes, then a
        // closing brace.
        sb.append(strings[1]).append( key ).append( '\'' );
        sb.append(strings[0]).append( value ).append( '\'' );
        sb.append( '}' );
        return sb.toString();
    }

    /**
     * Two entries, built once at class load through toChars and decode.
     */
    private static final String[] strings
            = new String[]{decode(toChars("")), decode(toChars(""))};

    /**
     * Returns the string's characters as a fresh array that decode rewrites in place.
     */
    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x37;
        }
        return chars;
    }

    
    /**
     * XORs each character with a key chosen by its index modulo 5; index 9 gives 9 % 5 = 4, which
     * falls to the default key 55.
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
                    key = 60;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 55;
                    break;
            }

            target[index] = (char) (c ^ key);
        }
        return new String(buffer).intern();
    }

}
