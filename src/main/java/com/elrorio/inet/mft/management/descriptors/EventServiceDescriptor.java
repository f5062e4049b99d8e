/*
 * Holds the array of Trigger objects for an event service, requires it to be non-null, and prints
 * it with ArrayTools.toString behind a prefix decoded at class load. The copy constructor clones
 * the array, while the setter and getter share it by reference.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;

public class EventServiceDescriptor implements ServiceDescriptor {

    private Trigger[] triggers;
    private static final String TO_STRING_PREFIX = decode(toChars(""));

    public EventServiceDescriptor(Trigger[] triggers) {
        setTriggers(triggers);
    }

    public EventServiceDescriptor() {
        // A default of an empty array keeps getTriggers non-null.
        this(new Trigger[0]);
    }

    public EventServiceDescriptor(EventServiceDescriptor descriptor) {
        // The array clone is shallow, so the Trigger objects are shared with the source.
        this(descriptor.triggers.clone());
    }

    public Trigger[] getTriggers() {
        return triggers;
    }

    public void setTriggers(Trigger[] triggers) {
        Assert.notNull(triggers);
        // Stores the caller's array as it is, so later writes to it show here.
        this.triggers = triggers;
    }

    @Override
    public String toString() {
        return TO_STRING_PREFIX + ArrayTools.toString(triggers) +
                '}';
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            // Only strings shorter than two characters get this extra XOR.
            chars[0] ^= 0x11;
        }
        return chars;
    }

    // XORs each character with a key cycling over five values
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 17;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
