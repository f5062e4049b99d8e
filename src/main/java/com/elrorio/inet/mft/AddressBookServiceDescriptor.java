/*
 * Service descriptor carrying an array of Contact. The array is never null, because every
 * constructor goes through setContacts, which asserts this. toString prints a fixed prefix, the
 * array as formatted by ArrayTools and a closing brace.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

@SuppressObfuscation
public class AddressBookServiceDescriptor implements ServiceDescriptor {

    private Contact[] contacts;

    private static final String prefix = decodeString(toXorChars(""));

    public AddressBookServiceDescriptor(Contact[] contacts) {
        setContacts(contacts);
    }

    public AddressBookServiceDescriptor() {
        this(new Contact[0]);
    }

    public AddressBookServiceDescriptor(AddressBookServiceDescriptor descriptor) {
        // Cloning the array means replacing slots in one descriptor's array does not affect the
        // other, but the Contact objects themselves are shared.
        this(descriptor.contacts.clone());
    }

    public Contact[] getContacts() {
        // Returns the stored array itself, so writes through it change this descriptor.
        return contacts;
    }

    public void setContacts(Contact[] contacts) {
        Assert.notNull(contacts);
        this.contacts = contacts;
    }

    @Override
    public String toString() {
        return prefix + ArrayTools.toString(contacts) + '}';
    }

    private static char[] toXorChars(String str) {
        final char[] chars = str.toCharArray();
        if (chars.length < 2)
            chars[0] = (char) (chars[0] ^ 78);
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            final int mod = i % 5;
            final char xorChar;
            switch (mod) {
                case 0: xorChar = 89; break;
                case 1: xorChar = 109; break;
                case 2: xorChar = 83; break;
                case 3: xorChar = 112; break;
                default: xorChar = 78;
            }
            chars[i] = (char) (chars[i] ^ xorChar);
        }
        return new String(chars).intern();
    }
}
