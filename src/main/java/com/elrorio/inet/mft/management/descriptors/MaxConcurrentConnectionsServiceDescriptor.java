/*
 * Holds a single connection limit that must be greater than zero, with a default of 1000. Both
 * constructors go through setValue, so the assertion applies at creation and on every later
 * change. toString prefixes the value with a label from messages and closes it with a brace.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class MaxConcurrentConnectionsServiceDescriptor implements ServiceDescriptor {

    public static final int DEFAULT_VALUE = 1000;

    private int value;

    public MaxConcurrentConnectionsServiceDescriptor(int value) {
        // Routing through setValue keeps the check in one place, so a count of 0 or below is
        // rejected here too.
        setValue(value);
    }

    public MaxConcurrentConnectionsServiceDescriptor() {
        this(DEFAULT_VALUE);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        Assert.greater(value, 0L, messages[0]);
        this.value = value;
    }

    @Override
    public String toString() {
        return (new StringBuilder()).append(messages[1]).append(value).append('}').toString();
    }

    private static final String messages[];
    static {
        messages = (new String[] {
            charsToString(stringToChars("")), charsToString(stringToChars(""))
        });
    }

    private static char[] stringToChars(String string)
    {
        char chars[] = string.toCharArray();
        // A one-character input gets an extra XOR with 0x68 before the keyed pass.
        if(chars.length < 2)
            chars[0] ^= 0x68;
        return chars;
    }

    // XOR-decodes the characters in place with a repeating five-value key
    private static String charsToString(char chars[])
    {
        for(int x = 0; x < chars.length; x++)
        {
            int keyChar;
            // For example, index 6 gives 6 % 5 = 1 and uses 107.
            switch(x % 5)
            {
            case 0:
                keyChar = 52;
                break;

            case 1:
                keyChar = 107;
                break;

            case 2:
                keyChar = 26;
                break;

            case 3:
                keyChar = 53;
                break;

            default:
                keyChar = 104;
                break;
            }
            chars[x] ^= keyChar;
        }

        // Interning lets equal results share one String instance.
        return (new String(chars)).intern();
    }
}
