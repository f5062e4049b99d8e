/*
 * Asks a TriggerListRequestHandler about triggers under a required name. The name is fixed at
 * construction, and the triggers array is stored by setTriggers. accept returns true after handle
 * runs, and an unhandled request throws RequestNotHandledException. toString prints the name in
 * quotes and the triggers formatted by ArrayTools after two fixed prefixes.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class TriggerListRequest implements Request<TriggerListRequestHandler>
{
    private final String name;
    /**
     * Null until setTriggers runs; the caller's array itself is stored, so later writes to it show
     * through getTriggers.
     */
    private TriggerState[] triggers;
    
    public TriggerListRequest(String name)
    {
        Assert.notNull(name);
        this.name = name;
    }

    public boolean accept(TriggerListRequestHandler handler, EventContext context) throws RequestException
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

    public TriggerState[] getTriggers()
    {
        return triggers;
    }

    public void setTriggers(TriggerState[] triggers)
    {
        Assert.notNull(triggers);
        this.triggers = triggers;
    }

    public String toString()
    {
        // Output order is strings[0], the name in quotes, strings[1], the triggers via
        // ArrayTools.toString, then a closing brace.
        return strings[0] + name + '\'' + strings[1] + ArrayTools.toString(triggers) + '}';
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
            chars[0] ^= 0x29;
        }
        return chars;
    }

    
    /**
     * XORs each character with a key chosen by its index modulo 5; index 1 selects key 94.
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
                    key = 29;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 41;
                    break;
            }

            target[index] = (char) (c ^ key);
        }
        return new String(buffer).intern();
    }
}
