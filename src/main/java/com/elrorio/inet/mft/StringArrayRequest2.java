/*
 * Holds an array of names for an ArchiveRequestHandler. accept calls handleArchive and returns
 * true. setNames stores a non-null array, and an unhandled request throws
 * RequestNotHandledException. toString formats the names with ArrayTools after one fixed prefix
 * built at class load.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class StringArrayRequest2 implements Request<ArchiveRequestHandler>
{
    /**
     * Null until setNames runs; the caller's array itself is stored, so later writes to it show
     * through getNames.
     */
    private String[] names;

    public boolean accept(ArchiveRequestHandler handler, EventContext context)
    {
        handler.handleArchive(this,context);
        // Returns true once handleArchive returns.
        return true;
    }

    public void onNotHandled() throws RequestException
    {
        throw new RequestNotHandledException(this);
    }

    public String[] getNames()
    {
        return names;
    }

    public void setNames(String[] names)
    {
        Assert.notNull(names);
        this.names = names;
    }

    public String toString() {
        // Output is the fixed prefix, the names formatted by ArrayTools.toString, then a closing
        // brace.
        return strings + ArrayTools.toString(names) + '}';
    }

/**
 * Built once at class load through toChars and decode.
 */
private static final String strings
        = decode(toChars(""));

private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x78;
        }
        return chars;
    }

    
    /**
     * XORs each character with a key chosen by its index modulo 5; index 0 selects key 12 and
     * index 5 selects it again.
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
                    key = 12;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 120;
                    break;
            }

            target[index] = (char) (c ^ key);
        }
        return new String(buffer).intern();
    }

}
