/*
 * Immutable record of one file entry: name, type, read-only and hidden flags, length and
 * last-modified value, with name and type required to be non-null. isDirectory compares the type
 * against FileType.DIRECTORY. toString joins the fields with label strings decoded once at class
 * load. It also reads Settings.flipped and, when AbstractEvent.flipped is set, writes back the
 * negation, so calling toString can change shared static state.
 */
package com.elrorio.inet;

import com.elrorio.util.Parameters;
import com.elrorio.util.event.AbstractEvent;

public class FileEntry2  {

    public final String name;
    public final FileType type;
    public final boolean readOnly;
    public final boolean hidden;
    public final long length;
    public final long lastModified;

    private static final String[] encodedStrings = {
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars(""))};

    public FileEntry2(String name, FileType type, boolean readOnly, boolean hidden, long length, long lastModified) {
        Parameters.assertNotNull(name);
        this.name = name;
        Parameters.assertNotNull(type);
        this.type = type;
        this.readOnly = readOnly;
        this.hidden = hidden;
        this.length = length;
        this.lastModified = lastModified;
    }

    public boolean isDirectory() {
        return this.type == FileType.DIRECTORY;
    }

    @Override
    public String toString() {
        boolean bl = Settings.flipped;

        // The labels are used in the order 0, 1, 4, 5, 2, 3, so their array positions do not
        // follow field order.
        String string = encodedStrings[0] + this.name + '\'' +
                encodedStrings[1] + this.type +
                encodedStrings[4] + this.readOnly +
                encodedStrings[5] + this.hidden +
                encodedStrings[2] + this.length +
                encodedStrings[3] + this.lastModified + '}';
        if (AbstractEvent.flipped)
            Settings.flipped = !bl;
        return string;
    }

    private static char[] toXorChars(String string) {
        char[] bytes = string.toCharArray();
        if (bytes.length < 2)
            bytes[0] ^= 72;
        return bytes;
    }

    // XORs each character with a key that repeats every five positions
    private static String decodeXorString(char[] bytes) {
        int length = bytes.length;

        char[] array = bytes;
        for (int i = 0; (length = length) > i; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 116; break;
                case 1: key = 80; break;
                case 2: key = 87; break;
                case 3: key = 119; break;
                default: key = 72; break;
            }
            // The XOR changes the passed array in place, and that same array is then wrapped in an
            // interned String.
            array[i] ^= key;
        }
        return new String(array).intern();
    }
}
