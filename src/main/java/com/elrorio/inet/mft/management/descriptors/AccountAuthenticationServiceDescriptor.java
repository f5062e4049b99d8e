/*
 * Supplies a fixed label as the string form of an account-based authentication descriptor. The
 * label is computed once, when the class loads, by passing a literal through toChars and then
 * decode, and toString returns that cached interned string.
 */
package com.elrorio.inet.mft.management.descriptors;

public class AccountAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {

    private static final String labels = decode(toChars(""));

    @Override
    public String toString() {
        return labels;
    }

    private static char[] toChars(String str) {
        char[] c = str.toCharArray();
        if(c.length < 2) {
            c[0] ^= 'R';
        }
        return c;
    }

    private static String decode(char[] c)
    {
        for(int i = 0, l = c.length; i < l; i++)
        {
            c[i] ^= ((i % 5) == 0 ? 31 : (i % 5) == 1 ? 11 : (i % 5) == 2 ? 118 : (i % 5) == 3 ? 38 : 82);
        }
        return new String(c).intern();
    }
}
