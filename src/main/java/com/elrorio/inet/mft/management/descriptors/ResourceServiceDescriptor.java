/*
 * Wraps an array of ResourceDescriptor objects, refusing null and defaulting to an empty array.
 * The array constructor and setDescriptors keep the reference they are given, and getDescriptors
 * returns it unchanged. The copy constructor instead clones the source's array, so slot changes in
 * one descriptor do not reach the other. toString joins a decoded header, the ArrayTools rendering
 * and a closing brace.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.resources.ResourceDescriptor;

public class ResourceServiceDescriptor implements ServiceDescriptor {

    private ResourceDescriptor[] descriptors;


    public ResourceServiceDescriptor(ResourceDescriptor[] descriptors) {
        setDescriptors(descriptors);
    }

    public ResourceServiceDescriptor(ResourceServiceDescriptor originalObj) {
        // Array clone copies only the slots, so both descriptors share each ResourceDescriptor
        // element; a null originalObj throws NullPointerException at getDescriptors.
        this((ResourceDescriptor[])originalObj.getDescriptors().clone());
    }

    public ResourceServiceDescriptor() {
        this(new ResourceDescriptor[0]);
    }


    public ResourceDescriptor[] getDescriptors() {
        return descriptors;
    }

    public void setDescriptors(ResourceDescriptor[] descriptors) {
        Assert.notNull(descriptors);
        this.descriptors = descriptors;
    }


    @Override
    public String toString() {
        return header + ArrayTools.toString(descriptors) + '}';
    }

    private static final String header = decode(toChars(""));


    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x35;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five keys chosen by index modulo 5, then interns the
     * result.
     */
    private static String decode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            int key;

            switch (i % 5) {
                case 0: key = 0x34;
                    break;
                case 1: key = 0x2C;
                    break;
                case 2: key = 0x59;
                    break;
                case 3: key = 0x57;
                    break;
                default: key = 0x35;
            }

            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

}
