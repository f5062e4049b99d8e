/*
 * Holds one integer limit, 1000 by default, and gives it a string form. Both constructors go
 * through setValue, so the check there also applies at construction. The messages table supplies
 * that check's failure text (index 1) and the toString prefix (index 0).
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class MaxSessionUploadsServiceDescriptor implements ServiceDescriptor {

    public static final int DEFAULT_VALUE = 1000;

    private int value;


    public MaxSessionUploadsServiceDescriptor(int value) {
        setValue(value);
    }

    public MaxSessionUploadsServiceDescriptor() {
        this(DEFAULT_VALUE);
    }


    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        // Assert.greater is called with zero as the bound before the field is written, so a value
        // it rejects never replaces the stored one.
        Assert.greater(value, 0L, messages[1]);

        this.value = value;
    }


    @Override
    public String toString() {
        return messages[0] + value + '}';
    }


    private static final String[] messages = {
        decode(toChars("")),
        decode(toChars(""))
    };


    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x5B;
        }
        return chars;
    }

    /**
     * Each char is XORed with a key picked by its index modulo 5, so the five keys repeat every
     * five positions; the resulting string is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            int key;

            switch (i % 5) {
                case 0:  key = 0x7C;
                    break;
                case 1:  key = 0x10;
                    break;
                case 2:  key = 0x42;
                    break;
                case 3:  key = 0x60;
                    break;
                default: key = 0x5B;
            }

            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

}
