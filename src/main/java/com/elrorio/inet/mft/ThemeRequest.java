/*
 * Carries a name and a WebTheme, both non-null and final, to
 * ThemeRequestHandler.handleThemeRequest. accept always returns true, and onNotHandled throws
 * RequestNotHandledException. toString builds its text from two constants, decoded once at class
 * load, and uses them in reverse array order.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class ThemeRequest
    implements Request<ThemeRequestHandler>
{
    private final String name;
    private final WebTheme theme;

    public ThemeRequest(String name, WebTheme theme)
    {
        Assert.notNull(name);
        this.name = name;

        Assert.notNull(theme);
        this.theme = theme;
    }

    public boolean accept(ThemeRequestHandler requestHandler,
                          EventContext eventContext)
        throws RequestException
    {
        requestHandler.handleThemeRequest(this, eventContext);
        return true;
    }

    public void onNotHandled()
        throws RequestException
    {
        throw new RequestNotHandledException(this);
    }

    public String getName()
    {
        return name;
    }

    public WebTheme getTheme()
    {
        return theme;
    }

    @Override
    public String toString()
    {
        // strings[1] comes before the name and strings[0] before the theme; the name is quoted and
        // the theme is not.
        return strings[1] + name + '\'' +
                strings[0] + theme + '}';
    }

    /**
     * Decoded in array order at class initialisation, even though toString reads index 1 first.
     */
    private static final String[] strings = {decodeString(toKeyChars("")), decodeString(toKeyChars(""))};

    // Single-character literals get an extra XOR before decoding.
    private static char[] toKeyChars(String s) {
        char ac[] = s.toCharArray();
        if(ac.length < 2)
            ac[0] = (char)(ac[0] ^ 57);
        return ac;
    }

    // Decodes an encoded literal with a five-byte repeating XOR key.
    private static String decodeString(char ac[]) {
        int i = ac.length;
        char ac1[] = ac;
        // Each char is XORed in place with a key picked by j % 5; index 3 selects key 14, and
        // index 4 the default 57.
        for(int j = 0; i > j; j++) {
            char ac2[] = ac1;
            int k = j;
            char c = ac2[k];
            int l;
            switch(j % 5) {
            default:
                l = 57;
                break;

            case 0: // '\0'
                l = 41;
                break;

            case 1: // '\001'
                l = 95;
                break;

            case 2: // '\002'
                l = 52;
                break;

            case 3: // '\003'
                l = 14;
                break;
            }
            ac2[k] = (char)(c ^ l);
        }

        // Interned so equal decoded texts share one instance.
        return (new String(ac1)).intern();
    }
}
