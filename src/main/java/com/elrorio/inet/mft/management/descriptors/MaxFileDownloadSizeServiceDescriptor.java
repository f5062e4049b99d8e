/*
 * Holds one file-size limit that must be greater than zero, with a default of 10 * 1024 * 1024 =
 * 10485760. Both constructors call setValue, so the assertion covers construction and every
 * update. toString wraps the value with a label from messages and a closing brace.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class MaxFileDownloadSizeServiceDescriptor implements ServiceDescriptor {

    public static final long DEFAULT_VALUE = 10 * 1024 * 1024;

    private long value;

    public MaxFileDownloadSizeServiceDescriptor(long value) {
        // Going through setValue means 0 or a negative limit is rejected at construction as well.
        setValue(value);
    }

    public MaxFileDownloadSizeServiceDescriptor() {
        this(DEFAULT_VALUE);
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        Assert.greater(value, 0L, messages[1]);
        this.value = value;
    }

    @Override
    public String toString() {
        return (new StringBuilder()).append(messages[0]).append(value).append('}').toString();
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
        // A one-character input gets an extra XOR with 0x48 before the keyed pass.
        if(chars.length < 2)
            chars[0] ^= 0x48;
        return chars;
    }

    // XOR-decodes the characters in place with a repeating five-value key
    private static String charsToString(char chars[])
    {
        for(int x = 0; x < chars.length; x++)
        {
            int keyChar;
            // For example, index 5 wraps to 5 % 5 = 0 and uses 37.
            switch(x % 5)
            {
            case 0:
                keyChar = 37;
                break;

            case 1:
                keyChar = 39;
                break;

            case 2:
                keyChar = 28;
                break;

            case 3:
                keyChar = 99;
                break;

            default:
                keyChar = 72;
                break;
            }
            chars[x] ^= keyChar;
        }

        // Interning lets equal results share one String instance.
        return (new String(chars)).intern();
    }
}
